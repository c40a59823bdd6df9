/*
 * Shared base activity that hides the soft keyboard on creation, manages a loading overlay with a
 * retry button, and routes leaving through an optional confirmation. Subclasses call
 * initLoadingView after setting their layout. They override refresh to reload data and doBack to
 * define what leaving does. The system back key does nothing unless a subclass overrides
 * onBackPressed.
 */
package com.sellalia.oa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.bravetro.utils.SoftInputUtil;

/**
 * 基类
 * 
 * 
 */
public class BaseAct extends Activity {
	
	// 加载控件
	protected  RelativeLayout mRlLoading;
	protected TextView mTvLoading;
	protected ProgressBar mPbLoading;
	protected  ImageView mIvLoading;
	protected  ImageButton mIbLoading;
	protected  Button mBtnLoading;
	
	// 返回键点击时的退出提示
	protected boolean mBackNoPrompt = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoftInputUtil.hideSoftInput(BaseAct.this);
	}
	
	// 初始化载入页面
	protected void initLoadingView() {
		// The current layout must contain these ids, so call this after setContentView.
		// setLoadFailView uses these fields and throws NullPointerException if this call was
		// skipped.
		mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		mTvLoading = (TextView) findViewById(R.id.tv_loading);
		mPbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		mBtnLoading = (Button) findViewById(R.id.iv_loading);
	}
	
	// 载入失败的显示
	protected void setLoadFailView() {
		mBackNoPrompt = true;
		mRlLoading.setVisibility(View.VISIBLE);
		mPbLoading.setVisibility(View.GONE);
		mBtnLoading.setVisibility(View.VISIBLE);
		mTvLoading.setText(R.string.loading_failure);
		mBtnLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the overlay back into its spinner state before calling refresh, so a
				// subclass's refresh only has to reload and then either hide the overlay or call
				// setLoadFailView again.
				mPbLoading.setVisibility(View.VISIBLE);
				mBtnLoading.setVisibility(View.GONE);
				mTvLoading.setText(R.string.loading);
				refresh();
			}
		});
	};
	
	/**
	 * This empty override swallows the back key, so a subclass must call back() itself for the
	 * user to leave.
	 */
	@Override
	public void onBackPressed() {
	}

	// 返回键或取消按钮点击时的操作，有否提示框
	protected void back() {
		if (mBackNoPrompt)
			doBack();
		else {
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					doBack();
				}
			}.show(R.string.prompt, R.string.decide_do_back);
		}
	}
	
	// 返回处理操作
	protected void doBack() {}
	
	// 回首页
	protected void backHome() {
		startActivity(new Intent(BaseAct.this, HomeAct.class));
		finish();
	}
	
	// 刷新
	protected void refresh() {}

}
