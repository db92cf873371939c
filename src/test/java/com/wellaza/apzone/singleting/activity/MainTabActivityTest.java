/*
 * Checks the main screen built from the shipped data: exactly tabs a to d, the middle slot showing
 * the play layout instead of a label, and the first tab hosting a visible album track list. It
 * also checks that detaching and reattaching that tab does not add a second child fragment.
 */
package com.wellaza.apzone.singleting.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.fragment.sound.SoundInAlbumFragment;
import com.wellaza.apzone.singleting.fragment.tab.AppTabAFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void launcherShowsTabsAndTheShippedContentList() {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

		ShadowTabHost tabs = shadowOf(activity.mTabHost);
		assertEquals("列表", label(tabs, "tab_a"));
		assertNotNull(tabs.getSpecByTag("tab_b"));
		// tab_b has no tvTitle, so its presence is checked through the play layout being shown.
		assertTrue(activity.findViewById(R.id.play_layout).isShown());
		assertEquals("下载", label(tabs, "tab_c"));
		assertEquals("设置", label(tabs, "tab_d"));
		// A fifth tab must not exist for the shipped data.
		assertNull(tabs.getSpecByTag("tab_e"));

		Fragment tabA = activity.mStacks.get("tab_a");
		assertTrue(tabA instanceof AppTabAFragment);
		// The track list lives inside the first tab's own child fragment manager, not the
		// activity's.
		Fragment list = tabA.getChildFragmentManager().findFragmentById(R.id.container_layout);
		assertTrue(list instanceof SoundInAlbumFragment);
		assertTrue(list.getView().isShown());
	}

	@Test
	public void theListTabKeepsOneChildWhenItsViewIsMadeAgain() {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Fragment tabA = activity.mStacks.get("tab_a");
		FragmentManager manager = activity.getSupportFragmentManager();
		// Detaching and then attaching destroys and recreates the tab's view, which runs its view
		// setup a second time.
		manager.beginTransaction().detach(tabA).commit();
		manager.beginTransaction().attach(tabA).commit();
		// Runs both commits now; the idle then handles anything they posted.
		manager.executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// One entry means recreating the view did not push a second child.
		assertEquals(1, tabA.getChildFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Assumes the indicator has a tvTitle; tab_b's indicator would throw here.
	 */
	private static String label(ShadowTabHost tabs, String tag) {
		View indicator = shadowOf(tabs.getSpecByTag(tag)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tvTitle)).getText().toString();
	}
}
