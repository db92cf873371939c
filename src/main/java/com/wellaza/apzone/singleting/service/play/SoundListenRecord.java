/*
 * Tracks how long each track is played and reports it to a web service whenever the track changes.
 * A single shared instance registers a receiver for three player broadcasts. START opens a timing
 * span, PAUSE closes it into a seconds counter, and CHANGE_SOUND closes it, sends a report for the
 * track change and then opens a new span. Each report runs an HTTP GET on its own thread. The "rk"
 * value from a successful reply is kept in shared preferences and sent with the next report.
 * removeReceivers undoes the registration and drops the instance.
 */
package com.wellaza.apzone.singleting.service.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.UUID;

public class SoundListenRecord {
	private static volatile SoundListenRecord soundListenRecordManager = null;
	private static final Object INSTANCE_LOCK = new Object();

	/**
	 * Track ids, position and elapsed seconds are written on the broadcast thread. Each report
	 * copies them before its thread starts, so a track change that follows does not alter it.
	 */
	private long lastTrackId = 0l;
	private long currentTrackId = 0l;
	private float listenedTime = 0f;
	private float listenedPosistion = 0f;
	private Context appContext = null;
	/**
	 * Start in milliseconds of the open listening span, or 0 while paused. It starts at
	 * construction time, so playback before the first START is counted too.
	 */
	private long lastTime = System.currentTimeMillis();
	/**
	 * Whole seconds gathered for the current track. It is reset to 0 after each report.
	 */
	private long time = 0;


	/**
	 * Built on the first report and then reused for every later report from this instance.
	 */
	private String uuidBindApp = null;
	
	private boolean isreReiste = false;

	private SoundListenRecord(Context context) {
		this.appContext = context;
		registerReceivers();
	}

	/**
	 * The context only matters on the first call, which builds the instance and registers the
	 * receiver. Later calls return the same object whatever context they pass.
	 */
	public static final SoundListenRecord getSoundListenRecord(
			Context applicationContext) {
		if (soundListenRecordManager == null) {
			synchronized (INSTANCE_LOCK) {
				if (soundListenRecordManager == null) {

					soundListenRecordManager = new SoundListenRecord(
							applicationContext);
				}
			}
		}
		return soundListenRecordManager;
	}

	private void soundListenAction() {
		// With no playlist nothing is sent, but the receiver still resets the seconds counter
		// afterwards, so those seconds are not reported.
		if (PlayListControl.getPlayListManager().playlist == null)
			return;
		final long currentTrackId = this.currentTrackId, lastTrackId = this.lastTrackId;
		final float listenedTime = this.listenedTime, listenedPosistion = this.listenedPosistion;

		new Thread() {
			public void run() {

				try {
					String requestUri = "http://www.listen.example/youfenlei/app/playTimes/"
							+ AppDataModelManage.getInstance().getId()
							+ "/tracks/" + currentTrackId + "/played";
					HashMap<String, String> params = new HashMap<String, String>();
					SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
							.getInstance(appContext);

					String lastRk = sharedPreferencesUtil.getString("lastRk");
					
					params.put("appid", "" + AppDataModelManage.getInstance().getId());
					params.put("current_track_id", "" + currentTrackId);
					params.put("lastTrackId", "" + lastTrackId);
					params.put("listenedTime", "" + listenedTime);
					params.put("listenedPosition", "" + listenedPosistion);
					if (uuidBindApp == null) {
						
						String deviceId = ((MyApplication) appContext.getApplicationContext()).getDeviceToken();
						// Both halves are built from the device token's hash code, so the same
						// token gives the same id on every run.
						UUID uuid = new UUID(deviceId.hashCode(), deviceId.hashCode() >> 32);
						uuidBindApp = uuid.toString().replaceAll("-", "");
					}
					
					params.put("uuid", uuidBindApp);
					
					// The rk saved from the last successful reply is sent back, which links each
					// report to the one before it.
					if (!"".equals(lastRk))
						params.put("lastRk", lastRk);
					
					String result = new HttpUtil(appContext).executeGet(requestUri,
							params);
					if (result != null && result != null) {
						JSONObject jo = JSON.parseObject(result);

						// Only a reply whose "ret" is "0" saves a new rk and is logged. Other
						// replies and any exception are dropped, with no retry.
						if ("0".equals(jo.getString("ret"))) {
							String rk = jo.getString("rk");
							if(rk!=null&&!"".equals(rk))
								sharedPreferencesUtil.saveString("lastRk", rk);
							
							Logger.log(
									"SoundListenRecord",
									"记录听过的soundsname：" +
									"记录听过的lastTrackId："
											+ lastTrackId
											+ "记录听过的listenedTime："
											+ listenedTime
											+ "记录听过的listenedPosistion："
											+ listenedPosistion
											+ "记录听过的currentTrackId："
											+ currentTrackId, true);
						}
					}
				} catch (Exception e) {
				}

			};
		}.start();
	}

	private void registerReceivers() {
		if (appContext != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("subting.action.player.CHANGE_SOUND");
			filter.addAction("subting.action.player.START");
			filter.addAction("subting.action.player.PAUSE");
			appContext.registerReceiver(mPlayerEvtReceiver, filter);
			isreReiste = true;
		}
	}

	protected BroadcastReceiver mPlayerEvtReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();
			if (action.equals("subting.action.player.CHANGE_SOUND")) {
				// Closing the span uses integer division, so partial seconds are lost. For
				// example, a span of 2,999 ms adds 2 s, and a 0 in lastTime (paused) adds nothing.
				if (lastTime != 0l)
					time = time
							+ (System.currentTimeMillis() - lastTime) / 1000;
				listenedPosistion = intent.getIntExtra("position1", 0);
				lastTrackId = intent.getLongExtra("trackId1", 0l);
				currentTrackId = intent.getLongExtra("trackId2", 0l);
				listenedTime = time;
				soundListenAction();
				// The counter restarts and a new span opens at once, so the new track is timed
				// from the moment of the change.
				time = 0l;
				lastTime = System.currentTimeMillis();
			} else if (action.equals("subting.action.player.START")) {
				// A START while a span is already open moves its start forward, so the seconds
				// since the earlier start are not counted.
				lastTime = System.currentTimeMillis();
			}else if(action.equals("subting.action.player.PAUSE")){
				// Only an open span is added, so a second PAUSE in a row adds nothing.
				if (lastTime != 0l)
					time = time
							+ (System.currentTimeMillis() - lastTime) / 1000;
				// 0 marks "paused" for the checks in the CHANGE_SOUND and PAUSE branches.
				lastTime =0l;
			}
		};
	};

	/**
	 * The flag stops a second unregister, which would throw IllegalArgumentException on an
	 * unregistered receiver. The instance is dropped, so a service created later registers anew.
	 */
	public void removeReceivers() {
		if (appContext != null&&isreReiste) {
			appContext.unregisterReceiver(mPlayerEvtReceiver);
			isreReiste = false;
		}
		soundListenRecordManager = null;
	}

}
