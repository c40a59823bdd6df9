/*
 * Drives the sign-in screen. init restores the saved user id, password, server address and logo
 * path from the user_info preferences, wires the login button, prepares the external download
 * folder and offers network settings when offline. A tap passes through SingleClickSync and the
 * field checks in login before doLogin sets the base URL and runs a background task. That task
 * calls the login service, builds the current user and downloads both logo images. onPostExecute
 * then maps the result string to a toast and re-enables the form, or saves preferences and logo
 * paths and opens HomeAct.
 */
package com.sellalia.oa.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiUserInfoWs;
import com.sellalia.oa.model.Logo;
import com.sellalia.oa.model.User;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.util.Util;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.utils.HttpUtil;

import java.io.File;

import org.json.JSONObject;

public class LoginAct extends BaseAct {
	
	private CheckBox mChkRemember;
	private EditText mEdtId;
	private EditText mEdtPwd;
	private EditText mEdtUrl;
	private ImageView mIvLogo;
	private Button mBtnLogin;
	private LinearLayout mLlWaiting;
	private TextView mTvWaitingPrompt;
	/**
	 * Set by whichever background task parsed the server reply, and read in that same task's
	 * onPostExecute to get the local paths to store; doLogin and getLogo both write it.
	 */
	private Logo logo;

	
	/**
	 * Preference file name and keys. init reads the same keys that rememberUserInfo and
	 * rememberLogoPath write, so changing one key stops the saved value from being restored.
	 */
	private static final String USER_INFO = "user_info";
	private static final String USER_ID = "user_id";
	private static final String PASSOWRD = "password";
	private static final String SERVICE_URL = "url";
	private static final String BIG_LOGO_PATH = "big_logo_path";
	private static final String SMALL_LOGO_PATH = "small_logo_path";
	
	/**
	 * Kept in a field so onBackPressed can cancel a login in flight; it stays null until the first
	 * doLogin.
	 */
	ShortUITask<Void, Void, String> mLoginTask = null;
	ShortUITask<Void, Void, Boolean> mGetLogoTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}

	private void init() {
		mLlWaiting = (LinearLayout) findViewById(R.id.ll_login_waiting);
		mTvWaitingPrompt = (TextView) findViewById(R.id.tv_login_prompt);
		mChkRemember = (CheckBox) findViewById(R.id.chk_rpwd);
		mEdtId = (EditText) findViewById(R.id.edt_uname);
		mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
		mEdtUrl = (EditText) findViewById(R.id.edt_url);
		mIvLogo = (ImageView) findViewById(R.id.iv_login_logo);
		SharedPreferences pref = getSharedPreferences(USER_INFO, MODE_PRIVATE);
		mEdtId.setText(pref.getString(USER_ID, ""));
		mEdtPwd.setText(pref.getString(PASSOWRD, ""));
		mEdtUrl.setText(pref.getString(SERVICE_URL, ""));
		App.bigLogoPath = pref.getString(BIG_LOGO_PATH,"");
		App.smallLogoPath = pref.getString(SMALL_LOGO_PATH,"");
		// An empty path means no logo was saved yet, so the layout's default image stays.
		if (!App.bigLogoPath.equals("")){
			Util.setLogo(mIvLogo, App.bigLogoPath, R.drawable.login_logo);
		}
		
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false return from clickLock lets the click proceed. The form is disabled
				// before validation so a second tap cannot start another login while one runs.
				if (!SingleClickSync.clickLock(LoginAct.this)) {
					setStateForViews(false);
					login();
				}
			}
		});
		
		prepareDownloadFolder();

		// With no connection the form stays disabled. The dialog either opens wireless settings or
		// just closes, and both choices finish this activity.
		if (!Util.checkNetworkConnect(LoginAct.this)) {
			setStateForViews(false);
			PromptOkCancel prompt = new PromptOkCancel(LoginAct.this) {
				
				@Override
				protected void onOk() {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					LoginAct.this.finish();
				}
				
				@Override
				protected void onCancel() {
					LoginAct.this.finish();
				}
			};
			prompt.show(R.string.prompt, R.string.set_network_conn);
		}
	}

	private void doLogin() {
		final String id = mEdtId.getText().toString().trim();
		final String pwd = mEdtPwd.getText().toString().trim();		
		String url = mEdtUrl.getText().toString().trim();
		if (url.contains("http://")){
			url = url.replace("http://", "");
			App.setBaseUrl("http://", url);
		}else if (url.contains("https://")){
			url = url.replace("https://", "");
			App.setBaseUrl("https://", url);
		}else{
			App.setBaseUrl("http://", url);
		}
		
		mLlWaiting.setVisibility(View.VISIBLE);
		mTvWaitingPrompt.setText(R.string.login_message);
		
		mLoginTask = new ShortUITask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread. The two error strings pass straight through; any other
				// reply is parsed as JSON with id, name, logoSmall and logoBig fields.
				String result = hiUserInfoWs.getWapLogin(id, pwd);
				if (result.equals("invalid_name_and_pwd")
						|| result.equals("connect_web_service_failure")) {
				} else {// 登录成功
					try {
						JSONObject json = new JSONObject(result);
						
						// The trimmed password the user typed is kept on the current user.
						App.CURR_USER = new User(json.get("id").toString(), json
								.get("name").toString(), pwd);
						App.CURR_USER.setPassword(pwd);
						
						logo = new Logo(LoginAct.this);
						logo.setSmallUrl(json.getString("logoSmall"));
						logo.setBigUrl(json.getString("logoBig"));
						
						App.Logger.e("HTOA DEBUG TAG:","BigFileName :"+logo.getBigFileName());
						App.Logger.e("HTOA DEBUG TAG:","getBigLocalPath :"+logo.getBigLocalPath());
						App.Logger.e("HTOA DEBUG TAG:","getBigUrl :"+logo.getBigUrl());
						App.Logger.e("HTOA DEBUG TAG:","SmallFileName :"+logo.getSmallFileName());
						App.Logger.e("HTOA DEBUG TAG:","SmallLocalPath :"+logo.getSmallLocalPath());
						App.Logger.e("HTOA DEBUG TAG:","SmallUrl :"+logo.getSmallUrl());
						
						// Both logos are downloaded here before the result is returned, so the
						// login finishes only after the downloads. Any exception thrown while
						// parsing or downloading turns the result into unknown_reason.
						HttpUtil.downloadFile(logo.getBigUrl(), logo.getBigLocalPath());
						HttpUtil.downloadFile(logo.getSmallUrl(), logo.getSmallLocalPath());
					} catch (Exception e) {
						result = "unknown_reason";
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				App.Logger.e("HTOA DEBUG TAG:","cancel");
				// A login cancelled by onBackPressed returns here without touching the views,
				// since the activity is already finishing.
				if (isCancelled())	return;

				// Each failure branch hides the waiting panel, shows a toast with a 3000 duration,
				// frees the click lock and re-enables the form so the user can retry.
				if (result.equals("unknown_reason")) {
					mLlWaiting.setVisibility(View.INVISIBLE);
					MyToast.show(LoginAct.this, R.string.unknown_exception,
							3000);
					SingleClickSync.clickUnlock(LoginAct.this);
					setStateForViews(true);					
				} else if (result.equals("invalid_name_and_pwd")) {
					mLlWaiting.setVisibility(View.INVISIBLE);
					MyToast.show(LoginAct.this, R.string.invalid_name_and_pwd,
							3000);
					SingleClickSync.clickUnlock(LoginAct.this);
					setStateForViews(true);
				} else if (result.equals("connect_web_service_failure")) {
					mLlWaiting.setVisibility(View.INVISIBLE);
					MyToast.show(LoginAct.this, R.string.connect_web_failure,
							3000);
					SingleClickSync.clickUnlock(LoginAct.this);
					setStateForViews(true);
				} else {
					// The server address is always saved. Id and password are saved only when
					// remember is checked and are blanked otherwise, so the next init refills just
					// the address.
					if (mChkRemember.isChecked()) {
						rememberUserInfo(id, pwd, mEdtUrl.getText().toString().trim());
					} else {
						rememberUserInfo("", "", mEdtUrl.getText().toString().trim());
					}
					// On this success path doInBackground has already assigned logo, so it is not
					// null here.
					App.bigLogoPath = logo.getBigLocalPath();
					App.smallLogoPath = logo.getSmallLocalPath();
					rememberLogoPath();
					mLlWaiting.setVisibility(View.INVISIBLE);
					SingleClickSync.clickUnlock(this);
					Intent intent = new Intent(LoginAct.this, HomeAct.class);
					startActivity(intent);
					finish();
				}

			}
		};
		mLoginTask.execute();
	}

	/**
	 * commit writes synchronously, so the values are stored before HomeAct starts.
	 */
	private void rememberUserInfo(String id, String pwd, String url) {
		SharedPreferences pref = getSharedPreferences(USER_INFO, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ID, id);
		editor.putString(PASSOWRD, pwd);
		editor.putString(SERVICE_URL, url);
		editor.commit();
	}
	
	private void rememberLogoPath(){
		SharedPreferences pref = getSharedPreferences(USER_INFO, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(BIG_LOGO_PATH, App.bigLogoPath);
		editor.putString(SMALL_LOGO_PATH, App.smallLogoPath);
		editor.commit();
	}

	/**
	 * Fields are checked in the order address, user name, password. The first empty one gets a
	 * toast and focus, the form is re-enabled and the lock released. Because of trim,
	 * whitespace-only input counts as empty.
	 */
	private void login() {
		if (mEdtUrl.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.address_not_null);
			setStateForViews(true);
			mEdtUrl.requestFocus();
			SingleClickSync.clickUnlock(this);
		} else if (mEdtId.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.user_name_not_null);
			setStateForViews(true);
			mEdtId.requestFocus();
			SingleClickSync.clickUnlock(this);
		} else if (mEdtPwd.getText().toString().trim().length() == 0) {
			MyToast.show(this, R.string.pwd_not_null);
			setStateForViews(true);
			mEdtPwd.requestFocus();
			SingleClickSync.clickUnlock(this);
		} else {
			doLogin();
		}
	}

	/**
	 * Does nothing when external storage is not mounted. A plain file that holds the folder name
	 * is deleted and replaced by a directory; mkdir creates only the last level of the path.
	 */
	private void prepareDownloadFolder() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory(),
					App.APP_DIR_NAME);
			if (!dir.exists()) {
				dir.mkdir();
				App.Logger.e("HTOA DEBUG TAG:", "mkdir_success");
			} else if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdir();
				App.Logger.e("HTOA DEBUG TAG:", "mkdir_success");
			}
		}
	}
	
	
    /**
     * Fetches logo info without credentials. A null reply or "no update" skips the download and
     * keeps the stored paths, yet onPostExecute opens HomeAct whatever the result.
     */
    protected void getLogo(){
		mGetLogoTask = new ShortUITask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				String result = hiUserInfoWs.getLogo();
				if (result == null){
					return false;
				}else if(result.equals("no update")){
					return false;
				} else {// 获取logo信息成功
					try {
						JSONObject jo = new JSONObject(result);
						
						logo = new Logo(LoginAct.this);
						logo.setSmallUrl(jo.getString("logoSmall"));
						logo.setBigUrl(jo.getString("logoBig"));
						App.Logger.e("HTOA DEBUG TAG:","BigFileName :"+logo.getBigFileName());
						App.Logger.e("HTOA DEBUG TAG:","getBigLocalPath :"+logo.getBigLocalPath());
						App.Logger.e("HTOA DEBUG TAG:","getBigUrl :"+logo.getBigUrl());
						App.Logger.e("HTOA DEBUG TAG:","SmallFileName :"+logo.getSmallFileName());
						App.Logger.e("HTOA DEBUG TAG:","SmallLocalPath :"+logo.getSmallLocalPath());
						App.Logger.e("HTOA DEBUG TAG:","SmallUrl :"+logo.getSmallUrl());
						
						HttpUtil.downloadFile(logo.getBigUrl(), logo.getBigLocalPath());
						HttpUtil.downloadFile(logo.getSmallUrl(), logo.getSmallLocalPath());
					
					} catch (Exception e) {
						return false; 
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result){
					App.bigLogoPath = logo.getBigLocalPath();
					App.smallLogoPath = logo.getSmallLocalPath();
					rememberLogoPath();
				}
					mLlWaiting.setVisibility(View.INVISIBLE);
					SingleClickSync.clickUnlock(this);
					Intent intent = new Intent(LoginAct.this, HomeAct.class);
					startActivity(intent);
					finish();
				}
		};
		mGetLogoTask.execute();
	}
	

	/**
	 * Setting enabled alone does not change focus, so the focusable flags are toggled along with
	 * it for each edit field.
	 */
	private void setStateForViews(boolean isEnable) {
		mEdtId.setEnabled(isEnable);
		mEdtId.setFocusable(isEnable);
		mEdtId.setFocusableInTouchMode(isEnable);

		mEdtPwd.setEnabled(isEnable);
		mEdtPwd.setFocusable(isEnable);
		mEdtPwd.setFocusableInTouchMode(isEnable);
		
		mEdtUrl.setEnabled(isEnable);
		mEdtUrl.setFocusable(isEnable);
		mEdtUrl.setFocusableInTouchMode(isEnable);

		mBtnLogin.setEnabled(isEnable);
		mChkRemember.setEnabled(isEnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The HOME key closes this screen before the default key handling runs.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// cancel(true) makes isCancelled return true, so the task's onPostExecute exits early. The
		// lock is released here because that task will no longer unlock it.
		if (mLoginTask != null) {
			mLoginTask.cancel(true);
		}
		SingleClickSync.clickUnlock(this);
		finish();
	}

}
