/*
 * Lists the tracks of one album. Each row shows a title, play count, duration and small cover. A
 * row is highlighted when the inherited isPlaying check matches its trackId. The download button
 * on every row shares this adapter as its listener and carries its row position in its tag.
 * onClick reads that tag, and goDownLoad turns the track, together with mAlbumModel, into a
 * DownloadTask that it hands to DownLoadTools. setAlbumModel should be called before downloads so
 * that the task and the analytics event carry the album data.
 */
package com.wellaza.apzone.singleting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.communication.DownLoadTools;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.model.album.AlbumModel;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.sound.AlbumSoundModel;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.util.ImageManager2;
import com.wellaza.apzone.singleting.util.ModelHelper;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SoundInAlbumAdapter extends BaseListAdapter implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Must not be null: getCount and getItem use it without a check.
	 */
	private List<AlbumSoundModel> list;
	/**
	 * Stays null until setAlbumModel is called. goDownLoad then passes null to ModelHelper and
	 * skips the analytics event.
	 */
	private AlbumModel mAlbumModel;

	/**
	 * 适配器构造方法
	 * 
	 * @param con
	 *            适配器上下文
	 * @param list
	 *            适配器加载的数据list
	 * */
	public SoundInAlbumAdapter(Context con, List<AlbumSoundModel> list) {
		this.mContext = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// The layout is inflated into a fresh RelativeLayout with attachToRoot set to true.
			// The wrapper therefore becomes the row view, and the holder goes in its tag.
			convertView = new RelativeLayout(mContext);
			LayoutInflater.from(mContext).inflate(
					R.layout.soundsforfeed_list, (RelativeLayout) convertView,
					true);
			mViewHolder.containerLayout = (LinearLayout) convertView
					.findViewById(R.id.container_layout);
			mViewHolder.itemImageView = (ImageView) convertView
					.findViewById(R.id.sounds_image);
			mViewHolder.soundsNameText = (TextView) convertView
					.findViewById(R.id.sounds_name);
			mViewHolder.playtimesTextView = (TextView) convertView
					.findViewById(R.id.playtimes);
			mViewHolder.alltimeTextView = (TextView) convertView
					.findViewById(R.id.alltime);
			mViewHolder.playingImageView = (ImageView) convertView
					.findViewById(R.id.myit_player);
			mViewHolder.downBtn = (ImageView) convertView
					.findViewById(R.id.down_btn);
			// A single listener serves every row. The row is identified only by the position tag
			// set just before the row view is returned.
			mViewHolder.downBtn.setOnClickListener(this);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		AlbumSoundModel mAlbumSoundModel = (AlbumSoundModel) getItem(position);
		// Both branches set the text, the indicator visibility and the background, because a
		// recycled row may still show the other state.
		if (isPlaying(mAlbumSoundModel.trackId)) {
			mViewHolder.soundsNameText.setText("" + mAlbumSoundModel.title);
			mViewHolder.playingImageView.setVisibility(View.VISIBLE);
			mViewHolder.containerLayout
					.setBackgroundResource(R.drawable.bg_feed_list_playing_seletor);
		} else {
			mViewHolder.soundsNameText.setText(mAlbumSoundModel.title);
			mViewHolder.playingImageView.setVisibility(View.GONE);
			mViewHolder.containerLayout
					.setBackgroundResource(R.drawable.bg_feed_list_seletor);
		}

		// The duration is cast to long before it is formatted by ToolUtil.toTime.
		mViewHolder.alltimeTextView.setText(ToolUtil.toTime((long) mAlbumSoundModel.duration));

		mViewHolder.playtimesTextView.setText("" + mAlbumSoundModel.playtimes);

		ImageManager2.from(mContext).displayImage(mViewHolder.itemImageView,
				mAlbumSoundModel.coverSmall, R.drawable.image_default_border);

		// The tag is set again on every bind because a recycled button still holds the position of
		// its previous row.
		mViewHolder.downBtn.setTag(position);
		return convertView;
	}

	/**
	 * 开始下载
	 * 
	 * @param position
	 * @return
	 */
	private DownloadConstants.InsertResult goDownLoad(int position) {
		// A null list or a position at or past the end returns null, and nothing is downloaded.
		if (list != null && list.size() > position) {
			DownloadTask mDownloadTask = new DownloadTask(ModelHelper.toSoundInfo(
					list.get(position), mAlbumModel));
			if (mDownloadTask != null) {
				DownLoadTools mDownLoadTools = DownLoadTools.getInstance();
				// The insert result comes from DownLoadTools, and the instance is released right
				// after this single insert.
				DownloadConstants.InsertResult mInsertResult = mDownLoadTools.goDownload(
						mDownloadTask, (MyApplication) mContext.getApplicationContext());
				mDownLoadTools.release();
				if (mAlbumModel != null) {
					// The event label joins the event tag, album title and track title with "::",
					// for example "tag::Album::Track". It is sent only when an album model has
					// been set.
					MobclickAgent.onEvent(mContext, "download_one_sound",
							AppDataModelManage.getInstance().getEventTag()
									+ "::" + mAlbumModel.title + "::"+ list.get(position).title);
				}
				// The caller in onClick ignores this result.
				return mInsertResult;
			}
		}
		return null;
	}

	/**
	 * 定义包含控件的解析器对象
	 */
	private static class ViewHolder {
		LinearLayout containerLayout;
		

		ImageView itemImageView;
		TextView soundsNameText;
		TextView playtimesTextView;
		TextView alltimeTextView;
		ImageView downBtn;
		// 正在播放
		ImageView playingImageView;

	}

	@Override
	public void onClick(View v) {
		// Reads back the Integer position stored on the button when the row was bound.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.down_btn:
			goDownLoad(position);
			break;
		default:
			break;
		}
	}
	
	public void setAlbumModel(AlbumModel model){
		this.mAlbumModel=model;
	}

}
