/*
 * Runs the app's main screen: a TabHost whose tabs all share one content container, with each
 * tab's fragment created the first time its tab is selected, kept in mStacks, and then shown or
 * hidden on later switches. onCreate builds four tabs, places the play overlay over the second tab
 * and registers for download counts. It also starts a background settings request whose result may
 * refresh ads, open the upgrade screen or append a fifth tab. Back key presses pop the current
 * fragment's child back stack or ask whether to exit, and download counts drive a badge on the
 * third tab.
 */
package com.wellaza.apzone.singleting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.fragment.recommendedapp.RecommendedAppFragmentGroup;
import com.wellaza.apzone.singleting.fragment.setting.SettingFragment;
import com.wellaza.apzone.singleting.fragment.tab.AppTabAFragment;
import com.wellaza.apzone.singleting.fragment.tab.AppTabBFragment;
import com.wellaza.apzone.singleting.model.ad.AppAdSet;
import com.wellaza.apzone.singleting.model.submodel.SubAppData;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.service.play.PlayTools;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.ToolUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 主Activity
 * 
 * 
 */
public class MainTabActivity extends BaseFragmentActivity implements DownloadHandler.DownloadSoundsListener{

	/**
	 * Tag of the tab whose fragment is current; null until the first tab change reaches
	 * setCurrentFragment.
	 */
	private String mCurrentTab;
	/**
	 * Tab tag to fragment, filled lazily by setCurrentFragment; a tag missing here has no fragment
	 * yet, so the next selection of that tab creates one.
	 */
	public HashMap<String, Fragment> mStacks;
	public TabHost mTabHost;
	/**
	 * Clickable overlay that starts playback; updateButtomLayout sizes and places it over the
	 * second tab slot.
	 */
	private RelativeLayout playLayout;
	/**
	 * Static handle to the running activity, assigned in onCreate.
	 */
	public static MainTabActivity mainTabActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes an empty Bundle instead of savedInstanceState, so the superclass never restores
		// saved state.
		super.onCreate(new Bundle());
		mainTabActivity = this;
		setContentView(R.layout.act_mian_tab);
		mStacks = new HashMap<String, Fragment>();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		playLayout = (RelativeLayout) findViewById(R.id.play_layout);
		// The listener is attached before any tab is added, so the first selection of tab 0
		// already goes through setCurrentFragment and creates that tab's fragment.
		mTabHost.setOnTabChangedListener(listener);

		mTabHost.setup();
		initializeTabs();

		mTabHost.setCurrentTab(0);
		mTabHost.getTabWidget().setVisibility(View.VISIBLE);

		// Receives incomplete download counts through updateDownloadInfo; finish() unregisters it.
		DownloadHandler.getInstance(getApplicationContext()).addDownloadListeners(this);
		
		ImageView upgradeButton = (ImageView)findViewById(R.id.upgrade_button);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainTabActivity.this, UpgradeActivity.class);
				startActivity(it);
			}
		});
		
		
		
		playLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayTools.startPlay(MainTabActivity.this);
			}
		});
		
		initPlayButton();
		// Runs asynchronously; if its result adds a tab, it calls updateButtomLayout again for the
		// new count.
		initAdsSetting();
		
		updateButtomLayout();
	}
	
	/**
	 * Gives playLayout one tab's width and a left margin of one tab width, which places it over
	 * the second tab. Example: a 1080 px screen with 4 tabs gives width 270 and margin 270; with 5
	 * tabs, 216 and 216. Any other tab count leaves the layout unchanged.
	 */
	private void updateButtomLayout() {
		int tabsCount = mTabHost.getTabWidget().getChildCount();
		if (tabsCount == 4) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
			layoutParams.width = ToolUtil.getScreenWidth(this) / 4;
			layoutParams.leftMargin = layoutParams.width * 1;
			playLayout.setLayoutParams(layoutParams);
		} else if (tabsCount == 5) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
			layoutParams.width = ToolUtil.getScreenWidth(this) / 5;
			layoutParams.leftMargin = layoutParams.width * 1;
			playLayout.setLayoutParams(layoutParams);
		}
	}
	
	private void initAdsSetting() {
		AsyncTask<Void, Void, AppAdSet> task = new AsyncTask<Void, Void, AppAdSet>() {
			@Override
			protected AppAdSet doInBackground(Void... params) {
				String getUrl = "http://www.vendor.example/youfenlei/vendorapp/appset/"
						+ AppDataModelManage.getInstance().getId()
						+ "/app_set";
				HttpUtil appHttpUtil = new HttpUtil(MainTabActivity.this);
				String result = appHttpUtil.executeGet(getUrl);
				if (result != null) {
					try {
						AppAdSet appAdSet = JSON.parseObject(result, AppAdSet.class);
						if (appAdSet.ret == 0) {
							return appAdSet;
						} else {
							return null;
						}
					} catch (Exception e) {
						return null;
					}
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(AppAdSet result) {
				if (result != null) {
					// Ads are stored and refreshed only when shared sub-app data exists, but the
					// upgrade and recommendation checks below run either way.
					SubAppData subAppData = AppDataModelManage.getInstance().getSubAppData();
					if (subAppData != null) {
						subAppData.android_ads = result.androidAds;
						initAds();
					}
					
					// 应用升级
					if (result.isUpgraded == true) {
						Intent it = new Intent(MainTabActivity.this, UpgradeActivity.class);
						startActivity(it);
					}
					
					// 应用推荐
					if (result.isRecommended == true) {
						// The fifth tab changes the tab count, so the overlay is resized to one
						// fifth of the screen right after.
						addTab("tab_e", R.drawable.tab5_selector, "推荐");
						updateButtomLayout();
					}
				}
			}
		};
		task.execute();
	}
	
	private void initPlayButton() {
		nextButton = (ImageView) findViewById(R.id.play_btn);
		playAnimation = (AnimationDrawable) nextButton.getDrawable();
	}

	/**
	 * "tab_b" gets a blank indicator because the play overlay covers that slot. Every other tab
	 * inflates the icon-and-title layout.
	 */
	private View createTabView(int imageId, String text, String tab) {
		View view = null;
		if ("tab_b".equals(tab)) {
			view = new View(this);
		} else {
			LayoutInflater lif = LayoutInflater.from(this);
			view = lif.inflate(R.layout.tab_main_nav, null);

			TextView tv = (TextView) view.findViewById(R.id.tvTitle);
			tv.setText(text);

			ImageView iv = (ImageView) view.findViewById(R.id.ivIcon);
			iv.setImageResource(imageId);
		}

		return view;
	}

	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

		public void onTabChanged(String tabId) {
			setCurrentFragment(tabId);
		}
	};

	/**
	 * The order fixes the indices: tab_b is index 1, under the play overlay, and tab_c is index 2,
	 * which carries the download badge.
	 */
	public void initializeTabs() {
		addTab("tab_a", R.drawable.tab1_selector, "列表");
		addTab("tab_b", R.drawable.tab3_selector, "播放");
		addTab("tab_c", R.drawable.tab2_selector, "下载");
		addTab("tab_d", R.drawable.tab4_selector, "设置");
	}
	
	/**
	 * Every tab's content factory returns the same realtabcontent container. Which fragment is
	 * visible there is decided by setCurrentFragment, not by the TabHost.
	 */
	private void addTab(String tab, int imageId, String text) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tab);
		tabSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		tabSpec.setIndicator(createTabView(imageId, text, tab));
		mTabHost.addTab(tabSpec);
	}

	/**
	 * Calls onPause on the outgoing fragment by hand. It then either adds a new fragment for the
	 * tag or shows the stored one, hiding every other stored fragment in the same transaction.
	 */
	private void setCurrentFragment(String tag) {
		if (mCurrentTab != tag) {
			if (mStacks.get(mCurrentTab) != null) {
				mStacks.get(mCurrentTab).onPause();
			}
			mCurrentTab = tag;
			if (mStacks.get(tag) == null) {
				Fragment f = null;
				if ("tab_a".equals(tag)) {
					f = new AppTabAFragment();
				} else if ("tab_b".equals(tag)) {
					f = new AppTabBFragment();
				} else if ("tab_c".equals(tag)) {
					f = new AppTabBFragment();
				} else if ("tab_d".equals(tag)) {
					f = new SettingFragment();
				} else if ("tab_e".equals(tag)) {
					f = new RecommendedAppFragmentGroup();
				}
				((BaseFragment) f).hidePlayButton();
				if (f != null && tag != null) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// The new fragment enters mStacks only after this loop, so the loop finds no
					// entry for the current tag and simply hides all older fragments.
					ft.add(R.id.realtabcontent, f);
					Iterator<Entry<String, Fragment>> it = mStacks.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, Fragment> entry = it.next();
						if (entry.getKey() != null && entry.getValue() != null) {
							if (entry.getKey().equals(mCurrentTab)) {
								Fragment fx = entry.getValue();
								ft.show(fx);
								fx.onResume();
							} else {
								ft.hide(entry.getValue());
							}
						}
					}
					// Commits even if state has already been saved, instead of throwing.
					ft.commitAllowingStateLoss();
					// Stored so later selections of this tab show and hide it instead of
					// recreating it.
					mStacks.put(tag, f);
				}
			} else {
				// Show and hide do not drive the fragment lifecycle, so onResume is called by hand
				// on the fragment being shown.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Iterator<Entry<String, Fragment>> it = mStacks.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, Fragment> entry = it.next();
					if (entry.getKey() != null && entry.getValue() != null) {
						if (entry.getKey().equals(mCurrentTab)) {
							Fragment fx = entry.getValue();
							ft.show(fx);
							((BaseFragment)fx).hidePlayButton();
							fx.onResume();
						} else {
							ft.hide(entry.getValue());
						}
					}
				}
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 程序内跳转,选中tab
	 * 
	 * @param position
	 */
	public void setCurrentTab(int position) {
		// Changing the tab fires the change listener, which swaps the fragments.
		mTabHost.setCurrentTab(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the current tab's fragment; with no fragment, the result is dropped.
		if (mStacks.get(mCurrentTab) != null) {
			mStacks.get(mCurrentTab).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on every action except UP, and true is returned so the superclass never
		// sees it. The matching UP event, and all other keys, still go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			onBack();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	public void onBack() {
		// With more than one entry in the current fragment's child back stack, pops the top entry
		// by its id, inclusive. Example: 3 entries leave 2, and the last entry is never popped
		// here. Otherwise, it offers exit, go to home, or cancel.
		if (mStacks.get(mCurrentTab) != null
				&& mStacks.get(mCurrentTab).getChildFragmentManager().getBackStackEntryCount() > 1) {
			mStacks.get(mCurrentTab)
					.getChildFragmentManager()
					.popBackStack(
							mStacks.get(mCurrentTab).getChildFragmentManager()
									.getBackStackEntryAt(mStacks.get(mCurrentTab).getChildFragmentManager().getBackStackEntryCount() - 1).getId(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			// 提示是否退出
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setTitle(R.string.exit_title);
			dialog.setMessage(getResources().getString(R.string.exit_message) 
					+ getResources().getString(R.string.app_name) + "?")
					.setPositiveButton(R.string.exit_title, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Goes through the overridden finish(), which also removes the
							// download listener.
							finish();
						}
					}).setNeutralButton(R.string.go_hide, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Sends the home launcher intent, which backgrounds the app
								// without finishing this activity.
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.create().show();
		}
	}
	
	@Override
	public void finish() {
		// 移除下载监听
		if (DownloadHandler.getInstance(getApplicationContext()) != null) {
			// Runs before super.finish(), so no download counts are delivered once finishing
			// begins.
			DownloadHandler.getInstance(getApplicationContext()).removeDownloadListeners(this);
		}
		
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MyApplication) getApplication()).exitApp();
	}

	@Override
	public void updateDownloadInfo(final int incompleteCount) {
		// Skips updates while finishing and posts the badge change to the UI thread. Counts above
		// 99 show "N", other positive counts show the number (5 shows "5"), and zero or less hides
		// the badge.
		if (this != null && !this.isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView txt_noRead = (TextView) mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.txt_noRead);
					
					if (incompleteCount > 0) {
						txt_noRead.setText(incompleteCount > 99 ? "N" : "" + incompleteCount);
						txt_noRead.setVisibility(View.VISIBLE);
					} else {
						txt_noRead.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
}
