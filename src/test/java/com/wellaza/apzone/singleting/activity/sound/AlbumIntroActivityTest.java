/*
 * Loads an album's track list, opens the album intro from the list header and checks the intro
 * screen's title, the name cut to eight characters and an ellipsis, and its text.
 */
package com.wellaza.apzone.singleting.activity.sound;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AlbumIntroActivityTest extends StandInTestBase {

	@Test
	public void theAlbumsIntroShowsItsNameCutToEightCharactersAndItsIntro() throws Exception {
		ListView list = list(listFragment(launch(54, 3)));
		// Waits for the list to finish loading before using its header.
		await(list, 4, "点击载入更多...");
		header(list).findViewById(R.id.album_intro).performClick();
		Activity intro = follow(AlbumIntroActivity.class);
		assertEquals("致我们终将逝去的...", title(intro));
		assertEquals("郑微、陈孝正和他们的大学时光。", ((TextView) intro.findViewById(R.id.album_intro)).getText().toString());
	}
}
