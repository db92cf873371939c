/*
 * Tests the track list for content type 3, one album of six tracks. It covers two pages of four
 * and two rows, the header's track count, and a sort toggle that reloads from page one in the
 * opposite order on each tap; the failure test checks the footer texts as the other list tests do.
 */
package com.wellaza.apzone.singleting.fragment.sound;

import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.model.sound.AlbumSoundModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Content type 3 (the shipped app 54: one album of six tracks, four a page). */
public class SoundInAlbumFragmentTest extends StandInTestBase {

	@Test
	public void pagesShowsTheHeaderAndReloadsFromPageOneInTheOtherOrder() throws Exception {
		MainTabActivity activity = launch(54, 3);
		ListView list = list(listFragment(activity));
		await(list, 4, "点击载入更多...");
		assertEquals("节目数:6", ((TextView) header(list).findViewById(R.id.sounds_num)).getText().toString());
		assertEquals("致我们终将逝去的青春有声小说", title(activity));
		footerView(list).performClick();
		await(list, 6, "");
		assertEquals("第六章 重逢", ((AlbumSoundModel) row(list, 5)).title);

		TextView sort = (TextView) header(list).findViewById(R.id.album_sort);
		// Each tap flips the label and restarts at page one, so only 4 rows show again; in the
		// reversed order row 0 is the sixth chapter and row 5 is the first.
		sort.performClick();
		assertEquals("倒序", sort.getText().toString());
		await(list, 4, "点击载入更多...");
		assertEquals("第六章 重逢", rowText(list, 0, R.id.sounds_name));
		footerView(list).performClick();
		await(list, 6, "");
		assertEquals("第一章 玉面小飞龙", ((AlbumSoundModel) row(list, 5)).title);

		sort.performClick();
		assertEquals("顺序", sort.getText().toString());
		await(list, 4, "点击载入更多...");
		assertEquals("第一章 玉面小飞龙", ((AlbumSoundModel) row(list, 0)).title);
	}

	@Test
	public void aFailureShowsInTheFooterAndATapRetries() throws Exception {
		// App 999 fails the first load with no rows, and the footer offers a reload that succeeds
		// after switching to app 54.
		ListView list = list(listFragment(launch(999, 3)));
		await(list, 0, "网络状态不佳,点击重新载入");
		setApp(54, 3);
		footerView(list).performClick();
		await(list, 4, "点击载入更多...");
		setApp(999, 3);
		footerView(list).performClick();
		await(list, 4, "获取数据失败");
	}
}
