// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportAction;

public abstract class GetCurrentTransportActions extends ActionCallback {

	public GetCurrentTransportActions(Service service) {
		super(new ActionInvocation(service, "GetCurrentTransportActions"));
	}

	/**
	 * "Actions" is a comma-separated list of TransportAction names.
	 */
	@Override
	public void success(ActionInvocation invocation) {
		String[] names = ((String) invocation.getOutput("Actions")).split(",");
		TransportAction[] actions = new TransportAction[names.length];
		for (int i = 0; i < names.length; i++) {
			actions[i] = TransportAction.valueOf(names[i]);
		}
		received(invocation, actions);
	}

	public abstract void received(ActionInvocation invocation, TransportAction[] actions);
}
