/*
 * Sends an approval item on to readers, either to a chosen set of contacts or to everyone. Readers
 * are picked in ContactMultiSelectorAct. Its result supplies the Contact list shown here, plus a
 * JSON array string and a selected-user string that this screen keeps for the next request.
 * distribute and distributeAll post through hiTraceManagerWs behind a spinner, guarded by
 * SingleClickSync on the shared mLock, which is released when the spinner is dismissed. They then
 * route on the returned target: free step setting, branch choice or the approval list. Removing a
 * reader goes to the server first, and the server returns the updated JSON string.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.contact.ContactMultiSelectorAct;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程分发
 * 
 */
public class ProcessDistributionAct extends BaseAct {
	/**
	 * Request code passed with startActivityForResult when the contact selector is opened.
	 */
	public static final int REQUEST_CODE_CHOOSE_READERS = 0x216;
	/**
	 * Checked and cleared in onResume. When it is set, the screen goes straight home through
	 * super.backHome as soon as it becomes visible again.
	 */
	public static boolean mDirectBackHome = false;
	/**
	 * Static, so every instance of this screen shares one lock, and both distribute actions use
	 * it.
	 */
	public static Object mLock = new Object();

	// 批办意见
	private String mRemark;
	private String mApprovalId;
	/**
	 * The reader list in the form the server expects. It is first taken from the selector's result
	 * and then replaced by each successful removal, so actHandOut always sends the latest
	 * server-side copy.
	 */
	private String mArrayListJSONArrayString;
	/**
	 * Passed back to the selector as "selected_user_ids" so that it can show the current choice.
	 */
	private String mSelectedUserList;

	private List<Contact> mReaders = new ArrayList<Contact>();

	private ListView mLvReaders;
	private ReaderAdapter mReaderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_distribution);
		Intent intent = getIntent();
		mApprovalId = intent.getStringExtra("approval_id");
		mRemark = intent.getStringExtra("remark");

		init();
	}

	private void init() {
		initLoadingView();
		initNavigation();
		// No load happens on entry, so the loading view set up by initLoadingView is hidden at
		// once.
		mRlLoading.setVisibility(View.GONE);

		mLvReaders = (ListView) findViewById(R.id.lv_approvers);

		Button btnChooseReaders = (Button) findViewById(R.id.btn_choose_reader);
		btnChooseReaders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selector's static mFromWhere is set before the launch, so the selector can
				// see which screen opened it.
				ContactMultiSelectorAct.mFromWhere = ContactMultiSelectorAct.FROM_DISTRIBUTION;

				Intent i = new Intent(ProcessDistributionAct.this,
						ContactMultiSelectorAct.class);
				i.putExtra("selected_user_ids", mSelectedUserList);
				startActivityForResult(i, REQUEST_CODE_CHOOSE_READERS);
				overridePendingTransition(R.anim.bottom_to_top,
						R.anim.top_to_bottom);
			}
		});

		Button btnDistribute = (Button) findViewById(R.id.btn_distribute);
		btnDistribute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distribute();
			}
		});

		Button btnAll = (Button) findViewById(R.id.btn_all);
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distributeAll();
			}
		});
		mReaderAdapter = new ReaderAdapter(mReaders);
		mLvReaders.setAdapter(mReaderAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before going home, so that the jump happens only once.
		if (mDirectBackHome) {
			mDirectBackHome = false;
			super.backHome();
		}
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
		tvTitle.setText(R.string.distribute);
	}

	@Override
	protected void doBack() {
		super.doBack();
		Intent intent = new Intent(this, ProcessApproveAct.class);
		intent.putExtra("id", mApprovalId);
		startActivity(intent);
		finish();
	}

	private void distributeAll() {
		// The request runs only when clickLock returns false. onDismiss releases the same lock, so
		// the next tap is allowed once the spinner closes.
		if (!SingleClickSync.clickLock(mLock)) {
			new SpinnerProgressTask<Void, ApprovalFreeStepSetting>(this,
					R.string.submiting, R.string.wait) {

				@Override
				protected ApprovalFreeStepSetting doInBackground(Void... params) {

					return hiTraceManagerWs.actAllHandOut(mApprovalId,
							mRemark);
				}

				@Override
				protected void onPostExecute(ApprovalFreeStepSetting result) {
					super.onPostExecute(result);
					if (result == null) {
						MyToast.show(ProcessDistributionAct.this,
								R.string.operation_failure);
					} else {
						// "FREE" leads to free step setting and "STEP" to branch choice, both
						// carrying the result as "param". Any other target shows the server
						// message and returns to the approval list. Each of the three paths
						// finishes this screen.
						if (result.getTarget().equals("FREE")) {
							enterFreeStepSettingAct(result);
						} else if (result.getTarget().equals("STEP")) {
							MyToast.show(ProcessDistributionAct.this, "已分发给所选人员");
							enterBranchAct(result);
						} else {
							MyToast.show(ProcessDistributionAct.this,
									result.getMessage());
							backToApproveListAct();
						}
					}
				}

				@Override
				protected void onDismiss() {
					SingleClickSync.clickUnlock(mLock);
				}
			}.execute();
		}
	}

	private void distribute() {
		// The reader list must not be empty. Otherwise only a prompt is shown and no request is
		// made.
		if (mReaders == null || mReaders.size() == 0) {
			MyToast.show(this, R.string.please_choose_reader);
		} else {
			if (!SingleClickSync.clickLock(mLock)) {
				new SpinnerProgressTask<Void, ApprovalFreeStepSetting>(this,
						R.string.submiting, R.string.wait) {

					@Override
					protected ApprovalFreeStepSetting doInBackground(
							Void... params) {

						// Sends the JSON array string rather than mReaders, so the two must stay
						// in step through onActivityResult and removeReaders.
						return hiTraceManagerWs.actHandOut(mApprovalId,
								mRemark, mArrayListJSONArrayString);
					}

					@Override
					protected void onPostExecute(ApprovalFreeStepSetting result) {
						super.onPostExecute(result);
						if (result == null) {
							MyToast.show(ProcessDistributionAct.this,
									R.string.operation_failure);
						} else {
							if (result.getTarget().equals("FREE")) {
								enterFreeStepSettingAct(result);
							} else if (result.getTarget().equals("STEP")) {
								MyToast.show(ProcessDistributionAct.this,
										"已分发给所选人员");
								enterBranchAct(result);
							} else {
								MyToast.show(ProcessDistributionAct.this,
										result.getMessage());
								backToApproveListAct();
							}
						}
					}

					@Override
					protected void onDismiss() {
						SingleClickSync.clickUnlock(mLock);
					}
				}.execute();
			}
		}
	}

	private void enterFreeStepSettingAct(ApprovalFreeStepSetting result) {
		Intent intent = new Intent(this, FreeStepSettingAct.class);
		intent.putExtra("param", result);
		startActivity(intent);
		finish();
	}

	private void backToApproveListAct() {
		startActivity(new Intent(this, ProcessApproveListAct.class));
		finish();
	}

	private void enterBranchAct(ApprovalFreeStepSetting result) {
		Intent intent = new Intent(this, ProcessBranchAct.class);
		intent.putExtra("param", result);
		startActivity(intent);
		finish();
	}

	/**
	 * Only a non-null data Intent is read. requestCode and resultCode are not consulted. The
	 * returned contacts are merged into the list, and both strings are overwritten.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			ArrayList<Contact> readers = data
					.getParcelableArrayListExtra("approvers");
			mArrayListJSONArrayString = data
					.getStringExtra("arrayListJSONArrayString");
			mSelectedUserList = data.getStringExtra("selectedUserList");
			addReaders(readers);
		}
	}

	/**
	 * Each incoming reader is first removed using Contact.equals and then added again, so repeats
	 * are replaced instead of doubled. For example, [A, B] merged with [B, C] becomes [A, B, C].
	 */
	private void addReaders(ArrayList<Contact> readers) {
		if (mReaders == null || mReaders.size() == 0) {
			mReaders.addAll(readers);
			mReaderAdapter.notifyDataSetChanged();
		} else {
			for (Contact reader : readers) {
				mReaders.remove(reader);
			}
			mReaders.addAll(readers);
			mReaderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list only changes after the server answers. A null answer keeps the reader and shows a
	 * failure toast. A success stores the returned JSON string and removes that contact from the
	 * list.
	 */
	private void removeReaders(final Contact approver) {
		new SpinnerProgressTask<Void, String>(this, R.string.submiting,
				R.string.wait) {

			@Override
			protected String doInBackground(Void... params) {
				// 删除分发人
				return hiTraceManagerWs.actDeleteBtn(
						mArrayListJSONArrayString, approver.getId());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					MyToast.show(ProcessDistributionAct.this,
							R.string.operation_failure);
				} else {
					mArrayListJSONArrayString = result;
					mReaders.remove(approver);
					mReaderAdapter.notifyDataSetChanged();
				}
			}

		}.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	private class ReaderAdapter extends BaseAdapter {
		private List<Contact> mData;

		public ReaderAdapter(List<Contact> data) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();

				convertView = View.inflate(ProcessDistributionAct.this,
						R.layout.free_step_approver_a, null);
				vh.txtName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.txtDeptName = (TextView) convertView
						.findViewById(R.id.tv_dept);
				vh.imgDelete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every call, because a recycled row must delete its
			// current contact and not the one it showed before.
			final Contact approver = mData.get(position);
			vh.txtName.setText(approver.getName());
			vh.txtDeptName.setText(approver.getDep());
			vh.imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeReaders(approver);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView txtName;
			TextView txtDeptName;
			ImageView imgDelete;
		}

	}
}
