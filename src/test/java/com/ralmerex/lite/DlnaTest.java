/*
 * Drives the DLNA screen under Robolectric against the media server and renderer that the host
 * starts, serving WAV files the test writes into a temporary folder named by the dlna.media
 * property. Checks read the list rows and also what the renderer itself reports, through direct
 * GetPositionInfo and GetVolume calls that fill the renderer array. Browsing, playback, transport
 * buttons, play modes and volume are covered, plus the empty-server, no-renderer and teardown
 * cases.
 */
package com.ralmerex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VerticalSeekBar;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;

/** The DLNA control point against the UPnP stand-in's media server and renderer. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CDLNAView dlna;
	private ListView list;
	/**
	 * Index 0 holds the renderer's elapsed track seconds and index 1 its volume; a failed query
	 * leaves the previous value in place.
	 */
	private long[] renderer = new long[2];

	private AndroidUpnpService upnp;

	/**
	 * Builds the row view afresh from the adapter, so it shows the current data rather than what
	 * is on screen.
	 */
	private String title(int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.songListTitle)).getText().toString();
	}

	/**
	 * A visible imageView1 marks the row that is now playing.
	 */
	private boolean marked(int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.imageView1).getVisibility() == View.VISIBLE;
	}

	/**
	 * Passes the row as both position and id, then idles so the click's handlers run.
	 */
	private void tap(int row) {
		list.performItemClick(null, row, row);
		Start.idle();
	}

	private void click(int id) {
		dlna.findViewById(id).performClick();
		Start.idle();
	}

	private Service service(String type) {
		return CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType(type));
	}

	/** Asks the renderer itself for its elapsed seconds and volume. */
	private void askRenderer() {
		// Both callbacks are run directly on the test thread rather than through the control
		// point.
		new GetPositionInfo(service("AVTransport")) {
			public void received(ActionInvocation invocation, PositionInfo info) {
				renderer[0] = info.getTrackElapsedSeconds();
			}

			public void failure(ActionInvocation invocation, UpnpResponse response, String msg) {
			}
		}.run();
		new GetVolume(service("RenderingControl")) {
			public void received(ActionInvocation invocation, int volume) {
				renderer[1] = volume;
			}

			public void failure(ActionInvocation invocation, UpnpResponse response, String msg) {
			}
		}.run();
	}

	/**
	 * Takes two readings 1.2 s apart: a positive difference means the track is advancing, and zero
	 * means it is paused or stopped.
	 */
	private long elapsed() throws InterruptedException {
		askRenderer();
		long before = renderer[0];
		Thread.sleep(1200);
		askRenderer();
		return renderer[0] - before;
	}

	@Test
	public void browsesAndPlaysOnTheRenderer() throws Exception {
		// Two six-second files go into a subfolder, so the server's root shows a single container
		// named album.
		File album = folder.newFolder("album");
		PlayerTest.wav(album, "one.wav", 6);
		PlayerTest.wav(album, "two.wav", 6);
		System.setProperty("dlna.media", folder.getRoot().getPath());
		Start.host();
		dlna = Robolectric.setupActivity(CDLNAView.class);
		list = (ListView) dlna.findViewById(R.id.mediaList);
		Start.waitFor(() -> list.getCount() == 1 && CUIData.getInstance().DLNADevice_Renderer != null, 5000);
		assertEquals("album", title(0));
		tap(0);
		Start.waitFor(() -> list.getCount() == 3, 5000);
		// Inside the album, row 0 is the parent row, named after the server's directory, followed
		// by one.wav and two.wav; tapping row 0 returns to the root.
		assertEquals("Content Directory on Stand-in media server", title(0));
		assertEquals("one.wav", title(1));
		tap(0);
		Start.waitFor(() -> list.getCount() == 1, 5000);
		assertEquals("album", title(0));
		tap(0);
		Start.waitFor(() -> list.getCount() == 3, 5000);

		// Row 1 plays one.wav, and its total time reads 00:06 once the renderer reports it.
		tap(1);
		final TextView total = (TextView) dlna.findViewById(R.id.textView_TotalTime);
		Start.waitFor(() -> total.getText().toString().equals("00:06"), 5000);
		assertTrue(marked(1));
		assertTrue(elapsed() > 0);
		// Play toggles: the first press pauses and the second resumes.
		click(R.id.buttonPlay);
		assertEquals(0, elapsed());
		click(R.id.buttonPlay);
		assertTrue(elapsed() > 0);

		// near the end the next track plays
		SeekBar seekBar = (SeekBar) dlna.findViewById(R.id.seekBar1);
		// Seeking to 4 s of a 6 s track leaves little time, so the screen must move on to row 2 by
		// itself within the wait.
		seekBar.setProgress(4);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Start.waitFor(() -> marked(2), 12000);
		// next stops at the parent row; previous goes back and wraps past it
		click(R.id.buttonNext);
		// Row 2 is the last row; next would land on the parent row, so the index stays at 2.
		assertEquals(2, dlna.m_CurrentPlayIndex);
		click(R.id.buttonPrev);
		assertTrue(marked(1));
		// From row 1, previous skips the parent row at 0 and wraps to the last row, 2.
		click(R.id.buttonPrev);
		assertTrue(marked(2));
		click(R.id.buttonStop);
		Thread.sleep(700);
		assertEquals(0, elapsed());

		// Each press of the mode button moves to the next of three backgrounds, in this order.
		int[] modes = { R.drawable.playh, R.drawable.playg, R.drawable.playd };
		for (int mode : modes) {
			click(R.id.buttPlaySwitchMode);
			assertEquals(mode, shadowOf(dlna.findViewById(R.id.buttPlaySwitchMode).getBackground())
					.getCreatedFromResId());
		}

		VerticalSeekBar volume = (VerticalSeekBar) dlna.findViewById(R.id.SeekBar01);
		long t = SystemClock.uptimeMillis();
		// A press and release a quarter of the way down the bar sets progress, which must reach
		// the renderer as volume 75.
		volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, volume.getHeight() / 4, 0));
		volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, volume.getHeight() / 4, 0));
		Thread.sleep(300);
		askRenderer();
		assertEquals(75, renderer[1]);
		// Six ups and one down must bring the renderer to 95.
		for (int i = 0; i < 6; i++) {
			dlna.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		dlna.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		Thread.sleep(300);
		askRenderer();
		assertEquals(95, renderer[1]);
	}

	/** Opens the screen over a folder holding one.wav, once the server and renderer are found. */
	private ActivityController<CDLNAView> open() throws Exception {
		// A two-second file at the folder root, so the root listing has one row.
		PlayerTest.wav(folder.getRoot(), "one.wav", 2);
		System.setProperty("dlna.media", folder.getRoot().getPath());
		upnp = (AndroidUpnpService) Start.host();
		ActivityController<CDLNAView> controller = Robolectric.buildActivity(CDLNAView.class).setup();
		dlna = controller.get();
		list = (ListView) dlna.findViewById(R.id.mediaList);
		Start.waitFor(() -> list.getCount() == 1 && CUIData.getInstance().DLNADevice_Renderer != null, 5000);
		return controller;
	}

	@Test
	public void emptyServerLeavesTheTransportButtonsIdle() throws Exception {
		// The folder is empty, so the list has no rows, and every button press must complete
		// without throwing.
		System.setProperty("dlna.media", folder.getRoot().getPath());
		Start.host();
		dlna = Robolectric.setupActivity(CDLNAView.class);
		Start.waitFor(() -> CUIData.getInstance().DLNADevice_Renderer != null, 5000);
		// sequential Play, Previous, Next, then Play in random mode
		int[] buttons = { R.id.buttonPlay, R.id.buttonPrev, R.id.buttonNext, R.id.buttonStop,
				R.id.buttPlaySwitchMode, R.id.buttPlaySwitchMode, R.id.buttonPlay };
		for (int id : buttons) {
			click(id);
		}
	}

	@Test
	public void playWithoutRendererDoesNotCrash() throws Exception {
		open();
		// Dropping the renderer and resetting the player status makes Play run with nowhere to
		// send to.
		CUIData.getInstance().DLNADevice_Renderer = null;
		CUIData.getInstance().m_PlayerStatus = 0;
		click(R.id.buttonPlay);
		click(R.id.buttonPlay);
		// stopped in repeat mode, Play loads the URI picked above again
		click(R.id.buttonStop);
		click(R.id.buttPlaySwitchMode);
		click(R.id.buttonPlay);
	}

	@Test
	public void destroyReleasesReceiverTimersAndService() throws Exception {
		// After destroy, no receiver for onPlayFinished and no bound service connection may
		// remain.
		open().destroy();
		Start.idle();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("onPlayFinished")).isEmpty());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// A renderer announced after destroy must not replace the stored one.
		upnp.getRegistry().addDevice(new RemoteDevice(new DeviceType("schemas-upnp-org", "MediaRenderer", 1), "late"));
		Start.idle();
		assertEquals("Stand-in media renderer", CUIData.getInstance().DLNADevice_Renderer.toString());
		TextView time = (TextView) dlna.findViewById(R.id.textView_Time);
		// The cleared time text must stay empty past 1.2 s, which shows that no timer still writes
		// to it.
		time.setText("");
		Thread.sleep(1200);
		Start.idle();
		assertEquals("", time.getText().toString());
	}
}
