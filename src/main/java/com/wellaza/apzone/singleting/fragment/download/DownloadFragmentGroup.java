/*
 * Shows the downloads screen as two tabs in one view. The downloading tab is a child fragment; the
 * downloaded tab groups DownloadHandler's complete tasks by album. showTab switches visibility and
 * colours. The album groups are rebuilt whenever the downloaded tab is chosen or the screen
 * resumes on it. Choosing an album pushes a per-album list onto the manager given at construction,
 * with R.id.download_layout as the container.
 */
package com.wellaza.apzone.singleting.fragment.download;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：下载中（DownloadSoundsListFragment）和已下载（按专辑分组）两个列表。
 * 选中的专辑压入构造时传入的 FragmentManager，返回键将其弹出。
 */
@SuppressLint("ValidFragment")
public class DownloadFragmentGroup extends BaseFragment {

	/**
	 * This is not the child manager; album pages go onto this manager's back stack.
	 */
	private FragmentManager manager;
	private TextView downloadingTab;
	private TextView downloadedTab;
	private View downloadingContainer;
	private ListView albumListView;
	private View albumEmptyView;
	/**
	 * Held on the fragment instance, so the chosen tab survives view recreation and showTab
	 * restores it in onCreateView.
	 */
	private boolean showDownloaded = false;
	/** 已下载专辑：albumIds 与 albumData 按位置对应 */
	private List<Long> albumIds = new ArrayList<Long>();
	/**
	 * Each map holds name, a running count, and num, the text shown under the name.
	 */
	private List<Map<String, Object>> albumData = new ArrayList<Map<String, Object>>();
	private SimpleAdapter albumAdapter;

	public DownloadFragmentGroup(FragmentManager manager) {
		this.manager = manager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_download_group, container, false);
		downloadingTab = (TextView) fragmentBaseContainerView.findViewById(R.id.tab_downloading);
		downloadedTab = (TextView) fragmentBaseContainerView.findViewById(R.id.tab_downloaded);
		downloadingContainer = fragmentBaseContainerView.findViewById(R.id.downloading_container);
		albumListView = (ListView) fragmentBaseContainerView.findViewById(R.id.downloaded_album_list);
		albumEmptyView = fragmentBaseContainerView.findViewById(R.id.downloaded_empty);

		// Binds name to the first text line and num to the second. count is used only to build
		// num.
		albumAdapter = new SimpleAdapter(getActivity(), albumData, android.R.layout.simple_list_item_2,
				new String[]{"name", "num"}, new int[]{android.R.id.text1, android.R.id.text2});
		albumListView.setAdapter(albumAdapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes albumIds because loadAlbums fills both lists together.
				pushFragments(new DownloadSoundsListForAlbumFragment(albumIds.get(position), "albumId", true),
						manager, R.id.download_layout);
			}
		});
		downloadingTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
		downloadedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});

		// 视图重建（从专辑页返回）时下载中列表仍在子 FragmentManager 中
		if (getChildFragmentManager().findFragmentById(R.id.downloading_container) == null) {
			DownloadSoundsListFragment downloadingFragment = new DownloadSoundsListFragment();
			Bundle args = new Bundle();
			args.putBoolean("isHidePlayButton", true);
			downloadingFragment.setArguments(args);
			getChildFragmentManager().beginTransaction()
					.add(R.id.downloading_container, downloadingFragment).commitAllowingStateLoss();
		}
		showTab(showDownloaded);
		return fragmentBaseContainerView;
	}

	private void showTab(boolean downloaded) {
		showDownloaded = downloaded;
		downloadingTab.setSelected(!downloaded);
		downloadedTab.setSelected(downloaded);
		// The selected tab gets 0xFFFF6600 and the other gets 0xFF666666.
		downloadingTab.setTextColor(downloaded ? 0xFF666666 : 0xFFFF6600);
		downloadedTab.setTextColor(downloaded ? 0xFFFF6600 : 0xFF666666);
		downloadingContainer.setVisibility(downloaded ? View.GONE : View.VISIBLE);
		if (downloaded) {
			loadAlbums();
		} else {
			albumListView.setVisibility(View.GONE);
			albumEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 已完成的下载按专辑分组
	 */
	private void loadAlbums() {
		// Both lists are rebuilt in place on each call, so the adapter keeps a valid reference to
		// albumData.
		albumIds.clear();
		albumData.clear();
		ArrayList<DownloadTask> list = DownloadHandler.getInstance(getActivity()).getCompleteTask();
		if (list != null) {
			for (DownloadTask task : list) {
				// indexOf compares boxed Long values with equals, which groups tasks by albumId.
				// For complete tasks with albumIds 5, 7, 5, the result is albumIds [5, 7] with
				// counts 2 and 1. Each group's name comes from its first task.
				int index = albumIds.indexOf(task.albumId);
				if (index < 0) {
					albumIds.add(task.albumId);
					Map<String, Object> map = new HashMap<String, Object>();
					// An album id of 0 or a missing name is shown as 未命名专辑.
					map.put("name", task.albumId == 0 || task.albumName == null ? "未命名专辑" : task.albumName);
					map.put("count", 1);
					albumData.add(map);
				} else {
					Map<String, Object> map = albumData.get(index);
					map.put("count", (Integer) map.get("count") + 1);
				}
			}
		}
		// num is filled only after every count is final; for example, count 2 becomes 2个节目.
		for (Map<String, Object> map : albumData) {
			map.put("num", map.get("count") + "个节目");
		}
		albumAdapter.notifyDataSetChanged();
		// With no complete tasks, including a null list, only the empty view shows.
		albumListView.setVisibility(albumData.size() > 0 ? View.VISIBLE : View.GONE);
		albumEmptyView.setVisibility(albumData.size() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// albumAdapter is null until onCreateView has run. isVisible limits the reload to a
		// fragment that is shown.
		if (showDownloaded && albumAdapter != null && isVisible()) {
			loadAlbums();
		} else if (!showDownloaded && isVisible()) {
			// 下载中列表的 onResume 同样只能手动调用（仅切换标签时；生命周期中由子 FragmentManager 调用）
			Fragment downloading = getChildFragmentManager().findFragmentById(R.id.downloading_container);
			if (downloading != null && downloading.isResumed()) {
				downloading.onResume();
			}
		}
	}
}
