/*
 * Binds people models to rows with logo, nickname, description and album count. Inflated rows are
 * reused through a ViewHolder stored in each row's tag.
 */
package com.wellaza.apzone.singleting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.model.submodel.PeopleModel;
import com.wellaza.apzone.singleting.util.ImageManager2;

import java.util.List;

/**
 * 主播列表适配器：头像、昵称、简介和专辑数
 */
public class UserListAdapter extends BaseAdapter {
	private Context mContext;
	private List<PeopleModel> list;

	/**
	 * The list is shared with the caller, not copied, so call notifyDataSetChanged after changing
	 * it.
	 */
	public UserListAdapter(Context con, List<PeopleModel> list) {
		this.mContext = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		// Child views are looked up once per inflated row. Recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_list, parent, false);
			holder.logoImageView = (ImageView) convertView.findViewById(R.id.sounds_image);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.introTextView = (TextView) convertView.findViewById(R.id.intro);
			holder.albumsTextView = (TextView) convertView.findViewById(R.id.sounds_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PeopleModel model = (PeopleModel) getItem(position);
		holder.nameTextView.setText(model.nickname);
		holder.introTextView.setText(model.personDescribe);
		// The album count is shown after the 专辑数: prefix. The medium logo is loaded with
		// image_default as the fallback drawable.
		holder.albumsTextView.setText("专辑数:" + model.albums);
		ImageManager2.from(mContext).displayImage(holder.logoImageView, model.mediumLogo, R.drawable.image_default);
		return convertView;
	}

	private static class ViewHolder {
		ImageView logoImageView;
		TextView nameTextView;
		TextView introTextView;
		TextView albumsTextView;
	}
}
