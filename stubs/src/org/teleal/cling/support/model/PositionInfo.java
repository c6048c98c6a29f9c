// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.support.model;

import org.teleal.cling.model.ModelUtil;

public class PositionInfo {
	private final long trackDurationSeconds;
	private final long trackElapsedSeconds;

	public PositionInfo(String trackDuration, String relTime) {
		trackDurationSeconds = ModelUtil.fromTimeString(trackDuration);
		trackElapsedSeconds = ModelUtil.fromTimeString(relTime);
	}

	public long getTrackDurationSeconds() {
		return trackDurationSeconds;
	}

	public long getTrackElapsedSeconds() {
		return trackElapsedSeconds;
	}
}
