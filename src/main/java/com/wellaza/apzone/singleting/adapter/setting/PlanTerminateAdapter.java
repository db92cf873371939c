/*
 * Shows a schedule list of WeekDay entries whose first entry carries a master switch: while that
 * switch is on, every entry is shown, and while it is off, only the first. Row views are inflated
 * once per position and kept in a map, so later getView calls return the same view. Toggling the
 * switch updates the first entry, swaps the shown list and calls
 * PlanTerminateActivity.savePlanSwitch; the callback does not notify the list itself, while
 * refreshUI posts a message to the handler, which calls notifyDataSetChanged.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.setting.PlanTerminateActivity;
import com.wellaza.apzone.singleting.model.setting.WeekDay;
import com.wellaza.apzone.singleting.view.SlipSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 计划关闭 适配器
 * 
 * */
public class PlanTerminateAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<WeekDay> list;
	private List<WeekDay> tempList;
	/**
	 * Keyed by position; this class never removes entries, so a position keeps its first view for
	 * the adapter's lifetime and convertView is ignored.
	 */
	HashMap<Integer, View> map = new HashMap<Integer, View>();
	
	public PlanTerminateAdapter(Activity activity, List<WeekDay> list){
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.list = list;
		// list must hold at least one entry. When entry 0 is off, tempList becomes a one-item list
		// holding only that entry, so getCount returns 1.
		if(list.get(0).isSwitchOn())
			tempList = list;
		else {
			tempList = new ArrayList<WeekDay>();
			tempList.add(list.get(0));
		}
	}
	
	@Override
	public int getCount() {
		return tempList.size();
	}

	@Override
	public Object getItem(int position) {
		return tempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		View view;

		if(map.get(position)==null)
		{
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.plan_terminate_list_item, null);
			holder.wakegnameTextView = (TextView) view.findViewById(R.id.item_name);
			holder.slipSwitch = (SlipSwitch) view.findViewById(R.id.delay_terminate_switch);
			holder.slipSwitch.setImageResource(R.drawable.switch__bg_02, R.drawable.switch__bg_01,R.drawable.slip_tn_02);
			holder.slipSwitch.setStr(new String[]{"开", "关"});

			holder.selectedIcon = (ImageView) view.findViewById(R.id.selected_icon);
			// Only row 0 gets a visible switch, initialised from entry 0 and wired to the toggle
			// logic; other rows hide the switch.
			if(position==0){
				holder.slipSwitch.setVisibility(View.VISIBLE);
				holder.selectedIcon.setVisibility(View.INVISIBLE);
				holder.slipSwitch.setSwitchState(list.get(position).isSwitchOn());
				holder.slipSwitch.setOnSwitchListener(new SlipSwitch.OnSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						// tempList is replaced, not edited, so list itself still holds every entry
						// when the switch turns on again.
						list.get(0).setSwitchOn(isSwitchOn);
						if(isSwitchOn)
							tempList = list;
						else {
							tempList = new ArrayList<WeekDay>();
							tempList.add(list.get(0));
						}
						((PlanTerminateActivity)activity).savePlanSwitch(isSwitchOn);
					}
				});
			} else {
				holder.slipSwitch.setVisibility(View.INVISIBLE);
				view.setTag(holder);
				map.put(position, view);
			}
			view.setTag(holder);
			map.put(position, view);
		} else {
			view = map.get(position);
			holder = (ViewHolder)view.getTag();
		}

		
		WeekDay weekDay = (WeekDay)getItem(position);
		holder.wakegnameTextView.setText(weekDay.getName());
		// Row 0 has no selection icon. Other rows read the selection from list at the same index,
		// which matches tempList because tempList is list whenever more than one row is shown.
		if(position>0){
			if(list.get(position).isSelected()){
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}else {
				holder.selectedIcon.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	public static class ViewHolder{

		public TextView wakegnameTextView;

		public ImageView selectedIcon;

		public SlipSwitch slipSwitch;
	}
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * adapter, and refreshUI can be called from another thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 0:
				notifyDataSetChanged();
				break;

			}
		};
	};
	
	/**
	 * Sends what 0, the only case the handler acts on, which runs notifyDataSetChanged.
	 */
	public void refreshUI(){
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}
}
