// Stand-in for the com.media.ffmpeg decoder (served nowhere), decoding WAV, AIFF and AU with
// javax.sound.sampled; holds only the members DecoderTransfer calls.
package com.media.ffmpeg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Decodes to 16-bit signed little-endian PCM on its own thread and hands each block to the
 * listener. Output channels and rate default to the file's.
 */
public class FFMpegPlayer {
	private File file;
	private FFMpegPlayerListener listener;
	private AudioFormat fileFormat;
	private long frames;
	private int duration;
	private volatile int channels;
	private volatile int reSampleRate;
	private AudioInputStream in;
	private Thread thread;
	private boolean paused, stopped;
	// Percent to (re)open the stream at before the next read, or -1.
	private int seek = -1;

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setDataSource(String path) throws IOException {
		file = new File(path);
		if (!file.canRead())
			throw new FileNotFoundException(path);
	}

	public void setListener(FFMpegPlayerListener listener) {
		this.listener = listener;
	}

	public void prepare() throws IOException {
		try {
			AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
			fileFormat = aff.getFormat();
			frames = aff.getFrameLength();
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e);
		}
		if (frames < 0)
			frames = file.length() / fileFormat.getFrameSize();
		duration = (int) (frames * 1000 / fileFormat.getFrameRate());
	}

	public int getDuration() {
		return duration;
	}

	public int getFileSampleRate() {
		return (int) fileFormat.getSampleRate();
	}

	public void setReSampleRate(int rate) {
		reSampleRate = rate;
	}

	public int getBytePerSec() {
		AudioFormat f = outFormat();
		return f.getFrameSize() * (int) f.getFrameRate();
	}

	private AudioFormat outFormat() {
		int ch = channels > 0 ? channels : fileFormat.getChannels();
		int rate = reSampleRate > 0 ? reSampleRate : getFileSampleRate();
		return new AudioFormat(rate, 16, ch, true, false);
	}

	// Opens the file at the given percent and converts it to the output format.
	private void open(int percent) throws IOException, UnsupportedAudioFileException {
		if (in != null)
			in.close();
		in = AudioSystem.getAudioInputStream(file);
		long skip = frames * Math.max(0, Math.min(100, percent)) / 100 * fileFormat.getFrameSize();
		for (long n; skip > 0 && (n = in.skip(skip)) > 0; skip -= n)
			;
		AudioFormat out = outFormat();
		if (!AudioSystem.isConversionSupported(out, in.getFormat())) {
			AudioFormat f = in.getFormat();
			in = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16,
					f.getChannels(), true, false), in);
		}
		in = AudioSystem.getAudioInputStream(out, in);
	}

	public synchronized void start() {
		if (thread != null)
			return;
		if (seek < 0)
			seek = 0;
		thread = new Thread(this::decode, "FFMpegPlayer");
		thread.start();
	}

	private void decode() {
		try {
			while (true) {
				byte[] buf = new byte[4096];
				int n;
				synchronized (this) {
					while (paused && !stopped)
						wait();
					if (stopped)
						return;
					if (seek >= 0) {
						open(seek);
						seek = -1;
					}
					n = in.read(buf, 0, buf.length);
				}
				if (n < 0)
					break;
				if (n > 0)
					listener.onDecode(buf, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (this) {
			if (stopped)
				return;
		}
		listener.onDecode(null, -1);
	}

	public synchronized void seekTo(int progress) {
		seek = progress;
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	public synchronized void release() {
		stop();
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		in = null;
	}
}
