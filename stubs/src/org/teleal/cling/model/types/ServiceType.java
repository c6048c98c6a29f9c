// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model.types;

/**
 * Equal when the "urn:...:service:Type:version" strings are.
 */
public class ServiceType {
	private final String value;

	public ServiceType(String namespace, String type, int version) {
		value = "urn:" + namespace + ":service:" + type + ":" + version;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceType && value.equals(o.toString());
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
