/*
 * Sends one text command to the device over UDP and turns its reply into callbacks that subclasses
 * override. Each constructor builds a UDPConnection to the address and port kept in preferences,
 * and send() fires the command. The reply first reaches onResponse in both forms; the
 * four-argument form then calls onSuccess or onFail and shows a toast for some failures.
 */
package com.ralmerex.lite.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ralmerex.lite.util.Constants;
import com.ralmerex.lite.util.Utils;

public class SoundCommand {

	private static final String TAG = Constants.TAG + "SoundCommand";
	private UDPConnection udpConnection;
	private Context context;
	private String cmd;

	/**
	 * exception, timeOut and other are string resource ids; other must take one format argument,
	 * which receives the raw reply text.
	 */
	public SoundCommand(final Context context, String cmd, final int exception,
			final int timeOut, final int other) {
		super();
		this.context = context;
		this.cmd = cmd;
		udpConnection = new UDPConnection(Utils.getInstance().getIp(context),
				Utils.getInstance().getUdpPort(context)) {

			@Override
			public void onResponse(String msg) {
				Log.i(TAG, "Response(" + SoundCommand.this.cmd + "): " + msg);
				SoundCommand.this.onResponse(msg);
				// Only an exact SOUND_OK counts as success; any other text, including the locally
				// made SEND_FAIL and TIME_OUT, calls onFail before any toast.
				if (msg.equals(Constants.SOUND_OK)) {
					onSuccess();
				} else {
					onFail();
					if (msg.equals(Constants.SOUND_NOK)) {
						
					} else if (msg.equals(Constants.SEND_FAIL)) {
						
					} else if (msg.equals(Constants.TIME_OUT)) {
						toast(timeOut);
					} else {
						Toast.makeText(SoundCommand.this.context,
								context.getString(other, msg),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	
	public SoundCommand(final Context context, String cmd) {
		super();
		this.context = context;
		this.cmd = cmd;
		udpConnection = new UDPConnection(Utils.getInstance().getIp(context),
				Utils.getInstance().getUdpPort(context)) {

			@Override
			public void onResponse(String msg) {
				Log.i(TAG, "Response(" + SoundCommand.this.cmd + "): " + msg);
				SoundCommand.this.onResponse(msg);
			}
		};
	}
	
	private void toast(int text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public void send() {
		Log.i(TAG, "Send command: " + cmd);
		udpConnection.send(cmd);
	}
	
	public void onResponse(String msg) {
		
	}
	
	public void onSuccess() {
		
	}
	
	public void onFail() {
		
	}
}
