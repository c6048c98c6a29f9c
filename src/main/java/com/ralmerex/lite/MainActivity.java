/*
 * Hosts three tabs (music player, GPIO, settings), each backed by its own activity through an
 * Intent, and lets horizontal flings cycle through them. Every touch goes through
 * dispatchTouchEvent to a GestureDetector whose listener reads the current tab and moves one step
 * left or right, wrapping at both ends.
 */
package com.ralmerex.lite;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TabWidget;

public class MainActivity extends TabActivity {

	private TabHost mTabHost;
	private GestureDetector mGestureDetector;
	/**
	 * Minimum horizontal travel in pixels for a swipe to count.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * A gesture that drifts more than this many pixels vertically is not treated as a sideways
	 * swipe.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 300;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Index of the tab the swipes move from; each fling reads it from the tab host first, so a
	 * tapped tab counts too.
	 */
	int currentView = 0;
	// index of the last of the three tabs
	private static int maxTabIndex = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());

		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec("play")
				.setIndicator(getString(R.string.music))
				.setContent(new Intent(this, PlayerActivity.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec("gpio")
				.setIndicator(getString(R.string.gpio))
				.setContent(new Intent(this, GpioActivity.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec("setting")
				.setIndicator(getString(R.string.setting))
				.setContent(new Intent(this, SettingsActivity.class)));
		
		TabWidget tabWidget = getTabWidget();

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Sets each tab indicator to a height of 55 pixels through its layout params.
			tabWidget.getChildTabViewAt(i).getLayoutParams().height = 55;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector.onTouchEvent(ev)) {
			// When the detector reports it handled the event, the event is passed on as a cancel
			// so child views drop their own gesture.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			currentView = mTabHost.getCurrentTab();

			// Any exception in the checks is swallowed, leaving the current tab unchanged.
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// Finger moving left advances; e.g. start x 400, end x 250 gives 150 > 100, and
				// with speed over 200 it goes from tab 2 back to 0.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test ","right");
					if (currentView == maxTabIndex)
						currentView = 0;
					else
						currentView++;
					mTabHost.setCurrentTab(currentView);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test ","left");
					if (currentView ==0)
						currentView =maxTabIndex;
					else
						currentView--;
					mTabHost.setCurrentTab(currentView);
				}
			} catch (Exception e) {
			}

			// Always false, so a fling never makes the detector report the event as handled.
			return false;
		}
	}

}
