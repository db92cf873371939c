/*
 * Static helpers that start playback from the UI and show the playing state. Each gotoPlay variant
 * checks its input, installs the list in PlayListControl, then either plays through the service or
 * only sets the index, and opens PlayerActivity. gotoPlayWithoutUrl uses cached track details when
 * it can and otherwise loads them in the background. The two showPlayState methods map the service
 * state onto an indicator image and its animation.
 */
package com.wellaza.apzone.singleting.service.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.model.sound.SoundDetails;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.util.CustomToast;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.NetworkUtils;
import com.wellaza.apzone.singleting.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public final class PlayTools {
	/**
	 * Returns silently on an empty list, an index out of range or a null context, and shows a
	 * toast when there is no network. With those checks passed, installPlaylist always returns
	 * true. It stops the current task unless the player is playing or paused and the chosen sound
	 * equals the current one. In that case doPlay(defaultIndex) reaches the curPlaySrc check and
	 * returns, so playback goes on without a restart.
	 */
	public static final void gotoPlay(List<SoundInfo> playList, int defaultIndex, Context context) {
		if (playList == null || playList.size() <= 0 || defaultIndex < 0 || defaultIndex >= playList.size()
				|| context == null) {
			return;
		} else if (!NetworkUtils.isNetworkAvaliable(context.getApplicationContext())) {
			CustomToast.showToast(context, "网络不给力", CustomToast.SHOW_TIME_NORMAL);
			return;
		}

		if (PlayListControl.getPlayListManager().installPlaylist(playList, defaultIndex, context)) {
			LocalMediaService service = LocalMediaService.getInstance(context);
			// startLocalMediaService always returns true, and the service it starts is created
			// later, so on a cold start only the index is chosen: the player opens on it, and its
			// play button plays it.
			if (service == null && !LocalMediaService.startLocalMediaService(context.getApplicationContext())) {
				Toast.makeText(context, "多媒体服务启动失败，请重启应用或者设备", Toast.LENGTH_SHORT).show();
			} else {
				if (service != null)
					service.doPlay(defaultIndex);
				else
					PlayListControl.getPlayListManager().swtichTo(defaultIndex);
				// REORDER_TO_FRONT brings an existing PlayerActivity forward, and SINGLE_TOP
				// avoids a second instance when it is already on top.
				Intent intent = new Intent(context, PlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// An activity can be started here only from an Activity context; any other context
				// goes to Logger.throwRuntimeException with the call site appended.
				if (context instanceof Activity) {
					((Activity) context).startActivity(intent);
				} else {
					Logger.throwRuntimeException("gotoPlay 方法必须在ui线程中调用 且 appContext必须是activity的context"
							+ Logger.getLineInfo());
				}
			}
		}
	}

	/**
	 * Same flow as the list form of gotoPlay, without the network check, so it runs offline.
	 */
	public static final void gotoPlayLocals(List<SoundInfo> playList, int defaultIndex, Context context) {
		if (playList == null || playList.size() <= 0 || defaultIndex < 0 || defaultIndex >= playList.size()
				|| context == null) {
			return;
		}

		if (PlayListControl.getPlayListManager().installPlaylist(playList, defaultIndex, context)) {
			LocalMediaService service = LocalMediaService.getInstance(context);
			if (service == null && !LocalMediaService.startLocalMediaService(context.getApplicationContext())) {
				Toast.makeText(context, "多媒体服务启动失败，请重启应用或者设备", Toast.LENGTH_SHORT).show();
			} else {
				if (service != null)
					service.doPlay(defaultIndex);
				else
					PlayListControl.getPlayListManager().swtichTo(defaultIndex);
				Intent intent = new Intent(context, PlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (context instanceof Activity) {
					((Activity) context).startActivity(intent);
				} else {
					Logger.throwRuntimeException("gotoPlay 方法必须在ui线程中调用 且 appContext必须是activity的context"
							+ Logger.getLineInfo());
				}
			}
		}
	}

	/**
	 * Needs at least one of playUrl32 or playUrl64 to be non-blank; otherwise it does nothing. The
	 * sound is wrapped in a one-item list at index 0.
	 */
	public static final void gotoPlay(SoundInfo sound, Context context) {
		if (sound == null || context == null)
			return;
		if (!Utilities.isBlank(sound.playUrl32) || !Utilities.isBlank(sound.playUrl64)) {
			if (!NetworkUtils.isNetworkAvaliable(context.getApplicationContext())) {
				CustomToast.showToast(context, "网络不给力", CustomToast.SHOW_TIME_NORMAL);
				return;
			}

			List<SoundInfo> list = new ArrayList<SoundInfo>();
			list.add(sound);
			int defaultIndex = 0;
			if (PlayListControl.getPlayListManager().installPlaylist(list, defaultIndex, context)) {
				LocalMediaService service = LocalMediaService.getInstance(context);
				if (service == null && !LocalMediaService.startLocalMediaService(context.getApplicationContext())) {
					Toast.makeText(context, "多媒体服务启动失败，请重启应用或者设备", Toast.LENGTH_SHORT).show();
				} else {
					if (service != null)
						service.doPlay(defaultIndex);
					else
						PlayListControl.getPlayListManager().swtichTo(defaultIndex);
					Intent intent = new Intent(context, PlayerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (context instanceof Activity) {
						((Activity) context).startActivity(intent);
					} else {
						Logger.throwRuntimeException("gotoPlay 方法必须在ui线程中调用 且 appContext必须是activity的context"
								+ Logger.getLineInfo());
					}
				}
			}
		}
	}

	/**
	 * Needs a positive trackId. A cached SoundDetails becomes a new SoundInfo and goes through
	 * gotoPlay; otherwise the sound goes to a LoadSoundDetailAndPlay task.
	 */
	public static final void gotoPlayWithoutUrl(SoundInfo sound, Context context) {
		if (sound != null && sound.trackId > 0 && context != null) {
			if (NetworkUtils.isNetworkAvaliable(context.getApplicationContext())) {
				// The cache is keyed by trackId, and installPlaylist empties it when its size plus
				// the new list size passes 50.
				if (PlayListControl.getPlayListManager().details.containsKey(sound.trackId)) {
					SoundDetails detail = PlayListControl.getPlayListManager().details.get(sound.trackId);
					gotoPlay(new SoundInfo(detail), context);
				} else {
					new LoadSoundDetailAndPlay(context).execute(sound);
				}
			} else {
				CustomToast.showToast(context, "网络不给力", CustomToast.SHOW_TIME_NORMAL);
			}
		}
	}

	/**
	 * Opens the player without touching the playlist or the service.
	 */
	public static final void startPlay(Activity activity) {
		Intent intent = new Intent(activity, PlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

	/**
	 * Hides the indicator when there is no service or no playlist. When stopped, it shows a static
	 * image. When playing, it calls stop() before start() because AnimationDrawable.start has no
	 * effect on a running animation, so the pair restarts it from the first frame.
	 */
	public static final void showPlayState(ImageView state, AnimationDrawable loadingAD, Context context) {
		if (state == null || loadingAD == null)
			return;

		LocalMediaService service = LocalMediaService.getInstance(context);
		if (service == null)
			state.setVisibility(View.INVISIBLE);
		else {
			switch (service.getPlayServiceState()) {
			case PlayerConstants.PLAYER_STATUS_IDLE:// no playlist
				state.setVisibility(View.INVISIBLE);
				break;

			case PlayerConstants.PLAYER_STATUS_PLAYING:// playing
				state.setVisibility(View.VISIBLE);
				state.setImageDrawable(loadingAD);
				loadingAD.stop();
				loadingAD.start();
				break;

			case PlayerConstants.PLAYER_STATUS_STOP:// not playing
				state.setVisibility(View.VISIBLE);
				state.setImageResource(R.drawable.next_btn_selector_finding);
				loadingAD.stop();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Never changes visibility, only the animation, and does nothing when either argument is null;
	 * idle, stopped and no service all stop the animation.
	 */
	public static final void showPlayStateAtMain(ImageView state, AnimationDrawable loadingAD, Context context){
		if (state == null || loadingAD == null){
		
		}else{
			LocalMediaService service = LocalMediaService.getInstance(context);
			if (service == null){
				loadingAD.stop();
			}else {
				switch (service.getPlayServiceState()) {
				case PlayerConstants.PLAYER_STATUS_IDLE:// no playlist
				case PlayerConstants.PLAYER_STATUS_STOP:// not playing
					loadingAD.stop();
					break;

				case PlayerConstants.PLAYER_STATUS_PLAYING:// playing
					loadingAD.stop();
					loadingAD.start();
					break;

				default:
					break;
				}
			}
		}
	}
	
}
