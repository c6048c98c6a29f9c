// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model.types;

public class DeviceType {
	private final String value;

	public DeviceType(String namespace, String type, int version) {
		value = "urn:" + namespace + ":device:" + type + ":" + version;
	}

	@Override
	public String toString() {
		return value;
	}
}
