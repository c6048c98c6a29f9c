// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.model;

public class Res {
	private final String value;

	public Res(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
