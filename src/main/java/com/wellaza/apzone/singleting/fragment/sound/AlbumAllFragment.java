/*
 * Shows one uploader's albums as a paged list, with a header holding a large cover image and an
 * intro button, and opens the tapped album in SoundInAlbumActivity. Loading flows from initData,
 * the footer tap and the idle-scroll listener into loadDataListData. That method fetches one page
 * on an AsyncTask, fills the shared paging fields and the nickname, signature and logo fields, and
 * appends rows to dataList in onPostExecute. The footer shows loading, retry, "more" or nothing.
 * The loadingNextPage flag and the task status keep a second page request from starting while one
 * is in flight.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.sound.AlbumIntroActivity;
import com.wellaza.apzone.singleting.activity.sound.SoundInAlbumActivity;
import com.wellaza.apzone.singleting.adapter.AlbumListAdapter;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.submodel.AlbumBozhuModel;
import com.wellaza.apzone.singleting.model.submodel.BozhuModel;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.ImageManager2;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.view.bounceview.BounceHeadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumAllFragment  extends BaseFragment{
	private ImageView coverLargeImg;
	private ImageView albumIntroImg;
	private Button reloadButton;
	/**
	 * The same list object is handed to the adapter, so rows change by mutating it and then
	 * calling notifyDataSetChanged, never by replacing it.
	 */
	private ArrayList<AlbumBozhuModel> dataList = new ArrayList<AlbumBozhuModel>();
	private AlbumListAdapter albumListAdapter;
	/**
	 * The most recent page task; the scroll listener reads its status to avoid starting a second
	 * request.
	 */
	private AsyncTask<Void, Void, List<AlbumBozhuModel>> mDataLoadTask;
	private RelativeLayout mFooterViewLoading;
	
	/**
	 * True from onPreExecute until onPostExecute of the current task; every load trigger checks it
	 * first.
	 */
	private boolean loadingNextPage = false;
	/**
	 * The 1-based page to request next; it advances only after a successful page, so after n pages
	 * it is n + 1.
	 */
	private int pageId = 1;
	private boolean isAsc = true;			// 升序,倒序
	private long uid;
	/**
	 * Taken from the first response that reports a non-zero total and not overwritten afterwards.
	 */
	private int totalCount = 0;
	/**
	 * Replaced by each response's pageSize, with 30 used when the response gives 0.
	 */
	private int pageSize = 30;
	private String nickname;
	private String largeLogo;
	private String personalSignature;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_album_all,null);
		return fragmentBaseContainerView;	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: listeners attach to views created in initUi, and initData starts the
		// first request once those views and listeners exist.
		initUi();
		initListener();
		initData();
	}
	
	private void initUi() {
		retButton.setVisibility(View.GONE);
		mListView = (BounceHeadListView) findViewById(R.id.listview);
		// The header takes list position 0, so adapter rows start at position 1 and getCount
		// includes it.
		RelativeLayout headView = (RelativeLayout)LayoutInflater.from(mCon).inflate(R.layout.item_bounce_album_all_headview, mListView, false);
		coverLargeImg = (ImageView) headView.findViewById(R.id.cover_large_img);
		albumIntroImg = (ImageView) headView.findViewById(R.id.album_intro_img);
		mListView.addHeaderView(headView);

		mFooterViewLoading = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
	}
	
	private void initListener() {
		
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during a running load is ignored; otherwise it re-requests pageId, which
				// after a failure is still the page that failed.
				if (!loadingNextPage) {
					showFooterView(FooterView.LOADING);
					loadDataListData();
				}
			}
		});
		
		albumIntroImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are filled only by a response with ret 0, so the intro screen cannot
				// open before the first page succeeds.
				if (nickname != null && personalSignature != null) {
					Intent intent = new Intent(getActivity(), AlbumIntroActivity.class);
					intent.putExtra("intro", personalSignature);
					intent.putExtra("name", nickname);
					startActivity(intent);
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
					// (pageId - 1) * pageSize is the number of rows already requested; with 75 in
					// total and size 30, this passes after pages 1 and 2 and fails after page 3,
					// at 90.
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

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header and footer give null items, so the null check leaves only real album
				// rows.
				if(mListView != null && mListView.getCount() > position){
					AlbumBozhuModel model = (AlbumBozhuModel) mListView.getItemAtPosition(position);
					if(model!=null){
						Intent intent=new Intent(getActivity(),SoundInAlbumActivity.class);
						Bundle bundle=new Bundle();
						bundle.putLong("albumId", model.albumId);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initData() {
		Bundle bundle = getArguments();
		// Without a uid argument, uid stays 0 and the return button stays hidden.
		if (bundle != null && bundle.containsKey("uid")) {
			uid = bundle.getLong("uid");
			retButton.setVisibility(View.VISIBLE);
		}
		albumListAdapter = new AlbumListAdapter(getActivity(), dataList);
		mListView.setAdapter(albumListAdapter);
		showFooterView(FooterView.LOADING);
		// The footer is put into its loading state before the first request so the empty list
		// shows progress.
		loadDataListData();
	}

	/**
	 * Each state sets the footer's text, spinner and clickability; only LOADING turns off clicks,
	 * so the footer's retry and "more" taps work in every other visible state.
	 */
	private void showFooterView(FooterView footerView) {
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("努力加载中...");
		} else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		}else if (footerView == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("获取数据失败");
		}else if (footerView == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			// HIDE_ALL hides the whole footer as well as its children, so no empty footer row
			// stays visible.
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}

	private void loadDataListData() {
		if (ToolUtil.isConnectToNetwork(getActivity())) {
			mDataLoadTask = new AsyncTask<Void, Void, List<AlbumBozhuModel>>() {

				@Override
				protected void onPreExecute() {
					// onPreExecute runs on the UI thread before doInBackground, so the flag is set
					// before any other trigger can fire.
					loadingNextPage = true;
				}

				@Override
				protected List<AlbumBozhuModel> doInBackground(Void... parames) {
					List<AlbumBozhuModel> data = null;
					String url = "";
					// Type 2 selects an album endpoint keyed only by the app-wide id; any other
					// type adds this fragment's uid to the path.
					if(AppDataModelManage.getInstance().getType()==2){
						url = "http://www.duotin.com/youfenlei/duotinapp/albums/"+AppDataModelManage.getInstance().getId();
					}else{
						url = "http://app.9nali.com/" + AppDataModelManage.getInstance().getId()+"/bozhus/" + uid;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("page_id", "" + pageId);
					HttpUtil util = new HttpUtil(getActivity());
					String result = util.executeGet(url, params);
					if (result != null) {
						Logger.log("result:" + result);
						try {
							BozhuModel model=JSON.parseObject(result, BozhuModel.class);
							// Only ret 0 counts as success; any other ret leaves data null, which
							// onPostExecute treats as a failure.
							if (model.ret==0) {
								pageSize=model.pageSize;
								if(pageSize==0){
									pageSize=30;
								}
								if (totalCount == 0) {
									totalCount = model.totalCount;
								}
								nickname = model.nickname;
								personalSignature = model.personalSignature;
								largeLogo = model.largeLogo;
								data = model.list;
								// A successful response without a list becomes an empty page
								// rather than a failure, so pageId still advances.
								data=data==null?new ArrayList<AlbumBozhuModel>():data;
							}
						} catch (Exception e) {
							Logger.log("解析json异常："+e.getMessage()+Logger.getLineInfo());
							// A parse error also yields null, the same as no response.
							data = null;
						}
					}
					return data;
				}

				@Override
				protected void onPostExecute(List<AlbumBozhuModel> result) {
					// Skips all UI work if the fragment was detached while the request ran.
					if(isAdded()){
						loadingNextPage = false;
						// A failure with rows already shown offers a retry on the footer. With no
						// rows, the footer shows the poor-network message instead.
						if (result == null) {
							if (dataList.size() > 0) {
								showFooterView(FooterView.NO_DATA);
							} else {
								showFooterView(FooterView.NO_CONNECTION);
							}
						} else {
							// The first page replaces the rows and also sets the header cover and
							// title from the fields filled in the background.
							if (pageId == 1) {
								dataList.clear();
								dataList.addAll(result);
								albumListAdapter.notifyDataSetChanged();
								ImageManager2.from(getActivity()).displayImage(coverLargeImg, largeLogo, R.drawable.album_head_bg);
								setTitleText(nickname+"");
							} else {
								dataList.addAll(result);
								albumListAdapter.notifyDataSetChanged();
							}
							// Checked before pageId++, so pageId is the number of pages loaded:
							// with total 75 and size 30, page 2 gives 60 < 75, so MORE; page 3
							// gives 90, so HIDE_ALL.
							if (moreDataAvailable()) {
								showFooterView(FooterView.MORE);
							} else {
								showFooterView(FooterView.HIDE_ALL);
							}
							pageId++;
						}
					}
				}
			};
			mDataLoadTask.execute();
		} else {
			// Without a network no task starts and loadingNextPage stays false, so the footer tap
			// can retry.
			showFooterView(FooterView.NO_CONNECTION);
		}
	}

	private boolean moreDataAvailable() {
		if (pageId * pageSize < totalCount) {
			return true;
		} else {
			return false;
		}
	}

}
