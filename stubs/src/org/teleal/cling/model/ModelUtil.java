// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UPnP durations: "H:MM:SS" or "HH:MM:SS", with an optional fraction that is dropped.
 */
public class ModelUtil {
	private static final Pattern TIME = Pattern.compile("(\\d{1,4}):([0-5]\\d):([0-5]\\d)(\\.\\d+)?");

	public static long fromTimeString(String s) {
		Matcher m = TIME.matcher(s == null ? "" : s.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Invalid time: " + s);
		}
		return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
				+ Long.parseLong(m.group(3));
	}

	public static String toTimeString(long seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
