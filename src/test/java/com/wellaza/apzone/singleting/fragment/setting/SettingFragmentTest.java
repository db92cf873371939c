/*
 * Gives the download directory, the incoming audio cache and the external image cache one sized
 * file each, launches app 54 with content type 3 and opens the setting tab. It then checks the
 * three setting lists: their row labels, the summed space figure and the activity each row starts.
 * The text helper returns null for a hidden view, so comparing a hidden field fails on null
 * instead of reading its text.
 */
package com.wellaza.apzone.singleting.fragment.setting;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.activity.setting.AboutActivity;
import com.wellaza.apzone.singleting.activity.setting.HelpActivity;
import com.wellaza.apzone.singleting.activity.setting.PlanTerminateActivity;
import com.wellaza.apzone.singleting.activity.setting.WakeUpSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingFragmentTest extends StandInTestBase {

	@Test
	public void settingTabListsItsRowsAndOpensTheirScreens() throws Exception {
		// External storage is marked mounted before the directories under it are created and
		// sized.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 MB downloaded, 0.5 MB of audio cache and 0.25 MB of images
		File[] dirs = {new File(AppConstants.DOWNLOAD_DIR), new File(AppConstants.INCOM_AUDIO_FILE_DIRECTORY),
				new File(Environment.getExternalStorageDirectory() + AppConstants.CACHE_DIR)};
		// Each directory is emptied, then given one file of 1024 * 1024 >> i bytes: 1048576 for i
		// = 0, 524288 for i = 1 and 262144 for i = 2, which makes 1835008 bytes in all.
		for (int i = 0; i < dirs.length; i++) {
			dirs[i].mkdirs();
			// Emptying first keeps files left from earlier runs out of the measured total.
			for (File f : dirs[i].listFiles()) {
				f.delete();
			}
			RandomAccessFile file = new RandomAccessFile(new File(dirs[i], "track" + i), "rw");
			// setLength extends the file to the wanted size without the test writing any bytes.
			file.setLength(1024 * 1024 >> i);
			file.close();
		}

		final MainTabActivity activity = launch(54, 3);
		activity.mTabHost.setCurrentTabByTag("tab_d");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.setting_about_list) != null;
			}
		});

		ListView alarm = (ListView) activity.findViewById(R.id.setting_alarm_list);
		ListView net = (ListView) activity.findViewById(R.id.setting_net_list);
		ListView about = (ListView) activity.findViewById(R.id.setting_about_list);
		assertEquals("唤醒", text(alarm, 0, R.id.setting_name));
		assertEquals("定时关闭", text(alarm, 1, R.id.setting_name));
		// The net list has exactly one row, the space row.
		assertEquals(1, net.getChildCount());
		assertEquals("下载及缓存占用", text(net, 0, R.id.setting_name));
		// 1835008 bytes is 1.75 MB of 1048576 bytes, shown with one decimal as 1.8M.
		assertEquals("1.8M", text(net, 0, R.id.txt_spaceSize));
		assertEquals("关于我们", text(about, 0, R.id.setting_name));
		assertEquals("帮助", text(about, 1, R.id.setting_name));
		assertEquals(2, about.getChildCount());

		assertOpens(activity, alarm, 0, WakeUpSettingActivity.class);
		assertOpens(activity, alarm, 1, PlanTerminateActivity.class);
		assertOpens(activity, about, 0, AboutActivity.class);
		assertOpens(activity, about, 1, HelpActivity.class);
	}

	private static String text(ListView list, int row, int id) {
		View view = list.getChildAt(row).findViewById(id);
		return view.isShown() ? ((TextView) view).getText().toString() : null;
	}

	private static void assertOpens(MainTabActivity activity, ListView list, int row, Class<?> screen) {
		// getNextStartedActivity consumes the recorded start, so consecutive assertOpens calls
		// each see only the start caused by their own tap.
		list.performItemClick(list.getChildAt(row), row, row);
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
