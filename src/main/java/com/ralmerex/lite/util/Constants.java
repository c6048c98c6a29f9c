/*
 * Shared log tag prefix, buffer size, sample rates, pin numbers and the exact text of commands and
 * replies exchanged with the device. SEND_FAIL and TIME_OUT are made by UDPConnection itself and
 * passed on as if they were replies. Replies are compared by exact string equality, so these texts
 * must match the device character for character.
 */
package com.ralmerex.lite.util;

public final class Constants {
	public static final String TAG = "WifiMediaPlayer | ";
	/**
	 * 131072 bytes.
	 */
	public static final int FILE_TRANSFER_BUFFER_SIZE = 65536 * 2;

	public static final int Sample_rate_8000 = 8000;
	public static final int Sample_rate_16000 = 16000;
	public static final int Sample_rate_32000 = 32000;
	public static final int Sample_rate_44100 = 44100;
	public static final int Sample_rate_48000 = 48000;

	public static final int PIN_14 = 14;
	public static final int PIN_16 = 16;
	public static final int PIN_22 = 22;

	public static final int GPIO_HIGH = 0x1;
	public static final int GPIO_LOW = 0x0;

	public static final String SEND_FAIL = "SEND_FAIL";
	public static final String TIME_OUT = "TIME_OUT";
	public static final String GPIO_OK = "GPIO OK";
	public static final String GPIO_NOK = "GPIO NOK";

	public static final String SOUND_OK = "SOUND OK";
	public static final String SOUND_NOK = "SOUND NOK";
	public static final String SOUND_START = "SOUND START";
	public static final String SOUND_STOP = "SOUND STOP";
	/**
	 * Format strings: String.format(SOUND_LRCLK, 44100) gives "SOUND LRCLK 44100", and
	 * GPIO_OUT_SET with PIN_14 and GPIO_HIGH gives "GPIO 14 OUT 1".
	 */
	public static final String SOUND_LRCLK = "SOUND LRCLK %d";
	public static final String GPIO_OUT_SET = "GPIO %d OUT %d";

	public static final String ON_01 = "DATA  DELAY 01 ON";
	public static final String OFF_01 = "DATA  DELAY 01 OFF";
	public static final String ON_02 = "DATA  DELAY 02 ON";
	public static final String OFF_02 = "DATA  DELAY 02 OFF";
	public static final String ON_03 = "DATA  DELAY 03 ON";
	public static final String OFF_03 = "DATA  DELAY 03 OFF";
	public static final String ON_04 = "DATA  DELAY 04 ON";
	public static final String OFF_04 = "DATA  DELAY 04 OFF";
	public static final String ON_05 = "DATA  DELAY 05 ON";
	public static final String OFF_05 = "DATA  DELAY 05 OFF";
	public static final String ON_06 = "DATA  DELAY 06 ON";
	public static final String OFF_06 = "DATA  DELAY 06 OFF";
}
