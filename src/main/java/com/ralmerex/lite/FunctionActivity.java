/*
 * Shows the function menu and opens one screen per button. BUTTONS and SCREENS are parallel
 * arrays, so the button at index i starts the activity at the same index.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home menu that the splash and the GPIO screen open: one button for each function screen.
 */
public class FunctionActivity extends Activity implements View.OnClickListener {

	/**
	 * The order must match SCREENS index for index, so a new button needs its screen at the same
	 * position.
	 */
	private static final int[] BUTTONS = { R.id.tabsButton, R.id.relaysButton,
			R.id.timerButton, R.id.dlnaButton, R.id.wavButton };
	private static final Class<?>[] SCREENS = { MainActivity.class,
			SocketActivity.class, SetTimeActivity.class, CDLNAView.class,
			AudioTrackActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A click on a view not in BUTTONS matches no index and starts nothing.
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}
