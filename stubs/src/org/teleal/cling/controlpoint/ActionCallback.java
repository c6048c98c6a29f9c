// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * run() invokes the action on its service: an exception thrown there becomes failure(),
 * otherwise success() gets the invocation with its outputs.
 */
public abstract class ActionCallback implements Runnable {
	protected final ActionInvocation actionInvocation;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public void run() {
		try {
			actionInvocation.getService().invoke(actionInvocation);
		} catch (Exception ex) {
			String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"), msg);
			return;
		}
		success(actionInvocation);
	}

	public void success(ActionInvocation invocation) {
	}

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg);
}
