// Stand-in for the com.media.ffmpeg decoder (served nowhere), decoding with
// javax.sound.sampled; holds only the members DecoderTransfer calls.
package com.media.ffmpeg;

public class FFMpegException extends Exception {
	private static final long serialVersionUID = 1L;
}
