/*
 * Tests the album list for content type 2: a first page of four rows with the load-more footer, a
 * second page requested by an idle scroll, the header's cover tag and intro button, and a row tap
 * that opens the album's tracks. The failure test switches the served app id between calls to
 * drive the footer through failure, retry and a failed later page. launch, list, listFragment,
 * await, header, rowText, footerView, follow and setApp come from StandInTestBase.
 */
package com.wellaza.apzone.singleting.fragment.sound;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.activity.sound.AlbumIntroActivity;
import com.wellaza.apzone.singleting.activity.sound.SoundInAlbumActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Content type 2 (app 56 of stubs/content.json: five albums, four a page). */
public class AlbumAllFragmentTest extends StandInTestBase {

	@Test
	public void pagesShowsTheHeaderAndOpensTheIntroAndAnAlbum() throws Exception {
		MainTabActivity activity = launch(56, 2);
		ListView list = list(listFragment(activity));
		// await takes the expected row count and footer text; 5 rows with an empty footer text
		// follow once the last page has been loaded.
		await(list, 4, "点击载入更多...");
		assertEquals("历史故事", title(activity));
		assertEquals("http://files.example/img/app-56-l.png", header(list).findViewById(R.id.cover_large_img).getTag());
		assertEquals("节目数:2", rowText(list, 0, R.id.sounds_num));
		// Firing SCROLL_STATE_IDLE on the list's scroll listener requests the next page, as coming
		// to rest after a scroll would.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(list, 5, "");

		header(list).findViewById(R.id.album_intro_img).performClick();
		Activity intro = follow(AlbumIntroActivity.class);
		assertEquals("历史故事", title(intro));
		assertEquals("一天一个历史故事。", ((TextView) intro.findViewById(R.id.album_intro)).getText().toString());

		// Position getHeaderViewsCount() is the first album after the header; the view argument is
		// passed as null.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		FragmentActivity album = (FragmentActivity) follow(SoundInAlbumActivity.class);
		ListView tracks = list(listFragment(album));
		await(tracks, 2, "");
		assertEquals("春秋故事", title(album));
		assertEquals("齐桓公称霸", rowText(tracks, 0, R.id.sounds_name));
	}

	@Test
	public void aFailureShowsInTheFooterAndATapRetries() throws Exception {
		// App 999 fails with no rows loaded, and the footer offers a reload. setApp(56, 2) makes
		// the footer's retry succeed; switching back to 999 makes the next page fail with a
		// different footer text while the 4 rows stay.
		ListView list = list(listFragment(launch(999, 2)));
		await(list, 0, "网络状态不佳,点击重新载入");
		setApp(56, 2);
		footerView(list).performClick();
		await(list, 4, "点击载入更多...");
		setApp(999, 2);
		footerView(list).performClick();
		await(list, 4, "获取数据失败");
	}
}
