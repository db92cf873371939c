/*
 * Abstract base for sound list adapters. It lets subclasses mark the row whose track is the play
 * list manager's current sound.
 */
package com.wellaza.apzone.singleting.adapter;

import android.widget.BaseAdapter;

import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.service.play.PlayListControl;

/**
 * 声音列表适配器基类
 */
public abstract class BaseListAdapter extends BaseAdapter {

	/**
	 * 该声音是否为播放服务当前的声音
	 */
	protected boolean isPlaying(long trackId) {
		SoundInfo curSound = PlayListControl.getPlayListManager().getCurSound();
		// With no current sound, no track counts as playing.
		return curSound != null && curSound.trackId == trackId;
	}
}
