/*
 * Shows a paged list of approvals: either those waiting for approval or those already approved,
 * chosen by the static fromWhere that the caller sets before starting the screen. onCreate takes
 * the click lock and starts loading page 1. Each load runs a ShortUITask that fetches page
 * mPageNumber, recomputes the page count, appends the results to mApprovals, advances mPageNumber
 * and releases the lock. Pull-to-refresh resets the list to page 1, and scrolling to the bottom
 * loads the next page while pages remain. Tapping a row opens ProcessApproveAct with that row's id
 * and finishes this screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.Approval;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.approve.ApproveAct;
import com.sellalia.oa.ui.common.PullToRefreshListView;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办中心分类 --党委审批；审批管理--待审批，已审批
 */
public class ProcessApproveListAct extends BaseAct {
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is all
	 * a load needs to update the rows; pull-to-refresh clears it.
	 */
	private List<Approval> mApprovals = new ArrayList<Approval>();
	
	/**
	 * Footer row holding the progress bar and tip; the progress bar is removed from it once the
	 * last page arrives and put back on refresh.
	 */
	private LinearLayout mLoadingLayout;
	private TextView mLoadingTip;
	private ProgressBar mLoadingPrg;
	
	/**
	 * Total page count set by countPages; it stays 0 until the first load completes.
	 */
	private int mDataPages = 0;
	/**
	 * Next page to fetch; each successful load increments it, so after the last page it is
	 * mDataPages + 1 and scroll loads stop.
	 */
	private int mPageNumber = 1;
	
	/** 是从“待办中心”的“党委审批”入口进 */
	public static final int FROM_DBZX_DWSP = 0;
	/** 是从“审批管理”的“待审批”按钮进 */
	public static final int FROM_SPCK_DWSP = 1;
	/** 是从“审批管理”的“已审批”按钮进 */
	public static final int FROM_SPCK_JWSP = 2;
	/**
	 * Static so the caller can set it before starting the screen; FROM_SPCK_JWSP selects the
	 * approved list, the other two values the waiting list.
	 */
	public static int fromWhere = 0;

	//给锁定任务列表获取加一个标志
	public static Object mLock = new Object();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the click lock for the first load without checking the result; that load's
		// onPostExecute releases it, so refresh and scroll loads are ignored until then.
		SingleClickSync.clickLock(this);
		setContentView(R.layout.process_center_category);
		initLoadingView();
		initNavigation();
		init();
	}
	
	/** 导航栏 */
	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backHome();
			}
		});
		
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		if (fromWhere == FROM_DBZX_DWSP || fromWhere == FROM_SPCK_DWSP) {
			tvSecondNav.setText(R.string.to_approve);
		} else {
			tvSecondNav.setText(R.string.already_approve);
		}
	}
	
	private void init() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_pcc);
		mLoadingLayout = (LinearLayout) View.inflate(this, R.layout.list_footer_view, null);
		mLoadingTip = (TextView) mLoadingLayout.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar) mLoadingLayout.findViewById(R.id.prg_footer_progress);
		mListView.addFooterView(mLoadingLayout);
		mAdapter = new MyAdapter(mApprovals);
		mListView.setAdapter(mAdapter);
		if (fromWhere == FROM_SPCK_JWSP) { // 已审批流程
			getFinishedApprovalList(1);
		} else { // 待审批任务列表
			getApprovalList(1);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row, so position p maps to mApprovals index p - 1, and
				// position size + 1, the loading footer, fails the first test. With 3 items,
				// positions 1 to 3 open items 0 to 2.
				if (position > mApprovals.size() ||position == 0 || mApprovals.size()==0) {
					return;
				}
				Intent intent = new Intent(ProcessApproveListAct.this, ProcessApproveAct.class);
				intent.putExtra("id", mApprovals.get(position-1).getId());
				startActivity(intent);
				finish();
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Proceeds only when clickLock returns false, that is, when no load holds the
				// lock.
				if (!SingleClickSync.clickLock(ProcessApproveListAct.this)) {
					mApprovals.clear();
					mPageNumber = 1;
					mAdapter.notifyDataSetChanged();
					// Hidden until the first page arrives; onPostExecute shows it again.
					mLoadingLayout.setVisibility(View.INVISIBLE);
					// Fewer than two children means the last-page load removed the progress bar;
					// it goes back at index 0 so it sits before the tip.
					if (mLoadingLayout.getChildCount() < 2) {
						mLoadingLayout.addView(mLoadingPrg, 0);
						mLoadingTip.setText(R.string.loading);
					}
					if (fromWhere == FROM_SPCK_JWSP) { // 已审批流程
						getFinishedApprovalList(1);
					} else { // 待审批任务列表
						getApprovalList(1);
					}
				}
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastSavedFirst = -1;
			private int lastSavedVisible = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				App.Logger.e("HTOA DEBUG TAG:ApproveList-onScroll", "firstVisibleItem:"+firstVisibleItem + ";visibleItemCount:" + visibleItemCount + ";totalItemCount:" + totalItemCount);
				// True only when the list is taller than the screen and its last row is visible,
				// i.e. the user has reached the bottom.
				if (visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount) == totalItemCount) {
					// Only records the position when the first row moved down while fewer rows are
					// visible than last time.
					if (firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible) {
						App.Logger.e("HTOA DEBUG TAG:when scrolling , last and current position are crossing", "firstVisibleItem:"+firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst + ";visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" +lastSavedVisible +"and it means:firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible");
						lastSavedFirst = firstVisibleItem;
						lastSavedVisible = visibleItemCount;
					} else {
						App.Logger.e("HTOA DEBUG TAG:before", "firstVisibleItem:"+firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst);
						// Loads only when the first visible row differs from the recorded one, so
						// repeated onScroll calls at the same bottom position start one fetch.
						if (firstVisibleItem != lastSavedFirst) {
							lastSavedFirst = firstVisibleItem;
							App.Logger.e("HTOA DEBUG TAG:after", "firstVisibleItem:"+firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst);
							App.Logger.e("HTOA DEBUG TAG:before", "visibleItemCount:"+visibleItemCount + ";lastSavedVisible:" + lastSavedVisible);
							lastSavedVisible = visibleItemCount;
							// No scroll loads for a single-page list; before the first load
							// finishes mDataPages is still 0, so this passes and the page and lock
							// checks decide.
							if (mDataPages != 1) {
								if (mPageNumber <= mDataPages && !SingleClickSync.clickLock(ProcessApproveListAct.this)) {
									if (fromWhere == FROM_SPCK_JWSP) { // 已审批流程
										// The index just past the visible rows is handed to
										// onRefreshComplete as the position.
										getFinishedApprovalList(firstVisibleItem + visibleItemCount);
									} else { // 待审批任务列表
										getApprovalList(firstVisibleItem + visibleItemCount);
									}
								} 
							} 
						}
					}
				}
			}
		});
	}
	
	/** 获取待审批任务列表 */
	protected void getApprovalList(final int location) {
		//锁定待审批任务列表获取
		synchronized (mLock) {
			// The mLock block covers only creating and starting the task; the fetch and result
			// handling run outside it.
			ShortUITask<Void, Void, List<Approval>> task = new ShortUITask<Void, Void, List<Approval>>() {
				@Override
				protected List<Approval> doInBackground(Void... params) {
					// Reads mPageNumber when the task runs; the location argument does not pick
					// the page.
					return hiTraceManagerWs.fetchTraceInstanceIndexByWait(mPageNumber);
				}
				
				@Override
				protected void onPostExecute(List<Approval> result) {
					super.onPostExecute(result);
					// Recomputes the page count from App.DATA_TOTAL_SIZE before testing whether
					// this page is the last.
					countPages();
					// On failure mPageNumber and the list are unchanged, so the next load fetches
					// the same page.
					if (result == null) {
						setLoadFailView();
						SingleClickSync.clickUnlock(ProcessApproveListAct.this); // 解锁，使刷新有效
					} else {
						// On the last page the progress bar is removed and the tip shows the
						// total; with 25 items and pages of 10, mDataPages is 3 and this runs when
						// page 3 arrives.
						if (mPageNumber == mDataPages) {
							mLoadingLayout.removeView(mLoadingPrg);
							mLoadingTip.setText(String.format(
									getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
						}
	
						mRlLoading.setVisibility(View.GONE);
						mApprovals.addAll(result);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(location);
						
						mPageNumber++;
						
						SingleClickSync.clickUnlock(ProcessApproveListAct.this);
						mLoadingLayout.setVisibility(View.VISIBLE);
					}
				}
			};
			task.execute();
		
		}
	}
	
	/** 获取已审批流程列表 */
	protected void getFinishedApprovalList(final int location) {
		//锁定已办流程列表获取
		synchronized (mLock) {
			ShortUITask<Void, Void, List<Approval>> task = new ShortUITask<Void, Void, List<Approval>>() {
				@Override
				protected List<Approval> doInBackground(Void... params) {
					// Same flow as getApprovalList but for finished approvals; both share
					// mPageNumber and mDataPages.
					return hiTraceManagerWs.fetchTraceInstanceIndexByFinish(mPageNumber);
				}
				
				@Override
				protected void onPostExecute(List<Approval> result) {
					super.onPostExecute(result);
					countPages();
					if (result == null) {
						setLoadFailView();
						SingleClickSync.clickUnlock(ProcessApproveListAct.this); // 解锁，使刷新有效
					} else {
						if (mPageNumber == mDataPages) {
							mLoadingLayout.removeView(mLoadingPrg);
							mLoadingTip.setText(String.format(
									getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
						}
	
						mRlLoading.setVisibility(View.GONE);
						mApprovals.addAll(result);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(location);
						
						mPageNumber++;
						
						SingleClickSync.clickUnlock(ProcessApproveListAct.this);
						mLoadingLayout.setVisibility(View.VISIBLE);
					}
				}
			};
			task.execute();
		
		}
	}
	
	/** 计算分页数量 */
	private void countPages() {
		// Ceiling of total over page size, at least 1: total 25 with page size 10 gives 2, plus 1
		// for the remainder 5, so 3; totals of 10 or 0 give 1.
		if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
			mDataPages = 1;
		} else {
			mDataPages = (App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE);
			if ((App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE) > 0) {
				mDataPages++;
			}
		}
	}
	
	/** 返回上一级页面 */
	protected void doBack() {
		// The to-do-center entry returns to ProcessAct; both approval-management entries return to
		// ApproveAct.
		if (fromWhere == FROM_DBZX_DWSP) {
			startActivity(new Intent(this, ProcessAct.class));
		} else {
			startActivity(new Intent(this, ApproveAct.class));
		}
		finish();
	}
	
	protected void refresh() {
		super.refresh();
		// Loads page mPageNumber with location 1, without clearing the list or resetting the page
		// number, and only when the click lock is free.
		if (!SingleClickSync.clickLock(this)) {
			if (fromWhere == FROM_SPCK_JWSP) { // 已审批流程
				getFinishedApprovalList(1);
			} else { // 待审批任务列表
				getApprovalList(1);
			}
		}
	}
	
	public void onBackPressed() {
		back();
	};
	
	private class MyAdapter extends BaseAdapter {
		
		private List<Approval> mdata = new ArrayList<Approval>();
		
		public MyAdapter(List<Approval> data) {
			// Stores the activity's list itself, so changes to mApprovals show after
			// notifyDataSetChanged; the empty list from the field initializer is replaced.
			this.mdata = data;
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
			// Inflates only when there is no recycled view; the ViewHolder tag spares findViewById
			// on reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ProcessApproveListAct.this, 
						R.layout.process_center_category_aa, null);
				vh.tvContent = (TextView) convertView.findViewById(
						R.id.tv_pccaa_content);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_pccaa);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tvContent.setText(mdata.get(position).getTitle());
			// The icon follows fromWhere, so all rows share one icon: the finished one for the
			// approved list.
			if (fromWhere == FROM_SPCK_JWSP) {
				vh.iv.setBackgroundResource(R.drawable.approve_finish);
			} else {
				vh.iv.setBackgroundResource(R.drawable.process_approve);
			}
			return convertView;
		}
		
		private class ViewHolder {
			public TextView tvContent;
			public ImageView iv;
		}
	}
}
