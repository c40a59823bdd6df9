/*
 * Loads one contact on a background task using the intent's "id" extra and shows its name, phone
 * numbers and email. The call and SMS buttons look at the business and mobile numbers after
 * trimming. If exactly one is non-blank, that number is used directly. If both are, a context menu
 * lets the user pick one, and onContextItemSelected routes the pick by group id. The button
 * handlers and the menu read mContact, which is assigned only when the load succeeds.
 */
package com.sellalia.oa.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp03ManagerWs;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;
import com.bravetro.backgroundtask.ShortUITask;

/**
 * Shows one contact fetched by the "id" extra, with call, SMS and, for CC_COMPANY only,
 * create-info actions.
 */
public class ContactDetailAct extends BaseAct{

	/**
	 * Filled by fillData once the contact arrives.
	 */
	private TextView mTvName, mTvBizTel, mTvTel, mTvEmail;
	private TelephonyManager mTelephonyManager;
	/**
	 * Assigned only in fillData's success branch; every button handler and onContextItemSelected
	 * reads it.
	 */
	private Contact mContact;
	
	/**
	 * The group id tells onContextItemSelected whether the menu came from the call button or the
	 * SMS button.
	 */
	public static final int CONTEXTMENU_GROUP_CALL = 0;
	public static final int CONTEXTMENU_GROUP_SMS = 1;
	
	/**
	 * Item ids pick the business or mobile number and are shared by both groups, so only the group
	 * id separates a call from an SMS.
	 */
	public static final int CONTEXTMENU_ITEM_BUSINESS = 0;
	public static final int CONTEXTMENU_ITEM_MOBILE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initNavigation and init, because both look up views in it.
		setContentView(R.layout.contact_detail);
		initNavigation();
		init();
	}
	
	private void init() {
		initLoadingView();
		
		mTvName = (TextView) findViewById(R.id.tv_cd_name);
		mTvBizTel = (TextView) findViewById(R.id.tv_cd_biz_tel);
		mTvTel = (TextView) findViewById(R.id.tv_cd_tel);
		mTvEmail = (TextView) findViewById(R.id.tv_cd_email);
		Button btnSendMes = (Button) findViewById(R.id.btn_send_sms);
		Button btnCall = (Button) findViewById(R.id.btn_call);
		Button btnCreateInfo = (Button) findViewById(R.id.btn_create_info);
		
		// Read only by isExistSIMCard, before dialing or messaging.
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The create-info button is made visible only when the shared category is CC_COMPANY;
		// otherwise it keeps the layout's visibility.
		if (App.CC_COMPANY == ContactCategoryAct.mCategory) {
			btnCreateInfo.setVisibility(View.VISIBLE);
		}
		
		// Lists both numbers with their labels; the click handler below opens this menu only when
		// both numbers are non-blank.
		btnCall.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.call);
				menu.add(CONTEXTMENU_GROUP_CALL, CONTEXTMENU_ITEM_BUSINESS, 0, getString(R.string.contact_business) + mContact.getBizPhone());
				menu.add(CONTEXTMENU_GROUP_CALL, CONTEXTMENU_ITEM_MOBILE, 0, getString(R.string.contact_mobile) + mContact.getPhone());
			}
		});
		
		btnSendMes.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.send_sms);
				menu.add(CONTEXTMENU_GROUP_SMS, CONTEXTMENU_ITEM_BUSINESS, 0, getString(R.string.contact_business) + mContact.getBizPhone());
				menu.add(CONTEXTMENU_GROUP_SMS, CONTEXTMENU_ITEM_MOBILE, 0, getString(R.string.contact_mobile) + mContact.getPhone());
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blankness is tested on trimmed values, but the untrimmed number is passed on.
				// Example: business "  " and mobile "5551234" takes the last branch and dials
				// "5551234". Two blank numbers do nothing at all.
				if (mContact.getBizPhone().trim().length() == 0 && mContact.getPhone().trim().length() == 0) {
					// no number to call
				} else if (mContact.getBizPhone().trim().length() != 0 &&  mContact.getPhone().trim().length() != 0) {
					v.showContextMenu();
				} else {
					String tel = mContact.getBizPhone().trim().length() != 0 ? mContact.getBizPhone() : mContact.getPhone();
					call(tel);
				}
			}
		});
		
		btnSendMes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same three-way choice as the call button, ending in sendMessage instead of call.
				if (mContact.getBizPhone().trim().length() == 0 && mContact.getPhone().trim().length() == 0) {
					// no number to send to
				} else if (mContact.getBizPhone().trim().length() != 0 &&  mContact.getPhone().trim().length() != 0) {
					v.showContextMenu();
				} else {
					String tel = mContact.getBizPhone().trim().length() != 0 ? mContact.getBizPhone() : mContact.getPhone();
					sendMessage(tel);
				}
			}
		});
		
		// Hands the loaded contact to InfoMsgCreateAct as "receiver". It sets that class's static
		// fromWhere before starting it, then finishes this screen so it is not left underneath.
		btnCreateInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ContactDetailAct.this, InfoMsgCreateAct.class);
				i.putExtra("receiver", mContact);
				i.putExtra("operation", InfoMsgCreateAct.OPERATION_SEND_TO_CONTACT);
				InfoMsgCreateAct.fromWhere = InfoMsgCreateAct.FROM_CONTACT_DETAIL;
				startActivity(i);
				ContactDetailAct.this.finish();
			}
		});
		
		fillData();
	}
	
	/**
	 * Reads "id" and "dept" from the intent and fetches the contact off the UI thread. A null
	 * result shows the fail view. Otherwise it hides the loading view, stores the contact,
	 * overwrites its dep with the "dept" extra and fills the four text views.
	 */
	private void fillData(){
		Intent intent = getIntent();
		final String id = intent.getStringExtra("id");
		final String deptName = intent.getStringExtra("dept");
		
		new ShortUITask<Void, Void, Contact>() {
			
			@Override
			protected Contact doInBackground(Void... params) {
				return hiOasp03ManagerWs.getAddressListDetail(id);
			}
			
			@Override
			protected void onPostExecute(Contact result) {
				super.onPostExecute(result);
				
				if(null == result){
					setLoadFailView();
				}else{
					mRlLoading.setVisibility(View.GONE);
					mContact = result;
					mContact.setDep(deptName);
					
					mTvName.setText(mContact.getName());
					mTvBizTel.setText(mContact.getBizPhone());
					mTvTel.setText(mContact.getPhone());
					mTvEmail.setText(mContact.getEmail());
				}
			}
		}.execute();
	}
	
	/**
	 * The second-level title comes from App.mContactNavItem, keyed by the category shared in
	 * ContactCategoryAct.mCategory.
	 */
	private void initNavigation(){
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	back();	}
		});
		
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	backHome(); }
		});
		
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		tvSecondNav.setText(App.mContactNavItem.get(ContactCategoryAct.mCategory));
	}
	
	/**
	 * Logs the SIM state and returns true only for SIM_STATE_READY; every other state counts as no
	 * usable SIM.
	 */
	private Boolean isExistSIMCard()  {
		App.Logger.e("SIM_STATE", String.valueOf(mTelephonyManager.getSimState()));
		if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		} else {
			return false;
		}
    }

	@Override
	protected void doBack() {
		startActivity(new Intent(this, ContactCategoryAct.class));
		finish();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
	 * call. Without a ready SIM it shows a toast instead.
	 */
	private void call(String tel){
		if (isExistSIMCard()) {
			Uri uri = Uri.parse("tel:"+ tel);
			Intent it = new Intent();
			it.setAction(Intent.ACTION_DIAL);
			it.setData(uri);
			startActivity(it);
		} else {
			MyToast.show(this, R.string.no_sim_card);
		}
	}
	/**
	 * ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to the number; without a
	 * ready SIM it shows a toast instead.
	 */
	private void sendMessage(String tel){
		if (isExistSIMCard()) {
			Intent intent =new Intent();
			Uri smsToUri = Uri.parse("smsto:"+tel);
			intent.setAction(Intent.ACTION_SENDTO); 
			intent.setData(smsToUri);
			startActivity(intent);
		} else {
			MyToast.show(this, R.string.no_sim_card);
		}
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		fillData();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == CONTEXTMENU_GROUP_CALL) {
			switch (item.getItemId()) {
			case CONTEXTMENU_ITEM_BUSINESS:
				call(mContact.getBizPhone());
				break;
			case CONTEXTMENU_ITEM_MOBILE:
				call(mContact.getPhone());
				break;

			default:
				break;
			}
		} else {
			switch (item.getItemId()) {
			case CONTEXTMENU_ITEM_BUSINESS:
				sendMessage(mContact.getBizPhone());
				break;
			case CONTEXTMENU_ITEM_MOBILE:
				sendMessage(mContact.getPhone());
				break;

			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
}
