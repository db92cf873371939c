/*
 * Backs a three-row settings list from a label array, pairing rows 0, 1 and 2 with the
 * setting_push, setting_share and setting_uploadpwd drawables decoded once in the constructor.
 * getView inflates a new setting_list_top row on every call, sets the label, picks the icon by
 * position and hides the flag icon.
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

public class OtherSettingAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private String[]labels;
		private Bitmap pushBitmap;
		private Bitmap shareBitmap;
		private Bitmap uploadpwdBitmap;

		public OtherSettingAdapter(Context context,String[]labels) {
			layoutInflater = LayoutInflater.from(context);
			this.labels = labels;
			Resources res = context.getResources();
			// Decoding here means each Bitmap is created once per adapter and shared by all rows.
			pushBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_push);
			shareBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_share);
			uploadpwdBitmap=BitmapFactory.decodeResource(res, R.drawable.setting_uploadpwd);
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
			// convertView is overwritten with a fresh inflation, so no recycled row is used and
			// the holder serves only as the view's tag.
			OtherSettingAdapter.ViewHolder holder = new OtherSettingAdapter.ViewHolder();
		    convertView = layoutInflater.inflate(R.layout.setting_list_top, null);
			holder.settingImageView  = (ImageView) convertView.findViewById(R.id.setting_image);
			holder.settingnameTextView = (TextView) convertView.findViewById(R.id.setting_name);
			holder.flagImageView = (ImageView) convertView.findViewById(R.id.settingflag_image);


			// A null label skips the binding and leaves the row as inflated.
			if(labels[position] !=null){
				String settingname = labels[position];
				holder.settingnameTextView.setText(settingname);
				// Positions above 2 get their label but keep the layout's default image and flag
				// visibility.
				switch (position) {
				case 0:
					holder.settingImageView.setImageBitmap(pushBitmap);
					holder.flagImageView.setVisibility(View.GONE);
					break;
				case 1:
					holder.settingImageView.setImageBitmap(shareBitmap);
					holder.flagImageView.setVisibility(View.GONE);
					break;
				case 2:
					holder.settingImageView.setImageBitmap(uploadpwdBitmap);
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
