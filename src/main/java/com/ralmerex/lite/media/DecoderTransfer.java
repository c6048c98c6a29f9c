/*
 * Decodes one audio file through FFMpegPlayer and streams the decoded bytes over a TCPConnection
 * while tracking playback progress. The constructor builds and prepares the player and installs a
 * listener whose onDecode sends each block, updates position and progress, and ends the run
 * through onComplete. Callers must set the connection before start, because start takes a checker
 * from it and onDecode writes to it. canTransmit, stopWith, position and progress are shared
 * between the public control methods and onDecode. Subclasses get the abstract callbacks.
 */
package com.ralmerex.lite.media;

import com.ralmerex.lite.net.TCPConnection;
import com.ralmerex.lite.util.Constants;
import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.FFMpegPlayerListener;

import java.io.IOException;
import java.io.Serializable;

public abstract class DecoderTransfer implements Serializable{
	private static final long serialVersionUID = 5278751546154482480L;
	private static final String TAG = "WifiMediaPlayer | FileTransferThread";
	//停止标识
	public static final int STOP_WITH_MANUAL = 1;
	public static final int STOP_WITH_NETWORK_ERROR = 2;
	/**
	 * The RESULT_ codes reuse the STOP_ values, so a stopWith value can be compared against either
	 * set.
	 */
	public static final int RESULT_STOP_WITH_MANUAL = STOP_WITH_MANUAL;
	public static final int RESULT_STOP_WITH_NETWORK_ERROR = STOP_WITH_NETWORK_ERROR;
	public static final int RESULT_INNER_EXCEPTION = 3;
	public static final int RESULT_OK = 4;	
	
	public static final int START_WITH_POSITION = 1;
	public static final int START_WITH_PROGRESS = 2;
	
	private FFMpegPlayer ffmpegPlayer;
	// 音乐文件完整路径
	private String file; 
	// 当前播放的播放进度
	private int progress; 
	
	/**
	 * Starts at 0, so no change is reported until progress first moves above 0.
	 */
	private int lastProgress;
	// 当前播放的字节位置
	private long position; 
	// 音乐每秒的字节数
	private int bytePerSec; 
	// 音乐文件的时长
	private int duration;
	// 连接
	private TCPConnection connection; 
	// 连接校验
	private TCPConnection.TCPConnectionChecker checker;
	// 停止的标识
	private int stopWith;
	// 传输的结果：发送成功与否
	private int sendResult; 
	// 判断是否可以进行音乐传输
	private boolean canTransmit; 
	// 指示播放器是否以及准备好了
	private boolean playerPrepared;
	/*
	 * 构造函数，初始化解码播放器
	 */
	public DecoderTransfer(String path) {
		this.file = path;
		position = 0;
		progress = 0;
		sendResult = 0;
		playerPrepared = false;
		canTransmit = true;
		// If any step here throws, playerPrepared stays false; start then returns false, and every
		// other control method except stop does nothing.
		try {
			//加载ffmpeg库
			new FFMpeg();
			//初始化播放器
			ffmpegPlayer = new FFMpegPlayer();
			//设置声道
			ffmpegPlayer.setChannels(2);
			//设置待播放文件
			ffmpegPlayer.setDataSource(path);
			//监听播放器音乐解码完之后，做相应的处理
			ffmpegPlayer.setListener(new FFMpegPlayerListener() {
				//在解码器中有解码音乐时候被调用
				public void onDecode(byte[] data, int length) {
					try {
						//判断是否解码完
						if (length == -1 && canTransmit) {
							//停止连接校验
							checker.stop();
							//通知传输结束
							DecoderTransfer.this.onComplete(RESULT_OK);
						} 
						//是否可以继续传输
						else if (canTransmit) { 
							//判断停止的标识
							if (stopWith == STOP_WITH_MANUAL) {
								// A manual stop is reported as OK, and clearing canTransmit makes
								// later decoded blocks be ignored.
								checker.stop();
								DecoderTransfer.this.onComplete(RESULT_OK);
								canTransmit = false;
								return;
							}
							//传输音乐
							sendResult = connection.transmitData(data, 0, length);
							// A closed connection ends the track as OK; any other failure is
							// reported as a network error.
							if(sendResult == TCPConnection.COMPLETED_OK){
								//全局保存当前播放的长度
								position += length;
								//全局保存当前播放进度
								progress = (int) (position * 100000 / bytePerSec / duration);
								if(lastProgress != progress) {
									//调用回调函数，通知播放进度变化
									DecoderTransfer.this.onProgressChange(progress);
									lastProgress =  progress;
								}
							} 
							else if (sendResult == TCPConnection.COMPLETED_CLOSED) {
									checker.stop();
									DecoderTransfer.this.onComplete(RESULT_OK);
									canTransmit = false;
							} 
							else  {
									checker.stop();
									stopWith = STOP_WITH_NETWORK_ERROR;
									DecoderTransfer.this.onComplete(RESULT_STOP_WITH_NETWORK_ERROR);
									canTransmit = false;
							}
						}
					} catch (Exception e) {
						//如果解码异常，则返回错误标识
						if (stopWith == RESULT_STOP_WITH_MANUAL) {
							checker.stop();
							DecoderTransfer.this.onComplete(RESULT_OK);
						} 
						else {
							checker.stop();
							DecoderTransfer.this.onComplete(RESULT_INNER_EXCEPTION);
						}
					}
				}
			});
        	//准备进行解码播放
        	ffmpegPlayer.prepare();  
        	//返回文件的时长
        	duration = ffmpegPlayer.getDuration(); 
        	//把播放器的准备就绪状态设置为true
        	playerPrepared = true;	
		} catch (FFMpegException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	int getSampleRate(){
		if (playerPrepared){
			return ffmpegPlayer.getFileSampleRate();
		}
		// Used when preparation failed, so callers always get a usable rate.
		return Constants.Sample_rate_44100;
	}
	
	void setReSampleRate(int rate){
		if (playerPrepared)
			ffmpegPlayer.setReSampleRate(rate);
	}
	/*
	 * 启动解码播放，并开始连接校验
	 */
	public boolean start() {
		// Needs setTCPConnection beforehand; otherwise the checker call fails on a null
		// connection.
		if (playerPrepared) {
			//get the byte rate/sec of encoded music
			bytePerSec = ffmpegPlayer.getBytePerSec();
			//启动链接校验程序
			checker = connection.checker();
			//开始具体的校验程序
			checker.start();
			// The decoder's first block may come at once, so it starts after what onDecode reads.
			ffmpegPlayer.start();
			DecoderTransfer.this.onStart();
			return true;
		}
		return false;
	}

	// 音乐播放的跳转
	public void seekTo(int progress) {
		if (playerPrepared) {
			setProgress(progress);
			ffmpegPlayer.seekTo(progress);
		}
	}
	// 暂停音乐播放
	public void pause() {
		if (playerPrepared) {
			checker.pause();
			ffmpegPlayer.pause();	
		}
	}
	// 恢复暂停的播放
	public void resume() {
		if (playerPrepared) {
			ffmpegPlayer.resume();
			checker.resume();
		}
	}

	// 停止播放
	public void stop() {		
		// Set before the check, so onDecode sees the manual stop even when the player is not
		// prepared.
		stopWith = STOP_WITH_MANUAL;
		if (playerPrepared) {
			checker.stop();
			ffmpegPlayer.stop();
		}
	}
	// 释放ffmpeg的资源
	public void release() {		
		if (playerPrepared) {
			ffmpegPlayer.release();
			// released once: Player.prepare may release a transfer that was released before
			playerPrepared = false;
		}
	}
	//设置连接
	public void setTCPConnection(TCPConnection connection){
		this.connection = connection;
	}
	
	public String getFile() {
		return file;
	}
	//设置文件路径
	public void setFile(String file) {
		this.file = file;
	}
	//初始化播放进度
	public void setProgress(int progress) {
		this.progress = progress;
		// The same example run backwards: setProgress(50) gives 50*0.01*200*176400 = 17640000. The
		// cast truncates any fraction.
		position = (long) (progress * 0.01 * (duration / 1.0e3f) * bytePerSec);
	}
	//返回文件的播放进度
	public int getProgress() {
		return progress;
	}
	//返回停止播放时候的标识
	public int getStopWith() {
		return stopWith;
	}
	
	// 开始播放时候的回调方法
	public abstract void onStart();
	// 播放进度改变方法的回调方法
	public abstract void onProgressChange(int progress);
	// 播放结束时候的回调方法	
	public abstract void onComplete(int result);
	
}
