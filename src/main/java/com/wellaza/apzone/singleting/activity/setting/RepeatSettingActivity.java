/*
 * Picks the weekdays an alarm repeats on. The stored integer "repeat_week_days" is unpacked
 * through DaysOfWeek.isSet into one WeekDay row per entry of R.array.repeat_list, and the rows are
 * shown through RepeatSettingAdapter. On finish, DaysOfWeek.getRepeatDays packs the rows back into
 * an integer. That value is written, and "is_repeat_modified" set true, only when it differs from
 * the stored one.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseActivity;
import com.wellaza.apzone.singleting.adapter.setting.RepeatSettingAdapter;
import com.wellaza.apzone.singleting.model.setting.DaysOfWeek;
import com.wellaza.apzone.singleting.model.setting.WeekDay;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.view.setting.CornerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 重复设置
 * @class RepeatSettingActivity
 *
 */
public class RepeatSettingActivity extends BaseActivity {
	
	private CornerListView repeatListView;
	private RepeatSettingAdapter repeatSettingAdapter;
    private Context mCt;
	
    private List<WeekDay> list;;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeatsetting_layout);
		mCt = getApplicationContext();
		initUI();
	}
	
	private void initUI() {
		retButton = (ImageView) this.findViewById(R.id.back_img);
		retButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RepeatSettingActivity.this.finish();
			}
		});
		topTextView = (TextView) this.findViewById(R.id.top_tv);
		topTextView.setText(getString(R.string.repeat_setting_title));
		nextButton = (ImageView) this.findViewById(R.id.next_img);
		nextButton.setVisibility(View.INVISIBLE);
		
		list = new ArrayList<WeekDay>();
		String[] dayNames = this.getResources().getStringArray(R.array.repeat_list);//重复日期列表数据
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mCt);
		// 0 when nothing has been stored yet.
		int days = sp.getInt("repeat_week_days", 0);
		for(int i=0;i<dayNames.length;i++){
			WeekDay weekDay = new WeekDay();
			weekDay.setName(dayNames[i]);
			// Row i is checked against day index i, so the order of R.array.repeat_list must match
			// the indices DaysOfWeek uses.
			weekDay.setSelected(DaysOfWeek.isSet(days, i));
			list.add(weekDay);
		}
		repeatListView = (CornerListView) findViewById(R.id.repeat_setting_list);
		repeatSettingAdapter=new RepeatSettingAdapter(this, list);
		repeatListView.setAdapter(repeatSettingAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		//按下键盘上返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back goes through finish so the days are saved.
			finish();
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public void finish() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mCt);
		int oldval = sp.getInt("repeat_week_days", 0);
		int val = DaysOfWeek.getRepeatDays(list);
		// An unchanged value leaves both keys untouched, so an earlier true flag is not cleared
		// here.
		if(val!=oldval){
			sp.saveInt("repeat_week_days", val);
			sp.saveBoolean("is_repeat_modified", true);
		}
		// The result code is 0 whether or not anything changed; the modified flag is what records
		// a change.
		setResult(0);
		super.finish();
	}

}
