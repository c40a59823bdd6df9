/*
 * Screen for creating a general schedule entry. Start and end both default to the current date and
 * time, and the user can change them through date and time picker dialogs, pick a level and enter
 * the content. Each date and time is held twice: as numeric fields with a 1-based month, and as
 * zero-padded strings. The init code and all four picker listeners write both forms, while saving
 * reads only the strings. Saving is guarded by SingleClickSync, validates the input, submits it on
 * a background task, and then opens the screen selected by the static isFromScheduleCenter flag.
 */
package com.sellalia.oa.ui.schedule;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.util.Util;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.Calendar;

public class ScheduleGeneralCreateAct extends BaseAct {
	/* 标识从哪个activity进入 */
	public static boolean isFromScheduleCenter; // true : 从日历中心进入 false : 从日历分类进入
	/* 日期和时间 */
	private int mStartDateYear; // 年
	/**
	 * The month is kept 1-based (1–12), so every DatePickerDialog call subtracts 1 and every
	 * onDateSet adds 1.
	 */
	private int mStartDateMonth; // 月
	private int mStartDateDay; // 日
	private int mStartTimeHour; // 时
	private int mStartTimeMinute; // 分
	private int mEndDateYear;
	private int mEndDateMonth;
	private int mEndDateDay;
	private int mEndTimeHour;
	private int mEndTimeMinute;
	/**
	 * These strings, not the numeric fields, are what saving compares and sends, so any code that
	 * changes a numeric field must also rebuild its string.
	 */
	private String mStartDate; // 开始日期如：2012-11-20
	private String mStartTime; // 开始时间如：09:30
	private String mEndDate; // 结束日期如：2012-11-20
	private String mEndTime; // 结束时间如：09:35
	/* 控件 */
	private EditText mEdtStartDate; // 开始日期控件
	private EditText mEdtStartTime; // 开始时间控件
	private EditText mEdtEndDate; // 结束日期控件
	private EditText mEdtEndTime; // 结束时间控件
	private EditText mEdtContent; // 日程内容控件
	private AutoCompleteTextView actvLevel; // 级别
	/* 其他 */
	private int important = 0; // 默认为0：普通日程。1：重要日程

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_general_create);
		mBackNoPrompt = false;
		initNavigation();
		// init runs after setContentView because it looks up views that exist only once the layout
		// is inflated.
		init();
	}

	private void init() {
		initDateAndTimeView(); // 初始化日期时间设置控件
		// This must follow initDateAndTimeView, which assigns the mEdt fields this method attaches
		// listeners to; swapped, those fields would still be null.
		addDateAndTimeChangeEvent(); // 设置修改日期时间事件
		// 保存按钮
		Button btnSave = (Button) this.findViewById(R.id.btn_sgc_save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving runs only when clickLock returns false, so every path through
				// saveGeneralSchedule must end in clickUnlock or the button stops responding.
				if(!SingleClickSync.clickLock(ScheduleGeneralCreateAct.this)) {
					saveGeneralSchedule();
				}
			}
		});
		
		actvLevel = (AutoCompleteTextView) findViewById(R.id.actv_sgc_level);
		actvLevel.setText(R.string.normal);
		// This resets the flag to match the "normal" text just shown, before the user picks
		// anything.
		important = 0;		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,  R.layout.simple_list_item_text, 
				getResources().getStringArray(R.array.level));
		actvLevel.setAdapter(adapter);
		actvLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the field opens the full level list instead of waiting for typed input.
				actvLevel.showDropDown();
			}
		});
		actvLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 0 gives 0 and any other position gives 1, so extra entries in
				// R.array.level would all count as important; text typed without picking an item
				// leaves the flag as it was.
				if (position == 0) {
					important = 0;
				} else {
					important = 1;
				}
			}
		});
	}

	/**
	 * 初始化日期时间设置控件
	 */
	private void initDateAndTimeView() {
		// 获取控件显示的当前日期和时间
		Calendar c = Calendar.getInstance(); // 获取一个日历
		// 设置开始日期
		mStartDateYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so November comes back as 10 and is stored as 11.
		mStartDateMonth = c.get(Calendar.MONTH) + 1;
		mStartDateDay = c.get(Calendar.DAY_OF_MONTH);
		// 设置开始时间
		mStartTimeHour = c.get(Calendar.HOUR_OF_DAY);
		mStartTimeMinute = c.get(Calendar.MINUTE);
		// 设置结束日期
		mEndDateYear = c.get(Calendar.YEAR);
		mEndDateMonth = c.get(Calendar.MONTH) + 1;
		mEndDateDay = c.get(Calendar.DAY_OF_MONTH);
		// 设置结束时间
		mEndTimeHour = c.get(Calendar.HOUR_OF_DAY);
		mEndTimeMinute = c.get(Calendar.MINUTE);
		// 获取控件
		mEdtStartDate = (EditText) findViewById(R.id.edt_sgc_start_date);
		mEdtStartTime = (EditText) findViewById(R.id.edt_sgc_start_time);
		mEdtEndDate = (EditText) findViewById(R.id.edt_sgc_end_date);
		mEdtEndTime = (EditText) findViewById(R.id.edt_sgc_end_time);
		mEdtContent = (EditText) findViewById(R.id.edt_sgc_content);

		// 设置开始日期
		mStartDate = new StringBuilder().append(mStartDateYear).append("-")
				.append(mStartDateMonth < 10 ? "0" + mStartDateMonth : mStartDateMonth)
				.append("-").append(mStartDateDay < 10 ? "0" + mStartDateDay : mStartDateDay)
				.toString();
		// 设置结束日期
		mEndDate = new StringBuilder().append(mEndDateYear).append("-")
				.append((mEndDateMonth < 10 ? "0" + mEndDateMonth : mEndDateMonth))
				.append("-").append(mEndDateDay < 10 ? "0" + mEndDateDay : mEndDateDay)
				.toString();
		// 设置开始时间
		mStartTime = new StringBuilder().append(mStartTimeHour < 10 ? "0"
				+ mStartTimeHour : mStartTimeHour).append(":")
				.append(mStartTimeMinute < 10 ? "0" + mStartTimeMinute : mStartTimeMinute)
				.toString();
		// 设置结束时间
		mEndTime = new StringBuilder().append(mEndTimeHour < 10 ?
				"0" + mEndTimeHour : mEndTimeHour).append(":")
				.append(mEndTimeMinute < 10 ? "0" + mEndTimeMinute : mEndTimeMinute)
				.toString();
		mEdtStartDate.setText(mStartDate);
		mEdtStartTime.setText(mStartTime);
		mEdtEndDate.setText(mEndDate);
		mEdtEndTime.setText(mEndTime);
	}

	/**
	 * 设置修改日期时间事件
	 */
	private void addDateAndTimeChangeEvent() {
		mEdtStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored 1-based month is converted back to 0-based here, since
				// DatePickerDialog expects that.
				new DatePickerDialog(ScheduleGeneralCreateAct.this, mStartDateSetLis,
						mStartDateYear, mStartDateMonth - 1, mStartDateDay).show();
			}
		});
		mEdtEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(ScheduleGeneralCreateAct.this, mEndDateSetLis,
						mEndDateYear, mEndDateMonth - 1, mEndDateDay).show();
			}
		});
		mEdtStartTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last argument, true, shows the picker in 24-hour mode, matching the HH:mm
				// strings.
				new TimePickerDialog(ScheduleGeneralCreateAct.this, mStartTimeSetLis,
						mStartTimeHour, mStartTimeMinute, true).show();
			}
		});
		mEdtEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new TimePickerDialog(ScheduleGeneralCreateAct.this, mEndTimeSetLis,
						mEndTimeHour, mEndTimeMinute, true).show();
			}
		});
	}

	/**
	 * 开始日期DatePickDialog确认事件
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mStartDateYear = year;
			// monthOfYear arrives 0-based, so picking March gives 2, stored as 3.
			mStartDateMonth = monthOfYear + 1;
			mStartDateDay = dayOfMonth;
			mStartDate = new StringBuilder().append(mStartDateYear).append("-")
					.append((mStartDateMonth < 10 ? "0" + mStartDateMonth : mStartDateMonth))
					.append("-").append((mStartDateDay < 10 ? "0" + mStartDateDay : mStartDateDay))
				.toString();
			mEdtStartDate.setText(mStartDate);
		}
	};
	/**
	 * 设置结束日期DatePickDialog结束事件
	 */
	private DatePickerDialog.OnDateSetListener mEndDateSetLis = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mEndDateYear = year;
			mEndDateMonth = monthOfYear + 1;
			mEndDateDay = dayOfMonth;
			mEndDate = new StringBuilder().append(mEndDateYear).append("-")
					.append(mEndDateMonth < 10 ? "0" + mEndDateMonth : mEndDateMonth)
					.append("-").append(mEndDateDay < 10 ? "0" + mEndDateDay : mEndDateDay)
					.toString();
			mEdtEndDate.setText(mEndDate);
		}
	};
	/**
	 * 设置开始时间TimePickDialog结束事件
	 */
	private TimePickerDialog.OnTimeSetListener mStartTimeSetLis = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStartTimeHour = hourOfDay;
			mStartTimeMinute = minute;
			mStartTime = new StringBuilder().append(
					mStartTimeHour < 10 ? "0" + mStartTimeHour : mStartTimeHour).append(":")
					.append(mStartTimeMinute < 10 ? "0" + mStartTimeMinute : mStartTimeMinute)
				.toString();
			mEdtStartTime.setText(mStartTime);
		}
	};
	/**
	 * 设置结束时间TimePickDialog结束事件
	 */
	private TimePickerDialog.OnTimeSetListener mEndTimeSetLis = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEndTimeHour = hourOfDay;
			mEndTimeMinute = minute;
			mEndTime = new StringBuilder().append(
					mEndTimeHour < 10 ? "0" + mEndTimeHour : mEndTimeHour).append(":")
					.append(mEndTimeMinute < 10 ? "0" + mEndTimeMinute : mEndTimeMinute)
				.toString();
			mEdtEndTime.setText(mEndTime);
		}
	};
	
	/**
	 * 初始化顶部导航栏
	 */
	private void initNavigation() {
		Button btnNavigation = (Button) findViewById(R.id.btn_navigation);
		btnNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// back() comes from BaseAct, and onBackPressed calls it too, so the on-screen and
				// hardware back paths match.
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

		TextView tvNavigation = (TextView) findViewById(R.id.tv_navigation_second);
		tvNavigation.setText(R.string.create_schedule);
	}

	/**
	 * 保存普通日程
	 */
	private void saveGeneralSchedule() {
		// 验证日程内容不能为空
		if (mEdtContent.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.schedule_content_not_null);
			// The lock is released on this failure path so the user can tap save again.
			SingleClickSync.clickUnlock(this);
		} else {
			// 验证结束时间必须大于开始时间
			long dateTimeOffset = 0; // 日期，时间差值
			long startTime = 0;
			long endTime = 0;
			// Dates are compared first and times only when the dates are equal. For 2012-11-20
			// 09:30 to 2012-11-20 09:25, the date difference is 0 and the time difference is
			// positive, so it is rejected; for 2012-11-19 23:00 to 2012-11-20 01:00, the date
			// difference is negative, so times are never checked and it passes.
			dateTimeOffset = Util.convertDateTimeToLong(
					mStartDate, Util.DATE_FORMAT)
					- Util.convertDateTimeToLong(mEndDate, Util.DATE_FORMAT);
			// 日期差等于0则验证时间
			if (dateTimeOffset == 0) {
				startTime = Util
						.convertDateTimeToLong(mStartTime, Util.TIME_FORMAT);
				endTime = Util.convertDateTimeToLong(mEndTime, Util.TIME_FORMAT);
				dateTimeOffset = startTime - endTime;
			}
			// 时间差大于0则验证不通过
			if (dateTimeOffset > 0) {
				MyToast.show(this, R.string.end_time_must_over_start_time);
				SingleClickSync.clickUnlock(this);
			} else {
				// 验证完成，提交数据。
				new SpinnerProgressTask<Void, String>(this, R.string.submiting,
						R.string.wait) {

					@Override
					protected String doInBackground(Void... params) {
						// The request runs in doInBackground, off the UI thread, and receives the
						// formatted strings and the 0/1 level.
						return hiOasp10ManagerWs.saveCalendarDetail(mStartDate,
								mStartTime, mEndDate, mEndTime, important,
								mEdtContent.getText().toString());
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// A null result or the string "2" counts as failure; any other string
						// counts as success.
						if (result == null || result.equals("2")) {
							MyToast.show(ScheduleGeneralCreateAct.this,
									R.string.save_fail);
						} else {
							// On success this activity finishes and opens the same screen doBack
							// would open.
							if (isFromScheduleCenter) {
								startActivity(new Intent(
										ScheduleGeneralCreateAct.this,
										ScheduleAct.class));
								ScheduleGeneralCreateAct.this.finish();
							} else {
								startActivity(new Intent(
										ScheduleGeneralCreateAct.this,
										ScheduleCategoryAct.class));
								ScheduleGeneralCreateAct.this.finish();
							}
						}
					}

					@Override
					protected void onDismiss() {
						// The lock is released when the progress dialog is dismissed, not in
						// onPostExecute, so this one place covers both success and failure.
						SingleClickSync.clickUnlock(ScheduleGeneralCreateAct.this);
					}
				}.execute();
			}
		}
	}

	/**
	 * 重载实现点击返回按钮事件
	 */
	@Override
	protected void doBack() {
		// Going back does not just close this screen; it opens the screen picked by
		// isFromScheduleCenter and then finishes.
		if (isFromScheduleCenter) {
			startActivity(new Intent(ScheduleGeneralCreateAct.this,
					ScheduleAct.class));

			ScheduleGeneralCreateAct.this.finish();
		} else {
			startActivity(new Intent(ScheduleGeneralCreateAct.this,
					ScheduleCategoryAct.class));
			ScheduleGeneralCreateAct.this.finish();
		}
	}

	/**
	 * 重载实现点击物理返回事件
	 */
	@Override
	public void onBackPressed() {
		// The hardware back key goes through the same back() path as the navigation button.
		back();
	}
}
