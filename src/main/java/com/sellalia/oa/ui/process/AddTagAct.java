/*
 * Lets the user attach a tag to an approval. It loads the category and method choices from the web
 * service, collects approvers through a contact multi-selector, and submits them with the chosen
 * category and method. The ApprovalJQ from the "param" extra supplies the department and is sent
 * whole on submit. The selector returns approvers plus a range JSON string. The server replaces
 * that string after each removal, so submit sends the latest one. A successful submit opens the
 * approval list and finishes this screen.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalJQ;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.contact.ContactMultiSelectorAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTagAct extends BaseAct {
	/** 当前选择的审批人列表 */
	private List<Contact> mApprovers = new ArrayList<Contact>();
	/** 审批人列表 */
	private ListView mLvApprovers;
	/**
	 * Read from the launching Intent in onCreate. Its department id scopes the contact selector,
	 * and the object is passed whole to the save call.
	 */
	private ApprovalJQ mApprovalJQ;
	private ApproversAdapter mAdapter;
	/** 返回主页 */
	public static boolean mDirectBackHome = false;
	/** 请求码 */
	private static final int REQUEST_CODE_CHOOSE_APPROVER = 100;
	/** 标签类别 */
	private AutoCompleteTextView mActvJqCategory;
	/**
	 * Raw category JSON, set on the background thread and parsed by buildJqCategorys.
	 */
	private String mJqCategoryJson;
	/**
	 * Display strings in fixed key order, so a dropdown position indexes straight into this list.
	 */
	private List<String> mJqCategories;
	/** 标签方式 */
	private AutoCompleteTextView mActvJqMethod;
	private String mJqMethodJson;
	/**
	 * Display strings in fixed key order, indexed by the method dropdown position.
	 */
	private List<String> mJqMethods;
	/** 选择范围数组的JSON字符串 */
	private String mArrayListJSONArrayString;
	/** 选中的审批人IDs */
	private String mSelectedUserList;

	/**
	 * Values sent on submit. Both default to the first list entry once the choices load, and
	 * change only when a dropdown item is picked.
	 */
	private String mSelectedCategory;
	private String mSelectedMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tag);
		mApprovalJQ = (ApprovalJQ) getIntent().getSerializableExtra("param");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A static flag checked on every resume. It is cleared first, so the jump home happens
		// once.
		if (mDirectBackHome) {
			mDirectBackHome = false;
			super.backHome();
		}
	}

	private void init() {
		initLoadingView();
		initNavigation();
		mActvJqCategory = (AutoCompleteTextView) findViewById(R.id.actv_tag_type);
		mActvJqMethod = (AutoCompleteTextView) findViewById(R.id.actv_approve_mode);
		mLvApprovers = (ListView) findViewById(R.id.lv_approvers);
		Button btnChooseApprovers = (Button) findViewById(R.id.btn_choose_approver);
		btnChooseApprovers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the selector which screen opened it. The user ids already selected are
				// passed along with the department.
				ContactMultiSelectorAct.mFromWhere = ContactMultiSelectorAct.FROM_ADD_TAG;
				Intent i = new Intent(AddTagAct.this,
						ContactMultiSelectorAct.class);
				i.putExtra("dept_id", mApprovalJQ.getDeptId());
				i.putExtra("selected_user_ids", mSelectedUserList);
				startActivityForResult(i, REQUEST_CODE_CHOOSE_APPROVER);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			}
		});
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAddTag();
			}
		});

		// The adapter shares the mApprovers list itself, so changes to that list show after
		// notifyDataSetChanged.
		mAdapter = new ApproversAdapter(mApprovers);
		mLvApprovers.setAdapter(mAdapter);
		mActvJqCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the field opens the full suggestion list instead of waiting for typed
				// text.
				mActvJqCategory.showDropDown();
			}
		});
		mActvJqCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedCategory = mJqCategories.get(position);
			}
		});
		mActvJqMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActvJqMethod.showDropDown();
			}
		});
		mActvJqMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedMethod = mJqMethods.get(position);
			}
		});
		// Choices are fetched last, after every view and listener is in place.
		getJqCategoryAndMethod();
	}

	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddTagAct.this.back();
			}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backHome();
			}
		});
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		tvSecondNav.setText(R.string.add_tag);
	}

	private void getJqCategoryAndMethod() {
		new ShortUITask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The method list is requested only when the category request returned data. A
				// null result therefore means either call failed, and the failure view is shown.
				mJqCategoryJson = hiTraceManagerWs.getMarkName_jqCategoryArray();
				if (mJqCategoryJson == null) {
					return null;
				} else {
					return hiTraceManagerWs.getMarkName_jqMethodArray();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					setLoadFailView();
				} else {
					// The loading view is hidden before parsing. If either JSON is malformed or
					// lacks a key, the failure view replaces it.
					mRlLoading.setVisibility(View.GONE);
					mJqMethodJson = result;
					mJqCategories = buildJqCategorys();
					mJqMethods = buildJqMethods();
					if (mJqCategories == null || mJqMethods == null) {
						setLoadFailView();
						return;
					}
					mActvJqCategory.setAdapter(new ArrayAdapter<String>(AddTagAct.this,
							R.layout.simple_list_item_text, mJqCategories));
					mActvJqMethod.setAdapter(new ArrayAdapter<String>(AddTagAct.this,
							R.layout.simple_list_item_text, mJqMethods));
					// Each parsed list holds exactly three entries, so index 0 exists. The fields
					// show the first choice and the matching selection is preset.
					mActvJqCategory.setText(mJqCategories.get(0));
					mActvJqMethod.setText(mJqMethods.get(0));
					mSelectedCategory = mJqCategories.get(0);
					mSelectedMethod = mJqMethods.get(0);
				}
			}
		}.execute();
	}

	/**
	 * Reads the values of "before", "after" and "together" in that order. A missing key or
	 * malformed text gives null rather than a partial list.
	 */
	private List<String> buildJqCategorys() {
		List<String> jqCategorys;
		try {
			jqCategorys = new ArrayList<String>();
			JSONObject jo = new JSONObject(mJqCategoryJson);
			jqCategorys.add(jo.getString("before"));
			jqCategorys.add(jo.getString("after"));
			jqCategorys.add(jo.getString("together"));
		} catch (JSONException e) {
			jqCategorys = null;
		}
		return jqCategorys;
	}

	/**
	 * Reads the values of "and", "or" and "follow" in that order, with the same null-on-failure
	 * rule as the categories.
	 */
	private List<String> buildJqMethods() {
		List<String> jqMethods;
		try {
			jqMethods = new ArrayList<String>();
			JSONObject jo = new JSONObject(mJqMethodJson);
			jqMethods.add(jo.getString("and"));
			jqMethods.add(jo.getString("or"));
			jqMethods.add(jo.getString("follow"));
		} catch (JSONException e) {
			jqMethods = null;
		}
		return jqMethods;
	}

	private void doAddTag() {
		// An empty approver list stops here with a prompt, before any lock is taken.
		if (mApprovers.size() < 1) {
			MyToast.show(this, R.string.please_choose_approvers);
			return;
		}
		// The request runs only when clickLock returns false. onDismiss releases the lock when the
		// progress dialog closes, so repeated taps send one save.
		if (!SingleClickSync.clickLock(this)) {
			new SpinnerProgressTask<Void, String>(this, R.string.submiting,
					R.string.wait) {
				@Override
				protected String doInBackground(Void... params) {
					// Sends the approval, the latest range JSON and the two selected labels. A
					// non-null reply is shown as the success message.
					return hiTraceManagerWs.actSaveAddBtn(mApprovalJQ,
							mArrayListJSONArrayString, mSelectedCategory,
							mSelectedMethod);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result == null) {
						MyToast.show(AddTagAct.this, R.string.operation_failure);
					} else {
						MyToast.show(AddTagAct.this, result);
						Intent intent = new Intent(AddTagAct.this,
								ProcessApproveListAct.class);
						AddTagAct.this.startActivity(intent);
						AddTagAct.this.finish();
					}
				}

				@Override
				protected void onDismiss() {
					SingleClickSync.clickUnlock(AddTagAct.this);
				}
			}.execute();
		}
	}

	/**
	 * Merges a selector result into the current list. Each incoming contact first has any equal
	 * entry removed, then all incoming contacts are appended, so a contact picked again appears
	 * once, moved to the end. For example, [A, B] merged with [B, C] becomes [A] and then [A, B,
	 * C].
	 */
	private void addApprovers(ArrayList<Contact> contacts) {
		if (mApprovers.size() != 0) {
			App.Logger.e("addApprovers-before", "size:" + mApprovers.size());
			for (Contact contact : contacts) {
				mApprovers.remove(contact);
			}
			App.Logger.e("addApprovers-after", "size:" + mApprovers.size());
			mApprovers.addAll(contacts);
			App.Logger.e("addApprovers-final", "size:" + mApprovers.size());
			mAdapter.notifyDataSetChanged();

		} else {
			mApprovers.addAll(contacts);
			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Asks the server to drop one approver from the range JSON. Only on a non-null reply are the
	 * returned JSON kept and the row removed, so the local list and the string stay in step. On
	 * failure both stay unchanged.
	 */
	private void removeApprovers(final Contact approver) {
		new SpinnerProgressTask<Void, String>(this, R.string.submiting,
				R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiTraceManagerWs.actDeleteBtn(mArrayListJSONArrayString,
						approver.getId());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 修改MODEL列表数组，然后更新ListView
				if (result == null) {
					MyToast.show(AddTagAct.this, R.string.operation_failure);
				} else {
					mArrayListJSONArrayString = result;
					mApprovers.remove(approver);
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is handled, whatever the request or result code. The returned range
		// JSON and user id string replace the stored ones before the approvers are merged.
		if (data != null) {
			ArrayList<Contact> approvers = data
					.getParcelableArrayListExtra("approvers");
			mArrayListJSONArrayString = data
					.getStringExtra("arrayListJSONArrayString");
			mSelectedUserList = data.getStringExtra("selectedUserList");
			addApprovers(approvers);
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
		// Refresh reruns the same two-step fetch of categories and methods.
		getJqCategoryAndMethod();
	}

	@Override
	protected void doBack() {
		super.doBack();
		// Going back reopens the approval detail for this record's id and closes this screen.
		Intent intent = new Intent(this, ProcessApproveAct.class);
		intent.putExtra("id", mApprovalJQ.getId());
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	/**
	 * List rows bound to the shared approver list. Item ids are simply positions.
	 */
	private class ApproversAdapter extends BaseAdapter {
		private List<Contact> mData;

		public ApproversAdapter(List<Contact> data) {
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
			// Rows are inflated once and their views cached in a ViewHolder tag, which recycled
			// rows reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(AddTagAct.this, R.layout.free_step_approver_a, null);
				vh.txtName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.txtDeptName = (TextView) convertView.findViewById(R.id.tv_dept);
				vh.imgDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Contact approver = mData.get(position);
			vh.txtName.setText(approver.getName());
			vh.txtDeptName.setText(approver.getDep());
			// The delete listener is rebound on every call, so a recycled row always removes the
			// contact it currently shows.
			vh.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeApprovers(approver);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView txtName, txtDeptName;
			ImageView imgDelete;
		}
	}
}
