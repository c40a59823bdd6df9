/*
 * Lets the user pick approvers. It loads the department list into an autocomplete field, then
 * loads the contacts of the current department into a list where each tap toggles a selection
 * flag. On confirm, the selected contact ids are merged into the ";"-separated id list passed in
 * by the caller and submitted to hiTraceManagerWs.actOkBtn. The server's result, the merged list
 * and the chosen contacts are returned as the activity result. The static mFromWhere, set by the
 * launching screen, decides which screen's static mDirectBackHome flag backHome raises.
 */
package com.sellalia.oa.ui.contact;

import android.app.Activity;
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
import com.sellalia.oa.dao.hiOasp03ManagerWs;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Dept;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.process.AddTagAct;
import com.sellalia.oa.ui.process.ProcessDistributionAct;
import com.sellalia.oa.ui.process.ProcessFromAllAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactMultiSelectorAct extends BaseAct {
	
	/**
	 * Also the data behind the autocomplete adapter.
	 */
	private List<Dept> mDepts;
	/**
	 * Replaced on every department load, and getSelectedContacts reads only this list, so picks
	 * made in an earlier department are not returned.
	 */
	private List<Contact> mCurContacts = new ArrayList<Contact>();
	private AutoCompleteTextView mActvDepts;
	private ListView mLvContacts;
	/**
	 * Starts from the EXTRA_KEY_DEPT_ID extra, which may be null, and changes when a dropdown
	 * entry is picked.
	 */
	private String mCurDeptId; 
	/**
	 * The caller's earlier ";"-separated user ids that chooseApprovers merges into.
	 */
	private String mPrevSelectedUserList;
	private MultiSelectorAdapter mAdapter;
	
	public static final int FROM_ADD_TAG = 0;
	public static final int FROM_DISTRIBUTION = 1;
	public static final int FROM_All_ACT = 2;
	
	/**
	 * Static, so it keeps its value across instances. Any value other than the three FROM_
	 * constants makes backHome only finish.
	 */
	public static int mFromWhere = -1;
	
	public static final String EXTRA_KEY_DEPT_ID = "dept_id";
	public static final String EXTRA_KEY_SELECTED_USER_IDS = "selected_user_ids";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_multi_selector);
		
		mBackNoPrompt = true;
		
		init();
	}
	
	private void init() {
		
		initLoadingView();
		initNavigation();
		mLvContacts = (ListView) findViewById(R.id.lv_contacts);
		mActvDepts = (AutoCompleteTextView) findViewById(R.id.actv_dept);
		mActvDepts.requestFocus();
		
		Intent intent = getIntent();
		mCurDeptId = intent.getStringExtra(EXTRA_KEY_DEPT_ID);
		mPrevSelectedUserList = intent.getStringExtra(EXTRA_KEY_SELECTED_USER_IDS);
		
		// Opens the full dropdown on a tap, without needing typed text.
		mActvDepts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActvDepts.showDropDown();
			}
		});
		
		mActvDepts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position refers to the dropdown's (possibly filtered) list
				mCurDeptId = ((Dept) parent.getItemAtPosition(position)).getId();
				// Loading a department replaces the list and its adapter, which clears the visible
				// selections.
				getContactsByDeptId(mCurDeptId);
			}
		});
		
		mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mCurContacts, the same list the adapter shows. A flag of 1
				// becomes 0, and any other value becomes 1.
				Contact contact = mCurContacts.get(position);
				if (contact.isSelected() == 1) {
					contact.setIsSelected(0);
				} else {
					contact.setIsSelected(1);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		Button btnChooseOk = (Button) findViewById(R.id.btn_choose_ok);
		btnChooseOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				chooseApprovers(mPrevSelectedUserList);
			}
		});
		
		getDepts();
	}
	
	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	back();	}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	backHome();	}
		});
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		tvSecondNav.setText(R.string.choose_approver);
	}
	
	private ArrayList<Contact> getSelectedContacts() {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		for (Contact contact : mCurContacts) {
			if (contact.isSelected() == 1) {
				contacts.add(contact);
			}
		}
		return contacts;
	}
	
	/**
	 * An empty selection only shows a toast and never takes the click lock. While a submit is in
	 * flight, clickLock returns true and the click is ignored; onDismiss releases the lock. Merge
	 * example: "a;b;" with selected ids b and c splits to [a, b], skips b and gives "a;b;c;". A
	 * null list starts from ";" and gives ";c;".
	 */
	private void chooseApprovers(String preSelectedUserList) {
		
		App.Logger.e("preSelectedUserList", "before:" + preSelectedUserList);
		
		final ArrayList<Contact> selectedContacts = getSelectedContacts();
		if (selectedContacts.size() == 0) {
			MyToast.show(this, R.string.please_choose_approvers);
		} else {

			if (SingleClickSync.clickLock(this)) {
				return;
			}
			
			List<String> preSelectedIds = null;
			if (preSelectedUserList != null) {
				preSelectedIds = Arrays.asList(preSelectedUserList.split(";"));
			} else {
				preSelectedUserList = ";";
			}

			for (Contact contact : selectedContacts) {
				if (preSelectedIds != null && preSelectedIds.contains(contact.getId())) {
					continue;
				}
				preSelectedUserList += contact.getId() + ";";
			}

			App.Logger.e("preSelectedUserList", "after:" + preSelectedUserList);

			// A final copy is needed so the anonymous task can capture the merged string.
			final String selectedUserList = preSelectedUserList;
			new SpinnerProgressTask<Void, String>(this, R.string.submiting,R.string.wait) {

				@Override
				protected String doInBackground(Void... params) {
					// A null result means the submit failed; any other string is forwarded to the
					// caller.
					return hiTraceManagerWs.actOkBtn(selectedUserList);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result == null) {
						MyToast.show(ContactMultiSelectorAct.this,R.string.operation_failure);
					} else {
						Intent intent = new Intent();
						// 传递序列化流程数据
						intent.putExtra("arrayListJSONArrayString", result);
						// 传递选中的用户ids
						intent.putExtra("selectedUserList", selectedUserList);
						// 传递本层选中的审批人bean
						intent.putParcelableArrayListExtra("approvers",
								selectedContacts);

						// overridePendingTransition runs right after finish so that the closing
						// uses the slide-down animation.
						setResult(Activity.RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.none,
								R.anim.top_to_bottom);
					}
				}
				
				@Override
				protected void onDismiss() {
					// Runs whether the submit succeeded or failed, so the button becomes usable
					// again.
					SingleClickSync.clickUnlock(ContactMultiSelectorAct.this);
				}
			}.execute();
		}
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		getDepts();
	}
	
	/**
	 * After the departments load, a preset department id is located with indexOf on a Dept built
	 * from the id alone, and its name goes into the field. Contacts are then loaded even when the
	 * id is null.
	 */
	private void getDepts(){
		new ShortUITask<Void, Void, List<Dept>>() {
			
			@Override
			protected List<Dept> doInBackground(Void... params) {
				return hiOasp03ManagerWs.deptAry();
			}
			
			@Override
			protected void onPostExecute(List<Dept> result) {
				if(result == null) {
					setLoadFailView();
				} else {
					mDepts = result;
					ArrayAdapter<Dept> adapter = new ArrayAdapter<Dept>(ContactMultiSelectorAct.this, 
							R.layout.simple_list_item_text, mDepts);
					mActvDepts.setAdapter(adapter);
					
					if (mCurDeptId != null) {
						Dept dept = new Dept(mCurDeptId);
						mActvDepts.setText(mDepts.get(mDepts.indexOf(dept)).getName());
					}
					
					getContactsByDeptId(mCurDeptId);
				}
			}
		}.execute();
	}
	
	private void getContactsByDeptId(final String deptId){
		// The loading view stays visible until the result arrives; only a failure shows the fail
		// view.
		mRlLoading.setVisibility(View.VISIBLE);
		
		new ShortUITask<Void, Void, List<Contact>>() {
			@Override
			protected List<Contact> doInBackground(Void... params) {
				return hiTraceManagerWs.getUserArray(deptId);
			}
			@Override
			protected void onPostExecute(List<Contact> result) {
				if(null == result){
					setLoadFailView();
				}else{
					mCurContacts = result;
					mRlLoading.setVisibility(View.GONE);
					// A new adapter over the new list; it shares the list object with
					// mCurContacts, so toggling a flag and calling notifyDataSetChanged redraws
					// the row.
					mAdapter = new MultiSelectorAdapter(mCurContacts);
					mLvContacts.setAdapter(mAdapter);
				}
			}
		}.execute();
	}
	
	@Override
	protected void doBack() {
		super.doBack();
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void backHome() {
		switch (mFromWhere) {
		case FROM_ADD_TAG:
			AddTagAct.mDirectBackHome = true;
			break;
		case FROM_DISTRIBUTION:
			ProcessDistributionAct.mDirectBackHome = true;
			break;
		case FROM_All_ACT:
			ProcessFromAllAct.mDirectBackHome = true;
			break;
		default:
			break;
		}
		
		finish();
	}
	
	private class MultiSelectorAdapter extends BaseAdapter {
		
		private List<Contact> mData;

		public MultiSelectorAdapter(List<Contact> data) {
			mData = data;
		}

		@Override
		public int getCount() {	return mData.size();	}

		@Override
		public Object getItem(int position) {	return mData.get(position);	}

		@Override
		public long getItemId(int position) {	return position;	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's holder so the three child views are looked up only when a
			// row is first inflated.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ContactMultiSelectorAct.this, R.layout.contact_for_selector_a, null);
				vh.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			Contact contact = mData.get(position);
			vh.tvName.setText(contact.getName());
			vh.tvDept.setText(contact.getDep());
			
			// The icon mirrors the flag that the list click handler toggles.
			if (contact.isSelected() == 1) {
				vh.imgSelected.setImageResource(R.drawable.selected);
			} else {
				vh.imgSelected.setImageResource(R.drawable.unselected);
			}
			
			return convertView;
		}

		private class ViewHolder {
			ImageView imgSelected;
			TextView tvName, tvDept;
		}
	}
}
