/*
 * Lists download tasks. Each row shows its title, play count, duration and cover, with a highlight
 * when the track is playing. A status block reflects the task's download percent and status. The
 * delete button opens a confirmation dialog. On confirm, the playlist cleans up, DownloadHandler
 * deletes the task, and only a result of 0 removes the row and refreshes the optional count label.
 * updateInex is a row-index hint set through notifyDataSetChanged(int) or setUpdateInex; every
 * getView call sets it back to -1.
 */
package com.wellaza.apzone.singleting.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.ImageManager2;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ToolUtil;

import java.util.List;

public class SoundsDownloadAdapter extends BaseListAdapter implements View.OnClickListener {
	public static final int DOWNLOAD_MSG_REFRESH = 0xa1;
	/**
	 * Can be null, in which case getCount reports zero rows. delDownLoad removes entries from it
	 * directly.
	 */
	public List<DownloadTask> mList;
	private Context mContext;
	/**
	 * Shared across getView calls and overwritten on each one, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder mViewHolder;
	/**
	 * -1 means no index. A stored value lasts only until the next row is bound, because getView
	 * resets it.
	 */
	private int updateInex;
	/**
	 * Optional; while it is null, deletions leave no count text to update.
	 */
	private TextView numTextView;
	

	/**
	 * 适配器构造方法
	 * 
	 * @param con
	 *            适配器上下文
	 * @param list
	 *            适配器加载的数据list
	 * */
	public SoundsDownloadAdapter(Context con, List<DownloadTask> list) {
		this.mList = list;
		this.mContext = con;
		updateInex=-1;
	}
	
	public void setNumTextView(TextView numTextView){
		this.numTextView=numTextView;
	}
	

	public int getUpdateInex() {
		return updateInex;
	}

	public void setUpdateInex(int updateInex) {
		this.updateInex = updateInex;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Stores the index and then triggers a full refresh, so every visible row is bound again, not
	 * just that one.
	 */
	public void notifyDataSetChanged(int index){
		updateInex=index;
		 notifyDataSetChanged();
	}
	

	/**
	 * Only replaces the reference; the caller must notify the list view afterward.
	 */
	public void setList(List<DownloadTask> list) {
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			Logger.log("getView", "convertView null", true);
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.download_list_item, null);
			mViewHolder.itemImageView = (ImageView) convertView
					.findViewById(R.id.sounds_image);
			mViewHolder.soundsNameText = (TextView) convertView
					.findViewById(R.id.sounds_name);
			mViewHolder.playtimesTextView = (TextView) convertView
					.findViewById(R.id.playtimes);
			mViewHolder.alltimeTextView = (TextView) convertView
					.findViewById(R.id.alltime);

			mViewHolder.alltimeTextView = (TextView) convertView
					.findViewById(R.id.alltime);

			mViewHolder.status = (RelativeLayout) convertView
					.findViewById(R.id.status_container);
			mViewHolder.statusImageView = (ImageView) convertView
					.findViewById(R.id.status_image);
			mViewHolder.statusTextView = (TextView) convertView
					.findViewById(R.id.status_name);
			mViewHolder.statusflagTextView = (TextView) convertView
					.findViewById(R.id.status_flag);
			mViewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.load_progress);
			mViewHolder.playingImageView = (ImageView) convertView
					.findViewById(R.id.myit_player);
			mViewHolder.delBtn = (ImageView) convertView
					.findViewById(R.id.right_btn);
			mViewHolder.delBtn.setOnClickListener(this);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		DownloadTask mDownloadTask = (DownloadTask) getItem(position);
		// Both branches set the name, the indicator and the background on the row view itself,
		// because a recycled row may show the other state. A playing title is prefixed with six
		// spaces.
		if(isPlaying(mDownloadTask.trackId)){
			mViewHolder.soundsNameText.setText("      " + mDownloadTask.title);
			mViewHolder.playingImageView.setVisibility(View.VISIBLE);
			convertView
			.setBackgroundResource(R.drawable.bg_feed_list_playing_seletor);
		}else {
			mViewHolder.soundsNameText.setText(mDownloadTask.title);
			mViewHolder.playingImageView.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.bg_feed_list_seletor);
		}
		mViewHolder.playtimesTextView.setText(mDownloadTask.plays_counts+"");
		mViewHolder.alltimeTextView.setText(ToolUtil.toTime((long) mDownloadTask.duration));

		ImageManager2.from(mContext).displayImage(mViewHolder.itemImageView,
				mDownloadTask.coverSmall, R.drawable.image_default);
		// The status block appears only for percents from 0 to 99. At 100 or below 0 it is hidden.
		// For example, 42 with DOWNLOADING shows the bar at 42 and the text "42%".
		int percent = mDownloadTask.getDownloadPercent();
		if (percent < 100 && percent >= 0) {
			// The bar is hidden first, and only the DOWNLOADING case shows it again.
			mViewHolder.progress.setVisibility(View.INVISIBLE);
			// 0 = waiting, 1 = downloading, 2 = paused, 3 = failed
			switch (mDownloadTask.downloadStatus) {
			case DownloadConstants.DOWNLOADING:
				mViewHolder.status.setVisibility(View.VISIBLE);
				mViewHolder.progress.setVisibility(View.VISIBLE);
				mViewHolder.statusTextView.setVisibility(View.VISIBLE);
				mViewHolder.statusflagTextView.setVisibility(View.VISIBLE);
				mViewHolder.statusImageView
						.setImageResource(R.drawable.load_downing);
				mViewHolder.progress.setProgress(percent);
				mViewHolder.statusTextView.setText("正在下载");
				mViewHolder.statusflagTextView.setText(percent + "%");
				break;
			case DownloadConstants.DOWNLOAD_WAITING:
				mViewHolder.status.setVisibility(View.VISIBLE);
				mViewHolder.progress.setVisibility(View.INVISIBLE);
				mViewHolder.statusTextView.setVisibility(View.VISIBLE);
				mViewHolder.statusflagTextView.setVisibility(View.INVISIBLE);
				mViewHolder.statusImageView
						.setImageResource(R.drawable.load_wait);
				mViewHolder.statusTextView.setText("等待下载");
				break;
			case DownloadConstants.DOWNLOAD_PAUSE:
				mViewHolder.status.setVisibility(View.VISIBLE);
				mViewHolder.statusTextView.setVisibility(View.VISIBLE);
				mViewHolder.statusflagTextView.setVisibility(View.INVISIBLE);
				mViewHolder.progress.setVisibility(View.INVISIBLE);
				mViewHolder.statusImageView
						.setImageResource(R.drawable.load_pause);
				mViewHolder.statusTextView.setText("暂停");
				break;
			case DownloadConstants.DOWNLOAD_FAILED:
				mViewHolder.status.setVisibility(View.VISIBLE);
				mViewHolder.progress.setVisibility(View.INVISIBLE);
				mViewHolder.statusTextView.setVisibility(View.VISIBLE);
				mViewHolder.statusflagTextView.setVisibility(View.INVISIBLE);
				mViewHolder.statusImageView
						.setImageResource(R.drawable.load_failed);
				mViewHolder.statusTextView.setText("下载失败");
				break;
			// Any other status value hides the whole status block.
			default:
				mViewHolder.status.setVisibility(View.GONE);
				break;
			}
		} else {
			mViewHolder.status.setVisibility(View.GONE);
			mViewHolder.progress.setVisibility(View.INVISIBLE);
			mViewHolder.statusTextView.setVisibility(View.INVISIBLE);
			mViewHolder.statusflagTextView.setVisibility(View.INVISIBLE);
		}
		// The tag is set again on every bind because a recycled button still holds its previous
		// row's position.
		mViewHolder.delBtn.setTag(position);
		updateInex=-1;
		return convertView;
	}

	private static class ViewHolder {
		ImageView itemImageView;
		TextView soundsNameText;
		TextView playtimesTextView;
		TextView alltimeTextView;
		TextView statusTextView;
		TextView statusflagTextView;
		RelativeLayout status;
		ProgressBar progress;
		ImageView statusImageView;
		ImageView playingImageView;
		ImageView delBtn;
	}

	
	private void delDownLoad(int position){
		// position must be within mList. onClick passes an index found with indexOf, so it is.
		DownloadTask mDownloadTask = mList.get(position);
		if (mDownloadTask != null) {
			DownloadHandler mDownloadHandler = DownloadHandler
					.getInstance(mContext);
			// Playlist cleanup runs before the handler is asked to delete, and it runs whatever
			// the delete result turns out to be.
			PlayListControl.getPlayListManager().doBeforeDelete(mList.get(position), mContext);
			int result = mDownloadHandler
					.delDownloadTask(mList.get(position));
			// Only a result of 0 removes the row. Any other result leaves the list and the count
			// label as they were.
			if (result == 0) {
				mList.remove(position);
				notifyDataSetChanged();
				if(numTextView!=null){
					// The label shows the remaining count, for example "3个节目" when three tasks are
					// left.
					numTextView.setText(mList.size()+"个节目");
				}
				
			}
		}
	}

	/**
	 * 事件回调处理
	 */
	@Override
	public void onClick(View v) {
		// The task is captured when the click happens; the confirm button deletes that task at
		// whatever position it has by then, or nothing once it has left the list.
		final int position=(Integer) v.getTag();
		final DownloadTask task = mList.get(position);
		switch (v.getId()) {
		case R.id.right_btn:
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext).setTitle("提示");
			builder.setMessage("确定要删除“"+task.title+
					"”?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancel does nothing beyond closing the dialog, so the task stays.
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// indexOf matches the captured task through its equals method.
							int index = mList.indexOf(task);
							if (index >= 0)
								delDownLoad(index);
						}
					});
			builder.create().show();
		
			break;
		default:
			break;
		}
	}

}
