// Stand-in for the com.media.ffmpeg decoder (served nowhere): decoding is done with
// javax.sound.sampled in FFMpegPlayer; holds only the members DecoderTransfer calls.
package com.media.ffmpeg;

public class FFMpeg {

	// The real library loads its native code here; the stand-in has nothing to load.
	public FFMpeg() throws FFMpegException {
	}
}
