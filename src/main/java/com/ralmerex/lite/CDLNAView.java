/*
 * Drives a DLNA control screen: it binds the Cling UPnP service, lists the media servers it
 * discovers, browses a server's ContentDirectory into a track list, and sends AVTransport and
 * RenderingControl actions to the renderer held in the CUIData singleton. Playback runs as a
 * chain. Control_Play sends Stop. After timer delays routed through the main-thread handler,
 * Control_Play2 sets the transport URI once CUIData reports Stopping, and Control_Play3 sends
 * Play. A one-second poll asks the renderer for its position, and near the end of a track
 * ShowStatus schedules the advance that OnPlayFinished performs according to the play mode. State
 * is split between fields such as m_CurrentPlayIndex and m_URLToPlay and the CUIData singleton,
 * which Cling callbacks update from their own threads.
 */
package com.ralmerex.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallback;
import org.teleal.cling.support.model.DIDLObject.Property.UPNP;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.SeekMode;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Timer threads never touch views directly: they post numbered messages to the handler, and Cling
 * callbacks that change the UI go through runOnUiThread. It also serves as the ViewSwitcher
 * factory through makeView.
 */
public class CDLNAView extends Activity implements ViewSwitcher.ViewFactory {
	private ListView listView_Media;

	private ArrayAdapter<DeviceDisplay> listAdapter_Server;

	private ArrayAdapter<ContentItem> contentListAdapter;

	/**
	 * Replaced each time a new server is added to the list, so it refers to the server whose root
	 * was browsed most recently.
	 */
	private DeviceDisplay curServer = null;

	private AndroidUpnpService upnpService;

	private String m_Artist = "";

	private String m_Album = "";

	private TextView mTimeView, mTotalTimeView;

	private VerticalSeekBar mVolBar;

	private SeekBar mSeekBar;

	private Button mButtPrev, mButtPlay, mButtNext, mButtStop,
			mButtPlaySwitchMode;

	/**
	 * Counts calls to onRefreshPlayerControl; it cycles 1..10 and is reset to 0 on the tenth call.
	 */
	private int mSwitchCycle = 0;

	/**
	 * Position in contentListAdapter of the item last chosen for playback. Prev, Next and
	 * OnPlayFinished step from it, and MyAdapter compares it with each row to place the playing
	 * marker.
	 */
	public int m_CurrentPlayIndex = 0;

	public int m_ItemCount = 0;

	public int m_CurrentMediaServerIndex = -1;

	/**
	 * 0 plays the list in order, 1 repeats the current URL, 2 picks a random row. The mode-switch
	 * button cycles it 0→1→2→0.
	 */
	private int m_PlayMode = 0;

	/**
	 * Set to 1 once the user starts playback and to 0 by the Stop button. The end-of-track message
	 * (what == 4) only advances while it is 1.
	 */
	private int m_IsPlay = 0;

	/**
	 * Guards against scheduling more than one end-of-track message while the one-second poll keeps
	 * seeing the track near its end. It is cleared when that message is handled.
	 */
	private int m_IsNext = 0;

	/**
	 * Browse history as (Level, container) pairs. The entry with Level k is the container that was
	 * opened while m_CurrentLevel was k-1, so it becomes the parent passed along when browsing at
	 * level k.
	 */
	private ArrayList<arrParentContainer> m_arrContainer = new ArrayList<arrParentContainer>();

	/**
	 * Current browse depth, where 0 is the server root set up by createRootContainer.
	 */
	private int m_CurrentLevel = 0;

	/**
	 * 媒体列表的适配器.
	 */
	private MyAdapter m_ItemListAdapter;

	/**
	 * 被正在播放项的URL.
	 */
	private String m_URLToPlay;

	/**
	 * One browse-history entry; Level follows the numbering described for m_arrContainer.
	 */
	private class arrParentContainer {
		public int Level;

		public Container container;
	}

	/**
	 * Carries only the delayed end-of-track message scheduled by ShowStatus.
	 */
	Timer NextTimer = new Timer();

	/**
	 * Fires the one-second status poll started at the end of onCreate.
	 */
	Timer PollTimer = new Timer();

	/**
	 * Carries the short delays between the Stop, SetAVTransportURI and Play steps of the play
	 * chain.
	 */
	Timer timer = new Timer();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 polls and redraws the status, 2 and 3 are the play-chain steps, and 4 is the
			// delayed end-of-track advance.
			switch (msg.what) {
			case 1:
				Check_Status();
				ShowStatus();
				break;
			case 2:
				Control_Play2();
				break;
			case 3:
				Control_Play3();
				break;
			case 4:
				// Cleared first so a later track end can schedule a new advance, even when
				// playback was stopped and nothing advances here.
				m_IsNext = 0;
				if (m_IsPlay == 1) {
					// Stops the renderer before moving on. Control_Play then sees Stopping and
					// skips its own Stop.
					Control_Stop();
					Toast.makeText(CDLNAView.this, "Next", Toast.LENGTH_LONG)
							.show();
					OnPlayFinished();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the same poll code as the task scheduled on PollTimer in onCreate.
	 */
	TimerTask monitorTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * Posts the code for Control_Play2, the step that waits for Stopping and sets the URI.
	 */
	TimerTask TaskPlay2 = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
	};

	// /
	// / 接收广播事件
	// /
	private BroadcastReceiver playFinishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter in onCreate registers three actions, but only this one triggers any work
			// here.
			if (intent.getAction().equals("onPlayFinished")) {
				OnPlayFinished();
			}
		}
	};

	// /
	// / 当放音服务连接成功后指定该服务
	// /
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Volume is requested at once. GetVolume returns without effect if no renderer has
			// been found yet.
			upnpService = (AndroidUpnpService) service;
			GetVolume();

			// Clear the list
			listAdapter_Server.clear();

			// Now add all devices to the list we already know about
			for (Device device : upnpService.getRegistry().getDevices()) {
				((BrowseRegistryListener) registryListener).deviceAdded(device);
			}

			// Get ready for future device advertisements
			upnpService.getRegistry().addListener(registryListener);

			// Search asynchronously for all devices, they will respond soon
			// Note that the registry now needs to
			// react to notification events usign registryListener, below
			upnpService.getControlPoint().search();
		}

		// Clears the reference. The control methods still call upnpService.getControlPoint()
		// without checking it.
		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}
	};

	/**
	 * Declared with the interface type, so onServiceConnected casts it back to reach deviceAdded.
	 */
	private RegistryListener registryListener = new BrowseRegistryListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		listAdapter_Server = new ArrayAdapter<DeviceDisplay>(this,
				android.R.layout.simple_list_item_1);
		contentListAdapter = new ArrayAdapter<ContentItem>(this,
				android.R.layout.simple_list_item_1);
		// Built before the layout is set so the media list can be given its adapter straight away.
		// It reads rows from contentListAdapter, which therefore has to exist first.
		m_ItemListAdapter = new MyAdapter(CDLNAView.this);
		this.setContentView(R.layout.dlnaplay);

		listView_Media = (ListView) this.findViewById(R.id.mediaList);
		listView_Media.setAdapter(m_ItemListAdapter);

		// Bound on the application context, so onDestroy unbinds it there.
		getApplicationContext().bindService(
				new Intent(this, AndroidUpnpServiceImpl.class),
				serviceConnection, Context.BIND_AUTO_CREATE);

		mediaItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				arrParentContainer pc;
				Container TempContainer;
				// A tap on row 0 below the root goes up one level. Any other tap on a container
				// goes down, and a tap on an item plays it.
				if (position == 0 && m_CurrentLevel > 0) {
					ContentItem item = contentListAdapter
							.getItem(position);
					if (item.isContainer()) {
						// Going up, e.g. from level 2 to 1. The loop finds the Level-1 entry (the
						// root) as the new parent, and the next loop drops entries above Level 2,
						// removing the folder just left.
						m_CurrentLevel -= 1;
						TempContainer = null;
						for (int i = 0; i < m_arrContainer.size(); i++) {
							if (m_arrContainer.get(i).Level == m_CurrentLevel)
								TempContainer = m_arrContainer.get(i).container;
						}
						for (int i = m_arrContainer.size() - 1; i >= 0; i--) {
							if (m_arrContainer.get(i).Level > (m_CurrentLevel + 1)) {
								m_arrContainer.remove(i);
							}
						}
						Log.v("Level", String.valueOf(m_CurrentLevel));
						// Browses the tapped row's container and refills contentListAdapter and
						// the media list, passing TempContainer as the parent for the new listing.
						upnpService.getControlPoint().execute(
								new ContentBrowseActionCallback(CDLNAView.this,
										item.getService(), item.getContainer(),
										contentListAdapter, TempContainer,
										m_ItemListAdapter));
					} else {
						Log.v("playURI", item.getItem().getFirstResource()
								.getValue());
					}
				} else {
					ContentItem item = contentListAdapter
							.getItem(position);
					if (item.isContainer()) {
						// Going down from level 0. The level becomes 1, the parent found is the
						// Level-1 root, and the opened folder is then recorded as Level 2 so a
						// later tap inside it finds it as parent.
						m_CurrentLevel += 1;
						TempContainer = null;
						for (int i = 0; i < m_arrContainer.size(); i++) {
							if (m_arrContainer.get(i).Level == m_CurrentLevel)
								TempContainer = m_arrContainer.get(i).container;
						}
						Log.v("Level", String.valueOf(m_CurrentLevel));
						upnpService.getControlPoint().execute(
								new ContentBrowseActionCallback(CDLNAView.this,
										item.getService(), item.getContainer(),
										contentListAdapter, TempContainer,
										m_ItemListAdapter));

						pc = new arrParentContainer();
						pc.Level = m_CurrentLevel + 1;
						pc.container = item.getContainer();
						m_arrContainer.add(pc);
					} else {

						// Recorded before playing so MyAdapter can mark this row once m_URLToPlay
						// matches it.
						m_CurrentPlayIndex = position;

						Log.v("playURI", item.getItem().getFirstResource()
								.getValue());
						if (item.getItem().getFirstPropertyValue(
								UPNP.ARTIST.class) != null) {
							m_Artist = ((PersonWithRole) item.getItem()
									.getFirstPropertyValue(UPNP.ARTIST.class))
									.toString();
						}
						if (item.getItem().getFirstPropertyValue(UPNP.ALBUM.class) != null) {
							m_Album = ((String) item.getItem()
									.getFirstPropertyValue(UPNP.ALBUM.class))
									.toString();
						}

						// Stops whatever is playing first. Control_Play then finds the renderer
						// Stopping and goes straight to the delayed URI step.
						Control_Stop();

						// Enables the automatic advance handled by message 4 once this track ends.
						m_IsPlay = 1;
						Control_Play(item.getItem().getFirstResource()
								.getValue());

						runOnUiThread(new Runnable() {
							public void run() {
								// Redraws the rows so the playing marker moves to the new index.
								m_ItemListAdapter.notifyDataSetChanged();
							}
						});

					}
				}
			}
		};

		listView_Media.setOnItemClickListener(mediaItemClickListener);

		// 准备接受广播事件
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onStatusChanged");
		intentFilter.addAction("onMsgBox");
		intentFilter.addAction("onPlayFinished");
		registerReceiver(this.playFinishedReceiver, intentFilter);

		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the user lets go, so dragging does not send a Seek for every
				// step. The progress is in seconds because ShowStatus sets the bar maximum to the
				// track length.
				int progress = seekBar.getProgress();
				Control_Seek2(progress);
			}

		};

		volumeBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(VerticalSeekBar seekBar,
					int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			}

			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				// Sent once on release. The same value is then shown as a toast.
				SetVolume(seekBar.getProgress());
				String volumeText = String.format("%d", seekBar.getProgress());
				Toast.makeText(CDLNAView.this, "Volume:" + volumeText,
						Toast.LENGTH_LONG).show();
			}

		};

		ButtPrevListener = new View.OnClickListener() {
			public void onClick(View v) {
				// an empty list has nothing to step to
				if (contentListAdapter.getCount() == 0)
					return;
				// Kept so the index can be restored if the row reached is a folder or the back
				// entry.
				int nPreviousIndex = m_CurrentPlayIndex;
				m_CurrentPlayIndex -= 1;
				// Reaching index 0 or below wraps to the last row: with 5 rows, index 1 becomes 0
				// and then 4. Row 0 itself is never chosen this way.
				if (m_CurrentPlayIndex <= 0)
					m_CurrentPlayIndex = contentListAdapter.getCount() - 1;

				ContentItem item = contentListAdapter
						.getItem(m_CurrentPlayIndex);
				// Folders and the back entry cannot be played, so the step is undone and nothing
				// happens.
				if (item.isContainer() || item.IsParentItem()) {
					m_CurrentPlayIndex = nPreviousIndex;
					return;
				}

				Log.v("playURI", item.getItem().getFirstResource().getValue());
				if (item.getItem().getFirstPropertyValue(UPNP.ARTIST.class) != null) {
					m_Artist = ((PersonWithRole) item.getItem()
							.getFirstPropertyValue(UPNP.ARTIST.class))
							.toString();
				}
				if (item.getItem().getFirstPropertyValue(UPNP.ALBUM.class) != null) {
					m_Album = ((String) item.getItem().getFirstPropertyValue(
							UPNP.ALBUM.class)).toString();
				}

				Control_Stop();
				Control_Play(item.getItem().getFirstResource().getValue());

				runOnUiThread(new Runnable() {
					public void run() {
						m_ItemListAdapter.notifyDataSetChanged();
					}
				});

			}
		};

		ButtNextListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (contentListAdapter.getCount() == 0)
					return;
				int nPreviousIndex = m_CurrentPlayIndex;
				// Wraps past the end to row 0: with 5 rows, index 4 becomes 5 and then 0. If row 0
				// is the back entry, the check below cancels the step.
				m_CurrentPlayIndex += 1;
				if (m_CurrentPlayIndex >= contentListAdapter.getCount()) {
					m_CurrentPlayIndex = 0;
				}

				ContentItem item = contentListAdapter
						.getItem(m_CurrentPlayIndex);
				if (item.isContainer() || item.IsParentItem()) {
					m_CurrentPlayIndex = nPreviousIndex;
					return;
				}

				Log.v("playURI", item.getItem().getFirstResource().getValue());
				if (item.getItem().getFirstPropertyValue(UPNP.ARTIST.class) != null) {
					m_Artist = ((PersonWithRole) item.getItem()
							.getFirstPropertyValue(UPNP.ARTIST.class))
							.toString();
				}
				if (item.getItem().getFirstPropertyValue(UPNP.ALBUM.class) != null) {
					m_Album = ((String) item.getItem().getFirstPropertyValue(
							UPNP.ALBUM.class)).toString();
				}

				Control_Stop();
				Control_Play(item.getItem().getFirstResource().getValue());

				runOnUiThread(new Runnable() {
					public void run() {
						m_ItemListAdapter.notifyDataSetChanged();
					}
				});

			}
		};

		ButtPlayListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Playing pauses. Otherwise a first start picks a track through OnPlayFinished
				// according to the mode, and a paused or stopped session resumes with a bare Play.
				if (CUIData.getInstance().GetPlayerStatus() == CUIData.PlayStatus_enum.Playing) {
					Control_Pause();
				} else {
					if (m_IsPlay == 0) {
						OnPlayFinished();
					} else {
						Control_Play3();
					}
				}

				// Set after either branch, so after a pause the next press takes the resume path.
				m_IsPlay = 1;
				onRefreshPlayerControl();
			}
		};

		ButtPlaySwitchModeListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Moves the mode one step round the three-way cycle. The button image is changed
				// by the refresh below.
				if (m_PlayMode == 0) {
					m_PlayMode = 1;
				} else if (m_PlayMode == 1) {
					m_PlayMode = 2;
				} else if (m_PlayMode == 2) {
					m_PlayMode = 0;
				}
				onRefreshPlayerControl();
			}
		};

		ButtStopListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared before stopping so a pending end-of-track message does not start the
				// next track.
				m_IsPlay = 0;
				Control_Stop();
				onRefreshPlayerControl();
			}
		};

		mTimeView = (TextView) findViewById(R.id.textView_Time);
		mTotalTimeView = (TextView) findViewById(R.id.textView_TotalTime);

		mVolBar = (VerticalSeekBar) findViewById(R.id.SeekBar01);
		mVolBar.setMax(100);
		// Starts from the volume last stored in CUIData. The renderer's real value arrives later
		// through GetVolume.
		mVolBar.setProgress(CUIData.getInstance().m_Vol);
		mVolBar.setOnSeekBarChangeListener(volumeBarListener);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);

		mButtPrev = (Button) findViewById(R.id.buttonPrev);
		mButtPlay = (Button) findViewById(R.id.buttonPlay);
		mButtNext = (Button) findViewById(R.id.buttonNext);
		mButtStop = (Button) findViewById(R.id.buttonStop);

		mButtPrev.setOnClickListener(ButtPrevListener);
		mButtPlay.setOnClickListener(ButtPlayListener);
		mButtNext.setOnClickListener(ButtNextListener);

		mButtPlaySwitchMode = (Button) findViewById(R.id.buttPlaySwitchMode);
		mButtPlaySwitchMode.setOnClickListener(ButtPlaySwitchModeListener);

		mButtStop.setOnClickListener(ButtStopListener);

		// Each button gets the same touch listener, which tints its background while it is
		// pressed.
		setButtonStateChangeListener(mButtPrev);
		setButtonStateChangeListener(mButtNext);
		setButtonStateChangeListener(mButtPlay);
		setButtonStateChangeListener(mButtStop);
		setButtonStateChangeListener(mButtPlaySwitchMode);

		setupAnimation();

		// Polls the renderer every second, starting after one second. The handler runs
		// Check_Status and ShowStatus on the main thread.
		PollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	private void setupAnimation() {
		AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left)
				.setDuration(2000);
		AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right)
				.setDuration(2000);
	}

	/**
	 * Browsing always starts from object ID "0", the ContentDirectory root. The browse history is
	 * also reset here, so each new root starts at level 0 with the root recorded as the Level-1
	 * parent.
	 */
	protected Container createRootContainer(Service service) {
		// Create a fake container representing the root of this
		// ContentDirectory service

		Container rootContainer = new Container();
		rootContainer.setId("0");
		rootContainer.setTitle("Content Directory on "
				+ service.getDevice().getDisplayString());

		m_arrContainer.clear();
		arrParentContainer pc = new arrParentContainer();
		pc.Level = 1;
		pc.container = rootContainer;
		m_arrContainer.add(pc);
		m_CurrentLevel = 0;

		return rootContainer;
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Shared by all instances because it only changes the view it is handed.
	 */
	private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				view.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BUTTON_PRESSED));
				view.setBackgroundDrawable(view.getBackground());
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BUTTON_RELEASED));
				view.setBackgroundDrawable(view.getBackground());
			}

			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires.
			return false;
		}
	};

	/**
	 * 4x5 ColorMatrix values. The released one is the identity, so releasing the button restores
	 * its original colours.
	 */
	private static final float BUTTON_RELEASED[] = new float[] { 1.0f, 0, 0, 0,
			0, 0, 1.0f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 1.0f, 0 };
	private static final float BUTTON_PRESSED[] = new float[] { 1.1f, 0, 0, 0,
			-50.0f, 0, 1.1f, 0, 0, -50.0f, 0, 0, 1.1f, 0, -50.0f, 0, 0, 0,
			1.5f, 0 };

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys move the renderer volume in steps of 5 within 0..100, e.g. 98 + 5 = 103 is
		// stored as 100. Returning true keeps the key from changing the phone's own volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int vol = mVolBar.getProgress() + 5;
			if (vol > 100)
				vol = 100;
			mVolBar.setProgress(vol);
			SetVolume(mVolBar.getProgress());
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int vol = mVolBar.getProgress() - 5;
			if (vol < 0)
				vol = 0;
			mVolBar.setProgress(vol);
			SetVolume(mVolBar.getProgress());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void setButtonStateChangeListener(View view) {
		view.setOnTouchListener(touchListener);
	}

	private AdapterView.OnItemClickListener mediaItemClickListener;

	private SeekBar.OnSeekBarChangeListener seekBarListener;

	private VerticalSeekBar.OnSeekBarChangeListener volumeBarListener;

	View.OnClickListener ButtNextListener;

	View.OnClickListener ButtPlayListener;

	View.OnClickListener ButtPlaySwitchModeListener;

	View.OnClickListener ButtPrevListener;

	View.OnClickListener ButtStopListener;

	/**
	 * Goes up one level in the same way as tapping the back row, but reads row 1 rather than row
	 * 0.
	 */
	private void GetNextItem() {
		ContentItem item = contentListAdapter.getItem(1);
		if (item.isContainer()) {
			Container TempContainer;
			{
				m_CurrentLevel -= 1;
				TempContainer = null;
				for (int i = 0; i < m_arrContainer.size(); i++) {
					if (m_arrContainer.get(i).Level == m_CurrentLevel)
						TempContainer = m_arrContainer.get(i).container;
				}
				for (int i = m_arrContainer.size() - 1; i >= 0; i--) {
					if (m_arrContainer.get(i).Level > (m_CurrentLevel + 1)) {
						m_arrContainer.remove(i);
					}
				}
				Log.v("Level", String.valueOf(m_CurrentLevel));
				upnpService.getControlPoint().execute(
						new ContentBrowseActionCallback(CDLNAView.this,
								item.getService(), item.getContainer(),
								contentListAdapter, TempContainer,
								m_ItemListAdapter));
			}
		} else {
			Log.v("playURI",
					item.getItem().getFirstResource().getValue());
		}
	}

	/**
	 * Caches one list row's views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;

		public TextView title;

		public ImageView icon;
	}

	/**
	 * Shows contentListAdapter's rows with icons. Rows are read straight from that adapter by
	 * position, so notifyDataSetChanged here is needed after it changes.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return contentListAdapter.getCount();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.vlist3, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.title = (TextView) convertView
						.findViewById(R.id.songListTitle);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageView_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden first because recycled rows may still show the marker from an earlier
			// position.
			holder.img.setVisibility(ImageView.INVISIBLE);
			// Guards against a row count that is out of date while the browse result replaces the
			// list.
			if (position < contentListAdapter.getCount()) {
				if (contentListAdapter.getItem(position).IsParentItem()) {
					holder.icon.setBackgroundResource(R.drawable.arrow_left_icon);
				} else if (contentListAdapter.getItem(position).isContainer()) {
					holder.icon.setBackgroundResource(R.drawable.folder_icon);
				} else {
					// The marker needs both the index and the URL to match, so a stale index alone
					// does not mark a row after the list is browsed anew.
					if (position == m_CurrentPlayIndex
							&& m_URLToPlay != null
							&& m_URLToPlay.equals(contentListAdapter
									.getItem(position).getItem()
									.getFirstResource().getValue())) {
						holder.img.setVisibility(ImageView.VISIBLE);
					}
					holder.icon.setBackgroundResource(R.drawable.music_library_icon);
				}
				holder.title.setText(contentListAdapter.getItem(position)
						.toString());
			}
			return convertView;
		}
	}

	/**
	 * Builds each view a ViewSwitcher asks for: a TextView at 16 sp, centred across the top.
	 */
	public View makeView() {
		TextView t = new TextView(this);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(16);
		return t;
	}

	/**
	 * Shows values written by the previous poll's GetPositionInfo response, because the request
	 * sent just before returns asynchronously. 125 seconds shows as "02:05".
	 */
	public void ShowStatus() {
		int timeTick = CUIData.getInstance().m_TimeTick;
		int timeTick_minute = timeTick / 60;
		int timeTick_second = timeTick % 60;

		int totalTime = CUIData.getInstance().m_TotalTime;
		int totalTime_minute = totalTime / 60;
		int totalTime_second = totalTime % 60;

		String timeText = String.format("%02d:%02d", timeTick_minute,
				timeTick_second);
		mTimeView.setText(timeText);

		timeText = String.format("%02d:%02d", totalTime_minute,
				totalTime_second);
		mTotalTimeView.setText(timeText);

		// The seek bar counts seconds, which is what Control_Seek2 expects as its target.
		mSeekBar.setMax(totalTime);
		mSeekBar.setProgress(timeTick);

		// Near the end, e.g. total 200 with tick 198, the remaining 2 is under 3 and one advance
		// is scheduled 6 s later. Tick must exceed 3 so a track just starting with a duration
		// still 0 does not count.
		if (timeTick > 3 && (totalTime - timeTick) < 3) {
			if (m_IsNext == 0) {
				m_IsNext = 1;
				NextTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 4;
						handler.sendMessage(message);
					}
				}, 6000);
			}
		}
	}

	/**
	 * Can be called from Cling callback threads (such as the GetVolume response), so the view work
	 * is moved to the UI thread.
	 */
	public void onRefreshPlayerControl() {

		runOnUiThread(new Runnable() {
			public void run() {

				int timeTick = CUIData.getInstance().m_TimeTick;
				int timeTick_minute = timeTick / 60;
				int timeTick_second = timeTick % 60;

				int totalTime = CUIData.getInstance().m_TotalTime;
				int totalTime_minute = totalTime / 60;
				int totalTime_second = totalTime % 60;

				String timeText = String.format("%02d:%02d", timeTick_minute,
						timeTick_second);
				mTimeView.setText(timeText);

				timeText = String.format("%02d:%02d", totalTime_minute,
						totalTime_second);
				mTotalTimeView.setText(timeText);

				mSeekBar.setMax(totalTime);
				mSeekBar.setProgress(timeTick);

				mVolBar.setProgress(CUIData.getInstance().m_Vol);

				// Play button image follows the renderer status in CUIData, not m_IsPlay.
				if (CUIData.getInstance().GetPlayerStatus() == CUIData.PlayStatus_enum.Playing) {
					mButtPlay.setBackgroundResource(R.drawable.playf);
				} else {
					mButtPlay.setBackgroundResource(R.drawable.playa);
				}

				if (m_PlayMode == 0) {
					mButtPlaySwitchMode.setBackgroundResource(R.drawable.playd);
				} else if (m_PlayMode == 1) {
					mButtPlaySwitchMode.setBackgroundResource(R.drawable.playh);
				} else if (m_PlayMode == 2) {
					mButtPlaySwitchMode.setBackgroundResource(R.drawable.playg);
				}

				mSwitchCycle += 1;
				if (mSwitchCycle == 5) {
					String caption = m_Album;
				} else if (mSwitchCycle == 10) {
					mSwitchCycle = 0;
					String caption = m_Artist;
				}

			}
		});

	}

	// /
	// / 播放功能
	// /
	private void Control_Play(String play) {
		// Stored even when no renderer is known, so Control_Play2 and the row marker use the most
		// recent request.
		m_URLToPlay = play;

		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));

		Log.i("RenderDevice", CUIData.getInstance().DLNADevice_Renderer
				.toString());

		// Stop is skipped when CUIData already reports Stopping, e.g. right after Control_Stop or
		// the end-of-track handler.
		if ((AVService != null)
				&& CUIData.getInstance().GetPlayerStatus() != CUIData.PlayStatus_enum.Stopping) {

			Stop stop = new Stop(AVService) {
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
				}
			};
			this.upnpService.getControlPoint().execute(stop);
		}

		// 利用Timer变量延时，通过向消息队列插入消息来调用统一的方法
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}, 500);
	}

	// /
	// / 播放功能，消息过程
	// /
	public void Control_Play2() {
		// Proceeds only once the status is Stopping. Otherwise it posts itself again every 100 ms
		// and keeps checking until that state appears.
		if (CUIData.getInstance().GetPlayerStatus() == CUIData.PlayStatus_enum.Stopping) {
			if (m_URLToPlay == null || CUIData.getInstance().DLNADevice_Renderer == null) {
				return;
			}
			Service AVService = CUIData.getInstance().DLNADevice_Renderer
					.getDevice().findService(new UDAServiceType("AVTransport"));

			if (AVService == null) {
				return;
			}
			// Loads m_URLToPlay into the renderer. Play follows 100 ms later as message 3 rather
			// than waiting for this action's reply.
			SetAVTransportURI mSetAVTransportURI = new SetAVTransportURI(
					AVService, m_URLToPlay) {
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.i("Failure", "SetAVTransportURI");
				}
			};
			this.upnpService.getControlPoint().execute(mSetAVTransportURI);

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
			}, 100);
			return;
		} else {
			// 利用Timer变量延时，通过向消息队列插入消息来调用统一的方法
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}, 100);
			return;
		}
	}

	// /
	// / 播放功能，消息过程
	// /
	public void Control_Play3() {
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));

		if (AVService == null) {
			return;
		}
		Play mPlay = new Play(AVService) {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				Log.i("Failure", "Play");
				CUIData.getInstance().m_PlayerStatus = -1;
			}
		};
		this.upnpService.getControlPoint().execute(mPlay);

		// 设置播放状态
		CUIData.getInstance().m_PlayerStatus = 1;

		onRefreshPlayerControl();

	}

	/**
	 * Records status 2 straight after sending Pause, so the Play button shows the paused image
	 * without waiting for the reply.
	 */
	private void Control_Pause() {
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));
		if (AVService == null) {
			return;
		}
		Pause mPause = new Pause(AVService) {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				CUIData.getInstance().m_PlayerStatus = -1;
			}
		};
		this.upnpService.getControlPoint().execute(mPause);

		// 设置播放状态
		CUIData.getInstance().m_PlayerStatus = 2;
	}

	// /
	// / 停止功能
	// /
	private void Control_Stop() {
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));
		if (AVService == null) {
			return;
		}
		Stop stop = new Stop(AVService) {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				CUIData.getInstance().m_PlayerStatus = -1;
			}
		};
		this.upnpService.getControlPoint().execute(stop);

		// 设置播放状态
		CUIData.getInstance().m_PlayerStatus = 0;
	}

	// /
	// / 播放进度调整
	// /
	private void Control_Seek(String Target) {
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));
		if (AVService == null) {
			return;
		}
		Seek mSeek = new Seek(AVService, SeekMode.ABS_TIME, Target) {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
			}
		};
		this.upnpService.getControlPoint().execute(mSeek);
	}

	// /
	// / 播放进度调整
	// /
	private void Control_Seek2(int Target) {
		int hour;
		int minutes;
		int seconds;
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));
		if (AVService == null) {
			return;
		}
		// Written before the request so the display shows the target at once instead of jumping
		// back until the next poll.
		CUIData.getInstance().m_TimeTick = Target;
		hour = Target / 3600;
		minutes = (Target - hour * 3600) / 60;
		seconds = Target - hour * 3600 - minutes * 60;
		String strTarget = String.format("%02d:%02d:%02d", hour, minutes,
				seconds);
		Seek mSeek = new Seek(AVService, SeekMode.REL_TIME, strTarget) {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
			}
		};
		this.upnpService.getControlPoint().execute(mSeek);
	}

	// /
	// / 进度跟踪处理
	// /
	public void Check_Status() {
		if (CUIData.getInstance().DLNADevice_Renderer == null) {
			return;
		}
		Service AVService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(new UDAServiceType("AVTransport"));

		if (AVService == null) {
			return;
		}
		GetPositionInfo mGetPositionInfo = new GetPositionInfo(AVService) {
			@Override
			public void received(ActionInvocation invocation,
					PositionInfo positionInfo) {
				CUIData.getInstance().m_TotalTime = (int) positionInfo
						.getTrackDurationSeconds();
				CUIData.getInstance().m_TimeTick = (int) positionInfo
						.getTrackElapsedSeconds();
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
			}
		};
		this.upnpService.getControlPoint().execute(mGetPositionInfo);

		GetCurrentTransportActions mTransportActions = new GetCurrentTransportActions(
				AVService) {

			@Override
			public void received(ActionInvocation invocation,
					TransportAction[] actions) {

				List<TransportAction> transportActions = Arrays
						.asList(actions);
				if (!transportActions.contains(TransportAction.Play)
						&& !transportActions.contains(TransportAction.Stop)
						&& !transportActions.contains(TransportAction.Pause)) {
					transportActions.contains(TransportAction.Next);
				}
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {

			}

		};
		this.upnpService.getControlPoint().execute(mTransportActions);
	}

	// /
	// / 触发播放完时的操作
	// /
	public void OnPlayFinished() {
		// an empty list has nothing to play next; repeat (mode 1) needs no list
		if (m_PlayMode != 1 && contentListAdapter.getCount() == 0)
			return;
		if (m_PlayMode == 0) {
			int nPreviousIndex = m_CurrentPlayIndex;
			m_CurrentPlayIndex += 1;
			if (m_CurrentPlayIndex >= contentListAdapter.getCount()) {
				m_CurrentPlayIndex = 0;
			}

			ContentItem item = contentListAdapter
					.getItem(m_CurrentPlayIndex);
			// A folder or back entry stops the chain: the index is restored and nothing plays, so
			// playback does not advance past it.
			if (!item.isContainer() && !item.IsParentItem()) {
				Log.v("playURI",
						item.getItem().getFirstResource()
								.getValue());
				if (item.getItem().getFirstPropertyValue(
						UPNP.ARTIST.class) != null) {
					m_Artist = ((PersonWithRole) item.getItem()
							.getFirstPropertyValue(UPNP.ARTIST.class))
							.toString();
				}
				if (item.getItem().getFirstPropertyValue(
						UPNP.ALBUM.class) != null) {
					m_Album = ((String) item.getItem()
							.getFirstPropertyValue(UPNP.ALBUM.class))
							.toString();
				}
				Control_Play(item.getItem().getFirstResource()
						.getValue());

				runOnUiThread(new Runnable() {
					public void run() {
						m_ItemListAdapter.notifyDataSetChanged();
					}
				});

			} else {
				m_CurrentPlayIndex = nPreviousIndex;
			}
		} else if (m_PlayMode == 1) {
			// Goes straight to the URI step. It waits there until the renderer reports Stopping,
			// then loads and plays the same URL again.
			Control_Play2();
		} else {
			double dRandom = 0;
			int nNextIndex = 0;
			int nPreviousIndex = m_CurrentPlayIndex;
			// Math.random() is below 1, so the index is below the count, e.g. 0.62 × 8 rows = 4.96
			// gives row 4. The clamp below compares against MyAdapter, whose count is the same.
			dRandom = Math.random() * contentListAdapter.getCount();
			nNextIndex = (int) dRandom;
			if (nNextIndex >= m_ItemListAdapter.getCount())
				nNextIndex = m_ItemListAdapter.getCount() - 1;
			m_CurrentPlayIndex = nNextIndex;

			ContentItem item = contentListAdapter
					.getItem(m_CurrentPlayIndex);
			if (!item.isContainer() && !item.IsParentItem()) {
				Log.v("playURI",
						item.getItem().getFirstResource()
								.getValue());
				if (item.getItem().getFirstPropertyValue(
						UPNP.ARTIST.class) != null) {
					m_Artist = ((PersonWithRole) item.getItem()
							.getFirstPropertyValue(UPNP.ARTIST.class))
							.toString();
				}
				if (item.getItem().getFirstPropertyValue(
						UPNP.ALBUM.class) != null) {
					m_Album = ((String) item.getItem()
							.getFirstPropertyValue(UPNP.ALBUM.class))
							.toString();
				}
				Control_Play(item.getItem().getFirstResource()
						.getValue());

				runOnUiThread(new Runnable() {
					public void run() {
						m_ItemListAdapter.notifyDataSetChanged();
					}
				});

			} else {
				m_CurrentPlayIndex = nPreviousIndex;
			}
		}
	}

	// /
	// / 获取当前服务器音量
	// /
	private void GetVolume() {
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service RenderService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(
						new UDAServiceType("RenderingControl"));
		if (RenderService != null) {
			GetVolume mGetVolume = new GetVolume(RenderService) {
				@Override
				public void received(ActionInvocation invocation, int currentVolume) {
					CUIData.getInstance().m_Vol = currentVolume;
					onRefreshPlayerControl();
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
				}
			};

			upnpService.getControlPoint().execute(mGetVolume);
		}
	}

	// /
	// / 设置服务器音量
	// /
	private void SetVolume(int volume) {
		if (CUIData.getInstance().DLNADevice_Renderer == null)
			return;
		Service RenderService = CUIData.getInstance().DLNADevice_Renderer
				.getDevice().findService(
						new UDAServiceType("RenderingControl"));
		if (RenderService != null) {
			CUIData.getInstance().m_Vol = volume;
			SetVolume mSetVolume = new SetVolume(RenderService, volume) {
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
				}
			};
			this.upnpService.getControlPoint().execute(mSetVolume);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(playFinishedReceiver);
		NextTimer.cancel();
		PollTimer.cancel();
		timer.cancel();
		// Messages already queued would otherwise schedule on the cancelled timers.
		handler.removeCallbacksAndMessages(null);
		// The listener was only added once the service connected, so there may be nothing to
		// remove.
		if (upnpService != null) {
			upnpService.getRegistry().removeListener(registryListener);
		}
		getApplicationContext().unbindService(serviceConnection);
	}

	/**
	 * Feeds registry events into the server list and CUIData. Every add or remove goes through
	 * deviceAdded or deviceRemoved, which do their work on the UI thread.
	 */
	public class BrowseRegistryListener extends DefaultRegistryListener {

		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry,
				RemoteDevice device) {
			// Added as soon as discovery starts. remoteDeviceAdded later removes and re-adds it
			// once its descriptors are complete.
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry,
				final RemoteDevice device, final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							CDLNAView.this,
							"Discovery failed of '"
									+ device.getDisplayString()
									+ "': "
									+ (ex != null ? ex.toString()
											: "Couldn't retrieve device/service descriptors"),
							Toast.LENGTH_LONG).show();
				}
			});
			// A device whose discovery failed is taken back out of the server list.
			deviceRemoved(device);
		}

		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			// Listed anew, so a server's root is browsed once its descriptors are complete.
			deviceRemoved(device);
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			deviceAdded(device);
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			deviceRemoved(device);
		}

		/**
		 * Sorts a device by its type string. indexOf(...) > 0 needs the name after the start, as
		 * in a UPnP device-type URN. Servers go into CUIData's list and the on-screen list, and
		 * the last renderer seen becomes CUIData's renderer.
		 */
		public void deviceAdded(final Device device) {
			
			runOnUiThread(new Runnable() {
				public void run() {
					int position;
					DeviceDisplay d = new DeviceDisplay(device);
					Log.i("device", d.toString());
					if (d.getDevice().getType().toString()
							.indexOf("MediaServer") > 0) {
						position = CUIData.getInstance().DLNADevice_MediaServer
								.indexOf(d);
						// Equality of DeviceDisplay decides whether the device is already listed.
						// A known one is replaced at the same index so the order stays stable.
						if (position >= 0) {
							// Device is already in the list, re-set new value at same position
							CUIData.getInstance().DLNADevice_MediaServer
									.remove(d);
							CUIData.getInstance().DLNADevice_MediaServer.add(
									position, d);
						} else {
							CUIData.getInstance().DLNADevice_MediaServer.add(d);
						}
						
						
						position = listAdapter_Server.getPosition(d);
						if (position >= 0) {
							// Device is already in the list, re-set new value at same position
							listAdapter_Server.remove(d);
							listAdapter_Server.insert(d, position);
						} else {
							listAdapter_Server.add(d);

							// Only a server not yet on screen is browsed. Its root listing
							// replaces the current track list and resets the browse history
							// through createRootContainer.
							curServer = new DeviceDisplay(device) ;
							Service service = curServer.device
							.findService(new UDAServiceType(
									"ContentDirectory"));
							upnpService.getControlPoint()
							.execute(
									new ContentBrowseActionCallback(
													CDLNAView.this,
													service,
													createRootContainer(service),
													contentListAdapter,null,  m_ItemListAdapter));
						}
						
						listAdapter_Server.notifyDataSetChanged();						
					} else if (d.getDevice().getType().toString()
							.indexOf("MediaRenderer") > 0) {
						CUIData.getInstance().DLNADevice_Renderer = d;
					}
				}
			});
		}

		/**
		 * Changes only the on-screen server list. CUIData's server list and renderer keep the
		 * device.
		 */
		public void deviceRemoved(final Device device) {
			runOnUiThread(new Runnable() {
				public void run() {
					listAdapter_Server.remove(new DeviceDisplay(device));
				}
			});
		}

	}
}
