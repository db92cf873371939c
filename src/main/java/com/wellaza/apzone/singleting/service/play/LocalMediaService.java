/*
 * Plays the current entry of the shared PlayListControl through the service's single
 * TingMediaPlayer, and tells registered listeners about changes. onCreate publishes the instance
 * in a static field, and getInstance only asks the system to start the service, so callers can get
 * null until the service has been created. doPlay(int) moves the list index and broadcasts a track
 * change, then doPlay() resolves the source, notifies listeners and hands the source to the
 * player. Listeners come in two kinds: player status listeners kept in the player's own list, and
 * play-service listeners kept here under a static lock. After releaseOnExit sets both lists to
 * null, register, remove and notify calls do nothing.
 */
package com.wellaza.apzone.singleting.service.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.NetworkUtils;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class LocalMediaService extends Service {
	public static final int MAX_WAIT_TIME_START_SERVICE = 10;
	/**
	 * Set in onCreate and cleared only by releaseOnExit; getInstance and the static release
	 * methods read it.
	 */
	private static LocalMediaService service = null;

	private TingMediaPlayer mp = null;
	private PlayListControl playListManager = null;

	private Context appContext;
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Set to the track id each time doPlay() installs a new source, and reset to -1 on create and
	 * destroy. doPlay(int) falls back to it when the list has no current sound.
	 */
	public long lastPlayTrackID = -1;// 上一次播放歌曲的ID

	public static volatile int networkType = -1;

	// The play service update listeners
	private static final Object PlayServiceUpdateListenerListLock = new Object();
	/**
	 * Becomes null after releaseOnExit, which is why every method that touches it checks for null
	 * first. ArrayList allows duplicates, and remove drops only the first match.
	 */
	public List<OnPlayServiceUpdateListener> mPlayServiceUpdateListenerList = new ArrayList<OnPlayServiceUpdateListener>();

	public class LocalBinder extends Binder {
		public LocalMediaService getService() {
			return LocalMediaService.this;
		}
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		return mBinder;
	}

	/**
	 * Returns the static field as it is now. A start request made here does not fill it before
	 * returning, so a first call gives null. When appCon is null and there is no top activity,
	 * nothing is started.
	 */
	public static LocalMediaService getInstance(Context appCon) {
		if (service == null) {
			if (appCon == null) {
				if (MyApplication.mTopActivity != null)
					startLocalMediaService(MyApplication.mTopActivity);
			} else {
				startLocalMediaService(appCon);
			}
		}

		return service;
	}

	public static Intent getIntent(final Context context) {
		return new Intent(context, LocalMediaService.class);
	}

	/**
	 * The result is always true, so it does not report whether the start worked.
	 */
	public static final boolean startLocalMediaService(Context context) {
		context.startService(getIntent(context));
		return true;
	}

	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		mp = TingMediaPlayer.getTingMediaPlayer(this);

		service = this;
		playListManager = PlayListControl.getPlayListManager();
		networkType = NetworkUtils.getNetType(LocalMediaService.this);

		lastPlayTrackID = -1;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The returned record is not kept; the call is repeated on every start command.
		SoundListenRecord.getSoundListenRecord(appContext);
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		stop();
		lastPlayTrackID = -1;
		mp.release();
		SoundListenRecord.getSoundListenRecord(getApplicationContext()).removeReceivers();
		super.onDestroy();
	}

	/**
	 * Plays the list's current sound. It returns early when there is no current sound, when
	 * playUrl64 is blank, or when the resolved source equals curPlaySrc ignoring case. That last
	 * check keeps a playing track from being reinstalled; switchNext clears curPlaySrc when the
	 * same track must start again.
	 */
	public void doPlay() {
		SoundInfo curSound = playListManager.getCurSound();

		if (curSound == null)
			return;

		String playUrl64 = curSound.playUrl64;

		if (Utilities.isBlank(playUrl64))
			return;

		// A remote URL that has already been downloaded is played from the local copy,
		// DOWNLOAD_DIR + "/" + md5(url).
		if (playUrl64.contains("http") && DownloadHandler.hasDownloaded(playUrl64, appContext) && playUrl64.contains("http")) {
			playUrl64 = AppConstants.DOWNLOAD_DIR + "/" + ToolUtil.md5(playUrl64);
		}
		if (Utilities.isNotBlank(PlayListControl.getPlayListManager().curPlaySrc)
				&& playUrl64.equalsIgnoreCase(PlayListControl.getPlayListManager().curPlaySrc))
			return;

		lastPlayTrackID = curSound.trackId;

		// curPlaySrc is set before listeners run, so a listener that calls doPlay() again returns
		// at the check above.
		PlayListControl.getPlayListManager().curPlaySrc = playUrl64;

		updateOnSoundChanged();
		mp.installAudioSource(playUrl64);
	}

	/**
	 * Returns -1 for an empty list, 0 when nothing is current, and otherwise the index picked for
	 * the stored play mode.
	 */
	public final int playNext(boolean ignoreMode) {
		int index = PlayListControl.getPlayListManager().switchNext(ignoreMode);
		if (index >= 0) {
			doPlay(index);
		}
		return index;
	}

	public final int playPrev(boolean ignoreMode) {
		int index = playListManager.switchPrev(ignoreMode);
		if (index >= 0) {
			doPlay(index);
		}
		return index;
	}

	/**
	 * Records the outgoing track and position before switching. Example: moving from track 11 at
	 * position 30000 to track 12 broadcasts CHANGE_SOUND with position1=30000, trackId1=11 and
	 * trackId2=12. If both ids are the same, as in single mode, no broadcast is sent but doPlay()
	 * still runs.
	 */
	public final void doPlay(int index) {
		if (index < 0)
			return;
		long lastTrackId = lastPlayTrackID;
		int curPostion = 0;
		long curTrackId = -1;
		SoundInfo preSound = PlayListControl.getPlayListManager().getCurSound();
		if (preSound != null) {
			lastTrackId = preSound.trackId;
			curPostion = getCurPosition();
		}
		// swtichTo refuses an index at or past the list size, so such an index changes nothing and
		// plays nothing.
		if (playListManager.swtichTo(index)) {
			SoundInfo cur = PlayListControl.getPlayListManager().getCurSound();
			if (cur != null) {
				curTrackId = cur.trackId;
			}
			if (lastTrackId > 0 && curTrackId > 0 && lastTrackId != curTrackId) {
				Intent intent = new Intent();
				intent.setAction("subting.action.player.CHANGE_SOUND");
				intent.putExtra("position1", curPostion);
				intent.putExtra("trackId1", lastTrackId);
				intent.putExtra("trackId2", curTrackId);
				sendBroadcast(intent);
			}
			doPlay();
		}
	}

	public void start() {
		if (mp != null)
			mp.start();
	}

	public void pause() {
		if (mp != null)
			mp.pause();
	}

	public void stop() {
		if (mp != null) {
			mp.stop();// force stop
		}
	}

	/**
	 * Leaves the list and curIndex alone; only the player, the foreground state and the
	 * notifications are affected, and then listeners get onPlayCanceled.
	 */
	public void stopPlayTask() {
		stop();
		stopForeground(true);
		mp.removeNotifications();
		updateOnPlayCanceled();
	}

	public void restart() {
		// Acts only when the player is in the FAILED state; in any other state the call is
		// ignored.
		if (mp.mediaPlayerState == PlayerConstants.FAILED) {
			doPlay();
		}
	}

	public boolean isPlaying() {
		return mp != null ? mp.isPlaying() : false;
	}

	// 0, no playlist
	// 1, PLAYING
	// 2, not playing with a playlist
	public int getPlayServiceState() {
		// An empty or null list reports idle before the player is asked anything.
		if (PlayListControl.getPlayListManager().playlist == null
				|| PlayListControl.getPlayListManager().playlist.size() == 0) {
			return PlayerConstants.PLAYER_STATUS_IDLE;
		}

		if (isPlaying()) {
			return PlayerConstants.PLAYER_STATUS_PLAYING;
		} else {
			return PlayerConstants.PLAYER_STATUS_STOP;
		}
	}

	public final boolean seekToProgress(final int progress, final int totalLength) {
		if (mp == null)
			return false;

		// True only when the player returns 0; false when there is no player.
		return mp.seekToProgress(progress, totalLength) == 0;
	}

	public final boolean seekToPosition(final int target) {
		if (mp == null)
			return false;

		return mp.seekTo(target) == 0;
	}

	public final int getCurPosition() {
		return mp == null ? 0 : mp.getCurrentPosition();
	}

	public final int getDuration() {
		return mp == null ? 0 : mp.getDuration();
	}

	public final int getBufferredPercent() {
		return mp == null ? 0 : mp.bufferingPercent;
	}

	public final int getMediaPlayerState() {
		return mp == null ? 0 : mp.mediaPlayerState;
	}

	public final boolean isMediaPlayerPaused() {
		return mp != null ? (mp.mediaPlayerState == PlayerConstants.PAUSED) : false;
	}

	public final String getCurrentUrl() {
		SoundInfo sound = playListManager.getCurSound();
		return sound != null ? sound.playUrl64 : null;
	}

	public static final void releaseOnLogout() {
		if (service != null) {
			service.stopPlayTask();
		}
	}

	/**
	 * The listener lists are cleared and set to null before stopPlayTask, so the onPlayCanceled
	 * notice reaches no one. The static field is cleared last because the calls before it use the
	 * instance.
	 */
	public static final void releaseOnExit() {
		if (service != null) {
			if (service.mp != null && service.mp.mPlayerStatusUpdateListenerList != null) {
				service.mp.mPlayerStatusUpdateListenerList.clear();
				service.mp.mPlayerStatusUpdateListenerList = null;
			}
			if (service.mPlayServiceUpdateListenerList != null) {
				service.mPlayServiceUpdateListenerList.clear();
				service.mPlayServiceUpdateListenerList = null;
			}
			service.stopPlayTask();
			service.stopSelf();
			service = null;
		}
	}

	/**
	 * 监听音频播放器状态的改变
	 * 
	 * @param listener
	 */
	public void setOnPlayerStatusUpdateListener(final TingMediaPlayer.OnPlayerStatusUpdateListener listener) {
		// Ignored when there is no player, the list is null or the listener is null.
		if (mp != null && mp.mPlayerStatusUpdateListenerList != null && listener != null) {
			mp.mPlayerStatusUpdateListenerList.add(listener);
		}
	}

	public void removeOnPlayerUpdateListener(final TingMediaPlayer.OnPlayerStatusUpdateListener listener) {
		if (mp != null && mp.mPlayerStatusUpdateListenerList != null && listener != null) {
			mp.mPlayerStatusUpdateListenerList.remove(listener);
		}
	}

	/**
	 * 播放服务的监听
	 * 
	 * @param listener
	 */
	public void setOnPlayServiceUpdateListener(final OnPlayServiceUpdateListener
			listener) {
		// The list is checked again inside the lock before it is used.
		if (mPlayServiceUpdateListenerList == null || listener == null || this.mPlayServiceUpdateListenerList == null) {
			return;
		}

		synchronized (PlayServiceUpdateListenerListLock) {
			if (mPlayServiceUpdateListenerList != null) {
				mPlayServiceUpdateListenerList.add(listener);
			}
		}
	}

	public void removeOnPlayServiceUpdateListener(final OnPlayServiceUpdateListener
			listener) {
		if (mPlayServiceUpdateListenerList == null || listener == null || this.mPlayServiceUpdateListenerList == null) {
			return;
		}

		synchronized (PlayServiceUpdateListenerListLock) {
			if (mPlayServiceUpdateListenerList != null) {
				mPlayServiceUpdateListenerList.remove(listener);
			}
		}
	}

	public void updateOnSoundInfoModified(final int index, final SoundInfo
			sound) {
		if (index < 0 || sound == null ||
				mPlayServiceUpdateListenerList == null) {
			return;
		}

		// Any exception from a listener is caught, and the listeners after it in the list are
		// skipped for this call.
		synchronized (PlayServiceUpdateListenerListLock) {
			if (mPlayServiceUpdateListenerList != null) {
				try {
					for (final OnPlayServiceUpdateListener listener : mPlayServiceUpdateListenerList) {
						if (listener != null) {
							listener.onSoundInfoChanged(index, sound);
						}
					}
				} catch (Exception e) {
					// DO nothing
				}
			}
		}
	}

	/**
	 * Each listener gets the list's curIndex as it is when the loop runs.
	 */
	public void updateOnSoundChanged() {
		if (mPlayServiceUpdateListenerList == null) {
			return;
		}

		synchronized (PlayServiceUpdateListenerListLock) {
			if (mPlayServiceUpdateListenerList != null) {
				try {
					for (final OnPlayServiceUpdateListener listener : mPlayServiceUpdateListenerList) {
						if (listener != null) {
							listener.onSoundChanged(playListManager.curIndex);
						}
					}
				} catch (ConcurrentModificationException e) {
					// DO nothing
				}
			}
		}
	}

	public void updateOnPlayCanceled() {
		if (mPlayServiceUpdateListenerList == null) {
			return;
		}

		synchronized (PlayServiceUpdateListenerListLock) {
			if (mPlayServiceUpdateListenerList != null) {
				// Only ConcurrentModificationException is caught here; other listener exceptions
				// reach the caller.
				try {
					for (final OnPlayServiceUpdateListener listener : mPlayServiceUpdateListenerList) {
						if (listener != null) {
							listener.onPlayCanceled();
						}
					}
				} catch (ConcurrentModificationException e) {
					// DO nothing
				}
			}
		}
	}

	public static interface OnPlayServiceUpdateListener {
		/**
		 * 描述：音频信息发生变化.
		 * 
		 * @param index
		 *            the new playing sound index
		 */
		public void onSoundChanged(final int index);

		public void onSoundInfoChanged(final int index, final SoundInfo sound);

		public void onPlayCanceled();

	}

}
