/*
 * Sleep-timer screen: each entry of R.array.sleep_delay_list becomes a WeekDay row, row 0 also
 * carries the on/off switch, and every row stores the selected index. Tapping a row past the first
 * makes it the only selected one. On any exit through finish, the switch and index from row 0 are
 * saved to "is_delay_opend" and "delay_minutes_index". When the switch is on and the index is
 * above 0, an alarm is set to broadcast "sleep_termination" to AlarmReceiver after the matching
 * number of minutes.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseActivity;
import com.wellaza.apzone.singleting.adapter.setting.PlanTerminateAdapter;
import com.wellaza.apzone.singleting.model.setting.WeekDay;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.view.setting.CornerListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 倒计时分钟数选择
 * @class PlanTerminateActivity
 *
 */
public class PlanTerminateActivity extends BaseActivity {
	
	private CornerListView mListView;
	private List<WeekDay> list;;
	private PlanTerminateAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeatsetting_layout);
		initUI();
	}
	
	private void initUI() {
		retButton = (ImageView) this.findViewById(R.id.back_img);
		topTextView = (TextView) this.findViewById(R.id.top_tv);
		nextButton = (ImageView) this.findViewById(R.id.next_img);
		topTextView.setText(getString(R.string.sleep_delay_title));
		
		// The done image gets a 10 dp right margin, converted to pixels by ToolUtil.dp2px.
		nextButton.setImageResource(R.drawable.bg_done_btn_selector);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
		layoutParams.rightMargin = ToolUtil.dp2px(this, 10.0f);
		nextButton.setLayoutParams(layoutParams);
		// Done and back both go through finish, which is where the choice is saved.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlanTerminateActivity.this.finish();
			}
		});
		
		retButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlanTerminateActivity.this.finish();
			}
		});
		
		list = new ArrayList<WeekDay>();
		String[] delayOptions = this.getResources().getStringArray(R.array.sleep_delay_list);//定时关闭时长列表数据
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		// 0 when nothing is stored; AlarmReceiver writes -1 after the timer fires.
		int index = sp.getInt("delay_minutes_index", 0);
		
		boolean switchOn = false;
		if(sp.contains("is_delay_opend")){
			switchOn = sp.getBoolean("is_delay_opend", false);
		}
		for(int i=0;i<delayOptions.length;i++){
			WeekDay weekDay = new WeekDay();
			// Only row 0 holds the switch; finish reads both the switch and the index from that
			// row alone.
			if(i==0)weekDay.setSwitchOn(switchOn);
			weekDay.setName(delayOptions[i]);
			weekDay.setIndexSelected(index);
			// Example: stored index 2 marks row 2 selected and all others not.
			weekDay.setSelected(index==i);
			list.add(weekDay);
		}
		mListView = (CornerListView) findViewById(R.id.repeat_setting_list);
		mAdapter = new PlanTerminateAdapter(this,list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	PlanTerminateAdapter.ViewHolder holder = (PlanTerminateAdapter.ViewHolder) view.getTag();
            	// Taps on row 0 and on the already-selected row change nothing.
            	if(position>0){
            		if(!list.get(position).isSelected()){
                		for(int i=0;i<list.size();i++){
                			// indexSelected is updated on every row, row 0 included, since finish
                			// reads the index from row 0.
                			list.get(i).setIndexSelected(position);
                			if(i==position){
                				list.get(i).setSelected(true);
                			}else{
                				list.get(i).setSelected(false);
                			}
                		}
                		mAdapter.refreshUI();
            		}
            	}
            }
        });
	}
	
	/**
	 * 保存定时关闭开关状态
	 * @param isOnForPlan 开关状态
	 */
	public void savePlanSwitch(boolean isOnForPlan){
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		// Writes "isOnForPlan", a different key from the "is_delay_opend" that finish and
		// AlarmReceiver use.
		sp.saveBoolean("isOnForPlan", isOnForPlan);
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void doAction(int minutes){
		if(minutes>0){
			Intent intent = new Intent(this,AlarmReceiver.class);
			intent.putExtra("intent_type", "sleep_termination");
			// AlarmManager.set replaces any pending alarm with a matching PendingIntent, so
			// setting a new delay moves the earlier one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Example: 30 minutes at 22:00 gives a trigger at 22:30 wall-clock time, waking the
			// device if it sleeps.
			calendar.add(Calendar.MINUTE, minutes);
			
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		//按下键盘上返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true consumes the back key after finish has saved the settings.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public void finish() {
		if(list.size()>=0){
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
			sp.saveBoolean("is_delay_opend", list.get(0).isSwitchOn());//开关状态
			sp.saveInt("delay_minutes_index", list.get(0).getIndexSelected());//分钟指针
			// Example: switch on with index 3 schedules ToolUtil.getDelayMinutes(3) minutes;
			// switch off or index 0 saves the state but schedules nothing.
			if(list.get(0).isSwitchOn()&&list.get(0).getIndexSelected()>0){
				doAction(ToolUtil.getDelayMinutes(list.get(0).getIndexSelected()));
			}
		}
		super.finish();
	}

}
