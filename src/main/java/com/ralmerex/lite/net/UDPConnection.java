/*
 * Sends one datagram per call and waits up to twelve seconds for a single reply on the same port
 * number, handing the reply text, or a locally made SEND_FAIL or TIME_OUT, to onResponse. Each
 * send opens its own socket and starts a ReceiveRunnable thread that blocks on it, while timer
 * tasks close the socket when no reply comes. Results reach onResponse through a Handler, so they
 * run on the thread that built the connection rather than on the receiver or timer thread.
 */
package com.ralmerex.lite.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralmerex.lite.util.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public abstract class UDPConnection{
	
	private final static String TAG = Constants.TAG + "UDPConnection";
	private static final String MSG = "MSG";
	private int port;
	private Timer timer;
	private Handler handler;
	private String ip;
	
	public UDPConnection(String ip, int port) {
		this.port = port;
		this.ip = ip;
		// A Handler made without a Looper binds to the constructing thread's looper, so that
		// thread needs one, as the main thread has.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onResponse(msg.getData().getString(MSG));
			}
		};
	}

	protected int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	protected String getIp() {
		return ip;
	}

	protected void setIp(String ip) {
		this.ip = ip;
	}

	public synchronized boolean send(String msg) {
		return send(msg.getBytes());
	}

	public synchronized boolean send(byte[] msg) {
		Log.d("", String.format("Send udp socket to %s:%d.", ip, port));
		DatagramSocket socket = null;
		boolean success = false;
		try {
			// The local socket binds to the same number as the remote port, so replies sent back
			// to that port reach it; while an earlier socket on that port is still open, binding
			// fails and yields SEND_FAIL.
			socket = new DatagramSocket(port);
			DatagramPacket packet = new DatagramPacket(msg, 0, msg.length,
					InetAddress.getByName(ip), port);
			// From here the receiver thread owns the socket; it closes the socket on a reply, and
			// the timer tasks close it otherwise.
			new Thread(new ReceiveRunnable(socket)).start();
			socket.send(packet);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (Exception e1) {
			}
			sendMsg(Constants.SEND_FAIL);
		}
		return success;
	}

	private void sendMsg(String data) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(MSG, data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public abstract void onResponse(String msg);

	private class ReceiveRunnable implements Runnable {

		private DatagramSocket socket;
		private DatagramPacket packet;
		private Boolean received;
		private TimerTask timeoutTask, closeTask;

		public ReceiveRunnable(DatagramSocket socket) {
			this.socket = socket;
			// Replies longer than 1024 bytes are cut to that length.
			packet = new DatagramPacket(new byte[1024], 1024);
			received = false;
			if (timer == null) {
				timer = new Timer();
			}
			// Each receive has its own timeoutTask and closeTask, as a TimerTask can be scheduled
			// only once.
			if (timeoutTask == null) {
				timeoutTask = new TimerTask() {

					@Override
					public void run() {
						// Locks the runnable, not received, which the receiver reassigns.
						synchronized (ReceiveRunnable.this) {
							try {
								ReceiveRunnable.this.socket.close();
							} catch (Exception e) {
							}
							if (!received)
								sendMsg(Constants.TIME_OUT);
						}
					}
				};
			}

			if (closeTask == null) {
				closeTask = new TimerTask() {

					@Override
					public void run() {
						synchronized (ReceiveRunnable.this) {
							try {
								ReceiveRunnable.this.socket.close();
							} catch (Exception e) {
							}
						}
					}
				};
			}
		}

		@Override
		public void run() {
			try {
				if (timer != null) {
					// With no reply within 12000 ms, the first task closes the socket and posts
					// TIME_OUT; the second closes it again 200 ms later without a message. Either
					// close makes receive throw, ending the thread in the catch below.
					timer.schedule(timeoutTask, 12000);
					timer.schedule(closeTask, 12200);
				}
				socket.receive(packet);
				// Locked together with the timeout task, so a reply and a timeout cannot both be
				// posted for one send.
				synchronized (this) {
					received = true;
					String msg = new String(packet.getData(),
							packet.getOffset(), packet.getLength());
					try {
						socket.close();
					} catch (Exception e) {
					}
					sendMsg(msg);
				}
			} catch (IOException e) {
				Log.d(TAG, "UDP socket is closed by timer.");
			}
		}
	}
}
