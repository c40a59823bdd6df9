/*
 * Lets the user pick one branch of an approval flow and submit it. onCreate reads an
 * ApprovalFreeStepSetting from the "param" extra and lists its trace path details. Tapping a row
 * asks for confirmation, and only onOk calls chooseOk, which sends the choice through
 * hiTraceManagerWs.actSelectBtn in a spinner task. On success the screen opens
 * ProcessApproveListAct and finishes. Going back opens ProcessApproveAct for the same item id
 * instead.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalBranchStep;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.ApprovalResult;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.List;

/**
 * 分支选择
 * 
 */
public class ProcessBranchAct extends BaseAct {
	// 分支步骤列表
	private List<ApprovalBranchStep> mBranchSteps;
	private ListView mLvBranchSteps;

	private ApprovalFreeStepSetting mParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_branch);
		Intent intent = getIntent();
		// The "param" extra must be present, because mParam is read right away and is used again
		// by chooseOk and doBack.
		mParam = (ApprovalFreeStepSetting) intent.getSerializableExtra("param");

		// The same list backs the adapter, so a clicked position is also a valid index into
		// mBranchSteps.
		mBranchSteps = mParam.getTracePathDetailArray();

		init();
	}

	private void init() {
		initNavigation();

		mLvBranchSteps = (ListView) findViewById(R.id.lv_approvers);
		mLvBranchSteps.setAdapter(new MyAdapter(mBranchSteps));
		mLvBranchSteps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A tap only opens a prompt that shows the chosen path title. The request is sent
				// from onOk, so cancelling changes nothing.
				new PromptOkCancel(ProcessBranchAct.this) {

					@Override
					protected void onOk() {
						chooseOk(mBranchSteps.get(position));

					}
				}.show(R.string.branch_step_select,
						getResources().getString(R.string.you_have_choosed_is)
								+ mBranchSteps.get(position).getPathTitle());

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

		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_second);
		tvTitle.setText("分支选择");
	}

	/**
	 * Called only after a branch has been submitted successfully.
	 */
	private void backToApproveListAct() {
		startActivity(new Intent(this, ProcessApproveListAct.class));
		finish();
	}

	/**
	 * Sends mParam with the step's id and over-point flag. A null result is treated as failure: a
	 * toast is shown and the user stays on this screen to pick again. Otherwise the server's
	 * result text is shown and the flow returns to the approval list.
	 */
	private void chooseOk(final ApprovalBranchStep step) {
		new SpinnerProgressTask<Void, ApprovalResult>(this,
				R.string.submiting, R.string.wait) {

			@Override
			protected ApprovalResult doInBackground(Void... params) {
				return hiTraceManagerWs.actSelectBtn(mParam,
						step.getStepId(), step.getOverPointFlag());
			}

			@Override
			protected void onPostExecute(ApprovalResult result) {
				super.onPostExecute(result);
				if (result == null) {
					MyToast.show(ProcessBranchAct.this,
							R.string.operation_failure);
				} else {
					MyToast.show(ProcessBranchAct.this, result.getResultInfo());
					backToApproveListAct();
				}
			}

		}.execute();
	}

	@Override
	protected void doBack() {
		super.doBack();
		Intent intent = new Intent(this, ProcessApproveAct.class);
		intent.putExtra("id", mParam.getId());
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	private class MyAdapter extends BaseAdapter {
		private List<ApprovalBranchStep> mData;

		public MyAdapter(List<ApprovalBranchStep> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated only when convertView is null, and its TextView is cached in the tag.
		 * The title is set on every call, because a recycled row would otherwise still show its
		 * previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();

				convertView = View.inflate(ProcessBranchAct.this,
						R.layout.process_branch_a, null);
				vh.txtName = (TextView) convertView.findViewById(R.id.txt_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.txtName.setText(mData.get(position).getPathTitle());

			return convertView;
		}

		private class ViewHolder {
			TextView txtName;
		}

	}
}
