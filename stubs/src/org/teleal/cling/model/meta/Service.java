// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceType;

/**
 * A service whose actions a handler in this process carries out: it reads the inputs, sets
 * the outputs, and throws to fail the action.
 */
public class Service {

	public interface Handler {
		void invoke(ActionInvocation invocation) throws Exception;
	}

	private final ServiceType serviceType;
	private final Handler handler;
	Device device;

	public Service(ServiceType serviceType, Handler handler) {
		this.serviceType = serviceType;
		this.handler = handler;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public Device getDevice() {
		return device;
	}

	public void invoke(ActionInvocation invocation) throws Exception {
		handler.invoke(invocation);
	}
}
