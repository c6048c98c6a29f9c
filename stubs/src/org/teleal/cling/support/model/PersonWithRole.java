// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.model;

/**
 * Never produced: the stand-in's items carry no artist.
 */
public class PersonWithRole {
}
