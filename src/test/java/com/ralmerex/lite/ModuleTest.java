/*
 * Drives the GPIO, settings, relay, sleep-timer and WAV screens. Checks look at what reaches the
 * module, through its log read with Await, and at the toasts each reply brings. Most tests mark
 * the log length first, so only lines printed after the action can match. One GPIO test points the
 * app at an unused UDP port and answers from its own socket to produce each failure reply.
 */
package com.ralmerex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralmerex.lite.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** GPIO, Settings, relays, sleep timer and WAV stream, each against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

	@Test
	public void gpioPinsAreSetOnTheModule() throws Exception {
		Start.host();
		GpioActivity gpio = Robolectric.setupActivity(GpioActivity.class);
		int[] radios = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6 };
		// Radio i sends commands[i]: pins 14, 16 and 22, each set high and then low.
		String[] commands = { "14 OUT 1", "14 OUT 0", "16 OUT 1", "16 OUT 0", "22 OUT 1", "22 OUT 0" };
		for (int i = 0; i < radios.length; i++) {
			int mark = Await.mark();
			// The toast follows the module's reply, and the log line shows both the command and
			// the reply GPIO OK.
			Await.toast(gpio.findViewById(radios[i])::performClick, "Setting done");
			Await.log(mark, "UDP GPIO " + commands[i] + " -> GPIO OK");
			assertTrue(((RadioButton) gpio.findViewById(radios[i])).isChecked());
		}
	}

	@Test
	public void gpioFailuresToastAndUncheckThePinsGroup() throws Exception {
		Start.host();
		// the module serves no UDP on this port, so this test answers in its place
		Start.setting(SettingsActivity.KEY_UDP_PORT, "48890");
		final GpioActivity gpio = Robolectric.setupActivity(GpioActivity.class);
		RadioGroup group = (RadioGroup) gpio.findViewById(R.id.radioGroup2);
		final DatagramSocket module = new DatagramSocket();
		// Each pair is a reply and the toast it must bring: GPIO NOK fails the setting, and any
		// other text is shown as unknown.
		String[][] replies = { { "GPIO NOK", "Setting failed" }, { "HELLO", "Unknown response: HELLO" } };
		for (String[] reply : replies) {
			Await.toast(() -> {
				gpio.findViewById(R.id.radio3).performClick();
				module.send(new DatagramPacket(reply[0].getBytes(), reply[0].length(),
						InetAddress.getLoopbackAddress(), 48890));
			}, reply[1]);
			// -1 means no radio is checked, so a failed setting unchecks the group.
			assertEquals(-1, group.getCheckedRadioButtonId());
		}
		module.close();
		// Once the socket is closed no reply comes, and the app gives up with No response.
		Await.toast(gpio.findViewById(R.id.radio4)::performClick, "No response");
		assertEquals(-1, group.getCheckedRadioButtonId());
		// While the test holds port 48890, the expected toast is Command not sent.
		DatagramSocket taken = new DatagramSocket(48890);
		Await.toast(gpio.findViewById(R.id.radio3)::performClick, "Command not sent");
		assertEquals(-1, group.getCheckedRadioButtonId());
		taken.close();
	}

	@Test
	public void settingsOkButtonFollowsTheTypedValue() {
		Start.host();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Each case is a key, a typed value and whether OK is enabled: addresses need four numeric
		// parts from 0 to 255, ports run from 0 to 65535, and empty text is refused.
		String[][] cases = { { "target_ip", "10.0.0.1", "true" }, { "target_ip", "1.2.3", "false" },
				{ "target_ip", "1.2.3.256", "false" }, { "target_ip", "a.b.c.d", "false" },
				{ "tcp_port", "65535", "true" }, { "tcp_port", "65536", "false" },
				{ "udp_port", "0", "true" }, { "udp_port", "-1", "false" }, { "udp_port", "", "false" } };
		for (String[] c : cases) {
			Start.tap(settings, c[0]);
			EditTextPreference preference = (EditTextPreference) settings.findPreference(c[0]);
			preference.getEditText().setText(c[1]);
			AlertDialog dialog = (AlertDialog) preference.getDialog();
			assertEquals(c[0] + " " + c[1], Boolean.valueOf(c[2]),
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
			dialog.dismiss();
			Start.idle();
		}
	}

	@Test
	public void settingsShowSavedValuesAndLockRatesWhilePlaying() {
		Start.host();
		Context app = RuntimeEnvironment.getApplication();
		// Utils reads a saved TCP port back as a number, and the screen shows it as the summary.
		Start.setting(SettingsActivity.KEY_TCP_PORT, "40001");
		assertEquals(40001, Utils.getInstance().getTcpPort(app));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("40001", settings.findPreference("tcp_port").getSummary());
		assertEquals(Utils.getInstance().getIp(app), settings.findPreference("target_ip").getSummary());
		assertEquals("44100", settings.findPreference("fixed_sample").getSummary());
		assertEquals(44100, Utils.getInstance().getSettingSampleRate(app));
		// the rate of each file turns the fixed rate off
		Start.tap(settings, "sample_options");
		shadowOf((AlertDialog) ((ListPreference) settings.findPreference("sample_options"))
				.getDialog()).clickOnItem(1);
		Start.idle();
		assertEquals("Rate of each file", settings.findPreference("sample_options").getSummary());
		assertFalse(settings.findPreference("fixed_sample").isEnabled());
		assertEquals(-1, Utils.getInstance().getSettingSampleRate(app));

		// While playing, a newly opened screen locks both rate preferences.
		Utils.getInstance().setPlaying(app, true);
		SettingsActivity locked = Robolectric.setupActivity(SettingsActivity.class);
		assertFalse(locked.findPreference("sample_options").isEnabled());
		assertFalse(locked.findPreference("fixed_sample").isEnabled());
		assertEquals("Rate of each file", locked.findPreference("sample_options").getSummary());
	}

	@Test
	public void newFixedRateIsSentAndTheOldOneRestoredOnRefusal() throws Exception {
		Start.host();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		final ListPreference fixed = (ListPreference) settings.findPreference("fixed_sample");
		int mark = Await.mark();
		Start.tap(settings, "fixed_sample");
		// Item 1 of the fixed list is 16000; the module accepts it, so the value is kept.
		Await.toast(() -> shadowOf((AlertDialog) fixed.getDialog()).clickOnItem(1), "Setting done");
		Await.log(mark, "UDP SOUND LRCLK 16000 -> SOUND OK");
		assertEquals("16000", fixed.getValue());
		// the module lacks 8000
		Start.tap(settings, "fixed_sample");
		// On this refusal the value, the summary and the rate Utils reports must all stay at
		// 16000.
		Await.toast(() -> shadowOf((AlertDialog) fixed.getDialog()).clickOnItem(0), "Setting failed");
		Await.log(mark, "UDP SOUND LRCLK 8000 -> SOUND NOK");
		assertEquals("16000", fixed.getValue());
		assertEquals("16000", fixed.getSummary());
		assertEquals(16000, Utils.getInstance().getSettingSampleRate(settings));
	}

	@Test
	public void relayButtonsSwitchTheModulesRelays() throws Exception {
		Start.host();
		ActivityController<SocketActivity> screen = Robolectric.buildActivity(SocketActivity.class).setup();
		SocketActivity relays = screen.get();
		// Button 1 pressed twice turns relay 01 on and then off; button 6 turns relay 06 on.
		int[] buttons = { R.id.Socketbutton1, R.id.Socketbutton1, R.id.Socketbutton6 };
		String[] lines = { "RELAY 01 ON", "RELAY 01 OFF", "RELAY 06 ON" };
		for (int i = 0; i < buttons.length; i++) {
			int mark = Await.mark();
			relays.findViewById(buttons[i]).performClick();
			Await.log(mark, lines[i]);
		}
		// The button's background shows the relay's new state.
		assertEquals(R.drawable.socket_on6, shadowOf(relays.findViewById(R.id.Socketbutton6)
				.getBackground()).getCreatedFromResId());
		// the screen opened again can send
		screen.destroy();
		int mark = Await.mark();
		Robolectric.setupActivity(SocketActivity.class).findViewById(R.id.Socketbutton2).performClick();
		Await.log(mark, "RELAY 02 ON");
	}

	@Test
	public void dialTapsSaveTheEndTimeAndSendTheTimer() throws Exception {
		Start.host();
		ActivityController<SetTimeActivity> screen = Robolectric.buildActivity(SetTimeActivity.class).setup();
		SetTimeActivity timer = screen.get();
		DisplayMetrics dm = new DisplayMetrics();
		timer.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Tap positions are fractions of the screen; the i-th tap must set an end time hours[i]
		// hours ahead and send TIMER 0i.
		float[][] taps = { { 0.8f, 0.3f }, { 0.7f, 0.55f }, { 0.3f, 0.55f }, { 0.2f, 0.3f }, { 0.5f, 0.15f } };
		int[] hours = { 1, 2, 4, 8, 12 };
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < taps.length; i++) {
			int mark = Await.mark();
			long t = SystemClock.uptimeMillis();
			timer.findViewById(R.id.imageView1).dispatchTouchEvent(MotionEvent.obtain(t, t,
					MotionEvent.ACTION_DOWN, taps[i][0] * dm.widthPixels, taps[i][1] * dm.heightPixels, 0));
			Await.log(mark, "TIMER 0" + i);
			String end = timer.getSharedPreferences("com.panshi.showbox.config", 0)
					.getString("config.timer", null);
			// The saved end has whole seconds and lands slightly short of the full hours, so a
			// minute is added before the integer division: (3,599,990 + 60,000) / 3,600,000 = 1.
			long hoursAhead = (format.parse(end).getTime() - System.currentTimeMillis() + 60000) / 3600000;
			assertEquals(hours[i], hoursAhead);
			if (i == 2) {
				// the screen opened again can send
				screen.destroy();
				timer = Robolectric.setupActivity(SetTimeActivity.class);
			}
		}
	}

	@Test
	public void wavStreamSendsTheFileAfterItsHeader() throws Exception {
		Start.host();
		// 112 + 20000 zero bytes: a logged byte count of 20000 shows that the first 112 bytes are
		// skipped as the header.
		File wav = new File("/mnt/sdcard/love_is_you_me.wav");
		wav.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(wav);
		out.write(new byte[112 + 20000]);
		out.close();
		int mark = Await.mark();
		Robolectric.setupActivity(AudioTrackActivity.class);
		Await.log(mark, "TCP 40000 \\S+ bytes 20000 ");
		wav.delete();
		// no file: nothing is sent and the connection is closed
		mark = Await.mark();
		Robolectric.setupActivity(AudioTrackActivity.class);
		Await.log(mark, "TCP 40000 \\S+ bytes 0 ");
	}
}
