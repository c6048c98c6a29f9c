/*
 * Controls playback of one file through a DecoderTransfer, keeping a state of 0, PREPARE, PLAY,
 * PAUSE or STOP. The normal order is setFilePath, prepare, setTCPConnection, then play, with
 * pause, resume, seekTo and stop after that. Callbacks from the transfer go straight to the
 * PlayerListener, except completion. Completion is posted through transferHandler, so it runs on
 * the thread whose looper the Player was created on.
 */
package com.ralmerex.lite.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralmerex.lite.net.TCPConnection;
import com.ralmerex.lite.util.Constants;

public class Player {
	private final static String TAG = "WifiMediaPlayer | Player";
	//传递解码传输对象的键
	private static final String KEY_THREAD = "KEY_THREAD";
	
	private TCPConnection connection;
	// 需要播放的音乐文件路径
	private String musicFile;
	// 播放进度
	private int progress;   
	
	private boolean startWithProgress;
	private PlayerListener listener;
	//后台解码传输对象
	private DecoderTransfer transfer;	
	
	public static final int PREPARE = 1;
	public static final int PREPARE1 = 5;
	public static final int PAUSE = 2;
	public static final int PLAY = 3;
	public static final int STOP = 4;
	
	/**
	 * Lock shared by the control methods, which are also synchronized on the Player itself;
	 * releaseFFmpegNativeResource takes only this lock.
	 */
	private byte[] syn = new byte[1];
	//当前编解码器状态
	private int state = 0; 
	/**
	 * Dispatches on the finished transfer's stopWith. A manual stop is only logged, and a network
	 * error becomes onNetworkChanged(STATE_EXCEPTION). Anything else, including the initial 0 left
	 * by a natural end or an inner exception, reaches onCompleted.
	 */
	private Handler transferHandler = new Handler() {
		public void handleMessage(Message msg) {
			DecoderTransfer finished = (DecoderTransfer) msg.getData().getSerializable(KEY_THREAD);
			if (finished.getStopWith() == DecoderTransfer.RESULT_STOP_WITH_MANUAL) {
				Log.d(TAG, "DecoderTransfer.STOP_WITH_MANUAL");			
			} 
			else if (finished.getStopWith() == DecoderTransfer.RESULT_STOP_WITH_NETWORK_ERROR) {
				Log.d(TAG, "DecoderTransfer.STOP_WITH_NETWORK_ERROR");
				if (listener!= null)
					listener.onNetworkChanged(PlayerListener.STATE_EXCEPTION);
				} 
			else {
				onCompleted();
			}
		}
	};
	
	public Player(Context context) {
	}	
	
	private void onCompleted() {
		if (listener != null) listener.onCompleted();
	}
	// 设置需要播放的音乐路径
	public void setFilePath(String file) {
		this.musicFile = file;
	}
	// 得到当前编解码器的状态
	public int getState() {
		return state;
	}
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}
	// 设置启动时候是否需要播放偏移
	public void enablePlayOffsetProgress(boolean enable) {
		this.startWithProgress = enable;
	}
	//设置进度条的偏移
	public void setProgress(int progress){
		this.progress = progress;
	}
	//准备音乐，得到编解码器的对象
	public synchronized void prepare() {
		state = PREPARE;	
		// A new transfer is built on each prepare, and the old one released; setTCPConnection
		// must follow, or be called again, before play.
		if (transfer != null) transfer.release();
		transfer =createDecoderTransfer(musicFile);		
	}
	//采样率
	public int getSampleRate(){
		if (transfer != null)
			return transfer.getSampleRate();
		return Constants.Sample_rate_44100;
	}
	//设置采样率
	public void setSampleRate(int sampleRate){
		if (transfer != null)
			transfer.setReSampleRate(sampleRate);
	}
	
	// 主要设置连接
	public void setTCPConnection(TCPConnection connection) {
		this.connection = connection;
		if (this.transfer!=null)
			transfer.setTCPConnection(this.connection);
	}
	//播放
	public synchronized boolean play() {
		synchronized(syn){
			Log.i(TAG, "play()");
			Log.i(TAG, "state: " + state);
			// Only a prepared transfer is started; after play or stop, prepare must come first.
			if (state == PREPARE) {			
				// If the transfer failed to prepare, state stays PREPARE and play returns false.
				if (!transfer.start()) return false;				
				if (startWithProgress)
					transfer.seekTo(progress);
				state = PLAY;
				return true;
			}
			return false;
		}
	}
	//播放到指定的进度条位置
	public synchronized void seekTo(int progress) {
		synchronized(syn){
			Log.i(TAG, "seekTo:" + progress);
			if (state == PLAY && transfer != null)
				transfer.seekTo(progress);
			// Stored even when not playing, so resume with startWithProgress can seek to it later.
			this.progress = progress;
		}
	}

	public synchronized void pause() {
		synchronized(syn){
			if (state == PLAY && transfer != null){
				transfer.pause();
				state = PAUSE;
			}
		}
	}

	public synchronized void resume() {
		synchronized(syn){
			if (state == PAUSE && transfer != null) {
				if (startWithProgress) transfer.seekTo(progress);
				transfer.resume();			
				state = PLAY;			
			}
		}
	}	
	// 停止数据的发送
	public synchronized void stop() {
		synchronized(syn){
			if (state == PLAY || state == PAUSE) {
				if (transfer != null) transfer.stop();			
			state = STOP;
			}
		}
	}
	//释放ffmpeg本地资源
	public void releaseFFmpegNativeResource() {
		synchronized(syn){
			// Release is refused while playing or paused, so a running decoder is never released
			// underneath onDecode.
			if ((state == 0 || state == PREPARE || state ==STOP) && transfer != null) {
				transfer.release();
			}
		}
	}	
	
	public DecoderTransfer createDecoderTransfer(String file){
		return new DecoderTransfer(file) {
			private static final long serialVersionUID = -1711461506933916406L;
			public void onStart() {
				if (listener != null) listener.onStart();
			}
			public void onProgressChange(int progress) {
				if (listener != null)listener.onProgressChanged(progress);
			}
			public void onComplete(int result) {
				Log.d(TAG, "DecoderTransfer onComplete:" + result);
				Bundle bundle = new Bundle();
				// The transfer passes itself in the message, so the handler can read its stopWith
				// on the handler's thread.
				bundle.putSerializable(KEY_THREAD, this);
				Message msg = transferHandler.obtainMessage();
				msg.setData(bundle);
				transferHandler.sendMessage(msg);
			}
		};		
	}
}
