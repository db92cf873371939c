package com.wellaza.apzone.singleting.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.constants.DownloadConstants.InsertResult;
import com.wellaza.apzone.singleting.constants.NetworkConstants;
import com.wellaza.apzone.singleting.constants.UrlConstants;
import com.wellaza.apzone.singleting.database.DownloadTableHandler;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.download.SearchSoundOrderResponse;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.model.sound.SoundModel;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.CustomToast;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.MemorySpaceUtil;
import com.wellaza.apzone.singleting.util.NetworkUtils;
import com.wellaza.apzone.singleting.util.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadTools {
	/**
	 * Counts getInstance calls minus release calls; at 0 the shared instance is dropped and the
	 * next getInstance builds a new one. Two getInstance calls and one release leave count 1 and
	 * keep the instance.
	 */
	private static volatile int count = 0;
	private static DownLoadTools dlt;

	public static DownLoadTools getInstance() {
		count++;
		if (dlt == null) {
			dlt = new DownLoadTools();
		}
		return dlt;
	}

	public void release() {
		count--;
		if (count == 0) {
			dlt = null;
		}
	}

	/**
	 * The returned value reflects only the checks made here; ENUM_SUCCESS means the task was
	 * handed to background work. The success toast appears before the insert, and an insert
	 * failure is toasted later by GoDownLoad.
	 */
	public synchronized InsertResult goDownload(DownloadTask dt, Context con) {
		InsertResult insertResult = InsertResult.ENUM_SUCCESS;
		if (!MemorySpaceUtil.isExternalMemoryAvailable()) {
			CustomToast.showToast(
					con,
					com.wellaza.apzone.singleting.constants.DownloadConstants.InsertResult.ENUM_NO_SDCARD.getName(),
					CustomToast.SHOW_TIME_SHORT);
			return InsertResult.ENUM_NO_SDCARD;
		}
		DownloadTableHandler dth = new DownloadTableHandler(con);
		if (NetworkConstants.NETWORK_TYPE_NONE == NetworkUtils.getNetType(con)) {
			CustomToast.showToast(con, R.string.download_none_network, CustomToast.SHOW_TIME_SHORT);
			insertResult = InsertResult.ENUM_NONE_NETWORK;
		} else if (dt.playUrl64 == null || "".equalsIgnoreCase(dt.playUrl64)) {
			// 无效的url
			CustomToast.showToast(con, R.string.download_invalid_url, CustomToast.SHOW_TIME_SHORT);
			insertResult = InsertResult.ENUM_INVALID_URL;
		} else if (dth.contains(dt.trackId)) {// 判断任务是否存在
			insertResult = InsertResult.ENUM_DUMP_TASK;
			CustomToast.showToast(con, R.string.download_duplicate, CustomToast.SHOW_TIME_SHORT);
		} else {
			insertResult = InsertResult.ENUM_SUCCESS;
			CustomToast.showToast(con, R.string.download_successful, CustomToast.SHOW_TIME_SHORT);// 添加成功
			long albumUid = dt.uid;
			long albumId = dt.albumId;
			long trackId = dt.trackId;
			// Without an album uid and album id the order lookup cannot be made, so the task is
			// inserted directly.
			if (0 == albumUid || 0 == albumId) {
				if (dt != null) {
					(new GoDownLoad()).execute(dt, con);
				}
			} else {
				(new QueryOrderNumInAlbum()).execute(con, "" + albumId, "" + albumUid, "" + trackId, dt);
			}
		}
		return insertResult;
	}

	/**
	 * Entries with a blank URL or a track already in the table are skipped silently. Only
	 * ENUM_SAVE_FAILED stops the loop and is returned; other insert results still end in
	 * ENUM_SUCCESS. Having no network returns without a toast.
	 */
	public synchronized InsertResult goDownload(List<SoundInfo> downloads, Context context, Handler handler) {
		InsertResult result = InsertResult.ENUM_SUCCESS;
		if (!MemorySpaceUtil.isExternalMemoryAvailable()) {
			CustomToast.showToast(context, InsertResult.ENUM_NO_SDCARD.getName(), CustomToast.SHOW_TIME_SHORT);
			return InsertResult.ENUM_NO_SDCARD;
		}
		DownloadTableHandler downloadTableHandler = new DownloadTableHandler(context);
		DownloadTask task = null;
		if (NetworkConstants.NETWORK_TYPE_NONE == NetworkUtils.getNetType(context)) {
			return InsertResult.ENUM_NONE_NETWORK;
		}
		int i = 0;
		for (SoundInfo info : downloads) {
			task = new DownloadTask(info);
			if (Utilities.isBlank(task.playUrl64) || downloadTableHandler.contains(task.trackId)) {
				continue;
			}
			Message msg = new Message();
			msg.what = 0;
			// arg1 counts only the entries actually inserted, while arg2 is the full list size.
			// With 5 entries of which 2 are duplicates, the handler gets 1/5, 2/5, 3/5 and never
			// 5/5.
			msg.arg1 = ++i;
			msg.arg2 = downloads.size();
			handler.sendMessage(msg);
			result = downloadSound(task, context);
			if (result == InsertResult.ENUM_SAVE_FAILED) {
				return result;
			}
		}
		return InsertResult.ENUM_SUCCESS;
	}

	/**
	 * Expects the task as params[0] and a Context as params[1]; any non-success insert result is
	 * shown as a toast on the main thread.
	 */
	class GoDownLoad extends AsyncTask<Object, Void, InsertResult> {
		DownloadTask downloadTask;
		Context con;

		protected InsertResult doInBackground(Object... params) {
			this.con = (Context) params[1];
			downloadTask = (DownloadTask) params[0];
			return downloadSound(downloadTask, con);
		}

		protected void onPostExecute(InsertResult result) {
			if (result != InsertResult.ENUM_SUCCESS)
				CustomToast.showToast(con, result.getName(), CustomToast.SHOW_TIME_SHORT);
		}
	}

	/**
	 * Expects params in this order: Context, album id, album uid, track id, DownloadTask. The
	 * Context's application context is cast to MyApplication.
	 */
	class QueryOrderNumInAlbum extends AsyncTask<Object, Void, Integer> {
		MyApplication app;
		SearchSoundOrderResponse ssor = null;
		DownloadTask downloadTask = null;

		@Override
		protected Integer doInBackground(Object... param) {
			app = (MyApplication) ((Context) param[0]).getApplicationContext();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("albumId", "" + param[1]);
			maps.put("albumUid", "" + param[2]);
			maps.put("trackId", "" + param[3]);

			downloadTask = (DownloadTask) param[4];

			String result = new HttpUtil(app.getApplicationContext()).executeGet(UrlConstants.url_get_soundOrder_album,
					maps);
			Logger.log("result:" + result);

			try {

				JSONObject jsonObject = JSON.parseObject(result);
				// A non-zero ret returns 3 with ssor still null, so the task is queued without an
				// order number.
				String retStr = jsonObject.get("ret").toString();
				if (!"0".equals(retStr)) {
					return 3;
				}
				ssor = JSON.parseObject(jsonObject.get("data").toString(), SearchSoundOrderResponse.class);
			} catch (Exception e) {
				Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
			}

			// Code 2 means the lookup failed or did not parse; onPostExecute then inserts the task
			// without an order number, as for a non-zero ret.
			if (ssor == null) {
				return 2;
			}

			// A parsed response also returns 3, now with ssor set; onPostExecute handles 2 and 3
			// the same way, and only whether ssor is set decides if an order number is copied.
			return 3;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
				case 2:
				case 3:
					if (null != ssor) {
						if (downloadTask != null) {
							downloadTask.orderNum = ssor.orderNum;
						}
					}

					// The insert is started whatever the lookup's outcome, as long as a task was
					// passed in.
					if (null != downloadTask) {
						(new GoDownLoad()).execute(downloadTask, app.getApplicationContext());
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Both overloads reject a blank playUrl64 before the download handler is touched; this one
	 * wraps the model in a new DownloadTask.
	 */
	public static InsertResult downloadSound(SoundModel soundModel, Context context) {
		if (Utilities.isBlank(soundModel.playUrl64)) {
			return InsertResult.ENUM_INVALID_URL;
		}
		return DownloadHandler.getInstance(context).insert(new DownloadTask(soundModel));
	}

	public static InsertResult downloadSound(DownloadTask task, Context context) {
		if (Utilities.isBlank(task.playUrl64)) {
			return InsertResult.ENUM_INVALID_URL;
		}
		return DownloadHandler.getInstance(context).insert(task);
	}

}
