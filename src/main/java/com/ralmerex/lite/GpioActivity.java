/*
 * Sets three output pins (14, 16, 22) high or low by sending text commands over UDP, and navigates
 * to FunctionActivity. onClick turns a radio click into a pin and value pair, and sendGPIOCommand
 * sends it while a progress dialog is shown. The response handler of the UDPConnection dismisses
 * the dialog and shows a toast. For any reply other than OK it also clears that pin's radio group,
 * so the screen does not show a state the device never confirmed. setupViews must run after
 * setContentView because it looks up views from the inflated layout.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralmerex.lite.net.UDPConnection;
import com.ralmerex.lite.util.Constants;
import com.ralmerex.lite.util.Utils;

public class GpioActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "WifiMediaPlayer | GpioActivity";
	
	private Button backButton;
	private Button functionButton;
	/**
	 * Reused for both navigation buttons; each click creates a fresh Intent in it.
	 */
	private Intent intent;
	private RadioButton mGpio14HighButton;
	private RadioButton mGpio14LowButton;
	private RadioButton mGpio16HighButton;
	private RadioButton mGpio16LowButton;
	private RadioButton mGpio22HighButton;
	private RadioButton mGpio22LowButton;
	/**
	 * The groups get no listener; they are kept only so clearCheck can reset a pin's choice after
	 * a failed command.
	 */
	private RadioGroup mGpio14RadioGroup;
	private RadioGroup mGpio16RadioGroup;
	private RadioGroup mGpio22RadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpio);
		setupViews();
	}
	
	@Override
	public void onClick(View v) {
		// Navigation clicks leave these defaults in place, so the guard at the end sends nothing
		// for them.
		int pin = 0;
		int value = -1;
		if (v == mGpio14HighButton) {
			pin = Constants.PIN_14;
			value = Constants.GPIO_HIGH;
		} else if (v == mGpio14LowButton) {
			pin = Constants.PIN_14;
			value = Constants.GPIO_LOW;
		} else if (v== mGpio16HighButton) {
			pin = Constants.PIN_16;
			value = Constants.GPIO_HIGH;
		} else if (v == mGpio16LowButton) {
			pin = Constants.PIN_16;
			value = Constants.GPIO_LOW;
		} else if (v== mGpio22HighButton) {
			pin = Constants.PIN_22;
			value = Constants.GPIO_HIGH;
		} else if (v == mGpio22LowButton) {
			pin = Constants.PIN_22;
			value = Constants.GPIO_LOW;
		} else if (v == functionButton) {
			intent = new Intent();
			intent.setClass(this, FunctionActivity.class);
			startActivity(intent);
			finish();
		} else if (v == backButton) {
			intent = new Intent();
			intent.setClass(this, FunctionActivity.class);
			startActivity(intent);
			finish();
		}
		
		if (pin != 0 && value != -1) {
			sendGPIOCommand(pin, value);
		}
	}

	private void setupViews() {
		intent = new Intent();
		functionButton = (Button) findViewById(R.id.functionButton);
		backButton = (Button) findViewById(R.id.backButton);
		// radio1 to radio6 map in order to pin 14 high/low, pin 16 high/low and pin 22 high/low;
		// the branches in onClick rely on this pairing.
		mGpio14HighButton = (RadioButton) findViewById(R.id.radio1);
		mGpio14LowButton = (RadioButton) findViewById(R.id.radio2);
		mGpio16HighButton = (RadioButton) findViewById(R.id.radio3);
		mGpio16LowButton = (RadioButton) findViewById(R.id.radio4);
		mGpio22HighButton = (RadioButton) findViewById(R.id.radio5);
		mGpio22LowButton = (RadioButton) findViewById(R.id.radio6);
		mGpio14RadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mGpio16RadioGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		mGpio22RadioGroup = (RadioGroup) findViewById(R.id.radioGroup3);
		
		mGpio14HighButton.setOnClickListener(this);
		mGpio14LowButton.setOnClickListener(this);
		mGpio16HighButton.setOnClickListener(this);
		mGpio16LowButton.setOnClickListener(this);
		mGpio22HighButton.setOnClickListener(this);
		mGpio22LowButton.setOnClickListener(this);
		functionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	private void sendGPIOCommand(final int pin, final int value) {
		
		// The same format string builds the logged text and the payload sent at the end, so the
		// log shows exactly what goes out.
		Log.i(TAG, String.format(Constants.GPIO_OUT_SET, pin, value));
		final ProgressDialog dialog = new ProgressDialog(GpioActivity.this);
		dialog.setMessage(getString(R.string.setting_gpio, pin, getString(value == Constants.GPIO_HIGH ? R.string.high : R.string.low)));
		// The dialog cannot be cancelled, so every branch of onResponse must dismiss it or it
		// stays up.
		dialog.setCancelable(false);
		// IP and port are read again for each command, so a changed setting applies to the next
		// send.
		UDPConnection connection = new UDPConnection(Utils.getInstance().getIp(this), Utils.getInstance().getUdpPort(this)) {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "onResponse: " + response);
				int resId = 0;
				// Only an OK reply keeps the radio checked; every other reply clears the pin's
				// group before its message is picked.
				if (response.equals(Constants.GPIO_OK)) {
					resId = R.string.setting_success;
				} else {
					clearCheck(pin);
					if (response.equals(Constants.GPIO_NOK)) {
						resId = R.string.setting_failure;
					} else if (response.equals(Constants.TIME_OUT)) {
						resId = R.string.no_response;
					} else if (response.equals(Constants.SEND_FAIL)) {
						resId = R.string.cmd_fail;
					} else {
						dialog.dismiss();
						Toast.makeText(GpioActivity.this, getString(R.string.unknown_response, response), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				dialog.dismiss();
				toast(resId);
			}
		};
		
		// The dialog is shown before sending so it is already up while the reply is awaited.
		dialog.show();
		connection.send(String.format(Constants.GPIO_OUT_SET, pin, value));
	}
	
	private void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Maps a pin to its radio group; a pin outside the three cases leaves group null, and nothing
	 * is cleared.
	 */
	private void clearCheck(int pin) {
		RadioGroup group = null;
		switch (pin) {
		case Constants.PIN_14:
			group = mGpio14RadioGroup;
			break;
		case Constants.PIN_16:
			group = mGpio16RadioGroup;
			break;
		case Constants.PIN_22:
			group = mGpio22RadioGroup;
			break;
		}
		
		if (group != null) {
			group.clearCheck();
		}
	}

}
