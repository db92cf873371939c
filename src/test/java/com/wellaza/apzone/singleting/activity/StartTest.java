/*
 * Launches the main screen for different app ids and checks what each app set turns on: ad area,
 * ads type, an extra fifth tab and an automatic upgrade screen.
 */
package com.wellaza.apzone.singleting.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends StandInTestBase {

	@Test
	public void firstTabShowsTheShippedAppsTracksAndItsAppSetShowsNoAds() throws Exception {
		// Id 54 with type 3 is the shipped app.
		MainTabActivity activity = launch(54, 3);
		ListView list = list(listFragment(activity));
		// Four rows with the footer offering to load more means the first page has arrived.
		await(list, 4, "点击载入更多...");
		assertEquals("第一章 玉面小飞龙", rowText(list, 0, R.id.sounds_name));
		assertEquals("致我们终将逝去的青春有声小说", title(activity));

		// the app set (fetched before the list) keeps androidAds 0: no ad area, no upgrade, no 推荐 tab
		assertEquals(0, AppDataModelManage.getInstance().getAdsType());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
		// No activity was started, so no upgrade screen opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(activity.mTabHost).getSpecByTag("tab_e"));
	}

	@Test
	public void appSetShowsTheAdAreaItsTypeSelectsAddsTheRecommendTabAndOpensUpgrade() throws Exception {
		final MainTabActivity recommending = launch(55, 1);
		await(list(listFragment(recommending)), 4, "点击载入更多...");
		assertEquals(1, AppDataModelManage.getInstance().getAdsType());
		assertEquals(View.VISIBLE, recommending.findViewById(R.id.ad_layout).getVisibility());
		View indicator = shadowOf(shadowOf(recommending.mTabHost).getSpecByTag("tab_e")).getIndicatorAsView();
		assertEquals("推荐", ((TextView) indicator.findViewById(R.id.tvTitle)).getText());
		recommending.mTabHost.setCurrentTabByTag("tab_e");
		// The fifth tab's view exists only once it has been selected, so the wait checks for null
		// before reading its list.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View tab = recommending.mStacks.get("tab_e").getView();
				return tab != null && ((ListView) tab.findViewById(R.id.recommend_list)).getCount() == 2;
			}
		});
		// Ads type 1 opens the extra tab but starts no other activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		MainTabActivity upgrading = launch(56, 2);
		await(list(listFragment(upgrading)), 4, "点击载入更多...");
		assertEquals(2, AppDataModelManage.getInstance().getAdsType());
		assertEquals(View.VISIBLE, upgrading.findViewById(R.id.ad_layout).getVisibility());
		assertNull(shadowOf(upgrading.mTabHost).getSpecByTag("tab_e"));
		// Fails if no upgrade activity was started for ads type 2.
		follow(UpgradeActivity.class);
	}
}
