// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

	public UpnpServiceConfiguration getConfiguration();

	public ControlPoint getControlPoint();

	public Registry getRegistry();
}
