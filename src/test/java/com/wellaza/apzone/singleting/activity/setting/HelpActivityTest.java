/*
 * Opens HelpActivity with no flag and with flag 1, checking that the flag picks both the title and
 * the URL the web view loads, and that the back arrow finishes the screen.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpActivityTest extends StandInTestBase {

	@Test
	public void pageOfTheFlagLoadsAndBackLeaves() {
		// With no flag extra the activity shows its default help page.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("帮助", ((TextView) help.findViewById(R.id.top_tv)).getText().toString());
		assertEquals("http://support.example/", shadowOf((WebView) help.findViewById(R.id.help)).getLastLoadedUrl());

		// Flag 1 is what the About screen's second row sends.
		Intent weibo = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("flag", 1);
		help = Robolectric.buildActivity(HelpActivity.class, weibo).setup().get();
		assertEquals("关注官方微博", ((TextView) help.findViewById(R.id.top_tv)).getText().toString());
		assertEquals("http://weibo.example/u/1000000001", shadowOf((WebView) help.findViewById(R.id.help)).getLastLoadedUrl());

		// The back arrow finishes the activity rather than starting another.
		help.findViewById(R.id.back_img).performClick();
		assertTrue(help.isFinishing());
	}
}
