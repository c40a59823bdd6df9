/*
 * Lets the user choose the next-step handlers for a free-step approval and submits the choice.
 * onCreate reads the step setting from the "param" extra. getApprovers loads Contacts for the
 * setting's next trace user list in the background and binds them to the list. Tapping a row
 * toggles that Contact's isSelected flag, which MyAdapter draws as an icon. ok collects the
 * selected ids into a semicolon-delimited string and submits it; on success it opens the approve
 * list, while back reopens ProcessApproveAct for the same setting id.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定人员(下一步办理人设置)
 */
public class ProcessAppointedAct extends BaseAct {
	
	/**
	 * Used by the loader, the submit call and doBack without a null check, so the "param" extra
	 * must be present.
	 */
	private ApprovalFreeStepSetting mFreeStepSetting;
	private ListView mLvApprovers;
	/**
	 * Stays null until a load succeeds. It is the same list instance the adapter draws, so
	 * changing a Contact here changes what is shown.
	 */
	private List<Contact> mApprovers;
	private MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_appointed);
		mFreeStepSetting = (ApprovalFreeStepSetting) getIntent().getSerializableExtra("param");
		
		init();
	}
	
	private void init() {
		initLoadingView();
		
		initNavigation();
		
		mLvApprovers = (ListView) findViewById(R.id.lv_approvers);
		mLvApprovers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The listener can only fire once the adapter exists, which is when mApprovers is
				// also set. A value of 1 becomes 0, and any other value becomes 1.
				Contact c = mApprovers.get(position);
				if(c.isSelected() == 1) {
					c.setIsSelected(0);
				}else {
					c.setIsSelected(1);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ok();	
			 }
		});
		
		getApprovers();	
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
		TextView txtNavi = (TextView) findViewById(R.id.tv_navigation_second);
		txtNavi.setText("指定人员");
	}
	
	private void getApprovers() {

		 new ShortUITask<Void, Void, List<Contact>>() {

			@Override
			protected List<Contact> doInBackground(Void... params) {
				// A null result shows the load-failure view in onPostExecute.
				return hiTraceManagerWs.getUserAry(mFreeStepSetting.getNextTraceUserList());
			}
			
			protected void onPostExecute(List<Contact> result) {
				super.onPostExecute(result);
				if(result == null){
					setLoadFailView();
				}else{
					mRlLoading.setVisibility(View.GONE);
					
					mApprovers = result;

					mAdapter = new MyAdapter(result);
					mLvApprovers.setAdapter(mAdapter);
				}
			};
		}.execute();
	}
	
	private void ok() {
		List<Contact> selectedContacts = new ArrayList<Contact>();
		// 人员列表尚未加载时视为未选择
		if(mApprovers != null) {
			for(Contact c : mApprovers) {
				if(c.isSelected() == 1) {
					selectedContacts.add(c);
				}
			}
		}
		// Checked before the click lock is taken, so an empty selection shows a toast and leaves
		// the lock free.
		if(selectedContacts.size() == 0) {//没有选择人员时，提示选择人员
			MyToast.show(this, R.string.please_choose_approvers);
			return;
		}
		
		//防止重复点击
		if(SingleClickSync.clickLock(this)) {
			return;
		}
		// Puts ';' before the first id and after each id; for example, ids 12 and 34 give
		// ";12;34;".
		String userList = ";";
		for(Contact c : selectedContacts) {
			userList += c.getId() + ";";
		}
		
		App.Logger.e("ProcessAppointedAct:ok", "selectedUserList:" + userList);
		
		final String selectedUserList = userList;
		new SpinnerProgressTask<Void, String>(ProcessAppointedAct.this, R.string.submiting, R.string.wait) {

			@Override
			protected String doInBackground(Void... params) {
			     // A null reply means failure. Any other string is shown as the message before
			     // returning to the approve list.
			     return hiTraceManagerWs.actSelectUserBtn(mFreeStepSetting, "[]", selectedUserList);
			}
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result == null) {
					MyToast.show(ProcessAppointedAct.this, R.string.operation_failure);
				}else{
					MyToast.show(ProcessAppointedAct.this, result);
					backToApproveListAct();
				}
			}
			
			@Override
			protected void onDismiss() {
				// Releases the lock when the progress dialog goes away, so a failed submit can be
				// tried again.
				SingleClickSync.clickUnlock(ProcessAppointedAct.this);
			}
		}.execute();
	}
	
	private void backToApproveListAct() {
		startActivity(new Intent(this, ProcessApproveListAct.class));
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	@Override
	protected void doBack() {
		super.doBack();
		// Reopens the approval screen with the setting's id, so the user returns to the record
		// this step came from.
		Intent intent = new Intent(this, ProcessApproveAct.class);
		intent.putExtra("id", mFreeStepSetting.getId());
		startActivity(intent);
		finish();
	}
	
	/**
	 * Binds the Contact list, using each row's position as its item id.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private List<Contact> mData;
		
		public MyAdapter(List<Contact> data) {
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
			// A new row inflates its layout and caches its views in a tag; a recycled row reads
			// them back from that tag.
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ProcessAppointedAct.this, R.layout.process_appointed_a, null);
				vh.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
				vh.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				vh.txtDept = (TextView) convertView.findViewById(R.id.txt_dept);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			Contact c = mData.get(position);
			vh.txtName.setText(c.getName());
			vh.txtDept.setText(c.getDep());
			// The icon is set on every bind, so a recycled row always shows the current Contact's
			// selection state.
			if(c.isSelected() == 1) {
				vh.imgSelected.setImageResource(R.drawable.selected);
			}else {
				vh.imgSelected.setImageResource(R.drawable.unselected);
			}
			return convertView;
		}
		private class ViewHolder{
			ImageView imgSelected;
			TextView txtName;
			TextView txtDept;
		}
	}
}
