package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.model.Task;
import com.sellalia.oa.ui.BaseAct;

/**
 * 办公流程 任务中一条反馈意见的详情Act
 * 
 */
public class ProcessTaskFeedbackOpinionAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_feed_back_opinion);
		initNavigation();
		init();
	}

	private void init() {
		// 取出跳转过来传递的参数：
		Intent intent = getIntent();
		// The extra must be present; a null feedback makes the setText calls below throw.
		Task.FeedBack feedback = (Task.FeedBack) intent
				.getSerializableExtra("feedback");
		TextView tvfeedbacker = (TextView) findViewById(R.id.tv_pfbidd_feedbacker);
		TextView tvOpinion = (TextView) findViewById(R.id.tv_pfbidd_content);
		TextView tvTime = (TextView) findViewById(R.id.tv_pfbidd_date);
		Button btnISEE = (Button) findViewById(R.id.btn_i_see);

		tvfeedbacker.setText(feedback.getFeedbacker());
		tvOpinion.setText(feedback.getFeedbackContent());
		tvTime.setText(feedback.getFeedbackDate());

		// 点事 我知道了
		btnISEE.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {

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
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void backHome() {
		// The static flag on ProcessTaskDetailAct is set before finishing, so it is already true
		// when that screen becomes active again.
		ProcessTaskDetailAct.mDirectBackHome=true;
		finish();
	}
	@Override
	public void onBackPressed() {
		back();
	}
}
