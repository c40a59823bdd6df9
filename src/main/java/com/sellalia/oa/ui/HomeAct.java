/*
 * Home screen that loads menu counts and the full-site link, fills a seven-row category list, and
 * opens the matching section when a row is tapped. refreshData fills mUrl and the list, and the
 * click handler relies on row positions matching the order in which items are added there. Logging
 * out and opening the web version both call hiUserInfoWs.wapLogout through a SpinnerProgressTask
 * and then choose where to go from its result. The back key leads to doBack, which asks for
 * confirmation and then logs out completely.
 */
package com.sellalia.oa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiUserInfoWs;
import com.sellalia.oa.dao.wapMainMenuWs;
import com.sellalia.oa.ui.approve.ApproveAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.contact.ContactAct;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.ui.info.InfoAct;
import com.sellalia.oa.ui.process.ProcessAct;
import com.sellalia.oa.ui.schedule.ScheduleAct;
import com.sellalia.oa.util.Util;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 
 * 
 */
public class HomeAct extends BaseAct {
	private ListView mLvCategory;
	/**
	 * Set in refreshData's doInBackground step to BASE_DOMAIN plus "/" plus the path from
	 * getWapUrl, and read by logonWeb when the last row is tapped.
	 */
	private String mUrl = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        initHeader();
        initContent();
    }

    // 初始化主页面
	private void initContent() {
		initLoadingView();
		mLvCategory = (ListView) findViewById(R.id.list_info_category);
		
		// 二级页面入口
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of items added in refreshData, so reordering one
				// without the other opens the wrong section.
				switch (position) {
				case 0:
					// 信息中心
					startActivity(new Intent(HomeAct.this, InfoAct.class));
					break;
				case 1:
					// 日程安排
					startActivity(new Intent(HomeAct.this, ScheduleAct.class));
					break;
				case 2:
					// 任务中心
					startActivity(new Intent(HomeAct.this, ProcessAct.class));
					break;
				case 3:
					// 审批管理
					startActivity(new Intent(HomeAct.this, ApproveAct.class));
					break;
				case 4:
					// 知识中心
					DocCategoryAct.MODE = DocCategoryAct.OpMode.MODE_NORMAL;
					startActivity(new Intent(HomeAct.this, DocAct.class));
					break;
				case 5:
					// 通讯录
					startActivity(new Intent(HomeAct.this, ContactAct.class));
					break;
				case 6:
					// 进入完整版
					logonWeb();
					break;
				}
				// Every section except the web link replaces the home screen. logonWeb finishes
				// this activity itself only after logout succeeds, so a failed logout leaves home
				// open.
				if (position != 6)
					finish();
			}
		});
		
		refreshData();
	}
	
	// 初始化头部
	private void initHeader() {
		ImageView ivApp = (ImageView) findViewById(R.id.iv_head_app);
		Util.setLogo(ivApp, App.smallLogoPath, R.drawable.head_title); // 设置logo
		TextView tvUserName = (TextView) findViewById(R.id.tv_head_user);
		Button btnLogOut = (Button) findViewById(R.id.btn_head_exit);
		
		// App.CURR_USER must be set before this screen opens; otherwise getUserName throws
		// NullPointerException.
		tvUserName.setText(App.CURR_USER.getUserName());
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PromptOkCancel(HomeAct.this) {
					@Override
					protected void onOk() {
						logout(false); // 退出
					}
				}.show(R.string.log_out, R.string.logout_message);
			}
		});
	}

	// 退出，isCompleteLogout=true时注销成功后直接关闭，否则回登录界面
	private void logout(final boolean isCompleteLogout) {
		new SpinnerProgressTask<Void, String>(this, R.string.message_logouting, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiUserInfoWs.wapLogout();
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null or "failure" result opens the login screen whatever isCompleteLogout
				// says.
				if (result == null || result.equals("failure")) {
					// 回登录界面
					startActivity(new Intent(HomeAct.this, LoginAct.class));
					finish();
				} else {
					// On success, isCompleteLogout true (the back-key path) only finishes this
					// screen, while false (the exit button) returns to login.
					if (!isCompleteLogout)
						startActivity(new Intent(HomeAct.this, LoginAct.class));
					finish();
				}
			}
		}.execute();
	}
	
	// 注销后在浏览器中打开完整版
	private void logonWeb() {
		new SpinnerProgressTask<Void, String>(this, R.string.message_logouting_for_web, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiUserInfoWs.wapLogout();
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Unlike logout, a failed call keeps the user on this screen and shows a toast,
				// passing 3 * 1000 as its duration.
				if (result == null || result.equals("failure")) {
					MyToast.show(HomeAct.this, R.string.message_logout_failure, 3 * 1000);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
					finish();
				}
			}
		}.execute();
	}
	
	// 刷新
	private void refreshData() {
		new ShortUITask<Void, Void, List<String>>() {
    		@Override
    		protected List<String> doInBackground(Void... params) {
    			// mUrl is assigned before the menu call, so it is already set even if that call
    			// returns null and the failure view appears.
    			mUrl = App.BASE_DOMAIN + "/" + wapMainMenuWs.getWapUrl();  // 进入完整版的链接
    			return wapMainMenuWs.wapMainMenuWithCount();
    		}

    		@Override
    	    protected void onPostExecute(List<String> result) {
    	        super.onPostExecute(result);
    	        // A null result shows the failure overlay, whose retry button calls refresh and so
    	        // runs this method again.
    	        if (result == null) {
    	        	setLoadFailView();  // 载入失败
    	        } else {
    	        	mRlLoading.setVisibility(View.GONE);
    	        	List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();
    	        	// The result must hold at least four entries: indexes 0 to 3 give the counts
    	        	// for info, schedule, process and approve, and the last three rows get ""
    	        	// instead.
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.info, R.string.info_center, result.get(0)));
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.schedule, R.string.schedule, result.get(1)));
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.process, R.string.process_center, result.get(2)));
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.approve, R.string.approve, result.get(3)));
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.doc, R.string.doc_center, ""));
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.contact, R.string.contacts, ""));
    	        	items.add(new CategoryViewAdapter.CategoryItem(HomeAct.this, R.drawable.web, R.string.to_web, ""));
    		    	CategoryViewAdapter adapter = new CategoryViewAdapter(HomeAct.this, items);
    		    	mLvCategory.setAdapter(adapter);
    	        }
    	    }
    	}.execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super is BaseAct's empty handler, so the default back behaviour never runs. back() then
		// calls doBack directly, because HomeAct never sets mBackNoPrompt to false.
		back();
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		// Reached from the retry button in BaseAct's failure view.
		refreshData();
	}
	
	@Override
	protected void doBack() {
		new PromptOkCancel(HomeAct.this) {
			@Override
			protected void onOk() {
				// Passing true means that after a successful logout the screen finishes without
				// reopening login.
				logout(true); // 退出
			}
		}.show(R.string.log_out, R.string.exit_message);
	}
	
}
