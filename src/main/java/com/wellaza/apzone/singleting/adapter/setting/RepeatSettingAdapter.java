/*
 * Shows WeekDay entries as rows with a name and a checkbox, recycling rows through a ViewHolder in
 * the view tag. Clicking a checkbox writes its checked state straight into the matching WeekDay's
 * selected flag, so the passed list holds the selection state.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.model.setting.WeekDay;

import java.util.HashMap;
import java.util.List;

/***
 * 重复设置 列表适配器
 * 
 * */
public class RepeatSettingAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private List<WeekDay> list;
	HashMap<Integer, View> map = new HashMap<Integer, View>();
	
	public RepeatSettingAdapter(Context context,List<WeekDay>list) {
		layoutInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.repeat_item_layout, null);
			holder.wakegnameTextView = (TextView) convertView.findViewById(R.id.repeat_setting_name);
			holder.selected = (CheckBox) convertView.findViewById(R.id.list_select);
			convertView.setTag(holder);
			// The listener is made once per inflated row, so it cannot capture a position; it
			// reads the checkbox tag instead, which getView resets to the bound position on every
			// call.
			holder.selected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// 复用的行以当前绑定的位置为准
					list.get((Integer) cb.getTag()).setSelected(cb.isChecked());
				}
			});
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on both paths; without it a recycled row would keep its previous position and a
		// click would update the wrong entry.
		holder.selected.setTag(position);
		
		WeekDay week = (WeekDay)getItem(position);
		if(week.getName() !=null){
			holder.wakegnameTextView.setText(week.getName());
			// Restored from the model on each bind because a recycled checkbox still shows its
			// previous row's state.
			holder.selected.setChecked(list.get(position).isSelected());
		}
		
		return convertView;
	}

	
	private static class ViewHolder{
		TextView wakegnameTextView;
		CheckBox selected;
	}
	
	

}
