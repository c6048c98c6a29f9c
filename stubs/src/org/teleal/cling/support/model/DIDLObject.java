// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

	public static abstract class Property {

		public static class UPNP {

			public static class ARTIST extends Property {
			}

			public static class ALBUM extends Property {
			}
		}
	}

	private String id;
	private String title;
	private final List<Res> resources = new ArrayList<Res>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addResource(Res resource) {
		resources.add(resource);
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	/**
	 * The stand-in's objects carry no metadata properties, so this is always null.
	 */
	public Object getFirstPropertyValue(Class<? extends Property> property) {
		return null;
	}
}
