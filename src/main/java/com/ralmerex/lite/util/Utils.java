/*
 * Reads and writes app settings in the default SharedPreferences and maps arbitrary sample rates
 * onto the supported set. Every value, numbers and booleans included, is stored as a string, and
 * the getters parse it back, some falling back to a default on bad data. One shared instance is
 * reached through getInstance().
 */
package com.ralmerex.lite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralmerex.lite.R;
import com.ralmerex.lite.SettingsActivity;

public final class Utils {

	private static final String PLAYER_MODE = "PLAYER_MODE";
	private static final String PLAYER_IS_PLAYING = "PLAYER_IS_PLAYING";
	private static final int[] SAMPLE_RATES = { Constants.Sample_rate_8000,
			Constants.Sample_rate_16000, Constants.Sample_rate_32000,
			Constants.Sample_rate_44100, Constants.Sample_rate_48000 };

	private Utils() {

	}

	/**
	 * Returns the single lazily created instance held in UtilsInner.
	 */
	public static Utils getInstance() {
		return UtilsInner.utils;
	}

	/**
	 * A missing key yields "1"; a stored value that is not a number is caught and also yields 1.
	 */
	public int getPlayerMode(Context context) {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			return Integer.valueOf(sp.getString(PLAYER_MODE, "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	public void setPlayerMode(Context context, int playerMode) {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putString(PLAYER_MODE, "" + playerMode).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSettingSampleRate(Context context) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Option "1" means a fixed rate, read from fixed_sample with the fourth entry of
		// fixed_sample_options as default; "2" returns -1; anything else, or an unparsable fixed
		// rate, gives 44100.
		String option = preference.getString("sample_options", context
				.getResources().getStringArray(R.array.sample_options_values)[0]);
		if (option.equals("1")) {
			String selected = preference.getString("fixed_sample", context
					.getResources().getStringArray(R.array.fixed_sample_options)[3]);
			try {
				return Integer.valueOf(selected);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Constants.Sample_rate_44100;
		} else if (option.equals("2")) {
			return -1;
		}
		return Constants.Sample_rate_44100;
	}

	public int calculateSampleRate(int sr) {
		int index = indexOf(SAMPLE_RATES, sr);
		if (index != -1) {
			return sr;
		}
		int minDistance = 0;
		int nearest = 0;
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			int distance = Math.abs(SAMPLE_RATES[i] - sr);
			if (i == 0) {
				minDistance = distance;
				nearest = i;
			} else {
				// Using <= lets a later, higher rate win ties: 24000 is 8000 from both 16000 and
				// 32000 and becomes 32000, while 46000 becomes 44100, being 1900 away versus 2000.
				if (distance <= minDistance) {
					minDistance = distance;
					nearest = i;
				}
			}
		}
		return SAMPLE_RATES[nearest];
	}

	public boolean isPlaying(Context context) {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Boolean.valueOf is true only for "true" in any letter case; any other text reads as
			// false.
			return Boolean.valueOf(sp.getString(PLAYER_IS_PLAYING, "false"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setPlaying(Context context, boolean isPlaying) {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			sp.edit().putString(PLAYER_IS_PLAYING, "" + isPlaying).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int indexOf(int[] array, int i) {
		for (int j = 0; j < array.length; j++) {
			if (array[j] == i) {
				return j;
			}
		}
		return -1;
	}
	
	/**
	 * Address and ports as SettingsActivity saves them; today's module address and ports are the
	 * defaults.
	 */
	public String getIp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				SettingsActivity.KEY_TARGET_IP, "10.10.10.254");
	}

	/**
	 * A stored value that is not a number makes this and getUdpPort throw NumberFormatException,
	 * since nothing here catches it.
	 */
	public int getTcpPort(Context context) {
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SettingsActivity.KEY_TCP_PORT, "48898"));
	}

	public int getUdpPort(Context context) {
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SettingsActivity.KEY_UDP_PORT, "48899"));
	}
	
	/**
	 * Holder class: the JVM creates the instance on first access to UtilsInner, and class
	 * initialization makes that happen once even across threads.
	 */
	private static class UtilsInner {
		static Utils utils = new Utils();
	}
}
