// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model.action;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Service;

/**
 * One call of a named action on a service: string inputs as on the wire, outputs as the
 * service sets them.
 */
public class ActionInvocation {
	private final Service service;
	private final String actionName;
	private final Map<String, String> input = new HashMap<String, String>();
	private final Map<String, Object> output = new HashMap<String, Object>();

	public ActionInvocation(Service service, String actionName) {
		this.service = service;
		this.actionName = actionName;
	}

	public Service getService() {
		return service;
	}

	public String getActionName() {
		return actionName;
	}

	public void setInput(String name, String value) {
		input.put(name, value);
	}

	public String getInput(String name) {
		return input.get(name);
	}

	public void setOutput(String name, Object value) {
		output.put(name, value);
	}

	public Object getOutput(String name) {
		return output.get(name);
	}
}
