/*
 * Base for fragment-hosting activities. It swaps fragments into a container without a back stack,
 * shows toasts and fills the ad area from the app data's ad type. On resume it records itself as
 * the application's top activity, reports to Umeng and syncs the play button animation with the
 * play state.
 */
package com.wellaza.apzone.singleting.activity;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.service.play.PlayTools;
import com.wellaza.apzone.singleting.util.CustomToast;
import com.umeng.analytics.MobclickAgent;

import stubs.ads.BannerAdView;

/**
 * FragmentActivity基类：播放按钮动画、Fragment切换、提示和广告区域
 */
public class BaseFragmentActivity extends FragmentActivity {
	/** 播放按钮，子类在布局加载后赋值 */
	public ImageView nextButton;
	/** 播放按钮的播放中动画 */
	public AnimationDrawable playAnimation;
	/** 广告类型，取自应用数据的 android_ads，0 表示不显示广告 */
	protected int adsType;
	/** 广告横幅（广告平台的替身，见 stubs/ads），类型 0 时为空 */
	protected View adView;

	/**
	 * 用 fragment 替换 containerId 中的内容
	 */
	public void pushFragments(Fragment fragment, int containerId) {
		// The replacement is not added to the back stack. commitAllowingStateLoss avoids an
		// exception after state saving, but the change may be lost if the activity is later
		// restored.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(containerId, fragment);
		ft.commitAllowingStateLoss();
	}

	public void showToast(String message) {
		CustomToast.showToast(this, message, CustomToast.SHOW_TIME_NORMAL);
	}

	/**
	 * 按应用数据中的广告类型显示广告区域：类型 0 不显示；其他类型显示对应平台的横幅（有横幅时）
	 */
	public void initAds() {
		// adsType is refreshed even when the layout has no ad area, so it reflects the latest app
		// data in either case.
		adsType = AppDataModelManage.getInstance().getAdsType();
		ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_layout);
		if (adLayout == null) {
			return;
		}
		// Clearing first keeps repeated calls from stacking banners.
		adLayout.removeAllViews();
		if (adsType != 0) {
			AppDataModelManage data = AppDataModelManage.getInstance();
			// Type 1 builds a Baidu banner from the id and key joined by a slash. Any other
			// non-zero type, for example 2, builds a Google banner.
			adView = adsType == 1 ? new BannerAdView(this, "baidu", data.getBaiduId() + "/" + data.getBaiduKey())
					: new BannerAdView(this, "google", data.getGoogleadKey());
			adLayout.addView(adView);
		}
		adLayout.setVisibility(adsType == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.mTopActivity = this;
		MobclickAgent.onResume(this);
		// 回到页面时按播放状态启动或停止播放按钮动画
		PlayTools.showPlayStateAtMain(nextButton, playAnimation, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (MyApplication.mTopActivity == this) {
			MyApplication.mTopActivity = null;
		}
		super.onDestroy();
	}
}
