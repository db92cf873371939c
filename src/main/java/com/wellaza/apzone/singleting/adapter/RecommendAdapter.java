/*
 * Binds a list of Recommend items to item_recommend rows, each showing a cover image, a name and
 * an intro. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.wellaza.apzone.singleting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.model.ad.Recommend;
import com.wellaza.apzone.singleting.util.ImageManager2;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	/**
	 * Can be null; getCount then reports zero rows.
	 */
	public List<Recommend> list;
	Context context;
	/**
	 * Overwritten on every getView call, so it only refers to the row currently being bound.
	 */
	ViewHolder mViewHolder;

	/**
	 * 适配器构造方法
	 * 
	 * @param con
	 *            适配器上下文
	 * @param list
	 *            适配器加载的数据list
	 * */
	public RecommendAdapter(Context con, List<Recommend> list) {
		this.list = list;
		this.context = con;
	}

	@Override
	public int getCount() {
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

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
	 * show the new data.
	 */
	public void setList(List<Recommend> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up once per new row. A recycled row gets its cached holder
		// back from the tag instead.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_recommend, null);
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.sounds_image);
			mViewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name);
			mViewHolder.introTextView = (TextView) convertView
					.findViewById(R.id.intro);
			mViewHolder.rigthButton = (ImageButton) convertView
					.findViewById(R.id.rightbtn);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Every bind resets the image, name and intro, so a recycled row shows nothing left over
		// from its previous item.
		Recommend mRecommend = (Recommend) getItem(position);
		ImageManager2.from(context).displayImage(mViewHolder.imageView,
				mRecommend.cover, -1);
		mViewHolder.nameTextView.setText(mRecommend.name);
		mViewHolder.introTextView.setText(mRecommend.intro);

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
		TextView introTextView;
		ImageButton rigthButton;
	}

}
