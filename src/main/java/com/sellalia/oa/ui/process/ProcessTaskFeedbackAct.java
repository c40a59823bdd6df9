/*
 * Lets the user raise a task's completion percentage and add an opinion, then submits both and
 * returns to the task's detail screen. The task's ids, assigner, state and dates come in as intent
 * extras. The old percentage is kept in two forms: mOldPercentNum is sent to the server, and
 * mLastState is used for the local check. saveFeedBack only submits a value that is above the old
 * one and at most 100. Each action runs only when SingleClickSync.clickLock returns false, and
 * every path that ends the action calls clickUnlock, so a second tap cannot start a parallel save
 * or back prompt.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp51ManagerWs;
import com.sellalia.oa.model.Task;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.progresstask.SpinnerProgressTask;

/**
 * 反馈意见UI
 * 
 */
public class ProcessTaskFeedbackAct extends BaseAct {

	private EditText mEdtState;// 编辑任务完成状态
	private EditText mEdtOpinion;// 编辑反馈意见
	private Task mTask;
	/**
	 * Integer prefix of the "state" extra, for example 60 for "60%"; sent unchanged with the
	 * update.
	 */
	private int mOldPercentNum;// 原来的数字百分比
	/**
	 * The same prefix kept as a string; it prefills the edit box and is the floor that
	 * saveFeedBack compares against.
	 */
	private String mLastState;// 原来的完成状态，字符串形式的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_task_feedback);
		mBackNoPrompt = false;
		initNavigation();
		init();
	}

	private void init() {
		// 取出跳转过来传递的参数：
		Intent intent = getIntent();
		mTask = new Task();
		mTask.setTaskListId(intent.getStringExtra("id"));
		mTask.setTaskProgressId(intent.getStringExtra("pid"));
		mTask.setAssigner(intent.getStringExtra("fpr"));
		mTask.setCompleteState(intent.getStringExtra("state"));
		// 把完成状态字符串变整数
		String completeState = intent.getStringExtra("state");
		// The "state" extra must contain '%'. Otherwise indexOf returns -1 and substring throws.
		mOldPercentNum = Integer.parseInt(completeState.substring(0,
				completeState.indexOf('%')));
		mTask.setStartDate(intent.getStringExtra("start"));
		mTask.setEndDate(intent.getStringExtra("end"));

		TextView tvDistributer = (TextView) findViewById(R.id.tv_ptf_distributer);
		TextView tvDate = (TextView) findViewById(R.id.tv_ptf_date);
		Button btnSave = (Button) findViewById(R.id.btn_ptf_save);
		mEdtState = (EditText) findViewById(R.id.edt_ptf_state);
		mEdtOpinion = (EditText) findViewById(R.id.edt_ptf_idea);

		tvDistributer.setText(mTask.getAssigner());
		tvDate.setText(mTask.getStartDate() + this.getString(R.string.to)
				+ "\n" + mTask.getEndDate());
		mLastState = mTask.getCompleteState().substring(0,
				mTask.getCompleteState().indexOf("%"));
		mEdtState.setText(mLastState);

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The save runs only when this tap took the lock; saveFeedBack releases it on
				// every exit.
				if (!SingleClickSync.clickLock(ProcessTaskFeedbackAct.this)) {
					saveFeedBack();
				}
			}
		});
	}

	/**
	 * 初始化顶端导航条
	 */
	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SingleClickSync.clickLock(ProcessTaskFeedbackAct.this)) {
					new PromptOkCancel(ProcessTaskFeedbackAct.this) {

						@Override
						protected void onOk() {
							doBack();
						}

						@Override
						protected void onDismiss() {
							// The lock is released whether the prompt was confirmed or cancelled.
							SingleClickSync
									.clickUnlock(ProcessTaskFeedbackAct.this);
						}

					}.show(R.string.prompt, R.string.decide_do_back);
				}
			}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backHome();
			}
		});
		TextView tvGroup = (TextView) findViewById(R.id.tv_navigation_second);
		tvGroup.setText(R.string.feedback_info);
	}

	/**
	 * 保存反馈信息
	 */
	private void saveFeedBack() {
		final String persent;// 字符串形式的完成状态
		// An empty box counts as 0. With an old state of 30, that gives 0 < 30 and is rejected as
		// lower.
		if (mEdtState.getText().toString().trim().equals("")) {
			persent = "0";
		} else {
			persent = mEdtState.getText().toString().trim();
		}
		// 当前的状态数值和以前的数值对比
		int lastState = Integer.valueOf(mLastState);
		int currentState = Integer.valueOf(persent);
		// Worked cases with an old state of 30: 20 is rejected as lower, 30 as unchanged, 120 as
		// out of range; 45 passes on to submission. Each rejection unlocks before returning so the
		// button works again.
		if (currentState < lastState) {
			MyToast.show(this, R.string.task_state_not_less_current, 3000);
			SingleClickSync.clickUnlock(ProcessTaskFeedbackAct.this);
			return;
		} else if (currentState == lastState) {
			MyToast.show(this, R.string.task_state_not_change, 3000);
			SingleClickSync.clickUnlock(ProcessTaskFeedbackAct.this);
			return;
		}
		if (currentState > 100) {
			MyToast.show(this, R.string.task_state_range, 3000);
			SingleClickSync.clickUnlock(ProcessTaskFeedbackAct.this);
			return;
		}

		new SpinnerProgressTask<Void, String>(this, R.string.submiting,
				R.string.wait) {

			@Override
			protected String doInBackground(Void... params) {
				// Sends the task list id, the opinion text, the new percentage as a string and the
				// old percentage as an int.
				return hiOasp51ManagerWs.updataTaskProgress(
						mTask.getTaskListId(), mEdtOpinion.getText()
								.toString(), persent, mOldPercentNum);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply or the reply "2" counts as failure and keeps the user on this
				// screen; anything else leaves.
				if (result != null && !"2".equals(result)) {
					doBack();
				} else {
					MyToast.show(ProcessTaskFeedbackAct.this, R.string.save_fail);
				}
			}

			@Override
			protected void onDismiss() {
				// Unlocking here, when the progress dialog closes, covers both the success and
				// failure outcomes.
				SingleClickSync.clickUnlock(ProcessTaskFeedbackAct.this);
			}

		}.execute();
	}

	@Override
	protected void doBack() {
		// Reopens the detail screen for the same task id and finishes this one, instead of simply
		// popping back to the previous screen.
		Intent intent = new Intent(this, ProcessTaskDetailAct.class);
		intent.putExtra("id", mTask.getTaskListId());
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
