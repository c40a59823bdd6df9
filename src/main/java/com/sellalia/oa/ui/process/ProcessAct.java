/*
 * Shows the process-center menu, with one row per work category and a pending count on each. init
 * wires the navigation buttons, starts refreshData and installs the row click handler. refreshData
 * calls two web services on a background task and builds three or four menu rows on the UI thread,
 * depending on App.isShowTask. A row click sets static fields on the target screen when needed,
 * opens that screen by row position and finishes this one.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.dao.hiOasp51ManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;
import com.sellalia.oa.ui.schedule.ScheduleCategoryAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程中心
 */
public class ProcessAct extends BaseAct {
	
	/**
	 * Gets a new adapter on every successful load; its row positions must match the switch in the
	 * click handler.
	 */
	private ListView mLvCategory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.process_center);
	    
	    init();
	}
	
	private void init() {
		
		initLoadingView();
		
	    Button btnBack = (Button) findViewById(R.id.btn_navigation);
	    btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	    
	    Button btnHome = (Button)findViewById(R.id.btn_nv_home);
	    btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backHome();
			}
		});
	    
	    TextView tvNavi = (TextView) findViewById(R.id.tv_navigation_second);
	    tvNavi.setText(R.string.process_center);
	    
	    mLvCategory = (ListView) findViewById(R.id.list_info_category);
	    
	    // The load runs asynchronously, so setting the click listener after starting it still
	    // works; clicks can only reach rows once the adapter exists.
	    refreshData();
	    
	    mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order rows are added in onPostExecute: 0 approve, 1 read, 2
				// schedule, 3 task (only present when App.isShowTask is true).
				switch (position) {
				case 0:
					// These are static fields read by the target screen, so they must be set
					// before startActivity.
					ProcessApproveListAct.fromWhere = ProcessApproveListAct.FROM_DBZX_DWSP;
					startActivity(new Intent(ProcessAct.this, ProcessApproveListAct.class));
					break;
				case 1:
					startActivity(new Intent(ProcessAct.this, ProcessReadListAct.class));
					break;	
				case 2:
					ScheduleCategoryAct.fromWhere = ScheduleCategoryAct.FROM_PROCESS_CENTER;
 		       		ScheduleCategoryAct.mCategory = App.SCHE_PROCESSING;
					startActivity(new Intent(ProcessAct.this, ScheduleCategoryAct.class));
					break;
				case 3:
					startActivity(new Intent(ProcessAct.this, ProcessTaskListAct.class));
					break;	
		   		default:
					break;	
				}
				// Runs on every click, including positions the switch ignores.
				finish();
			}
	    });
	}
	
	private void refreshData() {
		new ShortUITask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				
				// A null reply is a failure and skips the menu call. "1" enables the task row; any
				// other string disables it.
				String res = hiOasp10ManagerWs.showTask();
				if(res == null) {
					return null;
				}
				
				if(res.equals("1")) {
					App.isShowTask = true;
				}else {
					App.isShowTask = false;
				}
				// onPostExecute reads the counts from this list by index, 0 to 2 always and 3 only
				// when the task row is shown.
				return hiOasp51ManagerWs.hiOasp51ManagerMenuWithCount();
			}
			
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				// A null from either service call ends up here and shows the load-failure view.
				if(result == null){
					setLoadFailView();
				}else{
					mRlLoading.setVisibility(View.GONE);
					List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();
					items.add(new CategoryViewAdapter.CategoryItem(ProcessAct.this, R.drawable.process_approve,
							R.string.to_approve, result.get(0)));
					items.add(new CategoryViewAdapter.CategoryItem(ProcessAct.this, R.drawable.process_read,
							R.string.to_read, result.get(1)));
					items.add(new CategoryViewAdapter.CategoryItem(ProcessAct.this, R.drawable.process_schedule,
							R.string.to_do_schedule, result.get(2)));
					// result.get(3) is only read in this branch, so a three-element list is enough
					// when tasks are hidden.
					if(App.isShowTask) {
						items.add(new CategoryViewAdapter.CategoryItem(ProcessAct.this, R.drawable.process_task,
								R.string.to_do_task, result.get(3)));
					}
					CategoryViewAdapter adapter = new CategoryViewAdapter(ProcessAct.this, items);
					mLvCategory.setAdapter(adapter);
				}
			};
		}.execute();
	}
	
	@Override
	protected void doBack() {
		// Back always opens HomeAct explicitly, then closes this screen.
		startActivity(new Intent(this, HomeAct.class));
		finish();
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		// Reloads the counts and replaces the adapter with freshly built rows.
		refreshData();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
}
