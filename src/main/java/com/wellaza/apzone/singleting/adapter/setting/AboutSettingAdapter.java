/*
 * Backs a settings list whose rows come from a label array: the constructor decodes the row icons
 * once, and getView inflates a fresh setting_list_top row on each call, sets the label text and
 * picks an icon by row position. Item ids equal positions, and the items are the label strings
 * themselves.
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

public class AboutSettingAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private String[]labels;
	/**
	 * Decoded once in the constructor and shared by every row drawn, so getView does no decoding
	 * of its own.
	 */
	private Bitmap tallourBitmap;
	private Bitmap aboutourBitmap;
	private Bitmap helpBitmap;
	private Bitmap aboutourBitmap2;


	public AboutSettingAdapter(Context context,String[]labels) {
		layoutInflater = LayoutInflater.from(context);
		this.labels = labels;
		Resources res = context.getResources();
		tallourBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_tallour);
		helpBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_help);
		aboutourBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_aboutour);
		// Decodes the same drawable as aboutourBitmap again into a separate Bitmap, which is used
		// only for row 3.
		aboutourBitmap2=BitmapFactory.decodeResource(res, R.drawable.setting_aboutour);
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
		// A new holder and a new inflated view are made on every call, so the passed convertView
		// is never reused and the holder is only attached as the tag.
		AboutSettingAdapter.ViewHolder holder = new AboutSettingAdapter.ViewHolder();
	    convertView = layoutInflater.inflate(R.layout.setting_list_top, null);
		holder.settingImageView  = (ImageView) convertView.findViewById(R.id.setting_image);
		holder.settingnameTextView = (TextView) convertView.findViewById(R.id.setting_name);
		holder.flagImageView = (ImageView) convertView.findViewById(R.id.settingflag_image);


		// A null label skips all binding, leaving the row with the layout's default text, icon and
		// flag.
		if(labels[position] !=null){
			String settingname = labels[position];
			holder.settingnameTextView.setText(settingname);
			// Rows 0 and 2 share aboutourBitmap, row 1 gets the help icon and row 3 the second
			// copy; any position above 3 keeps the layout's default image and flag. Every matched
			// case hides the flag icon with GONE.
			switch (position) {
			case 0:
				holder.settingImageView.setImageBitmap(aboutourBitmap);
				holder.flagImageView.setVisibility(View.GONE);
				break;
			case 1:
				holder.settingImageView.setImageBitmap(helpBitmap);
				holder.flagImageView.setVisibility(View.GONE);
				break;
			case 2:
				holder.settingImageView.setImageBitmap(aboutourBitmap);
				holder.flagImageView.setVisibility(View.GONE);
				break;
			case 3:
				holder.settingImageView.setImageBitmap(aboutourBitmap2);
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
		ImageView flagImageView;
	}
}
