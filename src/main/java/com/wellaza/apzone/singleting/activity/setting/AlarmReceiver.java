/*
 * Handles alarm broadcasts by their "intent_type" extra: "sleep_termination" turns the sleep timer
 * off and pauses playback, and "wake_up" opens WakeUpSettingActivity when waking is enabled.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

/**
 * Alarm接收器
 * @class AlarmReceiver
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentType = intent.getStringExtra("intent_type");
		if("sleep_termination".equalsIgnoreCase(intentType)){
			//定时关闭
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
			// Clears the keys PlanTerminateActivity reads, so that screen next opens with the
			// switch off and, with index -1, no row selected.
			sp.saveBoolean("is_delay_opend", false);//关闭
			sp.saveInt("delay_minutes_index", -1);//重置时间
			LocalMediaService lms = LocalMediaService.getInstance(context);
			if(lms!=null){
				//正在播放时暂停
				if(PlayerConstants.STARTED==lms.getMediaPlayerState())lms.pause();
			}
		}else if("wake_up".equalsIgnoreCase(intentType)){
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
			// Stays false unless "isOnForWake" was stored, so the true default passed to
			// getBoolean is never used.
			boolean isOnForWake = false;
			if(sp.contains("isOnForWake")){
				isOnForWake = sp.getBoolean("isOnForWake", true);
			}
			//唤醒
			if(isOnForWake){
				Bundle bundle = new Bundle();
				bundle.putString("flag", "alarm");
				// Reuses the incoming intent, so its extras travel along with flag "alarm".
				intent.putExtras(bundle);
				if(MyApplication.mTopActivity!=null){
					intent.setClass(MyApplication.mTopActivity, WakeUpSettingActivity.class);
					MyApplication.mTopActivity.startActivity(intent);
				}else{
					// A receiver context is not an activity, so starting one from it needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, WakeUpSettingActivity.class);
					context.startActivity(intent);
				}
			}
		}
	}
}
