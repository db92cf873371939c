/*
 * Shows the sounds of one album as a paged list under a header with cover art, track count, a sort
 * toggle, an intro link and a download-all action. loadDataListData fetches pages on an AsyncTask.
 * Its background step builds the URL from the app-wide type and id plus albumId, sends page_id and
 * isAsc, and parses the JSON into AlbumSoundModel items, setting albumModel on the first good
 * reply. Its onPostExecute adds the items to dataList, which the adapter shares, and advances
 * pageId. pageId, pageSize, totalCount and loadingNextPage decide when scrolling, the footer or
 * the sort toggle may start another load. downloadAllAlbum fetches the whole track list in one
 * request, hands it to the download tools and reports progress through mHandler.
 */
package com.wellaza.apzone.singleting.fragment.sound;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.sound.AlbumIntroActivity;
import com.wellaza.apzone.singleting.adapter.SoundInAlbumAdapter;
import com.wellaza.apzone.singleting.communication.DownLoadTools;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.album.AlbumModel;
import com.wellaza.apzone.singleting.model.sound.AlbumSoundModel;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.service.play.PlayTools;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.ImageManager2;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ModelHelper;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.view.bounceview.BounceHeadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundInAlbumFragment extends BaseFragment implements LocalMediaService.OnPlayServiceUpdateListener {
    /**
     * Read from the "albumId" argument in initData; stays 0 when that argument is absent, and is
     * placed in the page URL for the non-type-3 endpoint.
     */
    private long albumId;

    private ImageView coverLargeImg;
    private TextView soundsNum;
    private TextView downloadAll;
    private TextView albumIntro;
    private TextView albumSort;
    private ImageView albumImage;
    private Button reloadButton;
    private RelativeLayout mFooterViewLoading;
    /**
     * Backing list handed to SoundInAlbumAdapter by reference, so every clear or addAll here must
     * be followed by notifyDataSetChanged; holds pages in the order they were fetched.
     */
    private ArrayList<AlbumSoundModel> dataList = new ArrayList<AlbumSoundModel>();
    private SoundInAlbumAdapter mAdapter;
    /**
     * True from a page task's onPreExecute until its onPostExecute runs while the fragment is
     * added; the footer click, the sort toggle and scroll loading all check it so page requests do
     * not overlap.
     */
    private boolean loadingNextPage = false;
    /**
     * Next page to request, starting at 1; advanced only after a successful page and reset to 1 by
     * the sort toggle. When it is 1 in onPostExecute, the result replaces the list and fills the
     * header.
     */
    private int pageId = 1;
    private boolean isAsc = true;
    /**
     * Total track count from the server, set from the first reply that gives a non-zero value and
     * kept across sort changes.
     */
    private int totalCount = 0;
    /**
     * Page size from the latest reply, falling back to 30 when the reply gives 0; combined with
     * pageId and totalCount to decide whether more pages exist.
     */
    private int pageSize = 30;
    /**
     * Last task started, either a page load or the download-all job; scroll loading is skipped
     * while it is RUNNING.
     */
    private AsyncTask mDataLoadTask;
    /**
     * Album details from the first successful page reply; until then it is null, and the
     * download-all, intro and analytics actions do nothing.
     */
    private AlbumModel albumModel;
    private ProgressDialog mProgressDialog;
    /**
     * Receives progress from DownLoadTools.goDownload: for what 0 it writes arg1/arg2 into the
     * dialog, e.g. 12/40, but only while the dialog is showing; other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        String showString = "正在加入下载队列:" + msg.arg1 + "/" + msg.arg2;
                        mProgressDialog.setMessage(showString);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and stored in the base-class field before returning.
        fragmentBaseContainerView = inflater.inflate(R.layout.fra_sound_in_album, null);

        return fragmentBaseContainerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initUi creates the list, header and footer, initListener attaches to
        // those views, and initData sets the adapter and starts the first load.
        super.onActivityCreated(savedInstanceState);

        initUi();

        initListener();

        initData();
    }

    private void initUi() {
        // The back button starts hidden; initData shows it only when an albumId argument is
        // present.
        retButton.setVisibility(View.GONE);
        mListView = (BounceHeadListView) findViewById(R.id.listview);

        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params when addHeaderView adds it.
        RelativeLayout headView = (RelativeLayout) LayoutInflater.from(mCon).inflate(R.layout.item_bounce_headview, mListView, false);
        coverLargeImg = (ImageView) headView.findViewById(R.id.cover_large_img);
        soundsNum = (TextView) headView.findViewById(R.id.sounds_num);
        downloadAll = (TextView) headView.findViewById(R.id.download_all);
        albumIntro = (TextView) headView.findViewById(R.id.album_intro);
        albumSort = (TextView) headView.findViewById(R.id.album_sort);
        albumImage = (ImageView) headView.findViewById(R.id.album_image);

        // Header and footer are added before initData calls setAdapter, which older ListView
        // versions require.
        mListView.addHeaderView(headView);

        mFooterViewLoading = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_list_view_loading, null);
        mListView.addFooterView(mFooterViewLoading);
    }

    private void initListener() {
        // Plays the whole loaded list from its first item; does nothing until a page has arrived.
        albumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList == null || dataList.size() == 0)
                    return;

                PlayTools.gotoPlay(ModelHelper.albumSoundlistToSoundInfoList(dataList, albumModel), 0, getActivity());
            }
        });
        // Records an analytics event with the event tag and album title, then starts the bulk
        // download, which itself does nothing while albumModel is null.
        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumModel != null) {
                    MobclickAgent.onEvent(getActivity(), "download_all_sound", AppDataModelManage.getInstance().getEventTag() + "::" + albumModel.title);
                }
                downloadAllAlbum();
            }
        });
        // The footer doubles as a load-more and retry button; showFooterView turns its
        // clickability on or off, and a click during a running page load is ignored.
        mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!loadingNextPage) {
                    showFooterView(FooterView.LOADING);
                    loadDataListData();
                }
            }
        });
        albumIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumModel != null) {
                    Intent intent = new Intent(getActivity(), AlbumIntroActivity.class);
                    intent.putExtra("intro", albumModel.intro);
                    intent.putExtra("name", albumModel.title);
                    startActivity(intent);
                }
            }
        });
        // Flipping the order restarts paging: the list is cleared, pageId goes back to 1 and page
        // 1 is requested with the new isAsc. It is ignored while a page is loading so the two
        // orders cannot mix. totalCount is not reset.
        albumSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!loadingNextPage) {
                    if (isAsc) {
                        isAsc = false;
                        albumSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_sort_up, 0, 0, 0);
                        albumSort.setText("倒序");
                    } else {
                        isAsc = true;
                        albumSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_sort_down, 0, 0, 0);
                        albumSort.setText("顺序");
                    }
                    dataList.clear();
                    mAdapter.notifyDataSetChanged();
                    pageId = 1;
                    showFooterView(FooterView.LOADING);
                    loadDataListData();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load when the last visible row is within five rows of the end, counting the
                    // header and footer, or at the last row for short lists. E.g. header, 30 items
                    // and footer give 32 rows, a threshold of 27, so loading starts once row 28 is
                    // visible.
                    int loadNextPageNum = view.getCount();
                    if (loadNextPageNum > 5) {
                        loadNextPageNum -= 5;
                    } else {
                        loadNextPageNum -= 1;
                    }
                    // (pageId - 1) * pageSize is the number of items already fetched: after two
                    // pages of 30, pageId is 3, and 60 < 100 allows page 3. It also requires that
                    // no task is running and no page load is pending.
                    if (view.getLastVisiblePosition() > loadNextPageNum
                            && (pageId - 1) * pageSize < totalCount && (mDataLoadTask == null || mDataLoadTask.getStatus() != AsyncTask
                            .Status.RUNNING)
                            && !loadingNextPage) {
                        showFooterView(FooterView.LOADING);
                        loadDataListData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // List positions include the header, so the header count is subtracted; the header
                // gives a negative index and the footer an index past dataList, and both are
                // ignored.
                int clickedPosition = pos - mListView.getHeaderViewsCount();

                if (clickedPosition < 0) {
                    return;
                }
                if (clickedPosition < dataList.size()) {
                    if (dataList == null || dataList.size() == 0) {
                        return;
                    }
                    // Converts the whole loaded list and starts playback at the clicked index,
                    // then records an analytics event with the album and sound titles.
                    PlayTools.gotoPlay(ModelHelper.albumSoundlistToSoundInfoList(dataList, albumModel), clickedPosition, getActivity());
                    if (albumModel != null) {
                        MobclickAgent.onEvent(getActivity(), "play_sound_online_click", AppDataModelManage.getInstance().getEventTag() + albumModel.title + "::" + dataList.get(clickedPosition).title);
                    }
                }
            }
        });
    }

    private void initData() {
        if (getArguments() != null && getArguments().containsKey("albumId")) {
            albumId = getArguments().getLong("albumId");
            retButton.setVisibility(View.VISIBLE);
        }
        // The adapter gets this same dataList instance, so later changes appear after
        // notifyDataSetChanged.
        mAdapter = new SoundInAlbumAdapter(getActivity(), dataList);
        mListView.setAdapter(mAdapter);
        showFooterView(FooterView.LOADING);
        loadDataListData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so onSoundChanged
        // only redraws a visible list.
        if (LocalMediaService.getInstance(getActivity()) != null) {
            LocalMediaService.getInstance(getActivity()).setOnPlayServiceUpdateListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LocalMediaService.getInstance(getActivity()) != null) {
            LocalMediaService.getInstance(getActivity()).removeOnPlayServiceUpdateListener(this);
        }
    }

    /**
     * Sets the footer's text, spinner and clickability by state. MORE, NO_CONNECTION and NO_DATA
     * show text only and stay clickable so the footer listener can load again. LOADING adds the
     * spinner and is not clickable. HIDE_ALL hides the whole footer.
     */
    private void showFooterView(FooterView footerView) {
        mFooterViewLoading.setVisibility(View.VISIBLE);
        if (footerView == FooterView.MORE) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("点击载入更多...");
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
        } else if (footerView == FooterView.LOADING) {
            mFooterViewLoading.setClickable(false);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("努力加载中...");

        } else if (footerView == FooterView.NO_CONNECTION) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("网络状态不佳,点击重新载入");
        } else if (footerView == FooterView.NO_DATA) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("获取数据失败");
        } else if (footerView == FooterView.HIDE_ALL) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
            mFooterViewLoading.setVisibility(View.GONE);
        }

    }

    /**
     * Asks for every track as one page by sending albumModel.tracks as pageSize, converts them
     * with the album info and passes them to DownLoadTools.goDownload together with mHandler for
     * progress. It does nothing without albumModel and shows a toast when offline. The task goes
     * into mDataLoadTask, so scroll loading waits while it runs.
     */
    private void downloadAllAlbum() {
        if (albumModel != null) {
            if (ToolUtil.isConnectToNetwork(mCon)) {
                mDataLoadTask = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        // The dialog is created on the first tap and reused on later ones.
                        if (mProgressDialog == null) {
                            mProgressDialog = ToolUtil.createProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER, true, true);
                            String message = getResources().getString(R.string.download_album_soundlist);
                            mProgressDialog.setMessage(message);
                        }
                        mProgressDialog.show();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        HttpUtil httpUtil = new HttpUtil(mCon);
                        String url = "http://www.duotin.com/youfenlei/duotinapp/album/track";
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("albumId", "" + albumModel.albumId);
                        paramMap.put("albumUid", "" + albumModel.uid);
                        paramMap.put("pageId", "1");
                        paramMap.put("pageSize", "" + albumModel.tracks);

                        String result = httpUtil.executeGet(url, paramMap);
                        Logger.log("result:" + result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(result);
                                // Only a ret of "0" counts as success; any other ret falls through
                                // and returns null.
                                if ("0".equals(jsonObject.get("ret").toString())) {
                                    JSONObject tracksJson = jsonObject.getJSONObject("tracks");
                                    List<AlbumSoundModel> list = JSON.parseArray(tracksJson.getString("list"), AlbumSoundModel.class);
                                    DownloadConstants.InsertResult insertResult = DownLoadTools.getInstance().goDownload(ModelHelper.toSoundInfoforAlbum(list, albumModel), (MyApplication) mCon.getApplicationContext(), mHandler);
                                    // The insert result's name becomes the toast text; a null
                                    // result from goDownload gives a failure message instead.
                                    return insertResult != null ? insertResult.getName() : "加入下载列表失败";
                                }
                            } catch (Exception e) {
                                // Parse or download errors are logged and turned into an error
                                // message for the toast.
                                Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());

                                return "解析json异常";
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // null means no usable reply and shows a no-data toast; an empty string
                        // shows nothing; any other string is shown as it is.
                        mProgressDialog.dismiss();
                        if (result == null) {
                            showToast("无网络数据");
                        } else if (!"".equals(result)) {
                            showToast(result);
                        }

                    }
                }.execute();
            } else {
                showToast("网络未连接");
            }
        }
    }

    /**
     * Fetches page pageId in the current order. When offline it only switches the footer to
     * NO_CONNECTION and sends no request. The background step returns null on a parse error or
     * non-zero ret, and an empty list when the reply has no items; onPostExecute handles the two
     * cases differently.
     */
    private void loadDataListData() {
        if (ToolUtil.isConnectToNetwork(getActivity())) {
            mDataLoadTask = new AsyncTask<Void, Void, List<AlbumSoundModel>>() {
                @Override
                protected void onPreExecute() {
                    loadingNextPage = true;
                }

                @Override
                protected List<AlbumSoundModel> doInBackground(Void... params) {
                    String url = "";
                    // When the app-wide type is 3, a different endpoint is used, built from the
                    // shared id only; otherwise the URL includes both the shared id and albumId.
                    if (AppDataModelManage.getInstance().getType() == 3) {
                        url = "http://app.9nali.com/" + AppDataModelManage.getInstance().getId();
                    } else {
                        url = "http://www.duotin.com/youfenlei/duotinapp/album/" + AppDataModelManage.getInstance().getId() + "/albums/" + albumId;
                    }
                    HttpUtil httpUtil = new HttpUtil(getActivity());
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    List<AlbumSoundModel> list = null;
                    // Both parameters are read from the fields at request time; the sort toggle is
                    // blocked by loadingNextPage, so they cannot change mid-request.
                    paramMap.put("page_id", "" + pageId);
                    paramMap.put("isAsc", "" + isAsc);

                    String result = httpUtil.executeGet(url, paramMap);
                    Logger.log("result:" + result);
                    // Any exception while parsing lands in the catch, which returns null so the
                    // footer shows an error state.
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if ("0".equals(jsonObject.getString("ret"))) {
                            // The album details and the adapter's album model are set only once,
                            // from the first successful reply.
                            if (albumModel == null) {
                                albumModel = JSON.parseObject(jsonObject.getString("album"), AlbumModel.class);
                                mAdapter.setAlbumModel(albumModel);
                            }
                            pageSize = jsonObject.getJSONObject("tracks").getIntValue("pageSize");
                            if (pageSize == 0) {
                                pageSize = 30;
                            }
                            // totalCount is fixed by the first reply that reports a non-zero
                            // count.
                            if (totalCount == 0) {
                                totalCount = jsonObject.getJSONObject("tracks").getIntValue("totalCount");
                            }
                            list = JSON.parseArray(jsonObject.getJSONObject("tracks").getString("list"), AlbumSoundModel.class);
                            if (list == null) {
                                list = new ArrayList<AlbumSoundModel>();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
                        list = null;
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<AlbumSoundModel> result) {
                    // Results that arrive after the fragment is detached are dropped without
                    // touching the views.
                    if (SoundInAlbumFragment.this.isAdded()) {
                        loadingNextPage = false;
                        // On failure the footer shows NO_DATA when earlier pages are on screen and
                        // NO_CONNECTION when the list is empty. Both are clickable, and pageId is
                        // not advanced, so a retry requests the same page.
                        if (result == null) {
                            if (dataList.size() > 0) {
                                showFooterView(FooterView.NO_DATA);
                            } else {
                                showFooterView(FooterView.NO_CONNECTION);
                            }
                        } else {
                            // Page 1 replaces the list, which a sort change needs, and fills the
                            // header from albumModel; albumModel was set by this reply or an
                            // earlier successful one.
                            if (pageId == 1) {
                                dataList.clear();
                                dataList.addAll(result);
                                mAdapter.notifyDataSetChanged();
                                ImageManager2.from(getActivity()).displayImage(coverLargeImg, albumModel.coverLarge, R.drawable.album_head_bg);
                                ImageManager2.from(getActivity()).displayImage(albumImage, albumModel.coverSmall, R.drawable.image_default_album_l);
                                soundsNum.setText("节目数:" + albumModel.tracks);
                                setTitleText("" + albumModel.title);

                            } else {
                                dataList.addAll(result);
                                mAdapter.notifyDataSetChanged();

                            }
                            // Checked before pageId++, so pageId still equals the page just
                            // loaded. With pageSize 30 and 75 total, page 2 gives 60 < 75 and
                            // shows MORE, and page 3 gives 90, which hides the footer.
                            if (moreDataAvailable()) {
                                showFooterView(FooterView.MORE);
                            } else {
                                showFooterView(FooterView.HIDE_ALL);
                            }
                            pageId++;
                        }
                    }
                }
            }.execute();
        } else {
            showFooterView(FooterView.NO_CONNECTION);
        }
    }

    /**
     * True when the pages up to pageId cover fewer items than totalCount; a totalCount of 0 always
     * gives false.
     */
    private boolean moreDataAvailable() {
        return pageId * pageSize < totalCount;
    }

    @Override
    public void onSoundInfoChanged(int index, SoundInfo newSoundInfo) {

    }

    @Override
    public void onPlayCanceled() {

    }

    @Override
    public void onSoundChanged(int index) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }
}
