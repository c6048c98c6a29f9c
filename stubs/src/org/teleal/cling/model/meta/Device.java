// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

/**
 * Devices compare by identity.
 */
public abstract class Device {
	private final DeviceType type;
	private final String displayString;
	private final Service[] services;

	protected Device(DeviceType type, String displayString, Service... services) {
		this.type = type;
		this.displayString = displayString;
		this.services = services.clone();
		for (Service service : services) {
			service.device = this;
		}
	}

	public DeviceType getType() {
		return type;
	}

	public String getDisplayString() {
		return displayString;
	}

	public Service findService(ServiceType serviceType) {
		for (Service service : services) {
			if (service.getServiceType().equals(serviceType)) {
				return service;
			}
		}
		return null;
	}
}
