/*
 * Checks the splash animation, the function menu, MainActivity's tab swipes and the time adapter's
 * writes through SerializableTool, all under Robolectric. Activity launches are read back from the
 * shadow's next started intent, and each read consumes that intent.
 */
package com.ralmerex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash, function menu, tabs and the start/end time adapter. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Returns the class name of the oldest launch not yet read; it throws when nothing was
	 * started.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashShowsFramesInOrderThenOpensMenu() throws Exception {
		final List<Integer> order = Arrays.asList(R.drawable.w1, R.drawable.w2, R.drawable.w3,
				R.drawable.w4, R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8,
				R.drawable.w9, R.drawable.w10);
		final WelcomeStarActivity splash = Robolectric.setupActivity(WelcomeStarActivity.class);
		final View background = splash.findViewById(R.id.background);
		final List<Integer> frames = new ArrayList<Integer>();
		// Polls the background and records a frame index each time it changes, stopping once the
		// splash finishes; frames skipped between polls do not matter, only their order does.
		Start.waitFor(() -> {
			if (background.getBackground() != null) {
				int frame = order.indexOf(shadowOf(background.getBackground()).getCreatedFromResId());
				if (frames.isEmpty() || frames.get(frames.size() - 1) != frame) {
					frames.add(frame);
				}
			}
			return splash.isFinishing();
		}, 5000);
		// Each recorded frame must be a known drawable (index 0 or more) and later than the one
		// before it.
		for (int i = 1; i < frames.size(); i++) {
			assertTrue(frames.get(i - 1) >= 0 && frames.get(i - 1) < frames.get(i));
		}
		// The last frame seen is w10, index 9, so the animation ran to its end before the menu
		// opened.
		assertEquals(9, (int) frames.get(frames.size() - 1));
		assertEquals(FunctionActivity.class.getName(), started(splash));
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		FunctionActivity menu = Robolectric.setupActivity(FunctionActivity.class);
		int[] buttons = { R.id.tabsButton, R.id.relaysButton, R.id.timerButton,
				R.id.dlnaButton, R.id.wavButton };
		Class<?>[] screens = { MainActivity.class, SocketActivity.class,
				SetTimeActivity.class, CDLNAView.class, AudioTrackActivity.class };
		// Because getNextStartedActivity consumes each launch, every click is matched with its own
		// screen.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(menu));
		}
	}

	/**
	 * A horizontal drag at y 200, made of three events over 20 ms with a move at the midpoint,
	 * followed by an idle so the tab change lands.
	 */
	private static void fling(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
		Start.idle();
	}

	@Test
	public void flingMovesBetweenTabsAndWraps() {
		Start.host();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Right-to-left swipes step to the next tab and wrap from the last one, 2, back to 0.
		int[] leftward = { 1, 2, 0 };
		for (int tab : leftward) {
			fling(main, 300, 50);
			assertEquals(tab, main.getTabHost().getCurrentTab());
		}
		// A left-to-right swipe from tab 0 wraps to tab 2, the settings tab.
		fling(main, 50, 300);
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(SettingsActivity.class, main.getCurrentActivity().getClass());
		// a mostly upright gesture is no swipe
		long t = SystemClock.uptimeMillis();
		// A move of 250 across but 400 down counts as vertical, so the tab stays put.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 450, 0));
		assertEquals(2, main.getTabHost().getCurrentTab());
		// a fling after a tapped tab moves from that tab
		main.getTabWidget().getChildTabViewAt(0).performClick();
		fling(main, 300, 50);
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	/**
	 * Reads back the String[] that SerializableTool wrote, with the start at index 0 and the end
	 * at index 1.
	 */
	private static String[] saved() throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(
				Environment.getExternalStorageDirectory(), SerializableTool.FILE_NAME)));
		String[] saved = (String[]) in.readObject();
		in.close();
		return saved;
	}

	@Test
	public void timeChangeWritesItsOwnGroupThroughSerializableTool() throws Exception {
		ElistViewAdapter adapter = new ElistViewAdapter(RuntimeEnvironment.getApplication(),
				"2014-1-1 8:0", "2014-1-1 9:0");
		ExpandableListView parent = new ExpandableListView(RuntimeEnvironment.getApplication());
		// both groups expanded, the start group's picker built first
		adapter.getGroupView(0, true, null, parent);
		TimePicker start = (TimePicker) adapter.getChildView(0, 0, true, null, parent)
				.findViewById(R.id.time_pick);
		View group = adapter.getGroupView(1, true, null, parent);
		assertEquals("Ends", ((TextView) group.findViewById(R.id.start_group)).getText());
		assertEquals("2014-1-1 9:0", ((TextView) group.findViewById(R.id.timeview)).getText());
		TimePicker time = (TimePicker) adapter.getChildView(1, 0, true, null, parent)
				.findViewById(R.id.time_pick);
		// Changing the end picker must rewrite index 1 only and keep the start value as given;
		// after a change, only the time part is checked.
		time.setHour(21);
		time.setMinute(7);
		assertEquals("2014-1-1 8:0", saved()[0]);
		assertTrue(saved()[1].endsWith(" 21:7"));
		// The start picker, built before the end group, must still write index 0 and leave the end
		// time untouched.
		start.setMinute(5);
		start.setHour(6);
		assertTrue(saved()[0].endsWith(" 6:5"));
		assertTrue(saved()[1].endsWith(" 21:7"));
	}
}
