/*
 * Sets up a free approval step. It loads the selectable step types for the trace instance and lets
 * the user pick one approver through a single-contact selector and enter a path title. It then
 * submits them, or finishes the free steps without adding one. The ApprovalFreeStepSetting from
 * the "param" extra supplies the department, trace instance index and record id. The selector's
 * range JSON string is stored and cleared together with the approver. Either successful action
 * opens the approval list and finishes this screen.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.ApprovalNode;
import com.sellalia.oa.model.ApprovalResult;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.contact.ContactSingleSelectorAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.List;

public class FreeStepSettingAct extends BaseAct {
	private static final int REQUEST_CODE_APPROVER = 100;
	/** 返回主页 */
	public static boolean mDirectBackHome = false;
	/** 自由步骤设置的节点 */
	private List<ApprovalNode> mNodes;
	/**
	 * Step type picked from the dropdown. It stays null until a pick is made, which blocks submit.
	 */
	private ApprovalNode mCurApprovalNode;
	/** 自由步骤设置 */
	private ApprovalFreeStepSetting mFreeStepSetting;
	/** 审批人 */
	private Contact mApprover;
	/**
	 * Holds at most one approver row, because setApprover clears it before adding.
	 */
	private LinearLayout mLlApprover;
	/** 流程路线标题 */
	private EditText mEdtPathTitle;
	private AutoCompleteTextView mActvApprovalNode;
	/** 选择范围数组的JSON字符串 */
	private String mArrayListJSONArrayString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_step_setting);
		mFreeStepSetting = (ApprovalFreeStepSetting) getIntent()
				.getSerializableExtra("param");
		initNavigation();
		init();
	}

	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeStepSettingAct.this.back();
			}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backHome();
			}
		});
		TextView tvNavigationSecond = (TextView) findViewById(R.id.tv_navigation_second);
		tvNavigationSecond.setText(R.string.free_step_setting);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static flag cleared before use, so the jump home happens once per setting.
		if (mDirectBackHome) {
			mDirectBackHome = false;
			super.backHome();
		}
	}

	private void init() {
		initLoadingView();
		mActvApprovalNode = (AutoCompleteTextView) findViewById(R.id.actv_operate_type);
		mLlApprover = (LinearLayout) findViewById(R.id.ll_approver);
		mEdtPathTitle = (EditText) findViewById(R.id.edt_step_name);
		mActvApprovalNode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActvApprovalNode.showDropDown();
			}
		});
		mActvApprovalNode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mNodes directly, the same list given to the adapter.
				mCurApprovalNode = mNodes.get(position);
			}
		});
		Button btnChooseApprover = (Button) findViewById(R.id.btn_choose_approver);
		btnChooseApprover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FreeStepSettingAct.this,
						ContactSingleSelectorAct.class);
				// Only the department id is passed to the selector, not the current approver.
				i.putExtra("dept_id", mFreeStepSetting.getDeptId());
				startActivityForResult(i, REQUEST_CODE_APPROVER);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			}
		});
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOkAction();
			}
		});
		Button btnComplete = (Button) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCompleteAction();
			}
		});
		getApprovalNodes();
	}

	/**
	 * Checks the approver first, then the step type, showing one prompt per tap. Only with both
	 * set does it submit under the click lock, which onDismiss releases when the dialog closes.
	 */
	private void doOkAction() {
		if (mApprover == null) {
			MyToast.show(this, R.string.please_choose_approvers);
		} else if (mCurApprovalNode == null) {
			MyToast.show(this, R.string.please_choose_step_type);
		} else {
			if (!SingleClickSync.clickLock(this)) {
				new SpinnerProgressTask<Void, ApprovalResult>(this,
						R.string.submiting, R.string.wait) {
					@Override
					protected ApprovalResult doInBackground(Void... params) {
						// Submits the trace action dict id of the chosen step, the title text as
						// typed (possibly empty) and the approver's range JSON.
						return hiTraceManagerWs
								.actChoseDataBtn(mFreeStepSetting, 0,
										mEdtPathTitle.getText().toString(),
										mCurApprovalNode.getTraceActionDictId(),
										mArrayListJSONArrayString);
					}

					@Override
					protected void onPostExecute(ApprovalResult result) {
						super.onPostExecute(result);
						if (result == null) {
							MyToast.show(FreeStepSettingAct.this,
									R.string.operation_failure);
						} else {
							MyToast.show(FreeStepSettingAct.this,
									result.getResultInfo());
							Intent intent = new Intent(FreeStepSettingAct.this,
									ProcessApproveListAct.class);
							FreeStepSettingAct.this.startActivity(intent);
							FreeStepSettingAct.this.finish();
						}
					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(FreeStepSettingAct.this);
					}
				}.execute();

			}
		}
	}

	/**
	 * Needs no approver or step type; it sends only the setting. A null reply shows a failure
	 * toast and keeps the screen open.
	 */
	private void doCompleteAction() {
		new SpinnerProgressTask<Void, ApprovalResult>(this,
				R.string.submiting, R.string.wait) {
			@Override
			protected ApprovalResult doInBackground(Void... params) {
				return hiTraceManagerWs.actFinishBtn(mFreeStepSetting, 0);
			}

			@Override
			protected void onPostExecute(ApprovalResult result) {
				super.onPostExecute(result);
				if (result == null) {
					MyToast.show(FreeStepSettingAct.this,
							R.string.operation_failure);
				} else {
					MyToast.show(FreeStepSettingAct.this,
							result.getResultInfo());
					Intent intent = new Intent(FreeStepSettingAct.this,
							ProcessApproveListAct.class);
					FreeStepSettingAct.this.startActivity(intent);
					FreeStepSettingAct.this.finish();
				}
			}
		}.execute();
	}

	private void getApprovalNodes() {
		new ShortUITask<Void, Void, List<ApprovalNode>>() {
			@Override
			protected List<ApprovalNode> doInBackground(Void... params) {
				// Step types are requested for this setting's trace instance index. A null result
				// means the call failed and shows the load-failure view.
				return hiTraceManagerWs.getTraceActionDict(mFreeStepSetting
						.getEoTraceInstanceIndex());
			}

			@Override
			protected void onPostExecute(List<ApprovalNode> result) {
				super.onPostExecute(result);
				if (result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);
					mNodes = result;
					// ArrayAdapter shows each ApprovalNode through its toString(). The list order
					// defines the positions used by the item click listener.
					mActvApprovalNode.setAdapter(new ArrayAdapter<ApprovalNode>(
							FreeStepSettingAct.this,
							R.layout.simple_list_item_text, mNodes));
				}
			}
		}.execute();
	}

	@Override
	protected void refresh() {
		super.refresh();
		getApprovalNodes();
	}

	/**
	 * Rebuilds the single approver row from mApprover, so it must run after mApprover is set. The
	 * delete icon clears both the approver and its range JSON, so a later submit prompts for an
	 * approver again.
	 */
	private void setApprover() {
		mLlApprover.removeAllViews();
		// convert view
		View v = View.inflate(this, R.layout.free_step_approver_a, null);
		// 获取控件
		TextView tvName = (TextView) v.findViewById(R.id.tv_name);
		TextView tvDept = (TextView) v.findViewById(R.id.tv_dept);
		ImageView imgDelete = (ImageView) v.findViewById(R.id.iv_delete);
		// 设置数据
		tvName.setText(mApprover.getName());
		tvDept.setText(mApprover.getDep());
		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mApprover = null;
				mArrayListJSONArrayString = null;
				mLlApprover.removeAllViews();
			}
		});
		mLlApprover.addView(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String arrayListJSONArrayString = data
					.getStringExtra("arrayListJSONArrayString");
			Contact approver = (Contact) data.getParcelableExtra("approver");
			// A contact equal to the current one changes nothing, so its stored range JSON is
			// kept. A different contact replaces both values and redraws the row.
			if (!approver.equals(mApprover)) {
				mArrayListJSONArrayString = arrayListJSONArrayString;
				mApprover = approver;
				setApprover();
			}
		}
	}

	@Override
	protected void doBack() {
		super.doBack();
		// Back reopens the approval detail for this setting's id and closes the screen.
		Intent intent = new Intent(this, ProcessApproveAct.class);
		intent.putExtra("id", mFreeStepSetting.getId());
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
