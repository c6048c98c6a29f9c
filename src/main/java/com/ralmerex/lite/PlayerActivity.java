/*
 * Drives a music player screen that lists audio files from the device media store and streams the
 * chosen one to a remote sound endpoint. A track picked in PlayerList triggers a chain of sound
 * commands (stop, sample rate, start), and the TCP connection is then opened on a background
 * thread. The connection's state callbacks become PlayerListener events, which post message codes
 * to a Handler so that all view updates run on the thread that created it. The flags started,
 * pause and showable are shared by click handlers, listener callbacks and the stop path, and
 * stopButtonClicked resets them together. A Wi-Fi lock and a partial wake lock are taken on each
 * resume and released on destroy.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmerex.lite.media.MusicFile;
import com.ralmerex.lite.media.Player;
import com.ralmerex.lite.media.PlayerList;
import com.ralmerex.lite.media.PlayerListener;
import com.ralmerex.lite.net.SoundCommand;
import com.ralmerex.lite.net.TCPConnection;
import com.ralmerex.lite.net.UDPConnection;
import com.ralmerex.lite.util.Constants;
import com.ralmerex.lite.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends Activity implements View.OnClickListener
{
	final static String TAG = "WifiMediaPlayer | PlayerActivity";

	/**
	 * Message codes posted by the listener to mPlayerHandler; each value must stay distinct
	 * because handleMessage switches on them.
	 */
	private static final int COMPLETE = 5;

	private static final int NETWORK_EXCEPTION = 7;

	private static final int NETWORK_WARNING = 6;

	private static final int NETWORK_WARNING_CLEAR = 8;

	private static final int PREPARE_COMPLETED = 2;

	private static final int PREPARE_FAILED = 1;

	private static final int PROGRESS_CHANGED = 4;

	private static final int START = 3;

	private Button mModeButton;

	private MusicListAdapter mAdapter;

	private TCPConnection mConnection;

	private ContentResolver mContentResolver;

	/**
	 * Rebuilt from the media store on each loadAudioData call; list positions are the same indices
	 * that PlayerList and the adapter use.
	 */
	private List<MusicFile> mMusicFiles = new ArrayList<MusicFile>();

	private PlayerListener mListener;

	private TextView mMsgTextView;

	private ListView mMusicListView;

	private Button mNextButton;

	private Button mPlayButton;

	private Player mPlayer;

	private Handler mPlayerHandler;

	private PlayerList mPlayerList;

	private Button mPreviousButton;

	private SeekBar mSeekBar;

	private Button mStopButton;

	private ProgressBar mProgressBar;

	private PowerManager.WakeLock mWakeLock;

	private WifiManager.WifiLock mWifiLock;

	private WifiManager mWifiManager;

	private PowerManager mPowerManager;

	/**
	 * Click counter for the mode button; only its value modulo 3 is read.
	 */
	private int mode;

	/**
	 * True while nothing plays or playback is paused; pauseResume acts on its old value and then
	 * flips it.
	 */
	private boolean pause = true;

	/**
	 * Latest position reported by the player listener, written in the listener callback and read
	 * by the handler on PROGRESS_CHANGED.
	 */
	private int progress;

	/**
	 * Configured sample rate, reread on every resume; -1 means the rate is derived from each file,
	 * which forces a full stop and start command cycle between tracks instead of
	 * start4FixedSampleRate.
	 */
	private int settingSampleRate;

	/**
	 * Gate for progress updates: cleared while the user drags the seek bar and when playback
	 * stops, so listener progress does not move the bar.
	 */
	private boolean showable = true;

	/**
	 * Set only after PREPARE_COMPLETED plays successfully; decides whether the play button starts
	 * a session or toggles pause.
	 */
	private boolean started = false;

	private Intent intent;

	/**
	 * Views must be set up before loadAudioData, which enables buttons and sets the list adapter,
	 * and the handler and PlayerList must exist before the listener or connection callbacks can
	 * fire.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		setupViews();
		intent = new Intent();
		mContentResolver = getContentResolver();
		mPlayerHandler = createPlayerHandler();
		mPlayerList = new PlayerList();

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"WifiMediaPlayer | wifi always activies.");
		// Not reference counted, so the single release in onDestroy frees the lock however many
		// times onResume acquired it.
		mWifiLock.setReferenceCounted(false);

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"WifiMediaPlayer | PlayerActivity never to sleep");
		mWakeLock.setReferenceCounted(false);

		// The listener never touches views itself; it only posts codes, and all view work is done
		// by mPlayerHandler.
		if (mListener == null)
		{
			mListener = new PlayerListener()
			{
				@Override
				public void onPrepared(boolean success)
				{
					mPlayerHandler.sendEmptyMessage(success ? PREPARE_COMPLETED
							: PREPARE_FAILED);
				}

				@Override
				public void onProgressChanged(int newProgress)
				{
					// Stored even when showable is false, so the field always holds the latest
					// position while only the message is suppressed.
					progress = newProgress;
					if (showable)
					{
						mPlayerHandler.sendEmptyMessage(PROGRESS_CHANGED);
					}
				}

				@Override
				public void onCompleted()
				{
					mPlayerHandler.sendEmptyMessage(COMPLETE);
				}

				@Override
				public void onStart()
				{
					Log.d(TAG, String.format("Start playing %d.%s ...",
							mPlayerList.getPlaying(), mPlayerList.getFilePath()));
					mPlayerHandler.sendEmptyMessage(START);
				}

				// A warning shows the spinner, a cleared warning hides it, and an exception stops
				// playback; other values are ignored.
				public void onNetworkChanged(int state)
				{
					switch (state)
					{
						case PlayerListener.STATE_WARNING_CLEAR:
							mPlayerHandler.sendEmptyMessage(NETWORK_WARNING_CLEAR);
							break;
						case PlayerListener.STATE_WARNING_OCCUR:
							mPlayerHandler.sendEmptyMessage(NETWORK_WARNING);
							break;
						case PlayerListener.STATE_EXCEPTION:
							mPlayerHandler.sendEmptyMessage(NETWORK_EXCEPTION);
							break;
					}
				}
			};
		}

		if (mConnection == null)
		{
			mConnection = new TCPConnection(Utils.getInstance().getIp(this), Utils
					.getInstance().getTcpPort(this))
			{
				// Connection states become listener events: a created connection is a successful
				// prepare, a failed one a failed prepare, an exception and its clearing become
				// network warnings, and a lost connection a network exception; other values are
				// dropped.
				public void onConnectionChanged(int state)
				{
					switch (state)
					{
						case TCPConnection.CONNECTION_CREATE_SUCCESS:
							mListener.onPrepared(true);
							break;
						case TCPConnection.CONNECTION_EXCEPTION_OCCUR:
							mListener.onNetworkChanged(PlayerListener.STATE_WARNING_OCCUR);
							break;
						case TCPConnection.CONNECTION_CREATE_FAIL:
							mListener.onPrepared(false);
							break;
						case TCPConnection.CONNECTION_EXCEPTION_CLEAR:
							mListener.onNetworkChanged(PlayerListener.STATE_WARNING_CLEAR);
							break;
						case TCPConnection.CONNECTION_LOST:
							mListener.onNetworkChanged(PlayerListener.STATE_EXCEPTION);
							break;
					}
				}
			};
		}
		
		// Runs after mPlayerList exists; with mPlayer still null this only fills the list and
		// PlayerList, without the file-count toast.
		loadAudioData();
	}

	/**
	 * Menu item ids; GO_TO_ABOUT is derived from LOAD_MUSIC so the two never collide.
	 */
	private static final int LOAD_MUSIC = 0;
	private static final int GO_TO_ABOUT = LOAD_MUSIC + 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, LOAD_MUSIC, 0, R.string.load_music);
		menu.add(0, GO_TO_ABOUT, 1, R.string.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case LOAD_MUSIC:
				// Rescans the media store; if a track is playing, loadAudioData tries to keep it.
				loadAudioData();
				break;
			case GO_TO_ABOUT:
				about();
				break;
			default:
				break;
		}
		return true;
	}

	public void onClick(View v)
	{
		// Stop is checked first because it alone does not re-enable progress updates; every other
		// button sets showable.
		if (v == mStopButton)
		{
			stopButtonClicked();
		}
		else
		{
			showable = true;
			if (v == mPlayButton)
			{
				// On the first play, SOUND STOP is sent over UDP and start() runs from its
				// response callback, so the stop is answered before start() sends the rate and
				// start commands.
				if (!started)
				{
					showProgressBar(true);
					Log.d(TAG, "Send UDP: SOUND_STOP");
					new UDPConnection(Utils.getInstance().getIp(this), Utils
							.getInstance().getUdpPort(this))
					{
						@Override
						public void onResponse(String response)
						{
							Log.i(TAG, "Response(SOUND_STOP): " + response);
							PlayerActivity.this.start();
						}
					}.send(Constants.SOUND_STOP);
				}
				else
				{
					pauseResume();
				}

			}
			else if (v == mPreviousButton)
			{
				previousNext(false);
			}
			else if (v == mNextButton)
			{
				previousNext(true);
			}
			else if (v == mModeButton)
			{
				// Example: from 0 the first click makes mode 1 and selects REPEAT_ONE with the
				// repeat-one icon; the third click reaches 3 and wraps to REPEAT_NO with the
				// no-repeat icon.
				mode++;
				if (mode % 3 == 0)
				{
					switchPlayMode(PlayerList.REPEAT_NO, R.drawable.button_repeat_no);
				}
				else if (mode % 3 == 1)
				{
					switchPlayMode(PlayerList.REPEAT_ONE, R.drawable.button_repeat_one);
				}
				else if (mode % 3 == 2)
				{
					switchPlayMode(PlayerList.REPEAT_ALL, R.drawable.button_repeat_all);
				}
			}
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		mWifiLock.release();
		mWakeLock.release();
	}

	@Override
	protected void onResume()
	{
		// Runs on every resume so the locks are taken again after returning to the screen, and a
		// changed rate setting applies to the next track.
		wifiActive();
		settingSampleRate = Utils.getInstance().getSettingSampleRate(this);
		Log.d(TAG, "settingSampleRate: " + settingSampleRate);
		super.onResume();
	}

	private void about()
	{
		PackageManager pm = getPackageManager();
		String version;
		try
		{
			version = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package only changes the shown version to Unknown; the dialog is still
			// shown.
			e.printStackTrace();
			version = "Unknown";
		}
		new AlertDialog.Builder(this).setTitle(R.string.about)
				.setMessage(getString(R.string.version, version))
				.setPositiveButton(R.string.ok, null).create().show();
	}

	/**
	 * create a new Player
	 */
	private Player createPlayer()
	{
		// The mode is reloaded from saved settings whenever a player is created, so PlayerList
		// follows what switchPlayMode last saved.
		Player player = new Player(this);
		mPlayerList.setMode(Utils.getInstance().getPlayerMode(this));
		player.setListener(mListener);
		return player;
	}

	/**
	 * create handler for UI updates
	 */
	private Handler createPlayerHandler()
	{
		// The handler is created in onCreate, so each posted code is handled on the UI thread.
		return new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case PREPARE_COMPLETED:
						// A successful prepare does not play by itself; play() starts output here,
						// and if it fails the same stop path as a network error runs, without the
						// stop-success toast.
						if (mPlayer.play())
						{
							enableButtons(true);
							Utils.getInstance().setPlaying(PlayerActivity.this, true);
							pause = false;
							mPlayButton.setBackgroundResource(R.drawable.button_pause);
							started = true;
							showProgressBar(false);
						}
						else
						{
							toast(R.string.error);
							stopButtonClicked(getString(R.string.error), false);
						}
						break;
					case PREPARE_FAILED:
						toast(R.string.network_fail);
						stopButtonClicked(getString(R.string.network_fail), false);
						break;
					case PROGRESS_CHANGED:
						mSeekBar.setProgress(progress);
						break;
					case COMPLETE:
						// On track end PlayerList picks the next index according to its mode; -1
						// means there is no next track, so playback stops with the end message.
						int index = mPlayerList.nextMusicIndex(mPlayerList.getPlaying());
						if (index != -1)
						{
							mPlayerList.setPlaying(index);
							// With a derived rate (-1) the next file may need a different rate, so
							// restart() runs the full stop, rate and start chain; a fixed rate lets
							// start4FixedSampleRate reuse the existing player and connection.
							if (settingSampleRate == -1)
							{
								restart();
							}
							else
							{
								start4FixedSampleRate();
							}
						}
						else
						{
							stopButtonClicked(R.string.playing_is_end);
						}
						break;
					case START:
						updateMessage(getString(R.string.playing_music,
								mPlayerList.getFileName()));
						// Scrolls to and highlights the track that PlayerList reports as playing.
						mMusicListView.setSelection(mPlayerList.getPlaying());
						mAdapter.selectItem(mPlayerList.getPlaying());
						mAdapter.notifyDataSetInvalidated();
						break;
					case NETWORK_WARNING:
						showProgressBar(true);
						break;
					case NETWORK_WARNING_CLEAR:
						showProgressBar(false);
						break;
					case NETWORK_EXCEPTION:
						toast(R.string.network_fail);
						stopButtonClicked(getString(R.string.network_fail), false);
						break;
				}
			}
		};
	}

	/**
	 * The play and stop buttons are left out, so they stay usable while these are disabled.
	 */
	private void enableButtons(boolean enabled)
	{
		mPreviousButton.setEnabled(enabled);
		mNextButton.setEnabled(enabled);
		mModeButton.setEnabled(enabled);
	}

	/**
	 * @param filePath
	 * @return index of the matching entry in mMusicFiles, or -1
	 */
	private int indexInMusicFiles(String filePath)
	{
		// Linear scan that returns the first match, or -1 for an empty list or no match.
		for (int i = 0; i < mMusicFiles.size(); i++)
		{
			if (mMusicFiles.get(i).equals(filePath))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * loading the audio data from sdcard
	 */
	private void loadAudioData()
	{
		// Queries every external audio entry with no filter; each MusicFile is given a fixed rate
		// of 44100.
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = mContentResolver.query(uri, null, null, null, null);
		mMusicFiles.clear();
		if (cursor != null)
		{
			// an empty result has nothing to play
			mPlayButton.setEnabled(cursor.getCount() > 0);
			mSeekBar.setEnabled(cursor.getCount() > 0);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				MusicFile file = new MusicFile(cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)), cursor
						.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
						Constants.Sample_rate_44100);
				mMusicFiles.add(file);
				cursor.moveToNext();
			}
			cursor.close();
			mAdapter = new MusicListAdapter(this, mMusicFiles);
			mMusicListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// Without a player only the list is refreshed; with one, the current track is kept
			// only if it is playing and its path is found in the new list, and otherwise playback
			// is stopped and the list reloaded.
			if (mPlayer == null)
			{
				mPlayerList.reset();
				mPlayerList.loadFile(mMusicFiles);
			}
			else
			{
				if (mPlayer.getState() == Player.PLAY)
				{
					// Paused while PlayerList is rebuilt and pointed at the track's new position,
					// then resumed.
					mPlayer.pause();
					int index = indexInMusicFiles(mPlayerList.getFilePath());
					if (index != -1)
					{
						mPlayerList.reset();
						mPlayerList.loadFile(mMusicFiles);
						mPlayerList.setPlaying(index);
						mAdapter.selectItem(index);
						mAdapter.notifyDataSetInvalidated();
						mPlayer.resume();
					}
					else
					{
						stopButtonClicked();
						mPlayerList.reset();
						mPlayerList.loadFile(mMusicFiles);
					}
				}
				else
				{
					stopButtonClicked();
					mPlayerList.reset();
					mPlayerList.loadFile(mMusicFiles);
				}
				toast(getString(R.string.find_supported_files, mAdapter.getCount()));
			}
		}
		else
		{
			// A null cursor disables play and seeking and clears the shown list.
			mPlayerList.reset();
			mPlayButton.setEnabled(false);
			mSeekBar.setEnabled(false);
			stopButtonClicked(getString(R.string.not_find_supported_files), false);
			if (mAdapter != null)
			{
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			toast(R.string.not_find_supported_files);
		}
	}

	private void pauseResume()
	{
		// Acts on the old value of pause: true resumes and false pauses; the message also uses the
		// old value, and only then do the flag and icon flip.
		if (pause)
		{
			mPlayer.resume();
		}
		else
		{
			mPlayer.pause();
		}
		updateMessage(getString((pause) ? R.string.playing_music
				: R.string.pause_music, ((MusicFile) mAdapter.getItem(mPlayerList
				.getPlaying())).getName()));

		pause = !pause;
		mPlayButton
				.setBackgroundResource((pause) ? R.drawable.button_play
						: R.drawable.button_pause);
	}

	private void previousNext(boolean direction)
	{
		if (mPlayer != null)
		{
			// While playing, a skip restarts output for the new track; otherwise only the index,
			// seek bar and message change.
			if (mPlayer.getState() == Player.PLAY)
			{
				if (direction)
				{
					mPlayerList.indexToNext();
				}
				else
				{
					mPlayerList.indexToPrevious();
				}
				if (settingSampleRate == -1)
				{
					restart();
				}
				else
				{
					// The fixed-rate path stops the player here because start4FixedSampleRate
					// reuses the existing player rather than replacing it.
					mPlayer.stop();
					start4FixedSampleRate();
				}
			}
			else
			{
				if (direction)
				{
					mPlayerList.indexToNext();
				}
				else
				{
					mPlayerList.indexToPrevious();
				}
				mPlayer.enablePlayOffsetProgress(false);
				mSeekBar.setProgress(0);
				updateMessage(getString(R.string.song, ((MusicFile) mAdapter
						.getItem(mPlayerList.getPlaying())).getName()));
			}
		}
		else
		{
			// With no player yet this only moves the selection, so a later press of play starts
			// the chosen track.
			if (direction)
			{
				mPlayerList.indexToNext();
			}
			else
			{
				mPlayerList.indexToPrevious();
			}
			mSeekBar.setProgress(0);
			updateMessage(getString(R.string.song, ((MusicFile) mAdapter
					.getItem(mPlayerList.getPlaying())).getName()));
		}
	}

	private void releaseFFmpegNativeResource()
	{
		if (mPlayer != null)
		{
			Log.d(TAG, "Release ffmpeg player native resource.");
			mPlayer.releaseFFmpegNativeResource();
		}
	}

	private void sendSampleRateCMD(int sampleRate)
	{
		// The start command is sent whether the rate command succeeds or fails, so a failed rate
		// command does not block playback.
		new SoundCommand(this, String.format(Constants.SOUND_LRCLK, sampleRate),
				R.string.cmd_sample_rate_fail, R.string.cmd_sample_rate_no_response,
				R.string.cmd_sample_rate_unknown_response)
		{
			@Override
			public void onSuccess()
			{
				sendSoundStartCMD();
			}

			@Override
			public void onFail()
			{
				sendSoundStartCMD();
			}
		}.send();
	}

	private void sendSoundStartCMD()
	{
		new SoundCommand(this, Constants.SOUND_START, R.string.cmd_start_fail,
				R.string.cmd_start_no_response, R.string.cmd_start_unknown_response)
		{
			@Override
			public void onSuccess()
			{
				// connect() runs on a new thread; its outcome returns through onConnectionChanged
				// and the listener, which post to the handler.
				new Thread(new Runnable()
				{
					public void run()
					{
						mConnection.connect();
					}
				}).start();
			}

			@Override
			public void onFail()
			{
				setPlayerToInitState();
			}
		}.send();
	}

	/**
	 * Set player to init state.
	 */
	private void setPlayerToInitState()
	{
		// Unlike stopButtonClicked, this sends no stop command and does not close the connection
		// or touch started; it also releases the player's native resources.
		showable = false;
		pause = true;
		Utils.getInstance().setPlaying(PlayerActivity.this, false);
		releaseFFmpegNativeResource();
		showProgressBar(false);
		enableButtons(false);
		mSeekBar.setProgress(0);
		mPlayButton.setBackgroundResource(R.drawable.button_play);
		updateMessage(getString(R.string.song, mAdapter.getItem(mPlayerList.getPlaying())));
	}

	private void setupViews()
	{
		mMsgTextView = ((TextView) findViewById(R.id.textView1));
		mMusicListView = ((ListView) findViewById(R.id.listView1));
		mSeekBar = ((SeekBar) findViewById(R.id.seekBar1));
		mPreviousButton = ((Button) findViewById(R.id.Socketbutton1));
		mPlayButton = ((Button) findViewById(R.id.Socketbutton2));
		mNextButton = ((Button) findViewById(R.id.Socketbutton3));
		mStopButton = ((Button) findViewById(R.id.button4));
		mModeButton = ((Button) findViewById(R.id.Socketbutton5));
		mProgressBar = ((ProgressBar) findViewById(R.id.progressBar1));

		mMusicListView.requestFocusFromTouch();

		mPreviousButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mModeButton.setOnClickListener(this);

		mMusicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A long press selects the track and restarts playback: with a fixed rate the
				// player is reused if it is playing or paused, with a derived rate restart() runs the
				// full command chain, and with no player start() builds one.
				mPlayerList.setPlaying(position);
				if (mPlayer != null)
				{
					if (settingSampleRate != -1)
					{
						if ((mPlayer.getState() == Player.PLAY)
								|| (mPlayer.getState() == Player.PAUSE))
						{
							mPlayer.stop();
							start4FixedSampleRate();
						}
						else
						{
							start();
						}
					}
					else
					{
						restart();
					}
				}
				else
				{
					start();
				}
				return true;
			}

		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{}

			public void onStartTrackingTouch(SeekBar bar)
			{
				// Progress updates are suppressed while dragging so listener progress does not
				// pull the thumb back.
				showable = false;
			}

			public void onStopTrackingTouch(SeekBar bar)
			{
				if (mPlayer == null)
				{
					showable = true;
					return;
				}
				// While playing, the player seeks directly; otherwise the position is stored with
				// the offset flag set on the player.
				if (mPlayer.getState() == Player.PLAY)
				{
					mPlayer.seekTo(mSeekBar.getProgress());
				}
				else
				{
					mPlayer.enablePlayOffsetProgress(true);
					mPlayer.setProgress(mSeekBar.getProgress());
				}
				showable = true;
			}
		});
	}

	private void showProgressBar(boolean show)
	{
		mProgressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * restart() and start play a single music file selected by user.
	 */
	private void start()
	{
		showProgressBar(true);

		// Any existing player is paused, stopped and dropped, so each start builds a fresh Player
		// with the saved mode and the listener.
		if (mPlayer != null)
		{
			mPlayer.pause();
			mPlayer.stop();
			mPlayer = null;
		}
		if (mPlayer == null)
		{
			mPlayer = createPlayer();
		}

		mPlayer.setFilePath(mPlayerList.getFilePath());
		mPlayer.prepare();
		mPlayer.setTCPConnection(mConnection);
		
		int sampleRate = settingSampleRate;
		// With -1 the rate is read from the player after prepare and passed through
		// calculateSampleRate; otherwise the configured rate is used as is.
		if (settingSampleRate == -1)
		{
			sampleRate = Utils.getInstance().calculateSampleRate(mPlayer.getSampleRate());
		}
		mPlayer.setSampleRate(sampleRate);
		// Starts the chain of rate command, start command, then connect; the connection's state
		// callback leads to PREPARE_COMPLETED, where play() is called.
		sendSampleRateCMD(sampleRate);
	}

	private void start4FixedSampleRate()
	{
		showProgressBar(true);

		if (mPlayer == null)
		{
			mPlayer = createPlayer();
		}
		mPlayer.setFilePath(mPlayerList.getFilePath());
		mPlayer.prepare();
		mPlayer.setTCPConnection(mConnection);
		mPlayer.setSampleRate(settingSampleRate);
		// Unlike start(), no sound commands are sent and play() is called at once over the current
		// connection.
		if (mPlayer.play())
		{
			showProgressBar(false);
		}
		else
		{
			stopButtonClicked(R.string.error);
		}
	}

	private void restart()
	{
		// Restarts playback: it closes the connection, stops the player and sends SOUND STOP, and
		// on success calls start() for the track PlayerList now points at.
		showProgressBar(true);
		mSeekBar.setProgress(0);
		started = false;
		mConnection.close();
		mPlayer.pause();
		mPlayer.stop();
		
		new SoundCommand(this, Constants.SOUND_STOP, R.string.cmd_stop_fail,
				R.string.cmd_stop_no_response, R.string.cmd_stop_unknown_response)
		{
			@Override
			public void onSuccess()
			{
				start();
			}

			@Override
			public void onFail()
			{
				setPlayerToInitState();
			}
		}.send();
	}

	/**
	 * Stop playing music.
	 */
	private void stopButtonClicked()
	{
		// Shows the current track as the message and toasts on a confirmed stop; a list with no
		// track at that index (none loaded, empty or shorter) says no files are found instead.
		int playing = mPlayerList.getPlaying();
		stopButtonClicked(playing < mMusicFiles.size()
				? getString(R.string.song, mAdapter.getItem(playing))
				: getString(R.string.not_find_supported_files), true);
	}

	private void stopButtonClicked(int resId)
	{
		stopButtonClicked(resId, true);
	}

	private void stopButtonClicked(int resId, boolean showToast)
	{
		stopButtonClicked(getString(resId), showToast);
	}

	/**
	 * @param message text shown after stopping
	 */
	private void stopButtonClicked(String message, final boolean showToast)
	{
		// The shared flags are reset first so later listener callbacks neither move the seek bar
		// nor let the play button toggle pause.
		showProgressBar(true);
		started = false;
		showable = false;
		pause = true;
		Utils.getInstance().setPlaying(PlayerActivity.this, false);
		mConnection.close();
		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer.enablePlayOffsetProgress(false);
			mPlayer.setProgress(0);
		}
		enableButtons(false);
		mSeekBar.setProgress(0);
		mPlayButton.setBackgroundResource(R.drawable.button_play);
		updateMessage(message);

		new SoundCommand(this, Constants.SOUND_STOP, R.string.cmd_stop_fail,
				R.string.cmd_stop_no_response, R.string.cmd_stop_unknown_response)
		{
			@Override
			public void onResponse(String response)
			{
				// The spinner shown above is hidden on any response; the toast appears only on
				// success and only when showToast is set.
				showProgressBar(false);
			}
			
			@Override
			public void onSuccess()
			{
				if (showToast)
				{
					toast(R.string.cmd_stop_success);
				}
			}
		}.send();
	}

	/**
	 * The mode is saved through Utils, so createPlayer picks it up again for later players.
	 */
	private void switchPlayMode(final int mode, final int res)
	{
		mPlayerList.setMode(mode);
		Utils.getInstance().setPlayerMode(this, mode);
		mModeButton.setBackgroundResource(res);
	}

	void toast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	void toast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param resId update TextView msg
	 */
	private void updateMessage(int resId)
	{
		mMsgTextView.setText(resId);
	}

	/**
	 * @param message update TextView msg
	 */
	private void updateMessage(String message)
	{
		mMsgTextView.setText(message);
	}

	private void wifiActive()
	{
		// With Wi-Fi off only a toast is shown and neither lock is taken.
		if (!mWifiManager.isWifiEnabled())
		{
			toast(R.string.wifi_unenable);
		}
		else
		{
			Settings.System.putInt(getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_NEVER);

			mWifiLock.acquire();
			mWakeLock.acquire();
		}
	}
}
