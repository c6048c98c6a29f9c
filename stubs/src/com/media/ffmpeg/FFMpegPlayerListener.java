// Stand-in for the com.media.ffmpeg decoder (served nowhere), decoding with
// javax.sound.sampled; holds only the members DecoderTransfer calls.
package com.media.ffmpeg;

public interface FFMpegPlayerListener {
	// One decoded PCM block; called once with (null, -1) at the natural end of the track.
	void onDecode(byte[] data, int length);
}
