package com.ralmerex.lite;

import org.teleal.cling.model.meta.Device;

/**
 * A UPnP device as the DLNA screen lists it: equal when the devices are, shown by its display
 * string.
 */
public class DeviceDisplay {
	Device device;

	public DeviceDisplay(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceDisplay && device.equals(((DeviceDisplay) o).device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public String toString() {
		return device.getDisplayString();
	}
}
