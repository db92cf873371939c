/*
 * Binds album models to rows showing cover, title and track count. Row views are reused through a
 * ViewHolder kept in each row's tag.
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
import com.wellaza.apzone.singleting.model.submodel.AlbumBozhuModel;
import com.wellaza.apzone.singleting.util.ImageManager2;

import java.util.List;

/**
 * 专辑列表适配器：封面、标题和节目数
 */
public class AlbumListAdapter extends BaseAdapter {
	private Context mContext;
	private List<AlbumBozhuModel> list;

	/**
	 * Keeps the caller's list reference, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public AlbumListAdapter(Context con, List<AlbumBozhuModel> list) {
		this.mContext = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as no rows.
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
		// Child views are looked up only when a row is first inflated. A recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_list, parent, false);
			holder.coverImageView = (ImageView) convertView.findViewById(R.id.sounds_image);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.name);
			holder.tracksTextView = (TextView) convertView.findViewById(R.id.sounds_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlbumBozhuModel model = (AlbumBozhuModel) getItem(position);
		holder.titleTextView.setText(model.title);
		holder.tracksTextView.setText("节目数:" + model.tracks);
		// The small cover is loaded by URL, with image_default passed as the fallback drawable.
		ImageManager2.from(mContext).displayImage(holder.coverImageView, model.coverSmall, R.drawable.image_default);
		return convertView;
	}

	private static class ViewHolder {
		ImageView coverImageView;
		TextView titleTextView;
		TextView tracksTextView;
	}
}
