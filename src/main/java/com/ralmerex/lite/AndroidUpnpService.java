/*
 * Exposes a UPnP service together with its configuration, device registry and control point
 * through four accessors.
 */
package com.ralmerex.lite;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

        public UpnpService get();

        public UpnpServiceConfiguration getConfiguration();

        public Registry getRegistry();

        public ControlPoint getControlPoint();

}
