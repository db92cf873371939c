/*
 * Wraps one Android MediaPlayer as a process-wide singleton that loads local or HTTP audio and
 * routes HTTP sources through StreamProxy. Before each SDK call it checks a hand-kept state field,
 * so calls that the SDK would reject in the current state are skipped and return -1. MediaPlayer
 * callbacks move that state forward and pass events to the registered OnPlayerStatusUpdateListener
 * list. A broadcast receiver and a phone-state listener react to headset unplug, calls,
 * connectivity changes and notification buttons, and a Handler task polls the position about once
 * a second. netChangedReplayState tracks a reload-then-seek cycle for streams interrupted by
 * network loss, carried out by reinstallAudioSource, onPrepared and onSeekComplete in turn.
 */
package com.wellaza.apzone.singleting.service.play;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.constants.NetworkConstants;
import com.wellaza.apzone.singleting.constants.NotificationConstants;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.transaction.proxy.StreamProxy;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.MemorySpaceUtil;
import com.wellaza.apzone.singleting.util.NetworkUtils;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The instance registers itself as every listener kind it implements in setupMediaPlayer, so each
 * callback below comes from the single MediaPlayer held in mediaplayer.
 */
public class TingMediaPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {

	/** 标志:单例进程锁 */
	private static final Object MEDIAPLAYER_PRODUCER_LOCK = new Object();
	/** 单例 */
	private static volatile TingMediaPlayer tingMediaPlayer = null;

	/** 上下文环境 */
	private Context appContext = null;

	/** StreamProxy代理服务器，用以在线播放支持 */
	private volatile StreamProxy mProxy = null;

	/** 单例，SDK的MediaPlayer引用，用以控制任意音频文件的播放 */
	public volatile MediaPlayer mediaplayer = null;

	/**
	 * 播放器状态标志：0 空闲，1 已设置数据源，2 准备中，3 已准备，4 播放中，5 暂停，6 停止，7 播放完成，9 已释放
	 */
	public volatile int mediaPlayerState = PlayerConstants.IDLE;

	/** 音量控制器 */
	private AudioManager audioManager;

	/** 电话状态监听器 */
	private TelephonyManager telephonyManager;

	/** 消息通知 */
	public Notification notification = null;

	/** 更新进度view的句柄 */
	protected final Handler mUiHandler = new Handler();

	/** 来电暂停标志 */
	private boolean telPauseFlag = false;

	/** 缓冲进度 */
	public volatile int bufferingPercent = 0;

	/** 网络变化重播状态：0 无，1 网络断开，2 重播中，3 重播后定位中 */
	private int netChangedReplayState = 0;

	/** 网络变化重播前播放位置 */
	private int saveLastPositon = 0;

	/** 网络变化重播前的播放状态 */
	private int saveLastPlayerStatus = PlayerConstants.STARTED;

	/** 断网缓冲将尽暂停标志，此后的其他暂停会清除它 */
	private boolean netPauseFlag = false;

	/** 上次seek的位置记录 */
	private int lastSeekPosition = 0;

	/** 音频焦点的监听 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		/**
		 * 永久丢失焦点时暂停播放并放弃音频焦点
		 * 
		 * */
		public void onAudioFocusChange(int focusChange) {
			// Only a permanent loss is handled; transient losses and focus gains leave playback as
			// it is. The explicit abandon still runs when pause() returns -1 because the state was
			// neither STARTED nor PAUSED.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				pause();
				if (audioManager != null)
					audioManager.abandonAudioFocus(audioFocusChangeListener);
			}
		}
	};

	/** 更新进度timer的线程 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Once release() has nulled mediaplayer, the task stops rescheduling itself; otherwise
			// only startUpdateProgress and stopUpdateProgress start or end the loop.
			if (mediaplayer != null) {
				int position = getCurrentPosition();
				int totalDuration = mediaplayer.getDuration();
				// Aims the next tick just past the next whole second: at position 2300 ms the
				// delay is 1000 + 50 - 300 = 750 ms, so the next tick lands near 3050 ms.
				long delayMillis = 1000 + 50 - (position % 1000);

				// A position past a known duration is treated as invalid. The player is sent back
				// to the last recorded seek target and polled again after a plain 1000 ms. A
				// stream that reports no duration (-1) is not checked.
				if (totalDuration > 0 && position > totalDuration) {
					seekTo(lastSeekPosition);
					delayMillis = 1000;
				} else {
					// Progress is pushed only while the SDK reports playing, but the network check
					// below runs on every valid tick and tests isPlaying itself.
					if (mediaplayer.isPlaying()) {
						updateOnPlayProgressUpdate(position, totalDuration);
					}
					makeNotificationAtNetworkChanged();
				}
				// The task reposts itself on mUiHandler, which was created with no Looper argument
				// and so runs on the thread that constructed the singleton.
				mUiHandler.postDelayed(mUpdateTimeTask, delayMillis);
			}
		}
	};

	/** TingMediaPlayer状态监听器集合 */
	public List<OnPlayerStatusUpdateListener> mPlayerStatusUpdateListenerList = new ArrayList<OnPlayerStatusUpdateListener>();

	/** 通知广播监听器 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// A "state" extra other than 1 means the headset was unplugged, and playback pauses. A
			// plug-in event never resumes it.
			if (intentAction.equals(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.getIntExtra("state", 0) != 1) {
					if (mediaplayer != null && mediaplayer.isPlaying()) {
						try {
							pause();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (intentAction
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// The active network is read fresh on each connectivity broadcast. The result is
				// kept in netInfo and connectivityManager, but nothing else here reads those
				// fields.
				connectivityManager = (ConnectivityManager) appContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = connectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					Logger.d("NetTypeChanged",
							"当前网络名称：" + netInfo.getTypeName());
					// A replay is attempted only when the stream was not fully buffered and the
					// stage is 1 (disconnected). On reconnect to mobile data the stage stays 1,
					// and the tick loop's buffer check handles it through a dialog instead.
					if (bufferingPercent < 100
							&& 1 == netChangedReplayState
							&& mediaplayer != null) {
						if (NetworkUtils.getNetType(appContext) == ConnectivityManager.TYPE_WIFI) {
							// The state and position are captured before replay(), because
							// reinstallAudioSource resets the player and getCurrentPosition would
							// then no longer reflect the old track. A pause made for the lost
							// network counts as playing, so playback goes on.
							saveLastPlayerStatus = netPauseFlag ? PlayerConstants.STARTED : mediaPlayerState;
							saveLastPositon = getCurrentPosition();
							netChangedReplayState = 2;
							replay();
						}
					}
				} else {
					// Any broadcast without an available network sets stage 1, even when a local
					// file is playing. This stops buffering updates and error replays until a seek
					// completes and resets the stage to 0.
					netChangedReplayState = 1;
				}
			} else if (intentAction.equals(PlayerConstants
					.getPlayPauseConstant())) {
				// Toggles by current state. States 5 and 3 (a paused track that a network replay
				// has prepared again) start, 4 pauses, and a completed track (7) is reloaded from
				// the playlist source.
				if (mediaPlayerState == PlayerConstants.PAUSED || mediaPlayerState == PlayerConstants.PREPARED) {
					start();
				} else if (mediaPlayerState == PlayerConstants.STARTED) {
					pause();
				} else if (mediaPlayerState == PlayerConstants.PLAYBACK_COMPLETED) {
					// A completed track cannot be started again from the notification. It is
					// reloaded from PlayListControl's current source, and onPrepared then starts
					// it.
					replay();
				}
			} else if (intentAction.equals(PlayerConstants.getPlayNextConstant())) {
				// The next button acts only once start() has built a notification, since the
				// broadcast could otherwise come from elsewhere before any playback.
				if (notification != null) {
					LocalMediaService serviceInstance = LocalMediaService
							.getInstance(appContext);
					if (serviceInstance != null) {
						serviceInstance.playNext(true);
					}
				}
			}
		}
	};

	/** 电话状态变化监听器 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Resumes only a pause that this listener made itself (telPauseFlag), so a track the
			// user paused stays paused after the call ends.
			case TelephonyManager.CALL_STATE_IDLE:
				if (mediaplayer != null && !mediaplayer.isPlaying()
						&& telPauseFlag) {
					try {
						start();
						// The flag is cleared only after start() returns without throwing, so a
						// failed resume is retried on the next idle event.
						telPauseFlag = false;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				break;

			// Answering and ringing are handled alike. The flag is set only if something was
			// actually playing, so an already paused track is not resumed later.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mediaplayer != null && mediaplayer.isPlaying()) {
					pause();
					telPauseFlag = true;
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				if (mediaplayer != null && mediaplayer.isPlaying()) {
					pause();
					telPauseFlag = true;
				}
				break;
			}
		}
	};

	/** 网络状态接口 */
	private ConnectivityManager connectivityManager;

	/** 当前网络信息 */
	private NetworkInfo netInfo;

	/**
	 * 播放音频事件监听器集合<br>
	 * 目的是为了实现各个音频事件的关联操作
	 * */
	public interface OnPlayerStatusUpdateListener {

		/**
		 * 音频播放准备就绪
		 * 
		 * @param duration
		 *            表示当前正在准备播放的音频的时长
		 */
		public void onSoundPrepared(int duration);

		/**
		 * 音频开始播放
		 */
		public void onPlayStarted();

		/**
		 * 音频暂停播放
		 */
		public void onPlayPaused();

		/**
		 * 音频播放过程中，返回缓冲进度
		 * 
		 * @param percent
		 *            缓冲进度，当音频是以流的方式播放时有效
		 */
		public void onBufferUpdated(int percent);

		/**
		 * 音频播放过程中，返回播放进度
		 * 
		 * @param currentProgress
		 *            当前播放器播放到的位置
		 * 
		 * @param duration
		 *            音频的时长
		 */
		public void onPlayProgressUpdate(int currentProgress, int duration);

		/**
		 * 当MediaPlayer处于缓冲状态时，返回一个缓冲状态
		 * 
		 * @param whether
		 *            表示是否进入缓冲状态
		 */
		public void onPlayerBuffering(boolean whether);
	}

	/**
	 * 私有构造函数<br>
	 * 通过本类的方法{@link #installAudioSource}设置音频数据源
	 * */
	private TingMediaPlayer(Context context) {
		// The singleton keeps whichever context the first getTingMediaPlayer call passed in, and
		// uses it for system services, broadcasts and notifications for its whole life.
		appContext = context;
		// release() nulls this player and clears the singleton, so new playback after a release
		// must go through getTingMediaPlayer, which builds a fresh instance and player.
		mediaplayer = new MediaPlayer();

		// Player listeners and the proxy are set up before the receivers are registered, so a
		// broadcast arriving at once already finds a configured player.
		setupMediaPlayer();
		initListener();
	}

	/**
	 * 单例获取
	 * 
	 * @return {@link TingMediaPlayer} single instance object
	 * */
	public final static TingMediaPlayer getTingMediaPlayer(Context context) {
		// Double-checked locking: the unlocked read is cheap on later calls, and the volatile
		// field makes the fully built instance visible to other threads. Later calls ignore their
		// context argument.
		if (tingMediaPlayer == null) {
			synchronized (MEDIAPLAYER_PRODUCER_LOCK) {
				if (tingMediaPlayer == null) {
					tingMediaPlayer = new TingMediaPlayer(context);
				}
			}
		}
		return tingMediaPlayer;
	}

	/**
	 * 播放器初始化，设置监听器和代理
	 */
	private final void setupMediaPlayer() {
		if (mediaplayer != null) {
			mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaplayer.setOnCompletionListener(this);
			mediaplayer.setOnPreparedListener(this);
			mediaplayer.setOnBufferingUpdateListener(this);
			mediaplayer.setOnSeekCompleteListener(this);
			mediaplayer.setOnInfoListener(this);
			mediaplayer.setOnErrorListener(this);

			// The proxy is fetched once when the player is set up, and both install paths use it
			// to rewrite HTTP sources.
			mProxy = StreamProxy.initInstance();
		}
	}

	/**
	 * 给MediaPlayer以音频数据源(本地或网络流)，并且让其准备播放
	 * 
	 * @param strUrl
	 *            表示音频数据源
	 */
	public final synchronized void installAudioSource(String strUrl) {
		if (mediaplayer != null) {
			// Clears call and replay flags, the saved position and the buffer percentage, and
			// stops the progress timer, so nothing from the previous track reaches the new one.
			resetStatus();

			// reset() returns the SDK player to its idle state from any state, which setDataSource
			// requires.
			mediaplayer.reset();
			mediaPlayerState = PlayerConstants.IDLE;
			try {
				String finalUrl = strUrl;
				// Uses the proxy only on API 9 or later, with external storage available, for a
				// source containing "http". The test is a substring match, so any source with
				// "http" anywhere in it counts as a stream.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
						&& strUrl.contains("http")
						&& MemorySpaceUtil.isExternalMemoryAvailable()) {
					finalUrl = mProxy.createUri(strUrl, null).toString();
				}

				mediaplayer.setDataSource(finalUrl);
				mediaPlayerState = PlayerConstants.INITIALIZED;

				// prepareAsync returns at once; onPrepared completes the load and starts playback.
				// The state is PREPARING until then.
				mediaplayer.prepareAsync();
				mediaPlayerState = PlayerConstants.PREPARING;
			} catch (IllegalArgumentException e) {
				// Argument and I/O failures are only logged. The state stays at IDLE or
				// INITIALIZED, so start() and seekTo() refuse until another source is installed.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				// On a state error the reload falls back to PlayListControl's curPlaySrc, not
				// strUrl. The exception is rethrown only if that reload fails too.
				if (!replay()) {
					throw e;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Runs even when loading failed, so the notification title and next button follow the
			// playlist's current sound.
			updateNotifyNextButton();
		}
	}

	/**
	 * 依据{@link PlayListControl}中当前的音频数据源，重新给MediaPlayer以音频数据源，并且让其准备播放
	 * 
	 * @return 0 成功，-1 失败
	 */
	private final synchronized int reinstallAudioSource() {
		// Unlike installAudioSource, this skips resetStatus, so the replay stage and saved
		// position survive for the network replay. It also proxies any HTTP source without
		// checking the API level or storage.
		int resultCode = 0;

		String curPlaySrc = PlayListControl.getPlayListManager().curPlaySrc;
		// A blank playlist source returns -1 without touching the player. A replay started from
		// onError then reports the error as not handled.
		if (mediaplayer != null && !Utilities.isBlank(curPlaySrc)) {
			mediaplayer.reset();
			mediaPlayerState = PlayerConstants.IDLE;
			try {
				String finalUrl = curPlaySrc;
				if (curPlaySrc.contains("http")) {
					finalUrl = mProxy.createUri(curPlaySrc, null).toString();
				}

				mediaplayer.setDataSource(finalUrl);
				mediaPlayerState = PlayerConstants.INITIALIZED;

				mediaplayer.prepareAsync();
				mediaPlayerState = PlayerConstants.PREPARING;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				resultCode = -1;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				resultCode = -1;
			} catch (IOException e) {
				e.printStackTrace();
				resultCode = -1;
			}
		} else {
			resultCode = -1;
		}

		return resultCode;
	}

	/**
	 * 播放器控制消息监听器注册
	 */
	private void initListener() {
		if (appContext != null) {
			audioManager = (AudioManager) appContext
					.getSystemService(Context.AUDIO_SERVICE);

			telephonyManager = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Call-state events go to mPhoneStateListener until removeListener switches them to
			// LISTEN_NONE.
			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);

			// 系统广播注册
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mIntentFilter.addAction(PlayerConstants.getPlayPauseConstant());
			mIntentFilter.addAction(PlayerConstants.getPlayNextConstant());
			// The filter covers system headset and connectivity actions plus the app's own
			// notification actions. The registration lasts until removeListener, which only
			// release() calls.
			appContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
		}
	}

	/**
	 * 播放器控制消息监听器注销
	 */
	private void removeListener() {
		if (appContext != null) {
			// 销毁广播监听器
			appContext.unregisterReceiver(mBroadcastReceiver);
			// 销毁电话状态监听器
			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * 当音频文件已经播放完毕
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Locks the same monitor as start(), pause() and the other synchronized methods.
		// Completion is acted on only from STARTED, so a repeated callback, or one after stop,
		// does not skip a track twice.
		synchronized (this) {
			if (mediaPlayerState == PlayerConstants.STARTED) {
				mediaPlayerState = PlayerConstants.PLAYBACK_COMPLETED;

				stopUpdateProgress();
				LocalMediaService localMediaServiceInstance = LocalMediaService
						.getInstance(appContext);
				if (localMediaServiceInstance != null) {
					// Advancing is left to LocalMediaService. If no service instance exists, the
					// player stays in PLAYBACK_COMPLETED.
					localMediaServiceInstance.playNext(false);
				}
			}
		}
	}

	/**
	 * 当音频文件已经准备好，开始播放
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		mediaPlayerState = PlayerConstants.PREPARED;

		// Local files report no buffering progress, so the buffer is shown as full as soon as a
		// non-HTTP source is prepared.
		if (Utilities.isNotBlank(PlayListControl.getPlayListManager().curPlaySrc)
				&& !PlayListControl.getPlayListManager().curPlaySrc
						.contains("http")) {
			bufferingPercent = 100;
			updateOnBufferUpdated(bufferingPercent);
		}

		updateOnSoundPrepared(getDuration());
		// In a network replay (stage 2), playback does not start here. The stage moves to 3, the
		// saved position is sought, and onSeekComplete decides whether to resume.
		if (netChangedReplayState == 2) {
			netChangedReplayState = 3;
			seekTo(saveLastPositon);
		} else {
			start();
		}
	}

	/**
	 * 缓冲进度更新回调<br>
	 * 在线音频播放有效
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mplayer, int percent) {
		// Forwards only changed values in 0 to 100 while no replay is pending. For example,
		// reports of 40 then 40 notify once. While disconnected the old percentage is kept, and
		// the tick loop's buffer estimate relies on it.
		if (netChangedReplayState == 0
				&& percent != bufferingPercent && percent <= 100
				&& percent >= 0) {
			bufferingPercent = percent;
			updateOnBufferUpdated(bufferingPercent);
		}
	}

	/**
	 * 当播放器完成SeekTo动作后
	 */
	@Override
	public void onSeekComplete(MediaPlayer mplayer) {
		// saveLastPlayerStatus defaults to STARTED, so an ordinary user seek resumes playback.
		// Only a replay of a paused track stays paused.
		if (saveLastPlayerStatus != PlayerConstants.PAUSED) {
			start();
		}

		// Any completed seek clears the stage, including a user seek while the stage is 1. This
		// re-enables buffering updates and error replays.
		netChangedReplayState = 0;
	}

	/**
	 * 播放器信息回调，更新是否处于缓冲状态
	 */
	@Override
	public boolean onInfo(MediaPlayer arg0, int what, int extra) {
		boolean consumed = true;
		Logger.log("SUPER", "onInfo, what=" + what + ", extra=" + extra);

		boolean finalBufferingState = false;
		// Only BUFFERING_START reports true. Every other info code, BUFFERING_END included,
		// reports false. The callback always returns true.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			finalBufferingState = true;
			break;
		}
		updateOnPlayerBuffering(finalBufferingState);

		return consumed;
	}

	/** 当播放器在播放过程中发生错误 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean errorConsumed = false;
		Logger.log("SUPER", "onError, what=" + what + ", extra=" + extra);

		// At stage 0 an error triggers one reload from the playlist source. Returning false when
		// that fails lets the SDK go on to call onCompletion, per the MediaPlayer error contract.
		switch (netChangedReplayState) {
		case 0:
			errorConsumed = replay();
			break;
		case 1:
		// During a disconnect or a replay, errors are swallowed so the replay cycle can finish. A
		// stage outside 0 to 3 returns false.
		case 2:
		case 3:
			errorConsumed = true;
			break;
		}
		return errorConsumed;
	}

	/**
	 * 播放器开始执行
	 */
	public final synchronized int start() {
		int resultStartCode = -1;
		if (mediaplayer != null) {
			// Starting is allowed only from PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED. IDLE,
			// PREPARING, STOPPED and RELEASED return -1 with no side effects.
			switch (mediaPlayerState) {
			case PlayerConstants.PREPARED:
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
			case PlayerConstants.PLAYBACK_COMPLETED:
				mediaplayer.start();
				mediaPlayerState = PlayerConstants.STARTED;
				resultStartCode = 0;

				updateOnPlayStarted();
				// Restarts the progress loop, so the first tick comes 1 s after each start.
				startUpdateProgress();

				if (audioManager != null) {
					// Audio focus is requested on every start and given up in pause(), so focus is
					// held only while playing.
					audioManager.requestAudioFocus(audioFocusChangeListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);
				}

				updateNoification(PlayerConstants.STARTED);
				// On API 14 and later the notification is built only once and later calls leave it
				// alone. Below API 14 later calls refresh its title.
				createNotificationPlayerController();
				break;
			}
		}

		return resultStartCode;
	}

	/**
	 * 播放器暂停
	 */
	public final synchronized int pause() {
		int resultPauseCode = -1;
		if (mediaplayer != null) {
			// PAUSED is accepted, so pausing twice succeeds and sends the paused events again.
			switch (mediaPlayerState) {
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
				mediaplayer.pause();
				mediaPlayerState = PlayerConstants.PAUSED;
				resultPauseCode = 0;
				// makeNotificationAtNetworkChanged sets netPauseFlag right after its own pause
				// call. Any later pause clears it, so the connectivity receiver then keeps the
				// user's pause on reconnect instead of resuming.
				netPauseFlag = false;

				updateOnPlayPaused();

				if (audioManager != null) {
					audioManager.abandonAudioFocus(audioFocusChangeListener);
				}
				updateNoification(PlayerConstants.PAUSED);
				break;
			}
		}

		return resultPauseCode;
	}

	/**
	 * 播放器停止
	 */
	public final synchronized int stop() {
		int resultStopCode = -1;
		if (mediaplayer != null) {
			switch (mediaPlayerState) {
			case PlayerConstants.PREPARED:
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
			// STOPPED is accepted, so repeated stops succeed. After a stop, start() refuses until
			// a source is installed again.
			case PlayerConstants.STOPPED:
			case PlayerConstants.PLAYBACK_COMPLETED:
				mediaplayer.stop();
				mediaPlayerState = PlayerConstants.STOPPED;
				resultStopCode = 0;

				// Stopping the player also stops the playlist manager, which keeps the two in
				// step.
				PlayListControl.getPlayListManager().stop();
				updateNoification(PlayerConstants.STOPPED);
				break;
			}
		}

		return resultStopCode;
	}

	/**
	 * 播放器位置移动
	 */
	public final synchronized int seekTo(int nSeekTo) {
		int resultSeekToCode = -1;
		if (mediaplayer != null) {
			switch (mediaPlayerState) {
			case PlayerConstants.PREPARED:
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
				mediaplayer.seekTo(nSeekTo);
				// The target is recorded for the progress loop, which seeks back here whenever the
				// reported position runs past the duration.
				lastSeekPosition = nSeekTo;
				resultSeekToCode = 0;

				updateNoification(PlayerConstants.PAUSED);
				break;
			}
		}

		return resultSeekToCode;
	}

	/** 根据比例移动到某个进度 */
	public final synchronized int seekToProgress(int nSeekProgress, int maxValue) {
		int resultSeekToCode = -1;
		// Out-of-range progress returns -1. This path does not update lastSeekPosition, so the
		// loop's fallback still points at the last seekTo target.
		if (nSeekProgress >= 0 && nSeekProgress <= maxValue
				&& mediaplayer != null) {
			switch (mediaPlayerState) {
			case PlayerConstants.PREPARED:
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
				// The product is formed as a long: a 3,600,000 ms track at progress 1000 would
				// overflow an int. With progress 250 of 1000 the target is 900,000 ms.
				int targetPosition = (int) (((long) mediaplayer.getDuration())
						* nSeekProgress / maxValue);
				mediaplayer.seekTo(targetPosition);
				resultSeekToCode = 0;

				updateNoification(PlayerConstants.PAUSED);
				break;
			}
		}

		return resultSeekToCode;
	}

	/** 返回播放器的音频时长 */
	public final int getDuration() {
		int duration = 0;
		if (mediaplayer != null) {
			// Returns 0 outside the listed states. Within them, the SDK value is passed through
			// unchanged, which may be negative for streams that report no duration.
			switch (mediaPlayerState) {
			case PlayerConstants.PREPARED:
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
			case PlayerConstants.PLAYBACK_COMPLETED:
				duration = mediaplayer.getDuration();
				break;
			}
		}

		return duration;
	}

	/**
	 * 返回当前播放器的播放位置
	 * 
	 * @return 播放位置，无效时返回0
	 */
	public final int getCurrentPosition() {
		int position = 0;
		if (mediaplayer != null) {
			// PREPARING and RELEASED are left out and give 0. A negative SDK position is clamped
			// to 0 on return.
			switch (mediaPlayerState) {
			case PlayerConstants.IDLE:
			case PlayerConstants.INITIALIZED:
			case PlayerConstants.PREPARED:
			case PlayerConstants.STARTED:
			case PlayerConstants.PAUSED:
			case PlayerConstants.STOPPED:
			case PlayerConstants.PLAYBACK_COMPLETED:
				position = mediaplayer.getCurrentPosition();
				break;
			}
		}

		return position >= 0 ? position : 0;
	}

	/**
	 * Asks the SDK directly rather than mediaPlayerState, so it can differ from the state field
	 * during transitions.
	 */
	public final synchronized boolean isPlaying() {
		return (mediaplayer == null ? false : mediaplayer.isPlaying());
	}

	/** 播放器重播内容，详见reinstallAudioSource() */
	private final boolean replay() {
		// Maps reinstallAudioSource's 0/-1 result to true/false for the error and network paths.
		return (reinstallAudioSource() == 0);
	}

	/**
	 * 注销播放器，释放MediaPlayer占用的资源
	 * */
	public final synchronized void release() {
		// The singleton is cleared and the receivers are unregistered under the creation lock, so
		// a concurrent getTingMediaPlayer call builds a new instance and this one's listeners are
		// removed only once.
		if (tingMediaPlayer != null) {
			synchronized (MEDIAPLAYER_PRODUCER_LOCK) {
				if (tingMediaPlayer != null) {
					removeListener();
					tingMediaPlayer = null;
				}
			}
		}

		if (mediaplayer != null) {
			try {
				// If stop() throws, the return in the catch still runs the finally block, so the
				// SDK player is released and nulled either way.
				stop();
			} catch (IllegalStateException e) {
				return;
			} finally {
				mediaplayer.release();
				// RELEASED matches no case in start, pause, stop or the seek methods, so any later
				// call returns -1.
				mediaPlayerState = PlayerConstants.RELEASED;
				mediaplayer = null;
			}
		}
	}

	/** 重置状态值 */
	private void resetStatus() {
		// resetPlayer tag
		telPauseFlag = false;

		// resetOnBuffering tag
		bufferingPercent = 0;

		// resetOnProgress tag
		netChangedReplayState = 0;
		saveLastPositon = 0;
		saveLastPlayerStatus = PlayerConstants.STARTED;
		lastSeekPosition = 0;
		// Stops polling before reset(), so no tick reads the player while it changes source.
		stopUpdateProgress();
	}

	/**
	 * 启动进度更新timer
	 * */
	private void startUpdateProgress() {
		// Removing before posting keeps at most one pending tick, however often start() runs.
		stopUpdateProgress();
		mUiHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	/**
	 * 销毁进度更新timer
	 * */
	private void stopUpdateProgress() {
		mUiHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * 网络断开且缓冲快要用完时暂停播放，并提示用户
	 * */
	private void makeNotificationAtNetworkChanged() {
		String curPlaying = PlayListControl.getPlayListManager().curPlaySrc;
		if (curPlaying != null && curPlaying.contains("http")) {
			if (mediaplayer != null && mediaplayer.isPlaying()) {
				// The buffered time is estimated as bufferingPercent × duration / 100. With a
				// 600,000 ms track at 40% that is 240,000 ms, and at position 236,000 only 4,000
				// ms remain, so playback pauses. The long cast avoids overflow.
				if (netChangedReplayState == 1
						&& bufferingPercent > 0
						&& (((long) bufferingPercent * getDuration()) / 100 - getCurrentPosition()) <= 5000) {
					pause();
					// Set after pause() because pause() clears it. This marks the pause as made
					// for the lost network.
					netPauseFlag = true;
					if (appContext != null) {
						// With a foreground activity, a dialog is shown on its UI thread. Without
						// one, only a system notification is posted.
						if (MyApplication.mTopActivity != null) {
							MyApplication.mTopActivity
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											int netType = NetworkUtils
													.getNetType(appContext);
											// With no network at all, the dialog only informs.
											// Playback resumes through the connectivity receiver
											// once Wi-Fi returns.
											if (netType == NetworkConstants.NETWORK_TYPE_NONE) {
												ToolUtil.makePlayNotification(
														appContext, "提示", "温馨提示",
														"没有可用网络, 请连接网络再继续播放");
												AlertDialog.Builder builder = new AlertDialog.Builder(
														MyApplication.mTopActivity);
												builder.setTitle("温馨提示")
														.setMessage(
																"没有可用网络, 请连接网络再继续播放")
														.setPositiveButton(
																"好的",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
												builder.create().show();
											} else {
												// On mobile data the user must agree before the
												// stream is reloaded. Any other network type shows
												// nothing here.
												if (netType == ConnectivityManager.TYPE_MOBILE) {
													ToolUtil.makePlayNotification(
															appContext,
															"提示",
															"温馨提示",
															"将要使用你的移动流量播放节目,要继续吗？");
													AlertDialog.Builder builder = new AlertDialog.Builder(
															MyApplication.mTopActivity);
													builder.setTitle("温馨提示")
															.setMessage(
																	"将要使用你的移动流量播放节目,要继续吗？")
															.setPositiveButton(
																	"继续播放",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// STARTED makes onSeekComplete resume playback. The
																			// position is read while paused, so it matches where
																			// playback stopped.
																			saveLastPlayerStatus = PlayerConstants.STARTED;
																			saveLastPositon = getCurrentPosition();
																			netChangedReplayState = 2;
																			replay();
																			dialog.dismiss();
																		}
																	})
															.setNegativeButton(
																	"暂不播放",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// Declining hands control to LocalMediaService's
																			// stopPlayTask and leaves the player paused with the
																			// stage still 1.
																			dialog.dismiss();
																			LocalMediaService localMediaServiceInstance = LocalMediaService
																					.getInstance(appContext);
																			if (localMediaServiceInstance != null) {
																				localMediaServiceInstance
																						.stopPlayTask();
																			}
																		}
																	});
													builder.create().show();
												}
											}
										}
									});
						} else {
							// With no activity to host a dialog, the user gets only a
							// notification, and playback stays paused.
							int netType = NetworkUtils.getNetType(appContext);
							if (netType == NetworkConstants.NETWORK_TYPE_NONE) {
								ToolUtil.makePlayNotification(appContext, "提示",
										"温馨提示", "没有可用网络, 请连接网络再继续播放");
							} else {
								if (netType == ConnectivityManager.TYPE_MOBILE) {
									ToolUtil.makePlayNotification(appContext,
											"提示", "温馨提示",
											"将要使用你的移动流量播放节目,要继续吗？");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 通知，返回点击事件的pendingintent
	 * */
	private PendingIntent returnPendingIntentByTag(String tag) {
		PendingIntent intent = null;
		if (tag.equals(PlayerConstants.getPlayPauseConstant())) {
			// Both PendingIntents use request code 0 but different actions, so they stay distinct.
			// FLAG_UPDATE_CURRENT reuses a matching one. An unknown tag returns null.
			intent = PendingIntent.getBroadcast(appContext, 0, new Intent(
					PlayerConstants.getPlayPauseConstant()),
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (tag.equals(PlayerConstants.getPlayNextConstant())) {
			intent = PendingIntent.getBroadcast(appContext, 0, new Intent(
					PlayerConstants.getPlayNextConstant()),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return intent;
	}

	/**
	 * 创建消息通知栏播放器控制
	 * */
	private void createNotificationPlayerController() {
		LocalMediaService localMediaServiceInstance = LocalMediaService
				.getInstance(appContext);
		// Nothing is built without a service instance or a current sound. The notification starts
		// with start() and is used for startForeground.
		if (localMediaServiceInstance != null) {
			int currentSdkVersion = Build.VERSION.SDK_INT;
			PlayListControl playListManager = PlayListControl
					.getPlayListManager();
			List<SoundInfo> playListSourcelist = playListManager.playlist;
			SoundInfo soundInfo = playListManager.getCurSound();
			if (soundInfo != null) {
				if (currentSdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (notification == null) {
						notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.tickerText = "开启您的听觉盛宴";
						notification.when = System.currentTimeMillis();

						Intent openPlayerIntent = new Intent(appContext,
								PlayerActivity.class);
						openPlayerIntent
								.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						openPlayerIntent
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						notification.contentView = new RemoteViews(appContext
								.getPackageName(),
								R.layout.notify_show_playmusic);
						notification.contentView.setTextViewText(
								R.id.txt_notifyMusicName, soundInfo.title);
						// The next button is drawn greyed when the current index is the last one
						// or the list has a single entry.
						if (playListSourcelist != null
								&& playListSourcelist.size() > 0
								&& (playListManager.curIndex == (playListSourcelist
										.size() - 1) || (playListSourcelist
										.size() == 1))) {
							notification.contentView.setImageViewResource(
									R.id.img_notifyNext,
									R.drawable.notify_disnext_normal);
						}
						notification.contentView
								.setOnClickPendingIntent(
										R.id.img_notifyPlayOrPause,
										returnPendingIntentByTag(PlayerConstants
												.getPlayPauseConstant()));
						notification.contentView.setOnClickPendingIntent(
								R.id.img_notifyNext,
								returnPendingIntentByTag(PlayerConstants
										.getPlayNextConstant()));

						PendingIntent pIntent = PendingIntent.getActivity(
								appContext, 0, openPlayerIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentIntent = pIntent;

						// Posting through startForeground keeps the service in the foreground
						// while the notification exists.
						localMediaServiceInstance.startForeground(NotificationConstants.IDENTIFIER_PLAY_CONTROLLER,
								notification);
					}
				} else {
					if (notification == null) {
						notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.tickerText = "开启您的听觉盛宴";
						notification.when = System.currentTimeMillis();

						Intent openPlayerIntent = new Intent(appContext,
								PlayerActivity.class);
						openPlayerIntent
								.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						openPlayerIntent
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						// Below API 14 a layout without play or next buttons is used, so
						// updateNoification skips these versions.
						notification.contentView = new RemoteViews(appContext
								.getPackageName(),
								R.layout.notify_show_playmusic_under_14);
						notification.contentView.setTextViewText(
								R.id.txt_notifyMusicName, soundInfo.title);

						PendingIntent pIntent = PendingIntent.getActivity(
								appContext, 0, openPlayerIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentIntent = pIntent;
						localMediaServiceInstance.startForeground(NotificationConstants.IDENTIFIER_PLAY_CONTROLLER,
								notification);
					} else {
						NotificationManager notificationManager = (NotificationManager) appContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Below API 14, later starts refresh the title on the existing
						// notification instead of building it again.
						notification.contentView.setTextViewText(
								R.id.txt_notifyMusicName, soundInfo.title);
						notificationManager.notify(NotificationConstants.IDENTIFIER_PLAY_CONTROLLER, notification);
					}
				}
			}
		}
	}

	/**
	 * 更新下一首按钮状态
	 */
	private void updateNotifyNextButton() {
		// Runs after every install. Without a built notification or a current sound, nothing is
		// posted.
		if (notification != null && appContext != null) {
			NotificationManager notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PlayListControl playListManager = PlayListControl
					.getPlayListManager();
			SoundInfo soundInfo = playListManager.getCurSound();
			if (soundInfo != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					notification.contentView.setTextViewText(
							R.id.txt_notifyMusicName, soundInfo.title);
					// Greys the next button on the last index and restores the normal image
					// otherwise, so moving back from the end re-enables it.
					if (playListManager.curIndex >= 0
							&& playListManager.playlist != null
							&& playListManager.curIndex == (playListManager.playlist
									.size() - 1)) {
						notification.contentView.setImageViewResource(
								R.id.img_notifyNext,
								R.drawable.notify_disnext_normal);
					} else {
						notification.contentView
								.setImageViewResource(R.id.img_notifyNext,
										R.drawable.notify_next_xml);
					}
				} else {
					notification.contentView.setTextViewText(
							R.id.txt_notifyMusicName, soundInfo.title);
				}

				notificationManager.notify(NotificationConstants.IDENTIFIER_PLAY_CONTROLLER, notification);
			}
		}
	}

	/**
	 * 更新播放状态，切换播放、暂停按钮图片
	 * 
	 * @param notifyType
	 *            播放器状态
	 * 
	 * */
	private void updateNoification(int notifyType) {
		// Only API 14 and later layouts carry the play/pause button. Older versions and a missing
		// notification are skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (notification != null) {
				NotificationManager notificationManager = (NotificationManager) appContext
						.getSystemService(Context.NOTIFICATION_SERVICE);

				switch (notifyType) {
				case PlayerConstants.STARTED:
					notification.contentView.setImageViewResource(
							R.id.img_notifyPlayOrPause,
							R.drawable.notify_pause_xml);
					break;
				// STOPPED and PAUSED share the play image. Any other type only reposts the
				// notification unchanged.
				case PlayerConstants.STOPPED:
				case PlayerConstants.PAUSED:
					notification.contentView.setImageViewResource(
							R.id.img_notifyPlayOrPause, R.drawable.notify_play_xml);
					break;
				}

				notificationManager.notify(NotificationConstants.IDENTIFIER_PLAY_CONTROLLER, notification);
			}
		}
	}

	/**
	 * 清空通知面板
	 * */
	public void removeNotifications() {
		// Cancels the notification and drops the reference, so the next start() builds it again
		// and calls startForeground anew.
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NotificationConstants.IDENTIFIER_PLAY_CONTROLLER);

			notification = null;
		}
	}

	/**
	 * 更新播放准备就绪状态
	 * 
	 * @param duration
	 *            音频时长
	 */
	public void updateOnSoundPrepared(int duration) {
		if (mPlayerStatusUpdateListenerList != null) {
			// Null entries in the public list are skipped. Each listener is called on whatever
			// thread raised the event.
			for (OnPlayerStatusUpdateListener l : mPlayerStatusUpdateListenerList) {
				if (l != null) {
					l.onSoundPrepared(duration);
				}
			}
		}
	}

	/**
	 * 更新播放开始状态
	 */
	public void updateOnPlayStarted() {
		if (mPlayerStatusUpdateListenerList != null) {
			for (OnPlayerStatusUpdateListener l : mPlayerStatusUpdateListenerList) {
				if (l != null) {
					l.onPlayStarted();
				}
			}
		}

		if (appContext != null) {
			// Besides the listener calls, a plain broadcast announces the start to other
			// components.
			Intent playpausebroadcast = new Intent(
					"subting.action.player.START");
			appContext.sendBroadcast(playpausebroadcast);
		}
	}

	/**
	 * 更新播放暂停状态
	 */
	public void updateOnPlayPaused() {
		if (mPlayerStatusUpdateListenerList != null) {
			for (OnPlayerStatusUpdateListener l : mPlayerStatusUpdateListenerList) {
				if (l != null) {
					l.onPlayPaused();
				}
			}
		}

		if (appContext != null) {
			// Sent on every successful pause, including pauses for calls, unplugs and network
			// loss.
			Intent playpausebroadcast = new Intent(
					"subting.action.player.PAUSE");
			appContext.sendBroadcast(playpausebroadcast);
		}
	}

	/**
	 * 更新播放缓冲进度
	 * 
	 * @param percent
	 *            当前缓冲进度
	 */
	public void updateOnBufferUpdated(int percent) {
		if (mPlayerStatusUpdateListenerList != null) {
			for (OnPlayerStatusUpdateListener l : mPlayerStatusUpdateListenerList) {
				if (l != null) {
					l.onBufferUpdated(percent);
				}
			}
		}
	}

	/**
	 * 更新播放进度
	 * 
	 * @param currentPos
	 *            当前进度
	 * @param duration
	 *            总时长
	 */
	public void updateOnPlayProgressUpdate(int currentPos, int duration) {
		// Drops values outside 0 to duration. For example, a stream whose duration is reported as
		// -1 never produces progress events.
		if (currentPos >= 0 && duration >= 0 && currentPos <= duration
				&& mPlayerStatusUpdateListenerList != null) {
			for (OnPlayerStatusUpdateListener l : mPlayerStatusUpdateListenerList) {
				if (l != null) {
					l.onPlayProgressUpdate(currentPos, duration);
				}
			}
		}
	}

	/**
	 * 更新当前播放器是否进入缓冲状态
	 */
	public void updateOnPlayerBuffering(boolean buffering) {
		// Receives true only for BUFFERING_START and false for every other info code, per onInfo.
		if (mPlayerStatusUpdateListenerList != null) {
			for (OnPlayerStatusUpdateListener l : mPlayerStatusUpdateListenerList) {
				if (l != null) {
					l.onPlayerBuffering(buffering);
				}
			}
		}
	}
}
