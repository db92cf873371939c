/*
 * Shows a pull-to-refresh list of people for the app-wide id and opens AlbumAllActivity with the
 * tapped person's uid. Pull-to-refresh and the reload button restart from page 1. The footer tap
 * and the idle-scroll listener append later pages through the same loadDataListData AsyncTask,
 * guarded by loadingNextPage. Results replace or extend mDataList, which the adapter shares.
 * Failures show either a full-screen reload layout when nothing is listed or a footer message when
 * rows exist.
 */
package com.wellaza.apzone.singleting.fragment.sound;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.sound.AlbumAllActivity;
import com.wellaza.apzone.singleting.adapter.UserListAdapter;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.submodel.PeopleModel;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.view.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleListFragment  extends BaseFragment{
	/**
	 * Declared here as the pull-to-refresh type; initUi also stores it in the inherited field of
	 * the same name.
	 */
	private PullToRefreshListView mListView;
	private UserListAdapter mAdapter;
	private List<PeopleModel> mDataList;
	private AsyncTask<Void, Void, List<PeopleModel>> mDataLoadTask;
	private RelativeLayout mFooterViewLoading;
	private RelativeLayout noNetLayout;
	private Button reloadButton;
	
	private int totalCount = 0;
	private int pageId = 1;
	/**
	 * The first response replaces this starting value, with 30 used when it returns 0.
	 */
	private int pageSize = 15;
	private boolean loadingNextPage = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_people_list,null);
		return fragmentBaseContainerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUi();
		initListener();
		initData();
	}
	
	private void initUi() {
		retButton.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Points the inherited field at the same list view, so both names refer to one view.
		super.mListView = mListView;
		mDataList=new ArrayList<PeopleModel>();
		noNetLayout=(RelativeLayout) findViewById(R.id.no_net_layout);
		reloadButton=(Button) findViewById(R.id.reload_button);
		mFooterViewLoading = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		mAdapter = new UserListAdapter(getActivity(), mDataList);
		mListView.setAdapter(mAdapter);
		// The footer starts hidden; the first request comes from the refresh in initData, not from
		// the footer.
		showFooterView(FooterView.HIDE_ALL);
	}
	
	private void showFooterView(FooterView view) {
		// Keeps the list from drawing a divider above the footer row.
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (view == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		} else if (view == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("努力加载中...");
		} else if (view == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		}else if (view == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("获取数据失败");
		}else if (view == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		setTitleText(AppDataModelManage.getInstance().getTitle());
		mListView.toRefreshing();
	}
	
	private void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refreshing restarts at page 1, whose success clears and replaces the rows; a
				// pull while a load runs does nothing.
				if (!loadingNextPage) {
					pageId=1;
					loadDataListData();
				}
			}
		});
		
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.toRefreshing();
			}
		});
		
		
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loadingNextPage) {
					showFooterView(FooterView.LOADING);
					loadDataListData();
				}
			}
		});


		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// 数据已经全部加载,或数据为空时，或正在加载，不处理
					int loadNextPageNum = view.getCount();
					if(loadNextPageNum>5){
						loadNextPageNum -= 5;
					}else{
						loadNextPageNum--;
					}
					// Same rule as the loaded-row count: (pageId - 1) * pageSize rows are already
					// requested and must be below totalCount.
					if (view.getLastVisiblePosition() > loadNextPageNum
							&& (pageId-1) * pageSize < totalCount
							&& (mDataLoadTask == null || mDataLoadTask
									.getStatus() != AsyncTask.Status.RUNNING)&&!loadingNextPage) {
						showFooterView(FooterView.LOADING);
						loadDataListData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This listener replaces any other, so scroll events are passed on to the list's
				// own onScroll.
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row gives a null item, which the null check filters out.
				if(mListView != null && mListView.getCount() > position){
					PeopleModel model = (PeopleModel) mListView.getItemAtPosition(position);
					if(model!=null){
						Intent intent=new Intent(getActivity(),AlbumAllActivity.class);
						Bundle bundle=new Bundle();
						bundle.putLong("uid", model.uid);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * The full-screen reload layout appears only when asked for and no rows are listed; it also
	 * hides the footer then. Any other call hides the layout.
	 */
	private void showReloadLayout(boolean status) {
		if(status &&(mDataList==null||mDataList.size()==0)){
			noNetLayout.setVisibility(View.VISIBLE);
			showFooterView(FooterView.HIDE_ALL);
		}else{
			noNetLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadDataListData() {
		if (ToolUtil.isConnectToNetwork(getActivity())) {
			mDataLoadTask = new AsyncTask<Void, Void, List<PeopleModel>>() {

				@Override
				protected void onPreExecute() {
					loadingNextPage = true;
					// Hides a reload layout left from an earlier failure while the new request
					// runs.
					showReloadLayout(false);
				}

				@Override
				protected List<PeopleModel> doInBackground(Void... parames) {
					List<PeopleModel> data = null;
					// Every page comes from one URL keyed by the app-wide id; only page_id
					// changes.
					String url = "http://app.9nali.com/" + AppDataModelManage.getInstance().getId();
					Map<String, String> params = new HashMap<String, String>();
					params.put("page_id", "" + pageId);
					HttpUtil util = new HttpUtil(getActivity());
					String result = util.executeGet(url, params);
					// Any failure to read the response, including a missing one or a ret other
					// than "0", leaves data null.
					try {
						JSONObject json=JSON.parseObject(result);
						if("0".equals(json.getString("ret"))){
							if (totalCount == 0) {
								// Set only from the first response with a non-zero total, so a
								// later refresh keeps the earlier total.
								totalCount = json.getIntValue("totalCount");
							}
							pageSize=json.getIntValue("pageSize");
							if(pageSize==0){
								pageSize=30;
							}
							// A missing list becomes an empty page, which counts as success and
							// advances pageId.
							data=JSON.parseArray(json.getString("list"), PeopleModel.class);
							data=data==null?new ArrayList<PeopleModel>():data;
						}
					} catch (Exception e) {
						Logger.log("解析json异常："+e.getMessage()+Logger.getLineInfo());
						data = null;
					}
					return data;
				}

				@Override
				protected void onPostExecute(List<PeopleModel> result) {
					if(isAdded()){
						loadingNextPage = false;
						// Ends the pull-to-refresh indicator for both success and failure.
						mListView.onRefreshComplete();
						if (result == null) {
							// With no rows, this shows the reload layout and hides the footer.
							// With rows, the layout stays hidden and the footer reports the
							// failure.
							showReloadLayout(true);
							if (mDataList.size() > 0) {
								showFooterView(FooterView.NO_DATA);
							}
						} else {
							if (pageId == 1) {
								mDataList.clear();
								mDataList.addAll(result);
								mAdapter.notifyDataSetChanged();
							} else {
								mDataList.addAll(result);
								mAdapter.notifyDataSetChanged();
							}
							if (moreDataAvailable()) {
								showFooterView(FooterView.MORE);
							} else {
								showFooterView(FooterView.HIDE_ALL);
							}
							// Advanced only on success, so the footer retry and scroll trigger
							// re-request a failed page.
							pageId++;
							showReloadLayout(false);
						}
					}
				}
			};
			mDataLoadTask.execute();
		} else {
			mListView.onRefreshComplete();
			showFooterView(FooterView.NO_CONNECTION);
			// Called after the footer update so that, with an empty list, the reload layout
			// replaces the poor-network footer.
			showReloadLayout(true);
		}
	}
	
	private boolean moreDataAvailable() {
		// Evaluated before pageId++, so pageId is the number of pages loaded: with size 15 and
		// total 40, page 2 gives 30 < 40 and page 3 gives 45, which is not.
		if (pageId * pageSize < totalCount) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Footer states used by showFooterView; HIDE_ALL removes the footer from view entirely.
	 */
	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
	}

}
