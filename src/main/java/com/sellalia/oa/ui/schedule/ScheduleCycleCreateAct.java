/*
 * Builds and submits a recurring (cycle) schedule form with monthly, weekly or daily frequency, a
 * start time, a reminder timeout, a level and content text. The dropdown and radio listeners keep
 * the fields mCycleType, mDayOfMonth, mDayOfWeek, mDay, mExecuteTimeout and mImportant in step
 * with the views. The save button then sends those fields to
 * hiOasp10ManagerWs.saveCycleCalendarDetail in a SpinnerProgressTask. SingleClickSync locks the
 * screen on click and must be unlocked on every exit path so that saving works again. The static
 * isFromScheduleCenter chooses whether a successful save or a back press leads to ScheduleAct or
 * ScheduleCategoryAct.
 */
package com.sellalia.oa.ui.schedule;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: ScheduleCycleCreateAct
 * @Description: 创建周期日程
 */
public class ScheduleCycleCreateAct extends BaseAct {

	/**
	 * The four dropdowns only display choices; the values actually sent are kept in the fields
	 * below, which their item-click listeners set.
	 */
	private EditText mEdtContent;
	private EditText mEdtStartTime;
	private EditText mEdtDay;
	private AutoCompleteTextView mActvMonth;
	private AutoCompleteTextView mActvWeek;
	private AutoCompleteTextView mActvExecuteTimeout;
	private AutoCompleteTextView mActvLevel;
	private RadioButton mRbMonth;
	private RadioButton mRbWeek;
	private RadioButton mRbDay;
	/**
	 * Cycle type code sent to the server: "0" is monthly, "1" weekly and "2" daily, as set by the
	 * radio listeners.
	 */
	private String mCycleType;
	private String mDayOfMonth;
	private String mDayOfWeek;
	private String mDay;
	// 起始时间的小时和分钟
	private int mStartTimeHour;
	private int mStartTimeMinute;
	/**
	 * Index of the chosen entry in the level array, starting at the first entry (0).
	 */
	private int mImportant = 0;
	/**
	 * Timeout in minutes; 5 is the value mTimeout gives for dropdown index 0, which matches the
	 * five_minute text shown by default.
	 */
	private int mExecuteTimeout = 5;
	
	/**
	 * Static and set from outside this screen; it decides whether save and back go to ScheduleAct
	 * (true) or ScheduleCategoryAct (false).
	 */
	public static boolean isFromScheduleCenter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_cycle_create);
		mBackNoPrompt = false;
		initNavigation(); // 初始化导航栏
		init();
	}
	/* * * * * * * * * * * * * * * * * * * * * * * * 业务功能 Start * * * * * * * * * * * * * * * * * * * * * * * * */
	
	private void init() {
		// 频率模块
		initFrequencyModule();
		// 开始时间
		initStrtTimeView();
		// 内容
		mEdtContent = (EditText) findViewById(R.id.edt_scc_content);
		// 保存按钮
		Button btnSave = (Button) findViewById(R.id.btn_scc_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickLock returns true while a click is already being handled, so a second tap
				// cannot start a second save.
				if (!SingleClickSync.clickLock(ScheduleCycleCreateAct.this))
					saveCycleSchedule();
			}
		});
	}
	
	// 起始时间
	private void initStrtTimeView() {
		// 默认8点30分
		mStartTimeHour=8;
		// These fields hold the time that is reopened in the picker, and they must match the
		// "08:30" text set just below.
		mStartTimeMinute=30;
		
		mEdtStartTime = (EditText) findViewById(R.id.edt_scc_start_time);
		mEdtStartTime.setText("08:30");
		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mStartTimeHour = hourOfDay;
				mStartTimeMinute = minute;
				// Zero-pads each part so the text is always HH:mm; for example 9 and 5 become
				// "09:05". This text is what is sent as the start time.
				mEdtStartTime.setText(new StringBuilder()
						.append((mStartTimeHour < 10) ? "0" + mStartTimeHour : mStartTimeHour)
						.append(":")
						.append((mStartTimeMinute < 10) ? "0" + mStartTimeMinute : mStartTimeMinute));
			}
		};
		
		mEdtStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the last chosen time, and the final true selects 24-hour
				// mode.
				new TimePickerDialog(ScheduleCycleCreateAct.this,
						mTimeSetListener, mStartTimeHour, mStartTimeMinute,
						true).show();
			}
		});
	}
	
	/** 频率 */
	private void initFrequencyModule() {
		mRbMonth = (RadioButton) findViewById(R.id.rb_scc_month);
		mRbWeek = (RadioButton) findViewById(R.id.rb_scc_week);
		mRbDay = (RadioButton) findViewById(R.id.rb_scc_day);
		mActvMonth = (AutoCompleteTextView) findViewById(R.id.actv_scc_month);
		mActvWeek = (AutoCompleteTextView) findViewById(R.id.actv_scc_week);
		mEdtDay = (EditText) findViewById(R.id.edt_scc_day);
		mActvExecuteTimeout=(AutoCompleteTextView)findViewById(R.id.actv_scc_execute_timeout);
		mActvLevel=(AutoCompleteTextView)findViewById(R.id.actv_scc_level);
		
		// 每月
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_text,
				getResources().getStringArray(R.array.day_of_month));
		mActvMonth.setAdapter(arrayAdapter);
		mActvMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActvMonth.showDropDown();
			}
		});
		mActvMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are 0-based but days start at 1, so the first item (position 0)
				// is stored as "1".
				mDayOfMonth = position + 1 + "";
			}
		});

		// 每周
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_text,
				getResources().getStringArray(R.array.week));
		mActvWeek.setAdapter(arrayAdapter);
		mActvWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActvWeek.showDropDown();
			}
		});
		mActvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The weekday is stored 0-based, so the first entry is "0", the same as the
				// default set further down.
				mDayOfWeek=position+"";
			}
		});
		
		// 提醒执行超时
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_text,
				getResources().getStringArray(R.array.execute_timeout));
		mActvExecuteTimeout.setAdapter(arrayAdapter);
		mActvExecuteTimeout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActvExecuteTimeout.showDropDown();
			}
		});
		mActvExecuteTimeout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the dropdown position into minutes through the static table; for
				// example position 3 gives 30. The array's order must line up with the map's keys
				// 0 to 22.
				mExecuteTimeout=mTimeout.get(position);
			}
		});
		
		// 级别
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_text,
				getResources().getStringArray(R.array.level));
		mActvLevel.setAdapter(arrayAdapter);
		mActvLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActvLevel.showDropDown();
			}
		});
		mActvLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mImportant=position;
			}
		});
		
		// 设置默认值
		mActvMonth.setText("1");
		// These defaults and the checked month radio are set before the text watcher and check
		// listeners are attached, so the month state is written out by hand in the lines that
		// follow.
		mActvWeek.setText("一");
		mEdtDay.setText("1");
		
		mRbMonth.setChecked(true);
		mActvWeek.setEnabled(false);
		mEdtDay.setEnabled(false);
		mCycleType="0";
		mDayOfMonth="1";
		mDayOfWeek="0";
		mDay="1";
		
		// 天
		mEdtDay.addTextChangedListener(new TextWatcher() {
			// 文本发生变化之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// 文本发生变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is ignored, so mDay keeps its last value while the field is cleared.
				// Values outside 1 to 31, such as "0" or "45", show a toast and reset the field to
				// "1". That setText calls this watcher again with "1", which is in range.
				if (!(s.toString()).equals("")) {
					int day = Integer.valueOf(s.toString());
					if (!(day > 0 && day <= 31)) {
						MyToast.show(ScheduleCycleCreateAct.this, R.string.max_cycle);
						mEdtDay.setText("1");
						mDay="1";
					} else {
						mDay=s.toString();
					}
				}
			}
			// 文本发生变化之后
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mActvExecuteTimeout.setText(R.string.five_minute);
		mActvLevel.setText(R.string.normal);
		
		// 频率
		mRbMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Switching to monthly resets the day to the first entry and enables only the
					// month field.
					mDayOfMonth = "1";
					mActvMonth.setText("1");
					mRbWeek.setChecked(false);
					mRbDay.setChecked(false);
					mActvMonth.setEnabled(true);
					mActvWeek.setEnabled(false);
					mEdtDay.setEnabled(false);
					mCycleType = "0";
				}
			}
		});
		mRbWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Switching to weekly resets the weekday to the first entry ("0" shown as "一")
					// and enables only the week field.
					mDayOfWeek = "0";
					mActvWeek.setText("一");
					mRbMonth.setChecked(false);
					mRbDay.setChecked(false);
					mActvMonth.setEnabled(false);
					mActvWeek.setEnabled(true);
					mEdtDay.setEnabled(false);
					mCycleType = "1";
				}
			}
		});
		mRbDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Switching to daily resets the interval to "1". This setText also passes
					// through the text watcher.
					mDay = "1";
					mEdtDay.setText("1");
					mRbMonth.setChecked(false);
					mRbWeek.setChecked(false);
					mActvMonth.setEnabled(false);
					mActvWeek.setEnabled(false);
					mEdtDay.setEnabled(true);
					mCycleType = "2";
				}
			}
		});
	}

	private void initNavigation() {
		Button btnNavigation = (Button) findViewById(R.id.btn_navigation);
		btnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backHome();
			}
		});

		TextView tvSecondNavi = (TextView) findViewById(R.id.tv_navigation_second);
		tvSecondNavi.setText(R.string.create_schedule);
	}
	
	/** 提醒超时时间对应的分钟数 */
	private static Map<Integer, Integer> mTimeout=new HashMap<Integer, Integer>();
	
	static {
		mTimeout.put(0, 5);
		mTimeout.put(1, 10);
		mTimeout.put(2, 15);
		mTimeout.put(3, 30);
		mTimeout.put(4, 60);
		mTimeout.put(5, 120);
		mTimeout.put(6, 180);
		mTimeout.put(7, 240);
		mTimeout.put(8, 300);
		mTimeout.put(9, 360);
		mTimeout.put(10, 420);
		mTimeout.put(11, 480);
		mTimeout.put(12, 540);
		mTimeout.put(13, 600);
		mTimeout.put(14, 660);
		mTimeout.put(15, 720);
		mTimeout.put(16, 1080);
		mTimeout.put(17, 1440);
		mTimeout.put(18, 2880);
		mTimeout.put(19, 4320);
		mTimeout.put(20, 5760);
		mTimeout.put(21, 10080);
		mTimeout.put(22, 20160);
	}
	
	/** 保存周期日程 */
	private void saveCycleSchedule() {
		// Blanks the two frequency values that do not belong to the chosen type, so only one is
		// sent. For example, weekly sends mDayOfWeek "0" while mDayOfMonth and mDay go as "".
		if (mCycleType.equals("0")) {
			mDayOfWeek="";
			mDay="";
		} else if (mCycleType.equals("1")) {
			mDayOfMonth="";
			mDay="";
		} else if (mCycleType.equals("2")) {
			mDayOfMonth="";
			mDayOfWeek="";
		}
		
		// Content that is only whitespace is rejected. No task runs in this case, so the click
		// lock must be released here.
		if (mEdtContent.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.schedule_content_not_null);
			mEdtContent.requestFocus();
			SingleClickSync.clickUnlock(this); // 解锁
		} else {
			new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait) {

				@Override
				protected String doInBackground(Void... params) {
					// The start time is sent as the displayed HH:mm text, not as the hour and
					// minute fields.
					return hiOasp10ManagerWs.saveCycleCalendarDetail(mImportant, mEdtContent.getText().toString(),
							mCycleType, mDayOfMonth, mDayOfWeek, mDay, mEdtStartTime.getText().toString(), mExecuteTimeout);
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A null result or "2" counts as a failure and keeps the user on the form. Any
					// other result is a success and leaves for the origin screen.
					if (result == null || result.equals("2")) {
						MyToast.show(ScheduleCycleCreateAct.this, R.string.save_fail);
					} else {
						if (isFromScheduleCenter) {
							startActivity(new Intent(ScheduleCycleCreateAct.this, ScheduleAct.class));
							finish();
						} else {
							startActivity(new Intent(ScheduleCycleCreateAct.this, ScheduleCategoryAct.class));
							finish();
						}
					}
				}

				// Releases the click lock when the progress task is dismissed, on success and on
				// failure alike.
				protected void onDismiss() {
					SingleClickSync.clickUnlock(ScheduleCycleCreateAct.this); // 解锁
				}
			}.execute();
		}
	}

	@Override
	protected void doBack() {
		if (isFromScheduleCenter) {
			startActivity(new Intent(this, ScheduleAct.class));
			finish();
		} else {
			startActivity(new Intent(this, ScheduleCategoryAct.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the hardware back key through BaseAct's back() instead of the default finish.
		back();
	}
}
