// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.android;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.support.model.SeekMode;

/**
 * Transport and volume state of the renderer, which plays no sound. The position follows the
 * clock while PLAYING and stops at the track length, where the state becomes STOPPED.
 */
final class MediaRenderer {
	private static final long SECOND = 1000000000L;

	private enum State {
		NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED_PLAYBACK
	}

	private State state = State.NO_MEDIA_PRESENT;
	private String uri;
	private long lengthNs, positionNs, since;
	private int volume = 50;

	synchronized void transport(ActionInvocation invocation) throws Exception {
		settle();
		switch (invocation.getActionName()) {
		case "SetAVTransportURI":
			String next = invocation.getInput("CurrentURI");
			AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(new URI(next)));
			float rate = format.getFormat().getFrameRate();
			if (format.getFrameLength() < 0 || !(rate > 0)) {
				throw new IOException("Unknown track length of " + next);
			}
			lengthNs = (long) (format.getFrameLength() / (double) rate * SECOND);
			uri = next;
			state = State.STOPPED;
			positionNs = 0;
			break;
		case "Play":
			require(uri != null);
			if (state != State.PLAYING) {
				if (positionNs == lengthNs) {
					positionNs = 0;
				}
				state = State.PLAYING;
				since = System.nanoTime();
			}
			break;
		case "Pause":
			require(state == State.PLAYING);
			state = State.PAUSED_PLAYBACK;
			break;
		case "Stop":
			// Accepted in every state, also before any media is set.
			if (uri != null) {
				state = State.STOPPED;
				positionNs = 0;
			}
			break;
		case "Seek":
			require(uri != null);
			SeekMode.valueOf(invocation.getInput("Unit")); // one track: both units agree
			long target = ModelUtil.fromTimeString(invocation.getInput("Target"));
			positionNs = Math.min(lengthNs, target * SECOND);
			since = System.nanoTime();
			settle();
			break;
		case "GetPositionInfo":
			invocation.setOutput("TrackDuration", ModelUtil.toTimeString(lengthNs / SECOND));
			invocation.setOutput("RelTime", ModelUtil.toTimeString(positionNs / SECOND));
			break;
		case "GetCurrentTransportActions":
			String actions = state == State.PLAYING ? "Stop,Pause" : "Stop";
			invocation.setOutput("Actions", uri == null ? actions : "Play," + actions + ",Seek");
			break;
		default:
			throw new IllegalArgumentException("Invalid action " + invocation.getActionName());
		}
	}

	synchronized void renderingControl(ActionInvocation invocation) {
		if ("GetVolume".equals(invocation.getActionName())) {
			invocation.setOutput("CurrentVolume", String.valueOf(volume));
		} else if ("SetVolume".equals(invocation.getActionName())) {
			long desired = Long.parseLong(invocation.getInput("DesiredVolume"));
			if (desired < 0 || desired > 100) {
				throw new IllegalArgumentException("Volume out of range: " + desired);
			}
			volume = (int) desired;
		} else {
			throw new IllegalArgumentException("Invalid action " + invocation.getActionName());
		}
	}

	/**
	 * Moves the position on by the time played since the last call.
	 */
	private void settle() {
		if (state == State.PLAYING) {
			long now = System.nanoTime();
			positionNs = Math.min(lengthNs, positionNs + now - since);
			since = now;
			if (positionNs == lengthNs) {
				state = State.STOPPED;
			}
		}
	}

	private void require(boolean allowed) {
		if (!allowed) {
			throw new IllegalStateException("Transition not available in state " + state);
		}
	}
}
