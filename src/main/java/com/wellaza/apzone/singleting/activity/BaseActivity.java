/*
 * Gives plain activities a shared title bar and lifecycle bookkeeping. Subclasses call initCommon
 * after setContentView to wire the back and home buttons. onResume and onDestroy keep the
 * application-wide mTopActivity pointing at the foreground activity and report resume and pause to
 * Umeng analytics.
 */
package com.wellaza.apzone.singleting.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 普通Activity基类：标题栏控件、统计与当前前台Activity的记录
 */
public class BaseActivity extends Activity {
	protected ImageView retButton;
	protected ImageView nextButton;
	protected ImageView homeButton;
	protected TextView topTextView;

	/**
	 * 初始化标题栏：返回按钮关闭当前页面，首页按钮回到主界面
	 */
	protected void initCommon() {
		// Any of these four views may be missing from a subclass layout, so a field can stay null
		// and each listener is set only after a null check.
		retButton = (ImageView) findViewById(R.id.back_img);
		topTextView = (TextView) findViewById(R.id.top_tv);
		nextButton = (ImageView) findViewById(R.id.next_img);
		homeButton = (ImageView) findViewById(R.id.home_img);
		if (retButton != null) {
			retButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (homeButton != null) {
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this, MainTabActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing MainTabActivity forward and
					// finishes the activities above it, instead of creating a second main screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.mTopActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A newer activity's onResume can run before this onDestroy, so the field is cleared only
		// while it still points here.
		if (MyApplication.mTopActivity == this) {
			MyApplication.mTopActivity = null;
		}
		super.onDestroy();
	}
}
