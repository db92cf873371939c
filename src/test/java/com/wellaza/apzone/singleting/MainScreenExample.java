/*
 * Launches the manifest's launcher activity under Robolectric with the content server running,
 * waits a fixed time while posted work runs, then prints the app label, each tab's label and the
 * text of the visible list's rows. The tabs are found by trying tags in letter order, and the list
 * rows by a depth-first walk of the view tree.
 */
package com.wellaza.apzone.singleting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubs.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the host: it creates the application and the manifest's launcher
 * activity as a device would, and prints what the main screen shows, with the content server's
 * stand-in (stubs/server) answering. An example, not a test: the
 * test run leaves out *Example classes; the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// If the launcher class is not an Activity, asSubclass throws, so the run fails here
		// rather than at launch.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Waits about 5 s in total (50 passes of 100 ms), idling the main looper on each pass so
		// results posted by background loading get handled. No condition is checked, so slower
		// loading prints a partial screen.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("title: " + context.getString(context.getApplicationInfo().labelRes));
		ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
		// Stops at the first tag with no spec, so tags must run without gaps: if tab_c is missing,
		// tab_d is never printed.
		for (char tab = 'a'; tabs.getSpecByTag("tab_" + tab) != null; tab++) {
			View indicator = shadowOf(tabs.getSpecByTag("tab_" + tab)).getIndicatorAsView();
			TextView label = (TextView) indicator.findViewById(R.id.tvTitle);
			// An indicator without a tvTitle view is printed as the play button.
			System.out.println("tab_" + tab + ": " + (label != null ? label.getText() : "(play button)"));
		}
		ListView list = findList(activity.findViewById(R.id.realtabcontent));
		// When no shown ListView is found, no rows are printed.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getChildAt(i), row);
			if (row.length() > 0) {
				System.out.println("row:" + row);
			}
		}
	}

	/**
	 * Depth-first, in child order, returning the first ListView that is shown. A hidden ListView
	 * is not returned, but because it is a ViewGroup its children are still searched.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/**
	 * Collects, in tree order, the text of each shown, non-empty TextView, each prefixed with " |
	 * ". A row showing "A" and "B" prints as "row: | A | B". A hidden or empty TextView is
	 * skipped, since TextView is not a ViewGroup.
	 */
	private static void texts(View view, StringBuilder row) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			row.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
