// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {
	private final CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<Device>();
	private final CopyOnWriteArrayList<RegistryListener> listeners =
			new CopyOnWriteArrayList<RegistryListener>();

	/**
	 * The devices found so far; iterating sees a snapshot.
	 */
	public Collection<Device> getDevices() {
		return Collections.unmodifiableList(devices);
	}

	public void addListener(RegistryListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Adds a device found by a search and tells the listeners; a known device is ignored.
	 */
	public void addDevice(RemoteDevice device) {
		if (devices.addIfAbsent(device)) {
			for (RegistryListener listener : listeners) {
				listener.remoteDeviceAdded(this, device);
			}
		}
	}
}
