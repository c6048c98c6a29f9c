// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.android;

import java.io.File;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * Builds the in-process network; needs no Android context.
 */
public final class StandInNetwork {
	private static final String NS = "schemas-upnp-org";

	private StandInNetwork() {
	}

	/**
	 * A media server over the folder named by the system property dlna.media and a media
	 * renderer, both found by the first search.
	 */
	public static UpnpService create() {
		String media = System.getProperty("dlna.media");
		RemoteDevice server = new RemoteDevice(new DeviceType(NS, "MediaServer", 1),
				"Stand-in media server", new Service(new UDAServiceType("ContentDirectory"),
						new ContentDirectory(media == null ? null : new File(media))));
		MediaRenderer renderer = new MediaRenderer();
		RemoteDevice rendererDevice = new RemoteDevice(new DeviceType(NS, "MediaRenderer", 1),
				"Stand-in media renderer",
				new Service(new UDAServiceType("AVTransport"), renderer::transport),
				new Service(new UDAServiceType("RenderingControl"), renderer::renderingControl));
		return new UpnpServiceImpl(server, rendererDevice);
	}
}
