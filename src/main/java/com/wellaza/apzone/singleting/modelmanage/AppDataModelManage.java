/*
 * Holds the app's basic configuration, parsed from a raw JSON resource into a SubAppData. The data
 * loads lazily: every getter goes through getSubAppData, which calls initSubAppData with the
 * application instance while nothing is loaded yet. While loading keeps failing, each getter
 * returns its own fixed default instead of a field value.
 */
package com.wellaza.apzone.singleting.modelmanage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.model.submodel.SubAppData;
import com.wellaza.apzone.singleting.util.FileOption;

/**
 * 保存应用的基本数据
 */
public class AppDataModelManage {

	private static AppDataModelManage appDataModelManage = null;

	private SubAppData subAppData;
	private Context mContext;

	private AppDataModelManage() {}

	public static AppDataModelManage getInstance() {
		if (appDataModelManage == null)
			synchronized (AppDataModelManage.class) {
				appDataModelManage = new AppDataModelManage();
			}
		return appDataModelManage;
	}

	/**
	 * 打点标签
	 * 
	 * @return 栏目ID::栏目标题
	 */
	public String getEventTag() {
		// Built from getId and getTitle, so with no loaded data this yields "54::致我们终将逝去的青春".
		return (getId() + "::" + getTitle());
	}

	/**
	 * 初始化，从raw资源读取应用数据
	 * 
	 * @param context
	 */
	public void initSubAppData(Context context) {

		// Once a context is stored, later calls ignore their argument, so a null context aborts
		// only the very first load.
		if (mContext == null) {
			if (context == null)
				return;
			mContext = context.getApplicationContext();
		}

		String dataStr = FileOption.readRawFileData(mContext, R.raw.subapp_data);

		if (dataStr != null) {
			try {
				// If parsing throws, the assignment never happens and subAppData keeps its
				// previous value; the exception is swallowed.
				subAppData = JSON.parseObject(dataStr, SubAppData.class);
				AppDataModelManage.getInstance().setSubAppData(subAppData);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取 google 广告key
	 * 
	 * @return 数据为空时返回默认值
	 */
	public String getGoogleadKey() {
		if (getSubAppData() == null) {
			return "YOUR_GOOGLEAD_KEY";
		} else {
			// A non-null result from getSubAppData means the field is set, so it is read directly
			// here.
			return subAppData.googlead_android_key;
		}
	}

	/**
	 * 获取百度广告id
	 * 
	 * @return 数据为空时返回默认值
	 */
	public String getBaiduId() {
		if (getSubAppData() == null) {
			return "YOUR_BAIDU_APP_ID";
		} else {
			return subAppData.baidu_android_id;
		}
	}

	/**
	 * 获取百度广告key
	 * 
	 * @return 数据为空时返回默认值
	 */
	public String getBaiduKey() {
		if (getSubAppData() == null) {
			return "YOUR_BAIDU_APP_ID";
		} else {
			return subAppData.baidu_android_key;
		}
	}

	/**
	 * 获取广告类型
	 * 
	 * @return 数据为空时返回0
	 */
	public int getAdsType() {
		if (getSubAppData() == null) {
			return 0;
		} else {
			return subAppData.android_ads;
		}
	}


	public SubAppData getSubAppData() {
		// A failed load leaves the field null, so every later getter call rereads and reparses the
		// resource.
		if (subAppData == null) {
			initSubAppData(MyApplication.getInstance());
		}
		return subAppData;
	}

	/**
	 * 获取当前栏目ID
	 * 
	 * @return 如果为空，则返回默认值54
	 */
	public int getId() {
		return getSubAppData() == null ? 54 : getSubAppData().id;
	}

	/**
	 * 获取当前栏目类型
	 * 
	 * @return 如果为空，则返回默认值3
	 */
	public int getType() {
		return getSubAppData() == null ? 3 : getSubAppData().content_type;
	}

	/**
	 * 获取当前栏目标题
	 * 
	 * @return 如果为空，则返回默认值 '致我们终将逝去的青春'
	 */
	public String getTitle() {
		return getSubAppData() == null ? "致我们终将逝去的青春" : getSubAppData().title;
	}

	public void setSubAppData(SubAppData subAppData) {
		this.subAppData = subAppData;
	}

}
