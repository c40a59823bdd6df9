/*
 * Lets the user pick one approver from a department's staff and returns that choice to the calling
 * screen. Startup fetches the department list, fills the department picker and preselects the
 * department whose id came in the "dept_id" extra. It then fetches that department's contacts into
 * the list, and choosing another department repeats only the contact fetch. Tapping a contact asks
 * for confirmation, then submits the contact's id through hiTraceManagerWs.actOkBtn in the
 * background; a non-null reply is returned with the Contact as RESULT_OK. mDepts must be loaded
 * before any contact fetch, because contact rows take their department name from it.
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
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp03ManagerWs;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Dept;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.process.FreeStepSettingAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.List;

public class ContactSingleSelectorAct extends BaseAct {
	//待选人员
	private List<Contact> mCurContacts;
	private ListView mLvContacts;
	private AutoCompleteTextView mActvDepts;
	/**
	 * Id of the department whose contacts are shown; it starts from the "dept_id" extra and
	 * changes on each picker selection.
	 */
	private String mCurDeptId;
	/**
	 * Department list from the last successful fetch, used both as picker data and to look up a
	 * department name by id.
	 */
	private List<Dept> mDepts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_single_selector);
		mBackNoPrompt = true;
		init();
	}
	
	private void init(){
		initLoadingView();
		initNavigation();
		
		mLvContacts = (ListView) findViewById(R.id.lv_contacts);
		mActvDepts = (AutoCompleteTextView) findViewById(R.id.actv_dept);
		mActvDepts.requestFocus();
		mCurDeptId = this.getIntent().getStringExtra("dept_id");
		
		mActvDepts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full suggestion list on tap, so a department can be chosen without
				// typing.
				mActvDepts.showDropDown();
			}
		});
		
		mActvDepts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picker items are the Dept objects from mDepts, so the clicked item carries
				// its id directly.
				mCurDeptId = ((Dept) parent.getItemAtPosition(position)).getId();
				getContactsByDeptId(mCurDeptId);
			}
		});
		
		mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The position indexes mCurContacts, the same list the adapter shows, so the name
				// in the prompt is that of the tapped row.
				new PromptOkCancel(ContactSingleSelectorAct.this) {
					protected void onOk() {
						chooseApprover(position);
					}
				}.show(R.string.prompt, "你选择的人员为：" + mCurContacts.get(position).getName());
			
			}
		});
		
		getDepts();
	}
	
	private void initNavigation(){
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
		TextView tv = (TextView) findViewById(R.id.tv_navigation_second);
		tv.setText(R.string.choose_approver);
	}
	
	//选择跳转目标
	private void chooseApprover(final int which){
		// A progress spinner shows while submitting; the chosen contact is kept in a field so
		// onPostExecute can return it along with the reply.
		new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait){
			Contact contact = null;
			@Override
			protected String doInBackground(Void... params) {
				contact = mCurContacts.get(which);
				// The id is wrapped in semicolons, so id 42 becomes ";42;".
				String selectedUserList = ";" + contact.getId() + ";";
				//提交跳转目标
				return hiTraceManagerWs.actOkBtn(selectedUserList);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply means the submit failed; the screen stays open so another contact
				// can be chosen.
				if(result == null){
					MyToast.show(ContactSingleSelectorAct.this, R.string.operation_failure);
				}else{
					Intent intent = new Intent();
					intent.putExtra("arrayListJSONArrayString", result);
					intent.putExtra("approver", contact);
					ContactSingleSelectorAct.this.setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
				}
			}
		}.execute();
	}
	
	protected void refresh() {
		super.refresh();
		// Reloading starts from the departments, which in turn reload the contacts of mCurDeptId.
		getDepts();
	}
	
	private void getDepts(){
		new ShortUITask<Void, Void, List<Dept>>(){
			protected List<Dept> doInBackground(Void... params){
				return hiOasp03ManagerWs.deptAry();
			}
			
			protected void onPostExecute(List<Dept> result){
				if(result == null){
					setLoadFailView();
				}else{
					mDepts = result;
					//initialize AutoCompleteTextView
					mActvDepts.setAdapter(new ArrayAdapter<Dept>(ContactSingleSelectorAct.this, R.layout.simple_list_item_text, mDepts));
					Dept dept = new Dept(mCurDeptId);
					// indexOf finds the entry equal to a Dept built only from mCurDeptId, and the
					// picker text shows that department's name.
					mActvDepts.setText(mDepts.get(mDepts.indexOf(dept)).getName());
					
					//获取当前部门联系人
					getContactsByDeptId(mCurDeptId);
				}
			}
		}.execute();
	}
	
	//通过部门id获取对应的联系人
	private void getContactsByDeptId(final String deptId){
		// The loading view is shown before the request and hidden only on success.
		mRlLoading.setVisibility(View.VISIBLE);
		new ShortUITask<Void, Void, List<Contact>>(){
			protected List<Contact> doInBackground(Void... params){
				return hiTraceManagerWs.getUserArray(deptId);
			}
			
			protected void onPostExecute(List<Contact> result){
				if(result != null){
					mCurContacts = result;
					// The department name is looked up by mCurDeptId, the current selection,
					// rather than by the deptId argument; both callers pass mCurDeptId.
					Dept dept = new Dept(mCurDeptId);
					for (Contact contact : mCurContacts) {
						contact.setDep(mDepts.get(mDepts.indexOf(dept)).getName());//此处根据id设置名称
					}
					
					mRlLoading.setVisibility(View.GONE);
					// A new adapter is set on each fetch, replacing the previous department's
					// rows.
					SingleSelectorAdapter adapter = new SingleSelectorAdapter(mCurContacts);
					mLvContacts.setAdapter(adapter);
				}else{
					setLoadFailView();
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
	protected void backHome(){
		// Sets the static flag on FreeStepSettingAct and finishes, instead of opening the home
		// screen from here.
		FreeStepSettingAct.mDirectBackHome = true;
		finish();
	}
	
	/**
	 * Shows one row per contact with name and department text, reusing row views through
	 * ViewHolder tags.
	 */
	private class SingleSelectorAdapter extends BaseAdapter {
		//待选人员
		private List<Contact> mData;
		
		public SingleSelectorAdapter(List<Contact> mData) {
			this.mData = mData;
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A row is inflated only when no recycled view is offered; otherwise the TextViews
			// cached in its tag are reused.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ContactSingleSelectorAct.this, R.layout.contact_for_selector_a, null);
				
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
				
				convertView.setTag(vh);
			} else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			Contact contact = mData.get(position);
			vh.tvName.setText(contact.getName());
			vh.tvDept.setText(contact.getDep());
			
			return convertView;
		}

		private class ViewHolder{
			private TextView tvName;
			private TextView tvDept;
		}
	}
}
