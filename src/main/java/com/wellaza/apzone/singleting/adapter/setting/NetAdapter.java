/*
 * Backs a settings list from a label array, recycling rows through a ViewHolder kept in each
 * view's tag. Row 0 shows the combined size in megabytes of downloaded and cached files, computed
 * during getView by listing the download directory, an image cache directory and the
 * incoming-audio directory; other rows show a help icon and the flag. The audio scan asks
 * LocalMediaService for the currently playing file so that file's chunk and index entries are left
 * out of the total.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;

import java.io.File;
import java.math.BigDecimal;

public class NetAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private String[]labels;
	private Context mContext;

	public NetAdapter(Context context,String[]labels) {
		layoutInflater = LayoutInflater.from(context);
		this.labels = labels;
		mContext = context;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetAdapter.ViewHolder holder ;

		// A new row is inflated only when the list offers no view to recycle; otherwise the holder
		// from the tag is reused, so each branch below must set everything it may change, such as
		// txt_spaceSize visibility.
		if(convertView == null){
			holder = new NetAdapter.ViewHolder();
			convertView = layoutInflater.inflate(R.layout.setting_list_top, null);
			holder.settingImageView  = (ImageView) convertView.findViewById(R.id.setting_image);
			holder.settingnameTextView = (TextView) convertView.findViewById(R.id.setting_name);
			holder.flagImageView = (ImageView) convertView.findViewById(R.id.settingflag_image);
			holder.txt_spaceSize = (TextView) convertView.findViewById(R.id.txt_spaceSize);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if(labels[position] !=null){
			String settingname = labels[position];
			holder.settingnameTextView.setText(settingname);
			switch (position) {
				case 0:
					holder.settingImageView.setImageResource(R.drawable.net_img);
					holder.flagImageView.setVisibility(View.GONE);
					// The size is recomputed from disk on every bind of row 0, so scrolling it
					// back into view rescans the directories.
					float spaceSize = getTotalSpaceSize();
					// Shown with a trailing M, e.g. a total of 12.5 becomes "12.5M".
					holder.txt_spaceSize.setText(""+spaceSize+"M");
					holder.txt_spaceSize.setVisibility(View.VISIBLE);
					break;
				default:
					holder.settingImageView.setImageResource(R.drawable.setting_help);
					holder.flagImageView.setVisibility(View.VISIBLE);
					holder.txt_spaceSize.setVisibility(View.GONE);
					break;
			}
		}

		return convertView;
	}

	/**
	 * Sums the byte lengths of the entries directly inside the download directory and converts to
	 * megabytes by dividing by 1024 twice, e.g. 3,145,728 bytes gives 3.0. Returns 0 when external
	 * storage is not mounted; only the top level is listed, nested files are not walked.
	 */
	private float getDownloadSize()
	{
		float downloadSize = 0;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File downloadDir = new File(AppConstants.DOWNLOAD_DIR);
			if (null != downloadDir && downloadDir.isDirectory())
			{
				File[] files = downloadDir.listFiles();
				for(File f : files){
					downloadSize += f.length();
				}
			}
			downloadSize = (downloadSize/1024)/1024;
		}
		return downloadSize;
	}

	private float getCachesSize()
	{
		float cachesSize = 0;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// Built by appending CACHE_DIR to the external storage root, whereas the other two
			// directories use their constants as given.
			File imageCacheDir = new File(Environment.getExternalStorageDirectory() + AppConstants.CACHE_DIR);
			if (null != imageCacheDir && imageCacheDir.isDirectory())
			{
				File[] files = imageCacheDir.listFiles();
				for(File f : files){
					cachesSize += f.length();
				}
			}

			File inCacheDir = new File(AppConstants.INCOM_AUDIO_FILE_DIRECTORY);
			if (null != inCacheDir && inCacheDir.isDirectory())
			{
				// These stay null when there is no service or no playing file, which makes the
				// skip test below match nothing.
				String chunkPlayingIndexFilename = null;
				String chunkPlayingFilename = null;
				LocalMediaService service = LocalMediaService.getInstance(mContext);
				if(service != null)
				{
					String incomPlayingAudioFilename = ToolUtil.getIncomPlayingAudioFilename(service);
					if (Utilities.isNotBlank(incomPlayingAudioFilename))
					{
						// The playing name plus .chunk and plus .index are the two entries
						// excluded from the total below.
						chunkPlayingFilename = incomPlayingAudioFilename + ".chunk";
						chunkPlayingIndexFilename = incomPlayingAudioFilename + ".index";
					}
				}

				// 统计缓存文件大小，跳过正在播放的文件
				File[] files = inCacheDir.listFiles();
				for(File f : files )
				{
					// The match ignores case, e.g. a playing name song gives song.chunk, which
					// also matches SONG.CHUNK.
					if((chunkPlayingFilename != null && chunkPlayingFilename.equalsIgnoreCase(f.getName()))
							|| (chunkPlayingIndexFilename != null && chunkPlayingIndexFilename.equalsIgnoreCase(f.getName())) )
					{
						continue;
					}
					cachesSize += f.length();
				}
			}
			// Both cache directories are summed in bytes before this single conversion to
			// megabytes.
			cachesSize = (cachesSize/1024)/1024;
		}
		return cachesSize;
	}

	/**
	 * Adds both sizes and rounds to one decimal place with half-up rounding through BigDecimal,
	 * e.g. 1.25 + 0.5 = 1.75 becomes 1.8.
	 */
	private float getTotalSpaceSize()
	{
		float totalSpace = getDownloadSize()+getCachesSize();
		BigDecimal bg = new BigDecimal(totalSpace);
		return bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	private static class ViewHolder{
		ImageView settingImageView;
		TextView settingnameTextView;
		ImageView flagImageView;
		TextView txt_spaceSize;
	}


}
