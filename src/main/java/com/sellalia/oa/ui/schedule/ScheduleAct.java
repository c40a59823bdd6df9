/*
 * Shows the schedule center: a three-row category list whose counts come from the web service,
 * plus buttons to create a schedule or a work-cycle task. onCreate wires the title bar and the
 * listeners, then refreshData fetches the task flag and the per-category counts on a background
 * task and builds the adapter on the UI thread. Choosing a row, a create option or the task button
 * sets static fields on the next screen, starts it and finishes this one. SingleClickSync guards
 * the create button while its context menu is open.
 */
package com.sellalia.oa.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程中心页面
 */
public class ScheduleAct extends BaseAct {
	private ListView mLvCategory;
	private Button mBtnCreateTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		initNavigation();
		init();
	}
	//初始化标题栏
	private void initNavigation() {
		Button btnNavigation = (Button) findViewById(R.id.btn_navigation);
		btnNavigation.setOnClickListener(new View.OnClickListener() {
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
		TextView tvSecondNavi = (TextView) findViewById(R.id.tv_navigation_second);
		tvSecondNavi.setText(R.string.schedule);
	}
	//初始化布局资源
	private void init() {
		initLoadingView();
		//设置分类列表的监听
		mLvCategory = (ListView) findViewById(R.id.list_info_category);
		// The listener can be set before any adapter exists; rows appear only after refreshData's
		// onPostExecute sets the adapter.
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//每点击一个分类，跳转到分类列表页面
				switch (position) {
				// Rows come in the order refreshData builds them (processing, completed, all), so
				// the row index picks ScheduleCategoryAct.mCategory, with SCHE_ALL for all. That
				// screen also uses the value as the key for its title in App.mScheNavItem.
				case 0:
					//进行中的日程
					ScheduleCategoryAct.mCategory = App.SCHE_PROCESSING;
					break;
				case 1:
					//已完成的日程
					ScheduleCategoryAct.mCategory = App.SCHE_FINISHED;
					break;
				case 2:
					//全部日程，注意这里的值为-1
					ScheduleCategoryAct.mCategory = App.SCHE_ALL;
					break;
				default:
					break;
				}
				// This origin makes ScheduleCategoryAct show its create buttons, take its title
				// from the category and return here on back.
				ScheduleCategoryAct.fromWhere = ScheduleCategoryAct.FROM_SCHEDULE_CENTER;
				startActivity(new Intent(ScheduleAct.this, ScheduleCategoryAct.class));
				// Finishing keeps a single schedule screen alive, because the category screen's
				// doBack starts ScheduleAct again.
				finish();
			}
		});

		//初始化按钮，点击创建日程按钮时，若未被锁则弹出ContextMenu，
		//点击menu后，在onContextItemSelected(MenuItem item)中进行跳转，菜单关闭时解锁
		Button btnCreateSche = (Button) findViewById(R.id.btn_sche_create_sche);
		mBtnCreateTask = (Button) findViewById(R.id.btn_sche_create_task);
		btnCreateSche.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.operation);
				String[] item = getResources().getStringArray(R.array.create_sche);
				//将每一项加入菜单
				for(int i = 0; i < item.length; i++) {
					// Item ids are the array indexes starting at 0, which onContextItemSelected
					// maps to general (0) and cycle (1) creation.
					menu.add(0, i, 0, item[i]);
				}
			}
		});
		btnCreateSche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu opens only when clickLock reports no lock held. A second tap while the
				// menu is up does nothing until onContextMenuClosed or onWindowFocusChanged
				// releases the lock.
				if(!SingleClickSync.clickLock(ScheduleAct.this)) {
					v.showContextMenu();
				}
			}
		});
		mBtnCreateTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category list sets this flag to false, so ScheduleTaskAct can tell which
				// screen opened it.
				ScheduleTaskAct.isFromScheduleCenter = true;
				startActivity(new Intent(ScheduleAct.this, ScheduleTaskAct.class));
				finish();
			}
		});
		refreshData();
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids other than 0 and 1 start nothing and only reach super.
        switch (item.getItemId()) {
            // 一般日程
            case 0:
                ScheduleGeneralCreateAct.isFromScheduleCenter = true;
                startActivity(new Intent(this, ScheduleGeneralCreateAct.class));
                finish();
                break;
            // 循环日程
            case 1:
                ScheduleCycleCreateAct.isFromScheduleCenter = true;
                startActivity(new Intent(this, ScheduleCycleCreateAct.class));
                finish();
                break;
        }
        return super.onContextItemSelected(item);
    }
    @Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// Releases the lock taken by the create button's click, so the menu can be opened again.
		SingleClickSync.clickUnlock(this);
	}
    //刷新数据，主要刷新分类
	private void refreshData() {

		new ShortUITask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				// A null reply counts as a failed call, and the count request is skipped.
				String showTask = hiOasp10ManagerWs.showTask();
				if (showTask == null) {
					return null;
				}
				// 是否显示工作循环
				if (showTask.equals("1")) {
					// App.isShowTask is static. It is written here on the background thread and
					// read in onPostExecute.
					App.isShowTask = true;
				} else {
					App.isShowTask = false;
				}

				// Indexes 0, 1 and 2 of this list are read without a size check, as processing,
				// completed and all.
				return hiOasp10ManagerWs.hiOasp10ManagerMenuWithCount();
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				if (result == null) {
					// The loading area stays up with the failure view, and refresh() later calls
					// refreshData again.
					setLoadFailView();
					return;
				}
				mRlLoading.setVisibility(View.GONE);
				// 不显示工作循环则隐藏发起工作循环按钮
				if (!App.isShowTask) {
					// When the flag is true, the button keeps the visibility it already has.
					mBtnCreateTask.setVisibility(View.GONE);
				}

				List<CategoryViewAdapter.CategoryItem> datalist = new ArrayList<CategoryViewAdapter.CategoryItem>();
				datalist.add(new CategoryViewAdapter.CategoryItem(ScheduleAct.this,
						R.drawable.schedule_process, R.string.processing, result
								.get(0)));
				datalist.add(new CategoryViewAdapter.CategoryItem(ScheduleAct.this,
						R.drawable.schedule_finish, R.string.complete, result
								.get(1)));
				datalist.add(new CategoryViewAdapter.CategoryItem(ScheduleAct.this,
						R.drawable.schedule, R.string.all, result.get(2)));
				CategoryViewAdapter adapter = new CategoryViewAdapter(
						ScheduleAct.this, datalist);
				mLvCategory.setAdapter(adapter);
			}

		}.execute();

	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Clears the click lock whenever this screen comes back to the front with focus.
            SingleClickSync.clickUnlock(this);
        }
    }

	@Override
	protected void refresh() {
		super.refresh();
		// Refetches both the task flag and the counts after the base class's refresh work.
		refreshData();
	}
	//设置单击返回键和标题栏的返回键的跳转
	@Override
	protected void doBack() {
		// Returns to HomeAct by starting it afresh and finishing this screen.
		startActivity(new Intent(this, HomeAct.class));
		finish();
	}
 	//设置手机back键
	@Override
	public void onBackPressed() {
		// Sends the hardware back key through back(), the same call the title-bar button makes.
		back();
	}
}
