/*
 * Shows the unfinished download tasks in a bounce list below a header with a batch-action button,
 * and lets the user pause, resume, retry, play or delete them. Tasks are loaded in the background
 * from DownloadHandler on every resume. Progress and status packets arrive as messages on
 * mHandler, which routes them through updateListView to the matching on-screen row. Single-task
 * and clear-all deletes run in AsyncTasks behind a progress dialog and then prune
 * mDownloadTaskList. The fragment also listens to LocalMediaService between onCreateView and
 * onDestroyView to redraw rows when the playing sound or its favourite data changes.
 */
package com.wellaza.apzone.singleting.fragment.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.wellaza.apzone.singleting.model.download.PercentUpdatePacket;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.service.play.PlayTools;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ModelHelper;
import com.wellaza.apzone.singleting.util.PlaylistFromDownload;
import com.wellaza.apzone.singleting.view.bounceview.BounceListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 节目下载列表
 */
public class DownloadSoundsListFragment extends BaseFragment implements LocalMediaService.OnPlayServiceUpdateListener{
	/**
	 * Image shown in place of the list whenever mDownloadTaskList is empty; toggled only by
	 * showEmptyView.
	 */
	private ImageView emptyView;
	/**
	 * Header container holding the batch button; it is hidden when a load or delete leaves no
	 * tasks.
	 */
	private RelativeLayout download_action;
	private ImageView img_batchMake;
	private SoundsDownloadAdapter mAdapter;
	/**
	 * Task at index i appears at list position i + 1, because the header occupies position 0;
	 * every position-to-task conversion in this class depends on that offset of one.
	 */
	private List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();

	public Activity mActivity;
	public Context mAppContext;
	
	/**
	 * Filled by getItem each time the batch dialog opens and read by that dialog's click handler
	 * to turn the clicked index back into a label, so both must use the same array.
	 */
	private String[] itemArray;	
	/**
	 * The three labels are both the menu text and the keys compared with equals to choose an
	 * action, so editing one text changes both.
	 */
	private final String OneKeyClear = "一键清空";
	private final String OneKeyPause = "全部暂停";
	private final String OneKeyGoOn = "全部继续";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a row update the empty view is checked again, because a completion can remove
			// the last task.
			case DownloadConstants.MESSAGE_TYPE_UPDATE_DOWNLOAD_STATUS:
				PercentUpdatePacket pac = (PercentUpdatePacket) msg.obj;
				updateListView(pac.percentage, pac.trackId, pac.action, pac.name);
				showEmptyView();
				break;
			case DownloadConstants.MESSAGE_TYPE_RESUME_DOWNLOAD_STATUS:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The argument flag is read before the layout is inflated; when true, hidePlayButton is
		// called.
		Bundle args=getArguments();
		boolean isHidePlayButton=args.getBoolean("isHidePlayButton");
		if(isHidePlayButton)
			hidePlayButton();
		
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		
		fragmentBaseContainerView = inflater.inflate(R.layout.downloadlist_layout, container, false);
		mListView = (BounceListView) fragmentBaseContainerView.findViewById(R.id.downloadsounds_list);
		mAdapter = new SoundsDownloadAdapter(getActivity(), mDownloadTaskList);
		
		// The header is inflated against mListView for its layout params but not attached;
		// addHeaderView then places it at position 0.
		View mHeadView = LayoutInflater.from(mAppContext).inflate(R.layout.download_list_header, mListView,false);
		download_action = (RelativeLayout) mHeadView.findViewById(R.id.download_action);
		img_batchMake = (ImageView) mHeadView.findViewById(R.id.img_batchMake);
		mListView.setHeaderDividersEnabled(false);
		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(mAdapter);
		emptyView= (ImageView) fragmentBaseContainerView.findViewById(R.id.empty_view);
		// The list is still empty here, since DoGetDownloadList only fills it after onResume, so
		// the empty image shows first.
		showEmptyView();
		registerListener();
		return fragmentBaseContainerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int postion, long arg3) {
				// Position 0 is the header and is ignored; getItemAtPosition accounts for the
				// header, so it returns the task itself.
				if(mListView!=null&&mListView.getCount()>postion&&postion!=0){
					DownloadTask sound = (DownloadTask) mListView.getItemAtPosition(postion);
					
					// Click action follows the task's status: a finished task plays, a downloading
					// one pauses, a paused one resumes and a failed one retries, while a waiting
					// task gets no action.
					if (sound.downloadStatus == DownloadConstants.DOWNLOAD_FINISH) {
						// The playlist is built from the clicked task and the whole list; a
						// negative index means the task was not placed in it, and nothing is
						// played.
						PlaylistFromDownload playlist = ModelHelper.downloadlistToPlayList(sound, mDownloadTaskList);
						if (playlist.index >= 0) {
							PlayTools.gotoPlayLocals(playlist.soundsList, playlist.index,getActivity());
						} 
					} else if (sound.downloadStatus == DownloadConstants.DOWNLOADING) {
						Logger.log("dl_download", "[DOWNLOADING]--ItemClick--Action:pause", true);
						DownloadHandler.getInstance(mAppContext).pauseDownload(sound);
					} else if (sound.downloadStatus == DownloadConstants.DOWNLOAD_PAUSE) {
						Logger.log("dl_download", "[DOWNLOADING]--ItemClick--Action:resume from pause",true);
						DownloadHandler.getInstance(mAppContext).resumeFromPause(sound);
					}
					else if (sound.downloadStatus == DownloadConstants.DOWNLOAD_FAILED) {
						Logger.log("dl_download", "[DOWNLOADING]--ItemClick--Action:resume from failed",true);
						DownloadHandler.getInstance(mAppContext).resumeFromFailed(sound);
					}
				}
			}
		});
		
		img_batchMake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Batch menu whose items depend on current download states, as computed by
				// getItem.
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.select_need)).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
									dialog.cancel();
								}
							}
				}).setItems(getItem(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// which indexes the array getItem just returned, so the label, not
								// the index, selects the action.
								String itemName = itemArray[which];
								if (itemName.equals(OneKeyClear)) {//一键清空
									new AlertDialog.Builder(mActivity).setTitle(getString(R.string.select_need)).setMessage("是否确定清空所有节目?")
									  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (dialog != null) {
															dialog.dismiss();
															dialog.cancel();
														}
													}
									}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Clear-all runs the deletion off the UI thread and
											// updates the views afterwards in onPostExecute.
											new AsyncTask<Void, Void, Boolean>() {
												ProgressDialog pd = null;
												@Override
												protected void onPreExecute() {
													super.onPreExecute();
													
													pd = new ProgressDialog(mActivity);
													pd.show();
													// Returning true consumes every key, back included,
													// and touches outside are ignored, so the dialog
													// stays until onPostExecute cancels it.
													pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
														@Override
														public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
															return true;
														}
													});
													pd.setCanceledOnTouchOutside(false);
													pd.setMessage("正在清除下载列表，请等待...");
													
													// The play-list manager is prepared on the UI thread
													// before the background deletion starts.
													PlayListControl.getPlayListManager().doBeforeDelAllDownload(getActivity());
												}
												@Override
												protected Boolean doInBackground(Void... params) {
													// 下载线程清空
													DownloadHandler.getInstance(mAppContext).delAllDownloadTask();
													return true;
												}
												@Override
												protected void onPostExecute(Boolean result) {
													super.onPostExecute(result);
													if (pd != null) {
														pd.cancel();
														pd = null;
													}
													// doInBackground always returns true, so this branch
													// runs whenever the task finishes normally.
													if (result) {
														if(mAdapter != null){
															// Both the adapter's list and the fragment's list
															// are cleared, then the header is hidden.
															mAdapter.mList.clear();
															mAdapter.notifyDataSetChanged();
														}
														mDownloadTaskList.clear();
														download_action.setVisibility(View.GONE);
													}
													showEmptyView();
												}
											}.execute();
										}
									}).create().show();
								} else if (itemName.equals(OneKeyPause)) {					
									DownloadHandler.getInstance(mAppContext).pauseAllDownload();
								} else if (itemName.equals(OneKeyGoOn)) {
									DownloadHandler.getInstance(mAppContext).resumeAllIncomplete();
								}
							}
				}).create().show();
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int posistion, long id) {
				// Positions 1 to size map to indices 0 to size-1; for three tasks, positions 1, 2
				// and 3 select tasks 0, 1 and 2, and the header at 0 is excluded.
				if (posistion <= mDownloadTaskList.size()&&posistion!=0) {
					// The pressed task is kept, as the list may change before the delete is confirmed.
					final DownloadTask selected = mDownloadTaskList.get(posistion-1);
					// Only tasks whose status is below DOWNLOAD_FINISH get the delete dialog;
					// others fall through to return false.
					if (selected.downloadStatus < DownloadConstants.DOWNLOAD_FINISH) {
						new AlertDialog.Builder(mActivity).setTitle(getString(R.string.select_need)).setMessage("是否确定删除该节目?")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (dialog != null) {
											dialog.dismiss();
											dialog.cancel();
										}
									}
								})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												new AsyncTask<Void, Void, Boolean>() {
													ProgressDialog pd = null;
													// Copied on the UI thread, which changes the fragment's
													// list while this task runs.
													List<DownloadTask> tasks = new ArrayList<DownloadTask>(mDownloadTaskList);

													@Override
													protected void onPreExecute() {
														super.onPreExecute();

														pd = new ProgressDialog(
																mActivity);
														pd.show();
														// Unlike the clear-all dialog, this one sets no key
														// listener, so the back key is not blocked.
														pd.setMessage("正在清除下载列表，请等待...");
													}

													@Override
													protected Boolean doInBackground(Void... params) {
														// 下载线程清空
														for (DownloadTask task:tasks) 
														{
																// Every task with the pressed task's trackId is
																// handed to delDownloadTask, including duplicates.
																if(task.trackId== selected.trackId){
																	DownloadHandler.getInstance(mAppContext).delDownloadTask(task);
																}
														}
														return true;
													};

													protected void onPostExecute(Boolean result) {
														if (pd != null) {
															pd.cancel();
															pd = null;
														}
														if (result) {
															if (mDownloadTaskList != null) 
															{
																// The rows of the deleted trackId go, wherever they
																// are in the list by now.
																for (Iterator<DownloadTask> iT = mDownloadTaskList.iterator(); iT.hasNext();)
																	if (iT.next().trackId == selected.trackId)
																		iT.remove();
															}
															// The header is hidden only when the removal emptied
															// the list.
															if (mDownloadTaskList.size() == 0) 
															{
																download_action.setVisibility(View.GONE);
															}
															mAdapter.notifyDataSetChanged();
														}
														showEmptyView();
													};
												}.execute();
											}
										}).create().show();
						return true;
					}
				}
				// A long press that opens no dialog is left unconsumed, so a normal item click may
				// also be delivered.
				return false;
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		unRegisterListener();
		super.onDestroyView();
	}

	/**
	 * With no tasks, the main tab's play state is also refreshed through PlayTools when the host
	 * activity is MainTabActivity.
	 */
	private void showEmptyView() {
		if (mDownloadTaskList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if(getActivity() instanceof MainTabActivity)
			{
				MainTabActivity tabActivity = (MainTabActivity)getActivity();
				PlayTools.showPlayStateAtMain(tabActivity.nextButton, tabActivity.playAnimation,getActivity());
			}
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 通用方法更新列表
	 * 
	 * @param percent
	 * @param trackId
	 * @param action
	 * @param name
	 */
	public void updateListView(int percent, long trackId, int action,String name) {
		Logger.log("dl_download", "updateListView[" + percent + " | " + trackId + " | " + action +" | " + name + "] ", true);
		// Each action maps to a row look; WAIT, PAUSE, FAILED and COMPLETE share updateOtherView
		// with different statuses.
		switch (action) {
		case DownloadConstants.ACTION_WAIT:
			updateOtherView(trackId, DownloadConstants.DOWNLOAD_WAITING);
			break;
		case DownloadConstants.ACTION_UPDATE_PERCENT:
			// Percentages outside 0 to 100 are dropped without touching the row.
			if(percent>=0&&percent<=100)
				updateDownloadingView(trackId, percent);
			break;
		case DownloadConstants.ACTION_PAUSE:
			updateOtherView(trackId, DownloadConstants.DOWNLOAD_PAUSE);
			break;
		case DownloadConstants.ACTION_FAILED:
			updateOtherView(trackId, DownloadConstants.DOWNLOAD_FAILED);
			break;
		case DownloadConstants.ACTION_COMPLETE:
			// The row is updated first, while the task is still in the list, because getItemView
			// finds the row through the list; then only the first task with this trackId is
			// removed, as the loop breaks after one.
			updateOtherView(trackId, DownloadConstants.DOWNLOAD_FINISH);
			
			for (Iterator<DownloadTask> iT = mDownloadTaskList.iterator(); iT.hasNext();) {
				DownloadTask downloadTask = iT.next();
				if (downloadTask.trackId == trackId) {
					iT.remove();
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		case DownloadConstants.ACTION_REFRESH_LIST:
			// Action 5 reloads the unfinished tasks into mDownloadTaskList, which the adapter shows.
			new DoGetDownloadList().execute();
			break;
		}
	}

	/**
	 * 更新状态视图
	 * 
	 * @param trackId
	 * @param status
	 */
	private void updateOtherView(long trackId, int status) {
		// Only a row currently on screen is changed; when getItemView returns null the update is
		// not applied here.
		View v = getItemView(trackId);
		if (v != null) {
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.load_progress);
			TextView statusFlag = (TextView) v.findViewById(R.id.status_flag);
			ImageView statusImage = (ImageView) v.findViewById(R.id.status_image);
			TextView statusName = (TextView) v.findViewById(R.id.status_name);
			RelativeLayout statusContainer = (RelativeLayout) v.findViewById(R.id.status_container);

			// Every non-downloading status hides the progress bar and percent text and shows the
			// icon and name; the switch then picks the icon and text, and DOWNLOAD_FINISH hides
			// the whole status container instead.
			if(pb != null) 
				pb.setVisibility(View.INVISIBLE);
			if(statusFlag != null) 
				statusFlag.setVisibility(View.INVISIBLE);
			if(statusImage != null) 
				statusImage.setVisibility(View.VISIBLE);
			if(statusName != null) 
				statusName.setVisibility(View.VISIBLE);

			switch (status) {
			case DownloadConstants.DOWNLOAD_WAITING:
				if(statusImage != null)
					statusImage.setImageResource(R.drawable.load_wait);
				if(statusName != null)
					statusName.setText("等待下载");
				break;
			case DownloadConstants.DOWNLOAD_PAUSE:
				if(statusImage != null)
					statusImage.setImageResource(R.drawable.load_pause);
				if(statusName != null)
					statusName.setText("暂停下载");
				break;
			case DownloadConstants.DOWNLOAD_FAILED:
				if(statusImage != null)
					statusImage.setImageResource(R.drawable.load_failed);
				if(statusName != null)
					statusName.setText("下载失败");
				break;
			case DownloadConstants.DOWNLOAD_FINISH:
				if(statusContainer!=null)
				{
					statusContainer.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Returns the index of the first task with this trackId, searching from the first visible row
	 * to the end of the list; tasks scrolled above the window are not found, giving -1.
	 */
	private int getItemViewPostion(long trackId) {
		int position = -1;
		if (mDownloadTaskList != null && mDownloadTaskList.size() > 0) {
			// First visible position minus one is the task index of the top row, since the header
			// is position 0; when the header itself is visible this gives -1, which the i >= 0
			// test skips.
			for (int i = mListView.getFirstVisiblePosition() - 1; i < mDownloadTaskList.size(); i++) {
				if (i >= 0 && trackId == mDownloadTaskList.get(i).trackId) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	private View getItemView(long trackId) {
		View v = null;
		int position = getItemViewPostion(trackId);
		if (position >= 0) {
			// Example with one header: first visible position 3 and task index 4 give adapter
			// position 5 and child 4 - (3 - 1) = 2; the range check drops rows below the visible
			// ones.
			int childIndex = position - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount());
			if (childIndex >= 0 && childIndex < mListView.getChildCount()) {
				v = mListView.getChildAt(childIndex);
			}
		}
		return v;
	}

	/**
	 * 更新下载状态视图
	 */
	private synchronized void updateDownloadingView(long trackId,int percentage) {
		View v = getItemView(trackId);
		if (v != null) {
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.load_progress);
			TextView statusFlag = (TextView) v.findViewById(R.id.status_flag);
			ImageView statusImage = (ImageView) v.findViewById(R.id.status_image);
			TextView statusName = (TextView) v.findViewById(R.id.status_name);
						
			if(statusImage != null)
				statusImage.setImageResource(R.drawable.load_downing);
			if(pb != null) 
				pb.setVisibility(View.VISIBLE);
			if(statusFlag != null) 
				statusFlag.setVisibility(View.VISIBLE);
			if(statusImage != null) 
				statusImage.setVisibility(View.VISIBLE);
			if(statusName != null) {
				statusName.setVisibility(View.VISIBLE);
				statusName.setText("正在下载");
			}
						
			if(pb != null)
				pb.setProgress(percentage);
			if(statusFlag != null)
				statusFlag.setText(percentage + "%");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made while the fragment was hidden
		// appear.
		new DoGetDownloadList().execute();
	}
	
	class DoGetDownloadList extends AsyncTask<Void, Void, List<DownloadTask>>{
		@Override
		protected List<DownloadTask> doInBackground(Void... params) {
			// Incomplete tasks are fetched in the background; the fragment's handler is passed
			// along with the request.
			return DownloadHandler.getInstance(mAppContext).getIncompleteList(mHandler);
		}
		@Override
		protected void onPostExecute(List<DownloadTask> result) {
			// Views are updated only while the fragment is attached, though showEmptyView runs
			// either way.
			if (isAdded()) {
				// A null result hides the header but leaves the old list in place, whereas an
				// empty result replaces it with nothing.
				if (result == null) {
					download_action.setVisibility(View.INVISIBLE);
				} else {
					if (result.size() == 0) {
						download_action.setVisibility(View.INVISIBLE);
					} else {
						download_action.setVisibility(View.VISIBLE);
					}
					// The list is cleared and refilled in place, so the object handed to the
					// adapter in onCreateView stays the same one.
					mDownloadTaskList.clear();
					mDownloadTaskList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}
			showEmptyView();
		}
	}
	

	public void delSound(long trackId) {

	}

	/**
	 * Example: statuses [PAUSE, DOWNLOADING] set isHasPause, then isDownloading and break, giving
	 * clear plus pause; [PAUSE, FAILED] gives clear plus resume; with neither, only clear is
	 * offered.
	 */
	private String[] getItem() {
		boolean isHasPause = false;//是否含有暂停的下载
		boolean isDownloading = false;//是否有下载中的下载
		// States are read from DownloadHandler's own downloadList, not from the fragment's copy.
		for (DownloadTask task : DownloadHandler.getInstance(mAppContext).downloadList) {
			if (task.downloadStatus == DownloadConstants.DOWNLOAD_WAITING
				||task.downloadStatus == DownloadConstants.DOWNLOADING) 
			{
				isDownloading = true;
				break;
			} 
			if (task.downloadStatus == DownloadConstants.DOWNLOAD_PAUSE) 
				isHasPause = true;
		}
		if (isDownloading) {
			this.itemArray = new String[]{OneKeyClear,OneKeyPause};
		} else if(!isDownloading&&isHasPause){
			this.itemArray = new String[]{OneKeyClear,OneKeyGoOn};
		} else if(!isDownloading&&!isHasPause){
			this.itemArray = new String[]{OneKeyClear};
		}
		return this.itemArray;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(isAdded())
		{
			// Only request code 1 with result 1 is handled, and the task is marked only when both
			// its position and trackId match the returned extras.
			if(requestCode==1&&resultCode==1)
			{
				int postion=data .getIntExtra("position", -1);
				// A missing position defaults to -1 and fails the range check, so nothing is
				// marked.
				long trackId=data .getLongExtra("trackId", 0);
				if(mDownloadTaskList != null&&postion<mDownloadTaskList.size()&&postion>=0)
				{
					if(mDownloadTaskList.get(postion).trackId==trackId)
					{
						mDownloadTaskList.get(postion).isRelay=true;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	private void registerListener() {
		// Registered in onCreateView and removed in onDestroyView, so play-service callbacks reach
		// the fragment only while its view exists.
		LocalMediaService mediaService=LocalMediaService.getInstance(getActivity());
		if(mediaService!=null)
			mediaService.setOnPlayServiceUpdateListener(this);
	}
	
	private void unRegisterListener(){
		LocalMediaService mediaService=LocalMediaService.getInstance(getActivity());
		if(mediaService!=null)
			mediaService.removeOnPlayServiceUpdateListener(this);
	}

	@Override
	public void onSoundChanged(int index) {
		// 声音更换时，状态更新
		if(mAdapter!=null){
			// A sound change redraws every row, letting the adapter reflect the new playing state.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayCanceled() {
		
	}

	@Override
	public void onSoundInfoChanged(int position,SoundInfo info) {
		// 声音对象变化，更新状态
		if(position>=0&&info!=null&&position<mDownloadTaskList.size()&&mDownloadTaskList.get(position).trackId==info.trackId&&mAdapter!=null)
		{
			DownloadTask sound=mDownloadTaskList.get(position);
			// Only the favourite flag and count are copied from the service's sound before the
			// redraw.
			sound.is_favorited=info.is_favorited;
			sound.favorites_counts=info.favorites_counts;
			mAdapter.notifyDataSetChanged();
		}
	}
}
