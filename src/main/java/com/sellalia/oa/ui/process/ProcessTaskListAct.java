/*
 * Shows the user's to-do tasks as a paged list with pull-to-refresh and load-more on scroll, and
 * opens a task's detail screen on tap. mTasks is the one list shared with the adapter. Pages are
 * requested by mPageNumber, which advances only after a successful page. mDataPages is recomputed
 * from App.DATA_TOTAL_SIZE and App.DATA_PAGE_SIZE after each reply. The footer shows a spinner and
 * tip while more pages remain, and a completion message with the total once the last page is in.
 * SingleClickSync is locked before each load and unlocked in its result callback, so refreshes and
 * scroll loads cannot overlap.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp51ManagerWs;
import com.sellalia.oa.model.Task;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.PullToRefreshListView;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公流程 任务列表Act
 * 
 */
public class ProcessTaskListAct extends BaseAct {

	private List<Task> mTasks = new ArrayList<Task>();
	private MyAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Stays 0 until the first reply runs countPages.
	 */
	private int mDataPages = 0;// 总的页数
	private int mPageNumber = 1;// 当前请求的页码数
	private LinearLayout mLoadingLayout;
	private TextView mLoadingTip;
	private ProgressBar mLoadingPrg;
	/**
	 * Held only while the background task is created and started; the task's callbacks run outside
	 * it.
	 */
	public static Object mLock = new Object();// 数据请求的同步锁,防止数据错乱

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 入口防连点
		SingleClickSync.clickLock(this);
		setContentView(R.layout.process_center_category);
		initLoadingView();
		initNavigation();
		init();
	}

	private void init() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_pcc);

		// 适配过程
		mLoadingLayout = (LinearLayout) View.inflate(this,
				R.layout.list_footer_view, null);
		mLoadingTip = (TextView) mLoadingLayout
				.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar) mLoadingLayout
				.findViewById(R.id.prg_footer_progress);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLoadingLayout);
		mAdapter = new MyAdapter(mTasks);
		mListView.setAdapter(mAdapter);

		// 设置返回item上的点击事件监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header and never maps to a task, so tasks start at
				// position 1. With 3 tasks, positions 1–3 map to mTasks indices 0–2, and position
				// 4 is the footer, which this check excludes.
				if (position <= mTasks.size()) {// 防止访问无效坐标
					if (position == 0) {
						return;
					}
					if (mTasks.size() != 0) {
						Intent intent = new Intent(ProcessTaskListAct.this,
								ProcessTaskDetailAct.class);
						/***************************************************
						 * 此处传的必须是TaskId
						 **************************************************/
						intent.putExtra("id", mTasks.get(position - 1)
								.getTaskListId());
						startActivity(intent);
						finish();
					}
				}
			}
		});

		// 设置下拉刷新的监听，并覆写onrefresh方法
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!SingleClickSync.clickLock(ProcessTaskListAct.this)) {
					// A refresh starts over: the list is emptied, paging restarts at page 1, and
					// the footer is hidden until the new page arrives.
					mTasks.clear();
					mAdapter.notifyDataSetChanged();
					mPageNumber = 1;// 数据刷新后，要把当前页数变为1
					mLoadingLayout.setVisibility(View.INVISIBLE);
					// 加载完毕时页脚的进度条已被移除，刷新时重新加回
					if (mLoadingLayout.getChildCount() < 2) {
						mLoadingLayout.addView(mLoadingPrg, 0);
						mLoadingTip.setText(R.string.loading);
					}
					getTaskList(1);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastSavedFirst = -1;// 上次保存的第一个item可见的位置
			private int lastSavedVisible = -1;// 上次保存的最后一次可见的item

			/**
			 * 滚动停止后回调
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			/**
			 * 滚动时回调
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				App.Logger.e("HTOA DEBUG TAG:ApproveList-onScroll",
						"firstVisibleItem:" + firstVisibleItem
								+ ";visibleItemCount:" + visibleItemCount
								+ ";totalItemCount:" + totalItemCount);
				// Loads only when the list overflows the screen and its last row, the footer, is
				// visible; totalItemCount includes the header and footer.
				if (visibleItemCount < totalItemCount) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// 如果发现firstVisibleItem变了，或者visbleItemCount变了，且在向下滑
						if (firstVisibleItem > lastSavedFirst
								&& visibleItemCount < lastSavedVisible) {
							lastSavedFirst = firstVisibleItem;
							lastSavedVisible = visibleItemCount;
						} else if (firstVisibleItem != lastSavedFirst) {// 上滑时
							lastSavedFirst = firstVisibleItem;
							lastSavedVisible = visibleItemCount;
							// 如果列表一次都没有填满就不能进行加载下一页的动作,以第一次得到的总条目数来算出总页数
							if (mDataPages != 1) {
								if (mPageNumber <= mDataPages
										&& !SingleClickSync.clickLock(ProcessTaskListAct.this)) {// 当前的页码数小于等于总页数时就去请求数据
									// The argument is only the scroll position to restore, here
									// the current total row count; the page fetched is
									// mPageNumber.
									getTaskList(firstVisibleItem
											+ visibleItemCount);
								}
							}
						}
					}
				}
			}
		});
		getTaskList(1);
	}

	/**
	 * 初始化顶端导航条
	 */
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
		tvTitle.setText(R.string.to_do_task);
	}

	/**
	 * 获取一个页面的数据
	 * 
	 * @param location
	 *            :加载完成后列表要调整到的位置
	 */
	protected void getTaskList(final int location) {
		synchronized (mLock) {
			new ShortUITask<Void, Void, List<Task>>() {

				@Override
				protected List<Task> doInBackground(Void... params) {
					// Fetches the page numbered mPageNumber; location only affects scrolling in
					// onPostExecute.
					return hiOasp51ManagerWs.taskList(mPageNumber);
				}

				@Override
				protected void onPostExecute(List<Task> result) {
					super.onPostExecute(result);
					// Recounted before the null check, so the page count follows
					// App.DATA_TOTAL_SIZE after failures too.
					countPages();
					if (result == null) {
						setLoadFailView();
						SingleClickSync.clickUnlock(ProcessTaskListAct.this);
					} else {
						// 页码数等于总的页数时，提示加载完毕
						if (mPageNumber == mDataPages) {
							// On the last page the spinner is dropped and the tip shows the total;
							// the refresh listener restores both.
							mLoadingLayout.removeView(mLoadingPrg);
							mLoadingTip.setText(String.format(
									ProcessTaskListAct.this
											.getString(R.string.loading_completed),
									App.DATA_TOTAL_SIZE));
						}
						mRlLoading.setVisibility(View.GONE);
						mLoadingLayout.setVisibility(View.VISIBLE);
						mTasks.addAll(result);
						// 适配器更新
						mAdapter.notifyDataSetChanged();
						// listView位置调整
						mListView.onRefreshComplete(location);
						// Advanced only on success, so after a failure the same page is requested
						// again.
						mPageNumber++;
						SingleClickSync.clickUnlock(ProcessTaskListAct.this);
					}
				}

			}.execute();
		}
	}

	/**
	 * 总数量变化后，可能要重新计算页数
	 */
	private void countPages() {
		// Example with a page size of 20: a total of 45 gives 45/20 = 2 with remainder 5, so 3
		// pages. A total of 20 or less, including 0, gives 1 page.
		if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
			mDataPages = 1;
		} else {
			mDataPages = App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE;
			// 如果余数大于0,则总数增加1
			if (App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE > 0) {
				mDataPages += 1;
			}
		}
	}

	/**
	 * 重新加载数据的实现
	 */
	@Override
	protected void refresh() {
		super.refresh();
		// Requests the current mPageNumber, which a failed load left unchanged, so this retries
		// the failed page; 1 is only the scroll position.
		if (!SingleClickSync.clickLock(this)) {
			getTaskList(1);
		}
	}

	@Override
	protected void doBack() {
		startActivity(new Intent(this, ProcessAct.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * The same List instance as mTasks, so adding to or clearing mTasks shows up after
		 * notifyDataSetChanged.
		 */
		private List<Task> mdata;

		public MyAdapter(List<Task> data) {
			mdata = data;
		}

		@Override
		public int getCount() {
			return mdata.size();
		}

		@Override
		public Object getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ProcessTaskListAct.this,
						R.layout.schedule_category_a, null);
				vh.tvState = (TextView) convertView
						.findViewById(R.id.tv_sca_state);
				vh.tvManager = (TextView) convertView
						.findViewById(R.id.tv_sca_level);
				vh.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_sca_content);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tvState.setText(mdata.get(position).getState());
			vh.tvManager.setText(mdata.get(position).getTaskManager());
			vh.tvTitle.setText(mdata.get(position).getTitle());
			return convertView;
		}

		private class ViewHolder {
			TextView tvState;
			TextView tvManager;
			TextView tvTitle;
		}
	}
}
