/*
 * Resolves a SoundInfo into SoundDetails in the background and then starts playback. onPreExecute
 * shows a spinner, and doInBackground either takes the details from the play-list manager's
 * details cache by trackId or fetches them over HTTP. onPostExecute dismisses the spinner, caches
 * a fetched result, and calls PlayTools.gotoPlay, or shows a toast when nothing was found.
 */
package com.wellaza.apzone.singleting.service.play;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellaza.apzone.singleting.constants.UrlConstants;
import com.wellaza.apzone.singleting.model.sound.SoundDetailModel;
import com.wellaza.apzone.singleting.model.sound.SoundDetails;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ModelHelper;
import com.wellaza.apzone.singleting.util.ToolUtil;

import java.util.HashMap;

/**
 * 在网络请求一个节目的详情（已缓存的直接使用），然后开始播放。
 */
public class LoadSoundDetailAndPlay extends AsyncTask<SoundInfo, Void, SoundDetails> {
	private SoundDetailModel sdm = null;
	private SoundDetails mSoundDetails = null;
	/**
	 * Stays 0 when the input is invalid; onPostExecute reads it only when the result is non-null,
	 * and by then it has been set.
	 */
	private long mTrackId = 0;
	private Context actContext = null;
	private SoundInfo mSoundInfo = null;
	private ProgressDialog mProgressDialog = null;

	public LoadSoundDetailAndPlay(Context act) {
		actContext = act;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (actContext != null) {
			mProgressDialog = ToolUtil.createProgressDialog(actContext, ProgressDialog.STYLE_SPINNER, true, true);
			mProgressDialog.setMessage("加载节目详情中...");
			mProgressDialog.show();
		}
	}

	@Override
	protected SoundDetails doInBackground(SoundInfo... params) {
		mSoundInfo = params[0];
		if (null != actContext && null != mSoundInfo) {
			// A trackId of 0 or less yields null, which onPostExecute reports with the toast.
			if (mSoundInfo.trackId > 0) {
				mTrackId = mSoundInfo.trackId;
				if (!PlayListControl.getPlayListManager().details.containsKey(mTrackId)) {
					String url = "";
					String strResult = "";
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("trackId", String.valueOf(mTrackId));
					// The id is sent twice: in the path and as a parameter. For example, trackId
					// 123 gives url_sound_detail + "/123" with trackId=123.
					StringBuffer sb = new StringBuffer(UrlConstants.url_sound_detail).append('/').append(mTrackId);
					url = sb.toString();
					strResult = new HttpUtil(actContext).executeGet(url, paramsMap);
					Logger.log("result:" + strResult);
					try {
						// Only ret "0" is accepted. A null result or a missing ret throws here and
						// is caught below, leaving sdm null.
						if ("0".equals(JSON.parseObject(strResult).get("ret").toString())) {
							sdm = JSON.parseObject(strResult, SoundDetailModel.class);
						}
					} catch (Exception e) {
						Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
					}
					if (sdm != null) {
						mSoundDetails = ModelHelper.toSoundDetail(sdm);
					} else {
						mSoundDetails = null;
					}
				} else {
					mSoundDetails = PlayListControl.getPlayListManager().details.get(mTrackId);
				}
				return mSoundDetails;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(SoundDetails result) {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
		if (result != null) {
			// Checks again before inserting, so an entry already in the cache is never
			// overwritten.
			if (!PlayListControl.getPlayListManager().details.containsKey(mTrackId)) {
				PlayListControl.getPlayListManager().details.put(mTrackId, result);
			}
			PlayTools.gotoPlay(new SoundInfo(result), actContext);
		} else {
			Toast.makeText(actContext, "查询不到节目来源", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
