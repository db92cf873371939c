/*
 * Checks the recommend tab after launching app 55 with content type 1. The tab_e spec is added
 * some time after launch, its list fills with two rows, and the first row's cover arrives as a
 * bitmap of intrinsic width 32. Row names and intros are compared with the served content, and a
 * row tap starts an ACTION_VIEW intent for that row's link.
 */
package com.wellaza.apzone.singleting.fragment.recommendedapp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.activity.MainTabActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecommendedAppFragmentGroupTest extends StandInTestBase {

	@Test
	public void recommendTabOfTheAppSetListsTheOtherAppsAndOpensTheirLinks() throws Exception {
		final MainTabActivity main = launch(55, 1);
		// The tab_e spec does not exist right after launch, so the test waits for it before
		// switching tabs.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main.mTabHost).getSpecByTag("tab_e") != null;
			}
		});
		main.mTabHost.setCurrentTabByTag("tab_e");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.recommend_list);
				return list != null && list.getChildCount() == 2;
			}
		});
		final ListView list = (ListView) main.findViewById(R.id.recommend_list);
		// Cover images arrive after the rows, so this separate wait polls until the first row's
		// ImageView holds a BitmapDrawable 32 pixels wide.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable cover = ((ImageView) list.getChildAt(0).findViewById(R.id.sounds_image)).getDrawable();
				return cover instanceof BitmapDrawable && cover.getIntrinsicWidth() == 32;
			}
		});
		assertEquals("推荐", ((TextView) main.mStacks.get("tab_e").getView().findViewById(R.id.top_tv)).getText().toString());
		assertEquals("致我们终将逝去的青春", text(list, 0, R.id.name));
		assertEquals("同名小说的有声版。", text(list, 0, R.id.intro));
		assertEquals("历史故事", text(list, 1, R.id.name));

		// Tapping the second row starts a view intent whose data string must match that row's
		// served link exactly.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.vendor.example/download?&tag=childapp-56", open.getDataString());
	}

	/**
	 * row is a child index, so it reaches only rows that are currently laid out.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
