// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

	public UDAServiceType(String type) {
		super("schemas-upnp-org", type, 1);
	}
}
