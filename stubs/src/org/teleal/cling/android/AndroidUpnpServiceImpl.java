// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.android;

import android.content.Intent;
import android.os.IBinder;

import com.ralmerex.lite.AndroidUpnpService;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Holds one UpnpService over the in-process network of StandInNetwork, built on create.
 */
public class AndroidUpnpServiceImpl extends android.app.Service {
	private UpnpService upnpService;
	private final Binder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = StandInNetwork.create();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {

		public UpnpService get() {
			return upnpService;
		}

		public UpnpServiceConfiguration getConfiguration() {
			return upnpService.getConfiguration();
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}
}
