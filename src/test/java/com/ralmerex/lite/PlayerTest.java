/*
 * Robolectric tests of the music player: each player test writes 16 kHz WAV tones into a temporary
 * folder, points Start.music at it, runs Start.host to set up the media store, the UPnP binder and
 * the module address, then launches PlayerActivity and presses its buttons. Progress is judged by
 * "Start playing" lines in ShadowLog, by on-screen messages and, through Await, by the module's
 * output lines. open must run before any view lookup, and stopPlaying presses Stop after each test
 * so no stream outlives it. The last two tests drive Player and the connection classes directly,
 * without an activity.
 */
package com.ralmerex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmerex.lite.media.DecoderTransfer;
import com.ralmerex.lite.media.MusicFile;
import com.ralmerex.lite.media.Player;
import com.ralmerex.lite.net.TCPConnection;
import com.ralmerex.lite.net.UDPConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The music player against the module stand-in, over a media store of WAV files made here. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Each test gets a fresh folder, so the media store lists only the files that test wrote.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stays null in tests that never call open, which stopPlaying checks for.
	 */
	private PlayerActivity player;

	/** A 16 kHz mono tone of the given length. */
	static File wav(File dir, String name, float seconds) throws IOException {
		// Two bytes per 16-bit mono sample; 3 seconds gives 48000 samples, 96000 bytes, and
		// truncating before doubling keeps the length even.
		byte[] pcm = new byte[(int) (16000 * seconds) * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// A 440 Hz sine at amplitude 8000, well inside the 16-bit range.
			int sample = (int) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
			// Low byte first, matching the little-endian format (bigEndian false) given below.
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		File file = new File(dir, name);
		// The length is counted in frames, and one mono 16-bit frame is two bytes.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
				new AudioFormat(16000, 16, 1, true, false), pcm.length / 2),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	private void open(float seconds, String... names) throws IOException {
		for (String name : names) {
			wav(folder.getRoot(), name, seconds);
		}
		// The provider reads Start.music on every query, so later reassignments take effect at the
		// next reload.
		Start.music = folder.getRoot();
		Start.host();
		player = Robolectric.setupActivity(PlayerActivity.class);
	}

	@After
	public void stopPlaying() {
		// Stop is pressed only when there are tracks, and the looper is idled so the stop is
		// handled before the next test.
		if (player != null && ((ListView) player.findViewById(R.id.listView1)).getCount() > 0) {
			click(R.id.button4);
			Start.idle();
		}
	}

	private String message() {
		return ((TextView) player.findViewById(R.id.textView1)).getText().toString();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	/** Waits for the player's n-th "Start playing" and checks which file it is. */
	private void awaitStart(final int n, String name) throws InterruptedException {
		// Start.waitFor idles the main looper every 20 ms and throws AssertionError after 20 s.
		Start.waitFor(() -> ShadowLog.getLogsForTag(PlayerActivity.TAG).stream()
				.filter(log -> log.msg.startsWith("Start playing")).count() >= n, 20000);
		List<ShadowLog.LogItem> starts = ShadowLog.getLogsForTag(PlayerActivity.TAG).stream()
				.filter(log -> log.msg.startsWith("Start playing")).collect(Collectors.toList());
		// Index n - 1 is the n-th start, so earlier starts are not checked again.
		assertTrue(starts.get(n - 1).msg.contains(name));
	}

	@Test
	public void playStreamsToTheModuleAndTheControlsWork() throws Exception {
		open(3, "a.wav", "b.wav", "c.wav");
		ListView list = (ListView) player.findViewById(R.id.listView1);
		// The store sorts files by name, so the list runs a, b, c.
		assertEquals(3, list.getCount());
		assertEquals("b.wav", ((MusicFile) list.getItemAtPosition(1)).getName());
		int mark = Await.mark();
		click(R.id.Socketbutton2);
		awaitStart(1, "a.wav");
		// The module must answer stop, rate and start over UDP, then report a TCP connection on
		// port 48898.
		Await.log(mark, "UDP SOUND STOP -> SOUND OK\nUDP SOUND LRCLK 44100 -> SOUND OK\n"
				+ "UDP SOUND START -> SOUND OK\nTCP 48898 \\S+ open");
		final SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar1);
		// A rising seek bar shows the stream is advancing.
		Start.waitFor(() -> seekBar.getProgress() > 0, 5000);

		// Socketbutton2 toggles between pausing and playing.
		click(R.id.Socketbutton2);
		assertEquals("Paused a.wav", message());
		click(R.id.Socketbutton2);
		assertEquals("Playing a.wav", message());
		// Socketbutton3 moves to the next track, and Socketbutton1 then returns to the previous
		// one.
		click(R.id.Socketbutton3);
		awaitStart(2, "b.wav");
		click(R.id.Socketbutton1);
		awaitStart(3, "a.wav");

		// a drag to 95 % leaves little of a.wav: b.wav follows
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Robolectric performs no touch drag, so the listener is called directly in the order a
		// user's drag would call it.
		drag.onStartTrackingTouch(seekBar);
		seekBar.setProgress(95);
		drag.onStopTrackingTouch(seekBar);
		// 95 % of a 3 s track leaves about 0.15 s, so the 4th start comes from the track ending.
		awaitStart(4, "b.wav");

		mark = Await.mark();
		Await.toast(() -> click(R.id.button4), "Stopped");
		assertEquals("Song b.wav", message());
		// The closed stream must have carried at least one byte.
		Await.log(mark, "TCP 48898 \\S+ bytes [1-9]");
	}

	@Test
	public void trackEndPlaysTheNextByRepeatMode() throws Exception {
		open(3, "a.wav", "b.wav", "c.wav");
		ListView list = (ListView) player.findViewById(R.id.listView1);
		// A long click on position 2 starts c.wav directly.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		awaitStart(1, "c.wav");
		// Each press of Socketbutton5 changes the repeat mode; the expected starts go repeat one
		// (c again), then repeat all (wrap to a), then no repeat (b, c, then the end).
		click(R.id.Socketbutton5);
		awaitStart(2, "c.wav");
		click(R.id.Socketbutton5);
		awaitStart(3, "a.wav");
		click(R.id.Socketbutton5);
		awaitStart(4, "b.wav");
		awaitStart(5, "c.wav");
		// With no repeat, the end of c.wav leaves nothing to play.
		Start.waitFor(() -> message().equals("End of the list"), 20000);
	}

	@Test
	public void menuReloadsMusicShowsTheVersionAndSaysWhenNothingIsFound() throws Exception {
		open(1, "a.wav");
		ListView list = (ListView) player.findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		wav(folder.getRoot(), "b.wav", 1);
		// Menu item 0 reloads the store, so b.wav, written after open, now appears.
		shadowOf(player).clickMenuItem(0);
		assertEquals(2, list.getCount());

		shadowOf(player).clickMenuItem(1);
		assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A missing folder makes listFiles return null, so the provider returns no cursor.
		Start.music = new File(folder.getRoot(), "unmounted");
		Await.toast(() -> shadowOf(player).clickMenuItem(0), "No supported files");
		assertEquals(0, list.getCount());
		assertFalse(player.findViewById(R.id.Socketbutton2).isEnabled());

		// an empty store: Play stays off and Stop has no track to name
		Start.music = folder.newFolder("empty");
		// An existing but empty folder gives an empty cursor rather than none.
		shadowOf(player).clickMenuItem(0);
		assertFalse(player.findViewById(R.id.Socketbutton2).isEnabled());
		click(R.id.button4);
		assertEquals("No supported files", message());
	}

	@Test
	public void playerPlaysOncePerPrepareAndReleasesWhatItDrops() {
		final List<String> released = new ArrayList<>();
		// The overridden transfer always starts and records each release, so no decoder is needed.
		Player p = new Player(null) {
			@Override
			public DecoderTransfer createDecoderTransfer(String file) {
				return new DecoderTransfer(file) {
					public boolean start() { return true; }
					public void release() { released.add(getFile()); }
					public void onStart() {}
					public void onProgressChange(int progress) {}
					public void onComplete(int result) {}
				};
			}
		};
		p.setFilePath("/a");
		p.prepare();
		// A prepared track plays once; a second play, or a play after stop, returns false until
		// the next prepare.
		assertTrue(p.play());
		assertFalse(p.play());
		p.stop();
		assertFalse(p.play());
		p.setFilePath("/b");
		p.prepare();
		p.releaseFFmpegNativeResource();
		// Each prepared transfer must be released exactly once, in order.
		assertEquals(Arrays.asList("/a", "/b"), released);
	}

	@Test
	public void connectionsSendAgainAndTheCheckerRestarts() throws Exception {
		TCPConnection tcp = new TCPConnection("127.0.0.1", 48898) {
			public void onConnectionChanged(int state) {}
		};
		TCPConnection.TCPConnectionChecker checker = tcp.checker();
		checker.start();
		checker.resume();
		tcp.close();
		// A fresh checker must still start after the connection is closed.
		tcp.checker().start();
		checker.stop();

		final List<String> replies = new ArrayList<>();
		UDPConnection udp = new UDPConnection(System.getenv("MODULE_IP"), 48899) {
			public void onResponse(String msg) { replies.add(msg); }
		};
		// Each send waits for its own reply, so two sends must give exactly two replies.
		for (int n = 1; n <= 2; n++) {
			udp.send("SOUND STOP");
			final int sent = n;
			Start.waitFor(() -> replies.size() == sent, 20000);
		}
		assertEquals(Arrays.asList("SOUND OK", "SOUND OK"), replies);
	}
}
