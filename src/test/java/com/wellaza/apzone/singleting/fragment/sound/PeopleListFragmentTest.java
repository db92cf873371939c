/*
 * Covers the people list for content type 1: paging by an idle scroll and by the footer, a
 * pull-down gesture that reloads from the first page, and a row tap that opens that person's
 * albums. In the failure test, a failed first load shows the full-screen reload layout, while a
 * failed later page shows only in the footer and keeps the rows.
 */
package com.wellaza.apzone.singleting.fragment.sound;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.activity.sound.AlbumAllActivity;
import com.wellaza.apzone.singleting.model.submodel.PeopleModel;

import java.util.concurrent.Callable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Content type 1 (app 55 of stubs/content.json: five people, four a page). */
public class PeopleListFragmentTest extends StandInTestBase {

	@Test
	public void pagesOnScrollFooterAndPullAndATapOpensThePersonsAlbums() throws Exception {
		ListView list = list(listFragment(launch(55, 1)));
		await(list, 4, "点击载入更多...");
		assertEquals("王老师讲历史", rowText(list, 0, R.id.name));

		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(list, 5, "");
		assertEquals("赵云飞", ((PeopleModel) row(list, 4)).nickname);

		// The synthetic gesture presses at y 0, moves down in 20-pixel steps to 400 and releases.
		// This pull resets the list to its first 4 rows with the load-more footer.
		for (int y = 0; y <= 400; y += 20) {
			list.onTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 10, 400, 0));
		await(list, 4, "点击载入更多...");
		footerView(list).performClick();
		await(list, 5, "");

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		FragmentActivity albums = (FragmentActivity) follow(AlbumAllActivity.class);
		await(list(listFragment(albums)), 4, "点击载入更多...");
		// The albums screen takes its title from the person tapped at the first data row.
		assertEquals("王老师讲历史", title(albums));
	}

	@Test
	public void aFailureShowsTheReloadLayoutOrTheFooterAndRetriesFromThere() throws Exception {
		Fragment people = listFragment(launch(999, 1));
		ListView list = list(people);
		// With no rows loaded, the failure shows in no_net_layout rather than in the footer, so
		// the wait polls until that layout is shown.
		final View reload = people.getView().findViewById(R.id.no_net_layout);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reload.isShown();
			}
		});

		setApp(55, 1);
		people.getView().findViewById(R.id.reload_button).performClick();
		await(list, 4, "点击载入更多...");
		// A successful reload hides the layout with GONE.
		assertEquals(View.GONE, reload.getVisibility());

		setApp(999, 1);
		footerView(list).performClick();
		// Once rows exist, a failing page shows in the footer and the 4 rows stay.
		await(list, 4, "获取数据失败");
		setApp(55, 1);
		footerView(list).performClick();
		await(list, 5, "");
	}
}
