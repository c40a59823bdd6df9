/*
 * Shows one existing schedule that is passed in as the serializable extra "schedule", and lets the
 * user mark it complete or delete it. Each action takes a click lock, asks for confirmation
 * through PromptOkCancel, and then calls hiOasp10ManagerWs in a SpinnerProgressTask using the
 * schedule's id. A successful call goes back through back(), and doBack always opens
 * ScheduleCategoryAct. The static mScheduleState is set before this screen opens and hides the
 * complete button for finished schedules.
 */
package com.sellalia.oa.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.model.Schedule;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.progresstask.SpinnerProgressTask;

/**
 * 
 * @ClassName: ScheduleDetailAct
 * @Description: 普通日程详细界面
 */
public class ScheduleDetailAct extends BaseAct {

	// 日程状态
	public static final int UNFINISH = 0; // 未完成
	public static final int FINISH = 1; // 已完成
	
	/**
	 * Static state that must be set before this screen starts. Only FINISH changes anything here,
	 * by hiding the complete button.
	 */
	public static int mScheduleState;
	
	/**
	 * Filled from the intent in init and used later for its id by completeSchedule and
	 * delSchedule.
	 */
	private Schedule mSchedule;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);
		initNavigation(); // 初始化导航栏
		init();
	}
	/* * * * * * * * * * * * * * * * * * * * * * * * 业务功能 Start * * * * * * * * * * * * * * * * * * * * * * * * */
	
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
		// Both origins set the same title. Any other value leaves the layout's default text.
		switch (ScheduleCategoryAct.fromWhere) {
		case ScheduleCategoryAct.FROM_SCHEDULE_CENTER:
			tvSecondNavi.setText(R.string.schedule_info);
			break;
		case ScheduleCategoryAct.FROM_PROCESS_CENTER:
			tvSecondNavi.setText(R.string.schedule_info);
			break;
		default:
			break;
		}
	}
	
	private void init() {
		// 起始日期
		TextView tvStartDate = (TextView) findViewById(R.id.tv_sd_start_date);
		// 完成日期
		TextView tvEndDate = (TextView) findViewById(R.id.tv_sd_end_date);
		// 级别
		TextView tvLevel = (TextView) findViewById(R.id.tv_sd_level);
		// 接收跳转参数（日程）
		mSchedule = (Schedule) getIntent().getSerializableExtra("schedule");
		// Expects the "schedule" extra to be present; the fields are shown exactly as the Schedule
		// object returns them.
		tvStartDate.setText(mSchedule.getStartTime());
		tvEndDate.setText(mSchedule.getEndTime());
		tvLevel.setText(mSchedule.getWeight());
		
		// 内容
		EditText edtContent = (EditText) findViewById(R.id.edt_sd_content);
		edtContent.setText(mSchedule.getMemoAll());
		
		// 完成按钮
		Button btnComplete = (Button) findViewById(R.id.btn_sd_complete);
		// 删除按钮
		Button btnDel = (Button) findViewById(R.id.btn_sd_del);
		/**
		 * 控制“完成按钮”是否显示 
		 * 日程状态为完成时，不显示；为未完成时，显示
		 */
		if (mScheduleState == FINISH) {
			// INVISIBLE rather than GONE keeps the button's space, so the delete button does not
			// move in the layout.
			btnComplete.setVisibility(View.INVISIBLE);
		}
		
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock stops repeated taps from opening several prompts. The prompt's
				// onDismiss releases it whether the user confirms or cancels.
				if (!SingleClickSync.clickLock(ScheduleDetailAct.this)) {
					new PromptOkCancel(ScheduleDetailAct.this) {
						@Override
						protected void onOk() {
							completeSchedule();
						}
						@Override
						protected void onDismiss() {
							SingleClickSync.clickUnlock(ScheduleDetailAct.this);
						}
					}.show(R.string.complete, R.string.decide_do_something);
				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SingleClickSync.clickLock(ScheduleDetailAct.this)) {
					new PromptOkCancel(ScheduleDetailAct.this) {
						@Override
						protected void onOk() {
							delSchedule();
						}
						@Override
						protected void onDismiss() {
							SingleClickSync.clickUnlock(ScheduleDetailAct.this);
						}
					}.show(R.string.delete, R.string.decide_do_something);
				}
			}
		});
	}
	
	// 完成日程
	private void completeSchedule() {
		// Sends only the schedule id. Unlike the save task on the create screen, this task does
		// not override onDismiss, so the prompt is what unlocks the screen.
		new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiOasp10ManagerWs.finishedCalendarDetail(mSchedule.getId());
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The same result rule as the other calls: a null result or "2" is a failure and
				// keeps the screen open, and anything else returns through back().
				if (result == null || result.equals("2")) {
					MyToast.show(ScheduleDetailAct.this, R.string.complete_fail);
				} else {
					back();
				}
			}
		}.execute();
	}
	
	// 删除日程
	private void delSchedule() {
		// Uses the same flow as completing, but with the deleting message and delCalendarDetail.
		new SpinnerProgressTask<Void, String>(this, R.string.deleting, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiOasp10ManagerWs.delCalendarDetail(mSchedule.getId());
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null || result.equals("2")) {
					MyToast.show(ScheduleDetailAct.this, R.string.delete_fail);
				} else {
					back();
				}
			}
		}.execute();
	}
	
	@Override
	protected void doBack() {
		// Always returns to ScheduleCategoryAct, whatever fromWhere or mScheduleState hold.
		startActivity(new Intent(this, ScheduleCategoryAct.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
