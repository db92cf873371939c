package com.wellaza.apzone.singleting.service.play;

import android.content.Context;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.model.sound.SoundDetails;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton that holds the playlist, the current index and the path currently
 * playing. curIndex -1 means nothing is selected.
 */
public final class PlayListControl {
	public static final int MAX_HOLD_SOUND_DETAIL_SIZE = 50;
	private static volatile PlayListControl playlistManager = null;
	private static final Object INSTANCE_LOCK = new Object();

	// 播放列表
	public List<SoundInfo> playlist = new ArrayList<SoundInfo>();
	// 当前播放的索引
	public int curIndex = -1;
	// 当前播放的路径
	public String curPlaySrc;
	// 存放所有的歌曲信息，<trackid,歌曲详情信息>,a trackinfo trackdetail merges as a
	// soundinfo
	public ConcurrentHashMap<Long, SoundDetails> details = new ConcurrentHashMap<Long, SoundDetails>();

	private PlayListControl() {
	}

	public static final PlayListControl getPlayListManager() {
		if (playlistManager == null) {
			synchronized (INSTANCE_LOCK) {
				if (playlistManager == null) {
					playlistManager = new PlayListControl();
				}
			}
		}
		return playlistManager;
	}

	/**
	 * Replaces the playlist and returns false when nothing was installed. The current task is
	 * stopped unless the player is paused or playing and the default item equals the current
	 * sound, so the same track keeps playing. The details cache is cleared once it plus the new
	 * list would exceed 50 entries. For example, 40 cached plus 11 new gives 51, so the cache is
	 * cleared.
	 */
	public final synchronized boolean installPlaylist(List<SoundInfo> playlist, int defaultIndex, Context c) {
		boolean replaced = false;
		if (playlist != null && playlist.size() > 0 && defaultIndex < playlist.size()) {
			LocalMediaService service = LocalMediaService.getInstance(c);
			// && binds tighter than ||, so this reads (idle) || (different track).
			if (null != service
					&& (!service.isMediaPlayerPaused() && !service.isPlaying() || !playlist.get(defaultIndex)
							.equals(getCurSound()))) {
				service.stopPlayTask();
			}
			// curIndex is not reset here; callers set it through doPlay(index).
			this.playlist.clear();
			this.playlist.addAll(playlist);
			if ((this.details.size() + playlist.size()) > MAX_HOLD_SOUND_DETAIL_SIZE) {
				this.details.clear();
			}
			replaced = true;
		}
		return replaced;
	}

	public final SoundInfo getCurSound() {
		SoundInfo cur = null;
		if (playlist != null && playlist.size() > 0) {
			int size = playlist.size();
			if (curIndex >= 0 && curIndex < size) {
				cur = playlist.get(curIndex);
			}
		}
		return cur;
	}

	public final void updateCurSoundInfo(final int index, final SoundInfo sound) {
		// Replaces the entry only when index is the current index and the track id matches. A
		// curIndex out of range has no current sound, and nothing is replaced.
		if (playlist == null || playlist.size() == 0 || index < 0 || sound == null || index != curIndex
				|| getCurSound() == null || getCurSound().trackId != sound.trackId)
			return;
		playlist.set(curIndex, sound);
	}

	/**
	 * Only computes the next index; curIndex changes later in swtichTo. Mode 0 wraps around, for
	 * example index 4 of 5 goes to 0. In mode 1 without ignoreMode the same index is returned and
	 * curPlaySrc is cleared, so doPlay will restart the track. Mode 2 may return the current
	 * index; without ignoreMode curPlaySrc is then cleared too.
	 */
	public final synchronized int switchNext(boolean ignoreMode) {
		int index = curIndex;
		// size is read before the null check, so a null playlist throws here.
		int size = playlist.size();
		if (playlist == null || size <= 0)
			return -1;
		if (curIndex < 0)
			return 0;
		int modeValue = SharedPreferencesUtil.getInstance(null).getInt("play_mode", PlayerConstants.PLAY_MODE_LIST);
		switch (modeValue) {
		case PlayerConstants.PLAY_MODE_LIST:// list
			index = (curIndex + 1) % size;
			break;
		case PlayerConstants.PLAY_MODE_SINGLE:// single
			if (ignoreMode) {
				index = (curIndex + 1) % size;
			} else {
				curPlaySrc = null;// init the path
			}
			break;
		case PlayerConstants.PLAY_MODE_RANDOM:// random
			if (ignoreMode) {
				index = new Random(System.currentTimeMillis()).nextInt(size);
			} else {
				index = new Random(System.currentTimeMillis()).nextInt(size);
				if (index == curIndex) {
					curPlaySrc = null;// init the path
				}
			}
			break;
		}
		return index;
	}

	/**
	 * Same rules as switchNext, backwards. For example, index 0 of 5 goes to 4. In mode 1 without
	 * ignoreMode the index is unchanged and curPlaySrc is kept, so doPlay does not restart the
	 * track.
	 */
	public final synchronized int switchPrev(boolean ignoreMode) {
		int index = curIndex;
		int size = playlist.size();
		if (playlist == null || size <= 0)
			return -1;
		if (curIndex < 0)
			return 0;
		int modeValue = SharedPreferencesUtil.getInstance(null).getInt("play_mode", PlayerConstants.PLAY_MODE_LIST);
		switch (modeValue) {
		case PlayerConstants.PLAY_MODE_LIST:// list
			index = (curIndex - 1 + size) % size;
			break;
		case PlayerConstants.PLAY_MODE_SINGLE:// single
			if (ignoreMode) {
				index = (curIndex - 1 + size) % size;
			}
			break;
		case PlayerConstants.PLAY_MODE_RANDOM:// random
			index = new Random(System.currentTimeMillis()).nextInt(size);
			break;
		}
		return index;
	}

	/**
	 * 描述：设置到播放列表的某一个索引，并判断index的范围否则不返回true.
	 * 
	 * @param index
	 *            the index
	 * @return true, if successful
	 */
	public boolean swtichTo(int index) {
		if (index < 0 || index > playlist.size() - 1)
			return false;

		this.curIndex = index;
		return true;
	}

	/**
	 * 描述：停止播放列表.
	 */
	public void stop() {
		curIndex = -1;
		curPlaySrc = null;
	}

	/**
	 * 描述：通过索引获取信息.
	 * 
	 * @param index
	 *            the index
	 * @return the Sound
	 */
	public final SoundInfo get(final int index) {
		return playlist == null || index < 0 || index >= playlist.size() ? null : playlist.get(index);
	}

	/**
	 * 描述：获取播放列表的大小.
	 * 
	 * @return the size
	 */
	public final int getSize() {
		return playlist != null ? playlist.size() : 0;
	}

	/**
	 * 描述：从播放列表中删除一个歌曲.
	 * 
	 * @param sound
	 *            the sound
	 */
	private final void remove(final SoundInfo sound) {
		if (playlist != null && playlist.size() > 0) {
			playlist.remove(sound);
		}
	}

	/**
	 * 描述：删除之前判断这个本地歌曲是否是当前在播放的歌曲如果是，那么便播放下一首.
	 * 
	 * @param sound
	 *            the sound
	 */
	public final void doBeforeDelete(final SoundInfo sound, Context c) {
		boolean isCur = false;
		int pos = -1;
		SoundInfo curSound = this.getCurSound();
		LocalMediaService service = LocalMediaService.getInstance(c);
		if (curSound != null && service != null && curSound.trackId == sound.trackId) { // 主动停止
																						// 删除才需要播放下一首
			isCur = true;
			pos = PlayListControl.getPlayListManager().curIndex;
			service.stopPlayTask();
		}

		this.remove(sound);

		if (!isCur) {// 如果不是播放的歌曲就要更改index
			this.curIndex = this.playlist.indexOf(curSound);
		} else if (isCur && this.playlist.size() > 0) {// play the next any way
			service.doPlay(pos % this.playlist.size());
		}
	}

	/**
	 * 描述：删除所有下载，并停止有可能正在播放的本地音乐.
	 */
	public final void doBeforeDelAllDownload(Context c) {
		LocalMediaService service = LocalMediaService.getInstance(c);
		// Stops the player only when playing from the download directory, but the playlist and
		// cache are always cleared.
		if (curPlaySrc != null && service != null && curPlaySrc.contains(AppConstants.DOWNLOAD_DIR)) {
			service.stopPlayTask();
		}
		this.stop();
		playlist.clear();
		details.clear();
	}

	/**
	 * 描述：表示这个索引的信息发生了变化.
	 * 
	 * @param index
	 *            the index
	 * @param sound
	 *            the sound
	 */
	public final void onSoundInfoChanged(final int index, final SoundInfo sound) {
		if (index < 0 || sound == null) {
			return;
		}
	}

	public static final void releaseOnLogout() {
		if (playlistManager != null) {
			playlistManager.stop();
			playlistManager.playlist.clear();
			playlistManager.details.clear();
		}
	}

	/**
	 * Sets the fields to null; the next getPlayListManager call creates a fresh instance.
	 */
	public static final void releaseOnExit() {
		if (playlistManager != null) {
			playlistManager.stop();
			playlistManager.playlist.clear();
			playlistManager.details.clear();
			playlistManager.playlist = null;
			playlistManager.details = null;
			playlistManager = null;
		}
	}

}
