package com.wellaza.apzone.singleting;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.model.submodel.SubAppData;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that browse against the content server's stand-in (stubs/server): starts it,
 * launches activities as the app joins them for an app of stubs/content.json, runs the main looper
 * while the background work finishes, and puts the shipped app data back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

	@BeforeClass
	public static void startStandIn() {
		// Runs once per test class, before any launch.
		ContentServer.start();
	}

	/**
	 * The activities a test launched: finished after it, so none stays registered with the download
	 * handler for updates (unless the app's exit has already dropped the handler).
	 */
	private static final List<Activity> launched = new ArrayList<Activity>();

	@After
	public void finishAndRestoreShippedAppData() {
		for (Activity activity : launched) {
			if (DownloadHandler.getCurrentInstance() != null) {
				activity.finish();
			}
		}
		// Cleared so the next test finishes only the activities it launched itself.
		launched.clear();
		// Rereads the shipped app data and undoes setApp, because the model manager is one shared
		// instance across tests.
		AppDataModelManage.getInstance().initSubAppData(RuntimeEnvironment.getApplication());
	}

	/** Gives the app another id and content type of the data (the shipped one is 54, type 3). */
	protected static void setApp(int id, int contentType) {
		// Changes the shared instance in place, so launches after this read the new values.
		SubAppData app = AppDataModelManage.getInstance().getSubAppData();
		app.id = id;
		app.content_type = contentType;
	}

	protected static MainTabActivity launch(int id, int contentType) {
		setApp(id, contentType);
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		launched.add(activity);
		return activity;
	}

	/** Launches, with its intent, the next activity of that class the app started (others are skipped). */
	protected static Activity follow(Class<? extends Activity> expected) {
		Intent intent;
		do {
			// getNextStartedActivity removes each intent it returns, so skipped intents are gone
			// for later calls too.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(expected.getName()));
		if (intent == null) {
			// fail throws, so the launch below never sees a null intent.
			fail(expected.getSimpleName() + " was not started");
		}
		Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
		launched.add(activity);
		return activity;
	}

	/** The list fragment of the first tab, or the one an album/person activity shows. */
	protected static Fragment listFragment(FragmentActivity activity) {
		// On the main screen the list is one level down, in tab_a's child fragment manager. Any
		// other activity, or a main screen without tab_a, is looked up under main_layout.
		Fragment tab = activity instanceof MainTabActivity ? ((MainTabActivity) activity).mStacks.get("tab_a") : null;
		return tab != null ? tab.getChildFragmentManager().findFragmentById(R.id.container_layout)
				: activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
	}

	protected static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	/** Rows of the list's data, without header and footer rows. */
	protected static int rows(ListView list) {
		// The cast holds only for a list with a header or footer, which makes ListView wrap its
		// adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The model of data row i. */
	protected static Object row(ListView list, int i) {
		return list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** The text the row view of data row i shows in view id. */
	protected static String rowText(ListView list, int i, int id) {
		// A fresh row view with no convertView, so this also works for rows that are not on
		// screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static View header(ListView list) {
		// Position 0 is the header row when the list has one.
		return list.getAdapter().getView(0, null, list);
	}

	protected static View footerView(ListView list) {
		// The last adapter position is the footer row.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The list footer's text, "" while the footer is hidden. */
	protected static String footer(ListView list) {
		TextView text = (TextView) footerView(list).findViewById(R.id.property_loading);
		return footerView(list).getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	protected static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.top_tv)).getText().toString();
	}

	/** Runs the main looper until the list holds count rows and its footer reads footerText. */
	protected static void await(final ListView list, final int count, final String footerText) throws Exception {
		try {
			// On timeout the AssertionError is replaced by one naming the rows and footer actually
			// seen.
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rows(list) == count && footer(list).equals(footerText);
				}
			});
		} catch (AssertionError e) {
			fail("list has " + rows(list) + " rows and footer \"" + footer(list) + "\", not " + count + " and \"" + footerText + "\"");
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		Host.waitFor(condition);
	}
}
