/*
 * Keeps one TCP socket to the device, writes buffers to it, and tracks how long it has been since
 * the last write. connect() opens the socket and output stream under lock, transmitData writes
 * through them, and close() tears them down. A TCPConnectionChecker, made by checker(), runs a
 * one-second timer that flags the link as faulty after 30 seconds without writes and drops it
 * after 60. Changes are reported through onConnectionChanged with the CONNECTION_ codes, some of
 * them from the timer thread.
 */
package com.ralmerex.lite.net;

import android.util.Log;

import com.ralmerex.lite.util.Constants;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TCPConnection {

	private final static String TAG = Constants.TAG + "TCPConnection";
	private byte[] lock = new byte[1], checkerLock = new byte[1];
	private Timer timer, connectionChecker;
	/**
	 * Read by writers while close() callers and the checker's timer thread change them, hence
	 * volatile.
	 */
	private volatile boolean closed, isNetworkException;
	private BufferedOutputStream outputStream;
	private Socket socket;
	private int port;
	private String ip;
	private volatile long time;
	private TimerTask task;

	public static final String NO_RESPONSE = "NO_RESPONSE";
	public static final String WRITE_ERROR = "WRITE_ERROR";

	public static final int CONNECTION_LOST = 1, CONNECTION_CREATE_FAIL = 2,
			CONNECTION_CREATE_SUCCESS = 3;
	public static final int CONNECTION_EXCEPTION_OCCUR = 4,
			CONNECTION_EXCEPTION_CLEAR = 5;

	public TCPConnection(String ip, int port) {
		this.port = port;
		this.ip = ip;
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

	private void networkException() {
		isNetworkException = true;
		onConnectionChanged(CONNECTION_EXCEPTION_OCCUR);
	}

	private void clearNetworkException() {
		onConnectionChanged(CONNECTION_EXCEPTION_CLEAR);
		isNetworkException = false;
	}

	public abstract void onConnectionChanged(int connectionCode);

	public static final int COMPLETED_OK = 0x1, COMPLETED_NOK = 0x2,
			COMPLETED_CLOSED = 0x3;

	/**
	 * Returns COMPLETED_NOK when closed, when the write throws, or when the checker has flagged a
	 * network exception even though the write went through. COMPLETED_CLOSED comes only when the
	 * write failed because close() ran meanwhile, which can happen since close() does not take
	 * lock. Before any connect, outputStream is null, so the write throws and NOK comes back.
	 */
	public synchronized int transmitData(final byte[] buffer, final int offset,
			final int len) {
		synchronized (lock) {
			if (closed) {
				return COMPLETED_NOK;
			}
			try {
				// Stamped both before and after, so the checker's idle clock restarts when a write
				// begins and again when it ends.
				time = System.currentTimeMillis();
				outputStream.write(buffer, offset, len);
				outputStream.flush();
				time = System.currentTimeMillis();
				if (!isNetworkException) {
					return COMPLETED_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (closed) {
					return COMPLETED_CLOSED;
				}
				return COMPLETED_NOK;
			}
			return COMPLETED_NOK;
		}
	}

	public TCPConnectionChecker checker() {
		return new TCPConnectionChecker();
	}

	public void connect() {
		synchronized (lock) {
			try {
				socket = new Socket();
				// Gives up after 5000 ms; a failure is reported as CONNECTION_CREATE_FAIL rather
				// than thrown.
				socket.connect(new InetSocketAddress(ip, port), 5000);
				outputStream = new BufferedOutputStream(socket.getOutputStream());
				onConnectionChanged(CONNECTION_CREATE_SUCCESS);
				// closed is cleared only after the success callback, so writes made inside that
				// callback still see the earlier state.
				closed = false;
			} catch (Exception e) {
				e.printStackTrace();
				onConnectionChanged(CONNECTION_CREATE_FAIL);
			}
		}
	}

	public void close() {
		if (connectionChecker != null) {
			connectionChecker.cancel();
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		outputStream = null;
		closed = true;
		Log.d(TAG, "connection is closed.");
	}

	public class TCPConnectionChecker {

		private TCPConnectionChecker() {

		}

		public void start() {
			synchronized (checkerLock) {
				// A timer cancelled by close() or a lost connection, or a task already scheduled,
				// can't be scheduled again, so both are dropped here and made afresh below.
				pause();
				isNetworkException = false;
				if (timer == null) {
					timer = new Timer();
				}
				if (task == null) {
					task = new TimerTask() {

						@Override
						public void run() {
							// time elapsed since the last successful write
							long elapsed = System.currentTimeMillis() - time;
							// Example: a last write 45 seconds ago flags the exception once; a
							// write 2 seconds later brings elapsed under 30000 and clears it on
							// the next tick.
							if (elapsed < 30000 && isNetworkException) {
								clearNetworkException();
							}
							if (elapsed >= 30000 && elapsed < 60000) {
								if (!isNetworkException) {
									networkException();
								}
							} else if (elapsed >= 60000) {
								// At 60 seconds the socket is closed, so a pending write throws,
								// and the timer is cancelled, so CONNECTION_LOST is reported once.
								try {
									socket.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								timer.cancel();
								onConnectionChanged(CONNECTION_LOST);
							}
						}
					};
				}
				connectionChecker = timer;
				time = System.currentTimeMillis();
				if (timer != null && task != null) {
					timer.schedule(task, 0, 1000);
				}
			}
		}

		public void pause() {
			synchronized (checkerLock) {
				if (connectionChecker != null) {
					connectionChecker.cancel();
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
					task.cancel();
					task = null;
				}
			}
		}

		public void resume() {
			start();
		}

		public void stop() {
			pause();
		}
	}
}
