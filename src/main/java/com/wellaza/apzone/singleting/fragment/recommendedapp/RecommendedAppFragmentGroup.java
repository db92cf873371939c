/*
 * Shows a list of recommended apps and opens an item's link in a viewer when it is tapped. After
 * the activity is created, a RecommendAdapter is bound to the shared dataList and loadData starts
 * a background task that fetches and parses the list. onPostExecute, on the main thread, either
 * shows a failure toast or replaces the contents of dataList and notifies the adapter. The adapter
 * and the task therefore share one list object.
 */
package com.wellaza.apzone.singleting.fragment.recommendedapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.adapter.RecommendAdapter;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.ad.Recommend;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐
 * 列表数据来自 appset/{id}/recommend，格式为 {"ret":0,"list":[Recommend...]}
 */
public class RecommendedAppFragmentGroup extends BaseFragment {

	private ListView recommendListView;
	private RecommendAdapter mAdapter;
	/**
	 * Created once and afterwards only cleared and refilled, never replaced, because the adapter
	 * holds this same list object.
	 */
	private List<Recommend> dataList = new ArrayList<Recommend>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_recommended_app, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleText("推荐");
		recommendListView = (ListView) findViewById(R.id.recommend_list);
		// mAdapter must exist before loadData runs, since onPostExecute calls notifyDataSetChanged
		// on it.
		mAdapter = new RecommendAdapter(mCon, dataList);
		recommendListView.setAdapter(mAdapter);
		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Recommend recommend = (Recommend) mAdapter.getItem(position);
				// An item with a blank link does nothing when tapped.
				if (Utilities.isNotBlank(recommend.link)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(recommend.link)));
				}
			}
		});
		loadData();
	}

	private void loadData() {
		final Context context = mCon;
		new AsyncTask<Void, Void, List<Recommend>>() {
			@Override
			protected List<Recommend> doInBackground(Void... params) {
				String url = "http://www.vendor.example/youfenlei/vendorapp/appset/"
						+ AppDataModelManage.getInstance().getId() + "/recommend";
				// A null result, which HttpUtil returns on network failure or a non-2xx status, is
				// reported as a failure.
				String result = new HttpUtil(context).executeGet(url);
				if (result == null) {
					return null;
				}
				try {
					JSONObject json = JSON.parseObject(result);
					// getIntValue gives 0 when ret is absent, so only a ret that is present and
					// nonzero counts as failure.
					if (json.getIntValue("ret") != 0) {
						return null;
					}
					List<Recommend> list = JSON.parseArray(json.getString("list"), Recommend.class);
					// A missing list becomes an empty list, so a successful response with no items
					// clears the screen instead of showing the failure toast.
					return list == null ? new ArrayList<Recommend>() : list;
				} catch (Exception e) {
					Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Recommend> result) {
				// The fragment may have been detached while the request ran; the result is then
				// dropped, because the toast and the adapter need an attached fragment.
				if (!isAdded()) {
					return;
				}
				if (result == null) {
					showToast("获取推荐应用失败");
				} else {
					dataList.clear();
					dataList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
}
