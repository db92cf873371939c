package com.wellaza.apzone.singleting.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.fragment.download.DownloadFragmentGroup;

/**
 * 下载管理 AppTabBFragment.java
 */
public class AppTabBFragment extends BaseFragment {
	/**
	 * Child manager, so the download group lives and is removed with this tab.
	 */
	private FragmentManager manager;
	private RelativeLayout container_layout;
	private DownloadFragmentGroup downloadFragmentGroup;
	private View decorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container_layout = (RelativeLayout) inflater.inflate(R.layout.app_tab_a_second_screen, container, false);
		manager = getChildFragmentManager();
		// The group is made and added once; when only the view is made again it is still in the
		// child manager.
		if (downloadFragmentGroup == null) {
			downloadFragmentGroup = new DownloadFragmentGroup(manager);
			pushFragments(downloadFragmentGroup);
		}
		return container_layout;
	}

	/**
	 * Adds on top of the layout rather than replacing it, so earlier fragments stay under the new
	 * one.
	 */
	public void pushFragments(Fragment tagFragment) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.download_layout, tagFragment);
		// With a back stack entry, Back removes this fragment before it leaves the tab.
		ft.addToBackStack(null);
		// Unlike commit(), this does not throw if the host state is already saved.
		ft.commitAllowingStateLoss();
		return;
	}

	/**
	 * Forwards resume and pause to the group by hand only while the group is resumed, i.e. when the
	 * tab host calls them on a tab switch; in the fragment lifecycle the child manager calls them
	 * itself.
	 */
	public void onResume() {
		super.onResume();
		if (downloadFragmentGroup != null && downloadFragmentGroup.isResumed()) {
			downloadFragmentGroup.onResume();
		}
	}

	public void onPause() {
		super.onPause();
		if (downloadFragmentGroup != null && downloadFragmentGroup.isResumed()) {
			downloadFragmentGroup.onPause();
		}
	}

	/**
	 * Hands results to the download group; nothing happens before the view exists.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (downloadFragmentGroup != null) {
			downloadFragmentGroup.onActivityResult(requestCode, resultCode, data);
		}
	}
}
