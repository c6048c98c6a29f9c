// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;

/**
 * The "Result" output arrives as a DIDLContent object, not as DIDL-Lite XML.
 */
public abstract class Browse extends ActionCallback {

	public Browse(Service service, String objectId, BrowseFlag flag) {
		super(new ActionInvocation(service, "Browse"));
		actionInvocation.setInput("ObjectID", objectId);
		actionInvocation.setInput("BrowseFlag", flag.toString());
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, (DIDLContent) invocation.getOutput("Result"));
	}

	public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);
}
