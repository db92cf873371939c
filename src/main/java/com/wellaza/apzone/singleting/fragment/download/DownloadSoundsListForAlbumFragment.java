/*
 * Shows the downloaded tasks of one album or one uploader uid under a header row, and lets the
 * user play, pause, resume or delete them. onActivityCreated first finds the views, then sets the
 * listeners, then starts DoGetDownloadList; that task fetches in the background and, on the UI
 * thread, filters the result into downloadTaskList, the list the adapter was built with. Clicks
 * and long presses turn list positions into downloadTaskList indices by skipping the header at
 * position 0. updateListView takes download status and progress events and repaints only the row
 * of the given trackId that is on screen. The media service listener is registered from onResume
 * to onPause and redraws rows when the playing sound or its favorite data change.
 */
package com.wellaza.apzone.singleting.fragment.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.adapter.SoundsDownloadAdapter;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.service.play.PlayTools;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ModelHelper;
import com.wellaza.apzone.singleting.util.PlaylistFromDownload;
import com.wellaza.apzone.singleting.view.bounceview.BounceListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class DownloadSoundsListForAlbumFragment extends BaseFragment implements LocalMediaService.OnPlayServiceUpdateListener {
    /**
     * In album mode DoGetDownloadList compares this with each task's albumId, otherwise with its
     * uid; in album mode a value of 0 also forces the fallback title.
     */
    private long albumId;
    private String flag;
    View listHeader;
    private TextView numTextView;
    private ImageView img_batchMake;
    private RelativeLayout download_action;
    /**
     * Rows shown under the header: element i sits at list position i + 1. DoGetDownloadList
     * refills it in place, a delete trims it in place, and every position lookup reads it.
     */
    private List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
    private SoundsDownloadAdapter soundsDownloadAdapter;
    private TextView top_view;

    /**
     * Passed to getCompleteList; handleMessage has an empty body, so messages delivered here
     * change nothing in this fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Leaves albumId 0 and flag null, so the filter in DoGetDownloadList then keeps only tasks
     * whose uid is 0.
     */
    public DownloadSoundsListForAlbumFragment() {
    }

    /**
     * When flag is "albumId" the id filters tasks by album, otherwise by uid.
     */
    public DownloadSoundsListForAlbumFragment(long id, String flag, boolean fromAlbum) {
        this.albumId = id;
        this.flag = flag;
        // hidePlayButton runs inside the constructor, before any view of this fragment exists.
        if (fromAlbum) {
            hidePlayButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("DownloadSoundsListForAlbumFragment onCreate");
        // The root is kept in fragmentBaseContainerView because findViews looks up every view
        // through it later, in onActivityCreated.
        fragmentBaseContainerView = inflater.inflate(R.layout.downloadlist_album_layout, container, false);
        return fragmentBaseContainerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the listeners go on mListView, which findViews creates, and
        // DoGetDownloadList writes into header views that must already exist.
        findViews();
        initViewsListener();
        initData();
    }

    private void findViews() {
        mListView = (BounceListView) fragmentBaseContainerView.findViewById(R.id.downloadalbum_title_list);
        top_view = (TextView) fragmentBaseContainerView.findViewById(R.id.top_tv);
        // mListView is passed only for layout params; as a header this row takes list position 0,
        // so task i sits at position i + 1.
        listHeader = LayoutInflater.from(getActivity()).inflate(R.layout.download_list_header, mListView, false);
        download_action = (RelativeLayout) listHeader.findViewById(R.id.download_action);
        numTextView = (TextView) listHeader.findViewById(R.id.action_name);
        img_batchMake = (ImageView) listHeader.findViewById(R.id.img_batchMake);
        // Called before setAdapter, which older Android releases require for header views.
        mListView.addHeaderView(listHeader);
        mListView.setHeaderDividersEnabled(false);
        soundsDownloadAdapter = new SoundsDownloadAdapter(getActivity(), downloadTaskList);
        soundsDownloadAdapter.setNumTextView(numTextView);
        mListView.setAdapter(soundsDownloadAdapter);
    }

    private void initViewsListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; the header wrapper maps the rest to adapter items,
                // e.g. position 2 gives adapter item 1.
                if (mListView != null && mListView.getCount() > position &&
                        position != 0) {
                    DownloadTask item = (DownloadTask) mListView.getItemAtPosition(position);
                    if (item != null) {
                        // The analytics event is sent for every data row click, before the status
                        // chooses an action; a status not matched below gets only this event.
                        MobclickAgent.onEvent(getActivity(), "play_sound_local_click", AppDataModelManage.getInstance().getEventTag() + item.albumName + "::" + item.title);

                        if (item.downloadStatus == DownloadConstants.DOWNLOAD_FINISH) {
                            // The playlist is built from the whole shown list, and playback starts
                            // only when the clicked task gets a non-negative index in it.
                            PlaylistFromDownload playlistFromDown = ModelHelper.downloadlistToPlayList
                                    (item, downloadTaskList);
                            if (playlistFromDown.index >= 0) {
                                PlayTools.gotoPlayLocals(playlistFromDown.soundsList, playlistFromDown.index, getActivity());
                            }
                        } else if (item.downloadStatus == DownloadConstants.DOWNLOADING) {
                            // A click toggles the state: a running download pauses, and a paused
                            // or failed one resumes; the row itself is not repainted here.
                            DownloadHandler.getInstance(getActivity()).pauseDownload(item);
                        } else if (item.downloadStatus == DownloadConstants.DOWNLOAD_PAUSE) {
                            Logger.log("dl_download", "[DOWNLOADING]--ItemClick--Action:resume from pause", true);
                            DownloadHandler.getInstance(getActivity()).resumeFromPause(item);
                        } else if (item.downloadStatus == DownloadConstants.DOWNLOAD_FAILED) {
                            Logger.log("dl_download", "[DOWNLOADING]--ItemClick--Action:resume from failed", true);
                            DownloadHandler.getInstance(getActivity()).resumeFromFailed(item);
                        }
                    }
                }
            }
        });
        // The cast requires the host activity to be a MainTabActivity.
        retButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainTabActivity) getActivity()).onBack();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int posistion, long id) {
                // With one header, positions run from 0 to size, so position size is the last
                // task: with 3 tasks, positions 1 to 3 map to indices 0 to 2, and 4 is refused.
                if (posistion > downloadTaskList.size()) {
                    return false;
                }
                if (posistion == 0) {
                    return false;
                }
                // The pressed task is kept, as the list may change before the delete is confirmed.
                final DownloadTask selected = downloadTaskList.get(posistion - 1);
                // Only tasks whose status constant is below DOWNLOAD_FINISH open the delete
                // dialog; any other task falls through to the final return false.
                if (selected.downloadStatus < DownloadConstants.DOWNLOAD_FINISH) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.select_need))
                            .setMessage("是否确定删除该节目?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {//"取消"第一个按钮取消对话框
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {//确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete runs off the UI thread, with a ProgressDialog shown from
                            // onPreExecute until onPostExecute.
                            new AsyncTask<Void, Void, Boolean>() {
                                ProgressDialog pd = null;
                                // Copied on the UI thread, which changes the fragment's list while
                                // this task runs.
                                List<DownloadTask> tasks = new ArrayList<DownloadTask>(downloadTaskList);

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    pd = new ProgressDialog(getActivity());
                                    pd.show();
                                }

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    // Every entry with the pressed trackId is deleted, not only
                                    // the pressed row, which matches the removal done in
                                    // onPostExecute.
                                    for (final DownloadTask task : tasks) {
                                        if (task.trackId == selected.trackId) {
                                            DownloadHandler.getInstance(getActivity()).delDownloadTask(task);
                                        }
                                    }
                                    // This is the only return, so once the loop finishes,
                                    // onPostExecute always trims the list.
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    if (pd != null) {
                                        pd.cancel();
                                        pd = null;
                                    }
                                    if (aBoolean) {
                                        // Every entry of the deleted trackId is removed from the
                                        // shown list, wherever it is by now.
                                        for (Iterator<DownloadTask> it = downloadTaskList.iterator(); it.hasNext(); ) {
                                            if (it.next().trackId == selected.trackId) {
                                                it.remove();
                                            }
                                        }
                                        // When the list becomes empty, the header action row is
                                        // hidden as well.
                                        if (downloadTaskList.size() == 0) {
                                            // An emptied list hides the action row and skips
                                            // setList; in both cases notifyDataSetChanged then
                                            // redraws the rows.
                                            download_action.setVisibility(View.GONE);
                                        } else {
                                            soundsDownloadAdapter.setList(downloadTaskList);
                                        }
                                        soundsDownloadAdapter.notifyDataSetChanged();
                                        // The count is rebuilt from the trimmed list, e.g.
                                        // deleting one of 3 tasks gives "2个节目".
                                        if (numTextView != null)
                                            numTextView.setText(downloadTaskList.size() + "个节目");
                                    }

                                }
                            }.execute();


                        }
                    }).create().show();
                    return true;
                }
                // A long press that opens no dialog is left unconsumed, so a normal click may
                // still follow.
                return false;
            }
        });
    }

    private void initData() {
        // Each call starts a new fetch; if a second one starts before the first returns, both
        // onPostExecute calls clear and refill the list in turn.
        new DoGetDownloadList().execute();
    }

    private void registerListener() {
        // Set on resume and removed on pause, so the sound callbacks are registered only while
        // this fragment is resumed.
        LocalMediaService mediaService = LocalMediaService.getInstance(getActivity());
        if (mediaService != null) {
            mediaService.setOnPlayServiceUpdateListener(this);
        }
    }

    private void unRegisterListener() {
        LocalMediaService mediaService = LocalMediaService.getInstance(getActivity());
        if (mediaService != null) {
            mediaService.removeOnPlayServiceUpdateListener(this);
        }
    }

    // action: 0 waiting, 1 downloading, 2 paused, 3 failed, 4 complete, 5 reload list
    public void updateListView(int percent, long trackId, int action, String filePath) {
        Logger.log("dl_download", "updateListView[" + percent + " | " + trackId + " | " + action + " | " + filePath + "] ", true);
        // Every action except a percent update or a refresh maps to one status for
        // updateOtherView; unknown actions are ignored.
        switch (action) {
            case DownloadConstants.ACTION_WAIT:
                updateOtherView(trackId, DownloadConstants.DOWNLOAD_WAITING);
                break;
            case DownloadConstants.ACTION_UPDATE_PERCENT:
                // Percents outside 0 to 100 are dropped, e.g. -1 or 101 leave the row unchanged.
                if (percent >= 0 && percent <= 100) {
                    updateDownloadingView(trackId, percent);
                }
                break;
            case DownloadConstants.ACTION_PAUSE:
                updateOtherView(trackId, DownloadConstants.DOWNLOAD_PAUSE);
                break;
            case DownloadConstants.ACTION_FAILED:
                updateOtherView(trackId, DownloadConstants.DOWNLOAD_FAILED);
                break;
            case DownloadConstants.ACTION_COMPLETE:
                updateOtherView(trackId, DownloadConstants.DOWNLOAD_FINISH);
                break;
            case DownloadConstants.ACTION_REFRESH_LIST:
                // Status 5 reloads this page's completed tasks, filtered by album or uid as when
                // it opens, into downloadTaskList, which the adapter shows.
                initData();
                break;
            default:
                break;
        }
    }

    private void updateOtherView(long trackId, int downloadStatus) {
        // Only a row now on screen is repainted; when getItemView returns null, nothing changes
        // here.
        View itemView = getItemView(trackId);
        if (itemView != null) {
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.load_progress);
            TextView status_flag = (TextView) itemView.findViewById(R.id.status_flag);
            ImageView status_Image = (ImageView) itemView.findViewById(R.id.status_image);
            TextView status_name = (TextView) itemView.findViewById(R.id.status_name);
            RelativeLayout status_container = (RelativeLayout) itemView.findViewById(R.id.status_container);

            // Each non-progress state first hides the bar and the percent text and shows the icon
            // and the label; the switch below then picks the icon and the label.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (status_flag != null) {
                status_flag.setVisibility(View.INVISIBLE);
            }
            if (status_Image != null) {
                status_Image.setVisibility(View.VISIBLE);
            }
            if (status_name != null) {
                status_name.setVisibility(View.VISIBLE);
            }

            switch (downloadStatus) {
                case DownloadConstants.DOWNLOAD_WAITING:
                    if (status_Image != null) {
                        status_Image.setImageResource(R.drawable.load_wait);
                    }
                    if (status_name != null) {
                        status_name.setText("等待下载");
                    }
                    break;
                case DownloadConstants.DOWNLOAD_PAUSE:
                    if (status_Image != null) {
                        status_Image.setImageResource(R.drawable.load_pause);
                    }
                    if (status_name != null) {
                        status_name.setText("暂停下载");
                    }
                    break;
                case DownloadConstants.DOWNLOAD_FAILED:
                    if (status_Image != null) {
                        status_Image.setImageResource(R.drawable.load_failed);
                    }
                    if (status_name != null) {
                        status_name.setText("下载失败");
                    }
                    break;
                case DownloadConstants.DOWNLOAD_FINISH:
                    // A finished task hides the whole status area instead of setting an icon.
                    if (status_container != null) {
                        status_container.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }
    }

    private int getItemViewPostion(long trackId) {
        if (downloadTaskList != null && downloadTaskList.size() > 0) {
            // Starts at the first visible data row: list position p holds index p - 1, so
            // firstVisible 0 gives -1, which the check below skips. The scan runs to the end of
            // the list, so a match below the screen is also returned, and getItemView then rejects
            // it.
            for (int posistion = mListView.getFirstVisiblePosition() - 1; posistion < downloadTaskList.size(); posistion++) {
                if (posistion < 0)
                    continue;
                // The first matching index wins when a trackId appears more than once.
                if (trackId == downloadTaskList.get(posistion).trackId) {
                    return posistion;
                }
            }
        }
        return -1;
    }

    private View getItemView(long trackId) {
        View retView = null;
        int posistion = getItemViewPostion(trackId);
        if (posistion >= 0) {
            // Turns a data index into a child of the visible rows: with one header and
            // firstVisible 3, index 2 is child 0 and index 5 is child 3; with firstVisible 0, the
            // header is child 0 and index 0 is child 1.
            int childIndex = posistion - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount());
            // Indices at or past getChildCount belong to rows below the screen, so null is
            // returned for them.
            if (childIndex >= 0 && childIndex < mListView.getChildCount()) {
                retView = mListView.getChildAt(childIndex);

            }
        }
        return retView;
    }

    /**
     * Unlike updateOtherView, this shows the bar and the percent text and always sets the
     * downloading icon and label; percent 42 sets progress 42 and the text "42%".
     */
    private synchronized void updateDownloadingView(long trackId, int percent) {
        View itemView = getItemView(trackId);

        if (itemView != null) {
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.load_progress);
            TextView status_flag = (TextView) itemView.findViewById(R.id.status_flag);
            ImageView status_Image = (ImageView) itemView.findViewById(R.id.status_image);
            TextView status_name = (TextView) itemView.findViewById(R.id.status_name);

            if (status_Image != null) {
                status_Image.setImageResource(R.drawable.load_downing);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (status_flag != null) {
                status_flag.setVisibility(View.VISIBLE);
            }
            if (status_Image != null) {
                status_Image.setVisibility(View.VISIBLE);
            }
            if (status_name != null) {
                status_name.setVisibility(View.VISIBLE);
                status_name.setText("正在下载");
            }
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
            if (status_flag != null) {
                status_flag.setText(percent + "%");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterListener();
    }

    @Override
    public void onPlayCanceled() {

    }

    public void delSound(long trackId) {

    }

    public interface RemoveSounds {
        void remove();
    }

    @Override
    public void onSoundChanged(int position) {
        // Redraws all rows when the playing sound changes; position is not used.
        if (soundsDownloadAdapter != null) {
            soundsDownloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSoundInfoChanged(int position, SoundInfo sound) {
        // position is read as an index into downloadTaskList and used only when that task has the
        // same trackId, so an index that no longer lines up is ignored.
        if (position < 0 || sound == null) return;
        if (position < downloadTaskList.size()) {
            if (downloadTaskList.get(position).trackId == sound.trackId) {
                if (soundsDownloadAdapter != null) {
                    DownloadTask task = downloadTaskList.get(position);
                    // Only the favorite flag and the favorite count are copied into the task
                    // before the redraw.
                    task.is_favorited = sound.is_favorited;
                    task.favorites_counts = sound.favorites_counts;
                    soundsDownloadAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    class DoGetDownloadList extends AsyncTask<Void, Void, List<DownloadTask>> {

        @Override
        protected List<DownloadTask> doInBackground(Void... params) {
            // Runs off the UI thread and returns DownloadHandler's complete list unfiltered;
            // filtering happens in onPostExecute.
            return DownloadHandler.getInstance(getActivity()).getCompleteList(mHandler);
        }

        @Override
        protected void onPostExecute(List<DownloadTask> list) {
            // isAdded skips all view writes if the fragment was detached before the fetch
            // returned.
            if (isAdded()) {
                // A null or empty result hides the action row but keeps whatever downloadTaskList
                // already holds.
                if (list != null && list.size() != 0) {
                    download_action.setVisibility(View.VISIBLE);
                    downloadTaskList.clear();
                    for (DownloadTask downloadTask : list) {
                        // Album mode matches on albumId; any other flag, including null, matches
                        // on uid against the same field.
                        if ("albumId".equals(flag)) {
                            if (downloadTask.albumId == albumId)
                                downloadTaskList.add(downloadTask);
                        } else {
                            if (downloadTask.uid == albumId)
                                downloadTaskList.add(downloadTask);
                        }
                    }
                    numTextView.setText(downloadTaskList.size() + "个节目");
                    // In album mode the title falls back when albumId is 0 or nothing matched,
                    // else it uses the first task's albumName; in uid mode it uses the first
                    // task's nickname and stays as it was when nothing matched.
                    if ("albumId".equals(DownloadSoundsListForAlbumFragment.this.flag))
                        if (albumId == 0 || downloadTaskList.size() == 0) {
                            top_view.setText("未命名专辑");
                        } else
                            top_view.setText(downloadTaskList.get(0).albumName);
                    else if (downloadTaskList.size() > 0)
                        top_view.setText(downloadTaskList.get(0).nickname);
                    // The batch icon is hidden each time a non-empty result is loaded.
                    img_batchMake.setVisibility(View.INVISIBLE);
                    soundsDownloadAdapter.notifyDataSetChanged();
                } else {
                    download_action.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
