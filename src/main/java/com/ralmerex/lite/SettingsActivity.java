/*
 * Preference screen for the device address, the TCP and UDP ports and the sample-rate settings,
 * plus a Wi-Fi entry that opens the system Wi-Fi settings. onCreate loads the preference tree, and
 * setupViews looks up each preference. setupViews then registers this activity as the change
 * listener and adds input-checking click listeners to the three text fields. onResume refreshes
 * the summaries and schedules a one-off Wi-Fi status update, which onPause cancels. Choosing a
 * fixed sample rate sends a UDP command to the device, and any reply other than success puts the
 * previous rate back.
 */
package com.ralmerex.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmerex.lite.net.UDPConnection;
import com.ralmerex.lite.util.Constants;
import com.ralmerex.lite.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	/* IP 设置值 */
	private EditTextPreference mHostIpEditTextPreference;
	/* TCP设置值 */
	private EditTextPreference mTcpEditTextPreference;
	/* UDP设置值 */
	private EditTextPreference mUdpEditTextPreference;
	/* 采样率设置 */
	private ListPreference mSampleOptionsListPreference;
	/* 固定采样率设置 */
	private ListPreference mFixedSampleListPreference;
	/* wifi开关 */
	private Preference mWifiEnablePreference;
	private static final String KEY_WIFI_ENABLE = "wifi_enable";
	private WifiManager mWifiManager;
	private static final String TAG = "WifiMediaPlayer | SettingsActivity";
	/**
	 * Created together in onResume and cleared together in onPause. A cancelled Timer cannot take
	 * new tasks, so both are rebuilt on each resume.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	public static final String KEY_TARGET_IP = "target_ip";
	public static final String KEY_TCP_PORT = "tcp_port";
	public static final String KEY_UDP_PORT = "udp_port";

	public static final String KEY_SAMPLE_OPTIONS = "sample_options";
	public static final String KEY_FIXED_SAMPLE = "fixed_sample";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.set_preference_main);
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
        
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				// This Handler is constructed while onResume runs on the main thread, so it is
				// bound to that thread's looper. handleMessage can therefore update the summary,
				// which the Timer's own thread must not touch.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mWifiEnablePreference
								.setSummary(mWifiManager.isWifiEnabled() ? R.string.wifi_on
										: R.string.wifi_off);
					}
				};

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
		}

		// One-shot schedule: the Wi-Fi summary is refreshed once, 3.5 seconds after each resume,
		// not repeatedly.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 3500);

		// Summaries are rebuilt from the stored values each time the screen returns to the front.
		setupSampleListPreferences();
		displayPreference(mHostIpEditTextPreference);
		displayPreference(mTcpEditTextPreference);
		displayPreference(mUdpEditTextPreference);
	}

	private void setupViews() {

		mSampleOptionsListPreference = (ListPreference) findPreference(KEY_SAMPLE_OPTIONS);
		mFixedSampleListPreference = (ListPreference) findPreference(KEY_FIXED_SAMPLE);

		mWifiEnablePreference= findPreference(KEY_WIFI_ENABLE);
		// Tapping this entry launches the system Wi-Fi settings screen through the attached
		// intent.
		mWifiEnablePreference.setIntent(new Intent(Settings.ACTION_WIFI_SETTINGS));

		mHostIpEditTextPreference = (EditTextPreference) findPreference(KEY_TARGET_IP);
		mTcpEditTextPreference = (EditTextPreference) findPreference(KEY_TCP_PORT);
		mUdpEditTextPreference = (EditTextPreference) findPreference(KEY_UDP_PORT);

		mSampleOptionsListPreference.setOnPreferenceChangeListener(this);
		mFixedSampleListPreference.setOnPreferenceChangeListener(this);

		mHostIpEditTextPreference.setOnPreferenceChangeListener(this);
		mTcpEditTextPreference.setOnPreferenceChangeListener(this);
		mUdpEditTextPreference.setOnPreferenceChangeListener(this);

		// validate the typed value before the OK button is enabled
		mHostIpEditTextPreference
				.setOnPreferenceClickListener(createOnPreferenceClickListener4HostIp());
		mTcpEditTextPreference
				.setOnPreferenceClickListener(createOnPreferenceClickListener(mTcpEditTextPreference));
		mUdpEditTextPreference
				.setOnPreferenceClickListener(createOnPreferenceClickListener(mUdpEditTextPreference));
	}

	/**
	 * While the user types, the OK button is enabled only when the text parses as an integer from
	 * 0 to 65535. For example, 8080 enables it, while 70000 or an empty field, which throws
	 * NumberFormatException, disables it. Returning false lets the preference continue its normal
	 * click handling.
	 */
	private Preference.OnPreferenceClickListener createOnPreferenceClickListener(
			final EditTextPreference editTextPreference) {
		return new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final EditText editText = editTextPreference.getEditText();
				final AlertDialog dialog = (AlertDialog) editTextPreference
						.getDialog();
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						try {
							int port = Integer.valueOf(editText.getText()
									.toString());
							if (port >= 0 && port <= 65535) {
								dialog.getButton(
										android.app.AlertDialog.BUTTON_POSITIVE)
										.setEnabled(true);
							} else {
								dialog.getButton(
										android.app.AlertDialog.BUTTON_POSITIVE)
										.setEnabled(false);
							}
						} catch (Exception e) {
							dialog.getButton(
									android.app.AlertDialog.BUTTON_POSITIVE)
									.setEnabled(false);
						}
					}

					// Runs the same check on the text as it stood before each edit. onTextChanged
					// runs afterwards on the edited text, so its result is the one that remains.
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						try {
							int port = Integer.valueOf(editText.getText()
									.toString());
							if (port >= 0 && port <= 65535) {
								dialog.getButton(
										android.app.AlertDialog.BUTTON_POSITIVE)
										.setEnabled(true);
							} else {
								dialog.getButton(
										android.app.AlertDialog.BUTTON_POSITIVE)
										.setEnabled(false);
							}
						} catch (Exception e) {
							dialog.getButton(
									android.app.AlertDialog.BUTTON_POSITIVE)
									.setEnabled(false);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				return false;
			}
		};
	}

	private Preference.OnPreferenceClickListener createOnPreferenceClickListener4HostIp() {
		return new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final EditText editText = mHostIpEditTextPreference.getEditText();
				final AlertDialog dialog = (AlertDialog) mHostIpEditTextPreference
						.getDialog();
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String ip = editText.getText().toString().trim();
						if (isIp(ip)) {
							dialog.getButton(
									android.app.AlertDialog.BUTTON_POSITIVE)
									.setEnabled(true);
						} else {
							dialog.getButton(
									android.app.AlertDialog.BUTTON_POSITIVE)
									.setEnabled(false);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						String ip = editText.getText().toString().trim();
						if (isIp(ip)) {
							dialog.getButton(
									android.app.AlertDialog.BUTTON_POSITIVE)
									.setEnabled(true);
						} else {
							dialog.getButton(
									android.app.AlertDialog.BUTTON_POSITIVE)
									.setEnabled(false);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				return false;
			}
		};
	}

	/**
	 * Shows the stored string for the preference's key as its summary, or the unknown text when
	 * nothing is stored.
	 */
	private void displayPreference(Preference pref) {
		SharedPreferences sharedPrefs = pref.getSharedPreferences();

		pref.setSummary(sharedPrefs.getString(pref.getKey(),
				getString(R.string.unknown)));
	}

	/**
	 * Requires exactly four dot-separated parts, each an integer from 0 to 255. "1.2.3." has an
	 * empty fourth part and "1.2.3.4." a fifth, so both fail. "-1" parses but is out of range.
	 * Each part's text is not otherwise checked.
	 */
	private boolean isIp(String ip) {
		boolean bRet = true;
		{
			String a[] = ip.split("\\.", -1);
			if (a.length == 4) {
				for (int i = 0; i < a.length; i++) {
					try {
						Integer c = Integer.valueOf(a[i]);
						if (c > 255 || c < 0) {
							bRet = false;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						bRet = false;
						break;
					}
				}
			} else {
				bRet = false;
			}

		}
		return bRet;
	}
	
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true below lets every change be stored, so each branch only updates the
		// display and the dependent list.
		if (preference == mSampleOptionsListPreference) {
			String value = newValue.toString();
			// Mode entry 0 turns fixed-rate selection on. Any other value turns it off and shows
			// the label of entry 1.
			if (value.equals(mSampleOptionsListPreference.getEntryValues()[0])) {
				mFixedSampleListPreference.setEnabled(true);
				mSampleOptionsListPreference
						.setSummary(mSampleOptionsListPreference.getEntries()[0]);
			} else {
				mFixedSampleListPreference.setEnabled(false);
				mSampleOptionsListPreference
						.setSummary(mSampleOptionsListPreference.getEntries()[1]);
			}
		} else if (preference == mFixedSampleListPreference
				|| preference == mHostIpEditTextPreference
				|| preference == mTcpEditTextPreference
				|| preference == mUdpEditTextPreference) {
			if (preference == mFixedSampleListPreference) {
				// The change listener runs before the value is stored, so getValue still holds the
				// previous rate, which becomes orig_rate. Both values must be integer strings.
				sendSampleRateCmd(Integer.valueOf(mFixedSampleListPreference.getValue()),
						Integer.valueOf(newValue.toString()));
			}
			// The new value shows at once. For a rate, a failed request later writes the old value
			// back and refreshes this summary.
			preference.setSummary(newValue.toString());
		}
		return true;
	}

	/* 设置采样率 */
	private void setupSampleListPreferences() {

		SharedPreferences sharedPrefs = mSampleOptionsListPreference
				.getSharedPreferences();
		// -1 is the fallback when nothing is stored. Unless it equals an entry value, it reaches
		// the unknown branches below.
		String sample_value = sharedPrefs.getString(KEY_SAMPLE_OPTIONS, "-1");
		
		boolean isPlaying = Utils.getInstance().isPlaying( this );
		
		// While Utils reports playback, neither list can be changed and only the mode summary is
		// filled in.
		if (isPlaying) {					
			mSampleOptionsListPreference.setEnabled( false );
			mFixedSampleListPreference.setEnabled( false );			
			
			if (sample_value.equals(mSampleOptionsListPreference.getEntryValues()[0])) {
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[0]);			
			} else if( sample_value.equals(mSampleOptionsListPreference.getEntryValues()[1])) {
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[1]);
			}
			else
			{
				mSampleOptionsListPreference.setSummary( getString(R.string.unknown) );
			}
		} else {
			mSampleOptionsListPreference.setEnabled( true );		
			// Not playing: the fixed-rate list is enabled only for mode entry 0, matching
			// onPreferenceChange.
			if (sample_value.equals(mSampleOptionsListPreference.getEntryValues()[0])) {
				mFixedSampleListPreference.setEnabled( true );
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[0]);			
			} else if( sample_value.equals(mSampleOptionsListPreference.getEntryValues()[1])) {
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[1]);
				mFixedSampleListPreference.setEnabled( false );
			}
			else
			{
				mSampleOptionsListPreference.setSummary( getString(R.string.unknown) );
				mFixedSampleListPreference.setEnabled( false );
			}	
		}
				
		displayPreference(mFixedSampleListPreference);
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, then sends the Constants.SOUND_LRCLK
	 * command, filled with target_rate, to the configured address and UDP port. onResponse closes
	 * the dialog.
	 */
	private void sendSampleRateCmd(final int orig_rate, int target_rate) {
		Log.i(TAG, String.format(Constants.SOUND_LRCLK, target_rate));
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.setting_sample_rate, target_rate));
		dialog.setCancelable(false);
		UDPConnection connection = new UDPConnection(Utils.getInstance().getIp(this), Utils
				.getInstance().getUdpPort(this)) {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "onResponse: " + response);
				int id;
				// Only SOUND_OK counts as success. Every other reply first writes orig_rate back
				// and refreshes the summary.
				if (response.equals(Constants.SOUND_OK)) {
					id = R.string.setting_success;
				} else {
					// 设置失败
					// 恢复原采样率
					mFixedSampleListPreference
							.setValue(orig_rate + "");
					displayPreference(mFixedSampleListPreference);
					if (response.equals(Constants.SOUND_NOK)) {
						id = R.string.setting_failure;
					} else if (response.equals(Constants.TIME_OUT)) {
						id = R.string.no_response;
					} else if (response.equals(Constants.SEND_FAIL)) {
						id = R.string.cmd_fail;
					} else {
						// An unrecognised reply gets its own toast showing the reply text. It then
						// returns, because id has no value on this path.
						dialog.dismiss();
						Toast.makeText(
								SettingsActivity.this,
								SettingsActivity.this.getString(R.string.unknown_response, response),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				dialog.dismiss();
				toast(id);
			}
		};
		// Shown before the send, so it covers the whole wait for the reply.
		dialog.show();
		connection.send(String.format(Constants.SOUND_LRCLK, target_rate));
	}

	private void toast(int id) {
		Toast.makeText(SettingsActivity.this, id, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		// onResume sets mTimer and mTimerTask together, so a non-null timer means there is a task
		// to cancel. Nulling both makes the next onResume build new ones.
		if (mTimer != null) {

			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		super.onPause();
	}

	public void onDestroy(Bundle savedInstanceState) {
		// Same cleanup as onPause; it is skipped when onPause has already cleared the timer.
		if (mTimer != null) {

			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}

}
