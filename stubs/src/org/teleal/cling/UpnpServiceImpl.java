// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {
	private final UpnpServiceConfiguration configuration = new UpnpServiceConfiguration() {
	};
	private final Registry registry = new Registry();
	private final ControlPoint controlPoint;

	public UpnpServiceImpl(RemoteDevice... network) {
		controlPoint = new ControlPoint(registry, network);
	}

	public UpnpServiceConfiguration getConfiguration() {
		return configuration;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public Registry getRegistry() {
		return registry;
	}
}
