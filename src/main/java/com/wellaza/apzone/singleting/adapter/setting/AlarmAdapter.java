/*
 * Backs a two-entry alarm settings list from a label array, decoding the wake-up and sleep icons
 * once in the constructor and binding them per row in getView. Each call inflates a new
 * setting_list_top row, so rows are never recycled.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;

public class AlarmAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private String[]labels;
	private Bitmap wakeupBitmap;
	private Bitmap sleepBitmap;


	public AlarmAdapter(Context context,String[]labels) {
		layoutInflater = LayoutInflater.from(context);
		this.labels = labels;
		Resources res = context.getResources();
		// Both icons are decoded here rather than per row, so every getView call reuses the same
		// two Bitmaps.
		wakeupBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_wakeup);
		sleepBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_sleep);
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
		AlarmAdapter.ViewHolder holder = new AlarmAdapter.ViewHolder();
	    convertView = layoutInflater.inflate(R.layout.setting_list_top, null);
		holder.settingImageView  = (ImageView) convertView.findViewById(R.id.setting_image);
		holder.settingnameTextView = (TextView) convertView.findViewById(R.id.setting_name);
		holder.flagImageView = (ImageView) convertView.findViewById(R.id.settingflag_image);


		if(labels[position] !=null){
			String settingname = labels[position];
			holder.settingnameTextView.setText(settingname);
			// Row 0 shows the wake-up icon and leaves the flag icon as the layout inflates it; row
			// 1 shows the sleep icon and removes the flag with GONE. Positions past 1 get their
			// label but keep the layout's default image and flag.
			switch (position) {
			case 0:
				holder.settingImageView.setImageBitmap(wakeupBitmap);
				break;
			case 1:
				holder.settingImageView.setImageBitmap(sleepBitmap);
				holder.flagImageView.setVisibility(View.GONE);
				break;
			}
		}

		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder{
		ImageView settingImageView;
		TextView settingnameTextView;
		TextView intrTextView;
		ImageView flagImageView;

	}

}
