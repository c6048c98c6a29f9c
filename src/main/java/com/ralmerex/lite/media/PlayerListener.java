/*
 * Receives Player events; STATE_EXCEPTION is the value Player passes to onNetworkChanged when a
 * transfer stops on a network error.
 */
package com.ralmerex.lite.media;

public interface PlayerListener {
	public static final int STATE_WARNING_OCCUR = 1;
	public static final int STATE_WARNING_CLEAR = 2;
	public static final int STATE_EXCEPTION = 3;

	public void onPrepared(boolean success);
	public void onStart();
	public void onProgressChanged(int progress);	
	public void onCompleted();
	public void onNetworkChanged(int state);
}
