// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetVolume extends ActionCallback {

	public GetVolume(Service service) {
		super(new ActionInvocation(service, "GetVolume"));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, Integer.parseInt((String) invocation.getOutput("CurrentVolume")));
	}

	public abstract void received(ActionInvocation invocation, int currentVolume);
}
