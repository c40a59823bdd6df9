/*
 * Shows a paged, pull-to-refresh list of items to read and opens the tapped item in
 * ProcessReadAct. onCreate takes the SingleClickSync lock, and init sets up the header, footer and
 * listeners, then starts the first load. getApprovalList fetches page mPageNumber in the
 * background, appends it, advances the page and releases the lock. Refresh and scroll-to-end start
 * a load only when clickLock returns false, so at most one load starts at a time. After each
 * reply, countPages derives mDataPages from App.DATA_TOTAL_SIZE, which limits further scroll loads
 * and sets the footer's completed text.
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
import com.sellalia.oa.model.ToRead;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.PullToRefreshListView;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

public class ProcessReadListAct extends BaseAct {

	/**
	 * Shared by every instance, and getApprovalList holds it only while it builds and starts the
	 * task, not while the fetch runs.
	 */
	public static Object mLock = new Object();

	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private List<ToRead> mToReads = new ArrayList<ToRead>();
	private LinearLayout mLoadingLayout;
	private ProgressBar mLoadingPrg;
	private TextView mLoadingTip;

	/**
	 * Stays 0 until the first reply reaches countPages.
	 */
	private int mDataPages = 0;
	/**
	 * The 1-based page that the next load will fetch.
	 */
	private int mPageNumber = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true result from clickLock means busy. The lock taken here is released when the first
		// load completes.
		SingleClickSync.clickLock(this);
		setContentView(R.layout.process_center_category);
		initLoadingView();
		initNavigation();
		init();
	}

	private void init() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_pcc);
		mLoadingLayout = (LinearLayout) View.inflate(this,
				R.layout.list_footer_view, null);
		mLoadingTip = (TextView) mLoadingLayout
				.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar) mLoadingLayout
				.findViewById(R.id.prg_footer_progress);
		mListView.addFooterView(mLoadingLayout);
		mAdapter = new MyAdapter(mToReads);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the data land on the loading footer; with 3 items, positions 1 to
				// 3 are rows and 4 is the footer.
				if ((position > mToReads.size() || position == 0)
						|| mToReads.size() == 0) {
					return;
				}
				// position 0 is the pull-to-refresh header
				ToRead toRead = mToReads.get(position - 1);

				Intent intent = new Intent(ProcessReadListAct.this,
						ProcessReadAct.class);

				intent.putExtra("id", toRead.getId());
				App.Logger.e("HTOA DEBUG TAG:", toRead.getId());
				intent.putExtra("traceHandoutId", toRead.getTraceHandoutId());
				intent.putExtra("title", toRead.getTitle());
				startActivity(intent);
				finish();
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!SingleClickSync.clickLock(ProcessReadListAct.this)) {
					mToReads.clear();
					mAdapter.notifyDataSetChanged();
					mLoadingLayout.setVisibility(View.INVISIBLE);
					mPageNumber = 1;
					// After the last page the progress bar was removed from the footer, leaving
					// only the tip, so putting it back at index 0 restores the loading look.
					if (mLoadingLayout.getChildCount() < 2) {
						mLoadingLayout.addView(mLoadingPrg, 0);
						mLoadingTip.setText(R.string.loading);
					}
					getApprovalList(1);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// These remember the end-of-list position that last triggered a load, so that reaching
			// the same end fires only once.
			private int lastSavedFirst = -1;
			private int lastSavedVisible = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Loads the next page once the list is scrolled to its end
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				App.Logger.e("HTOA DEBUG TAG:ApproveList-onScroll",
						"firstVisibleItem:" + firstVisibleItem
								+ ";visibleItemCount:" + visibleItemCount
								+ ";totalItemCount:" + totalItemCount);
				// Everything fits on screen, so there is nothing to page into by scrolling.
				if (visibleItemCount >= totalItemCount) {
					return;
				}
				// Goes on only when the last visible row is the last row, footer included.
				if (firstVisibleItem + visibleItemCount != totalItemCount) {
					return;
				}
				// The first row moved down while fewer rows show; the position is recorded but no
				// load starts.
				if (firstVisibleItem > lastSavedFirst
						&& visibleItemCount < lastSavedVisible) {
					lastSavedFirst = firstVisibleItem;
					lastSavedVisible = visibleItemCount;
					return;
				}
				// This end position has already triggered a load.
				if (firstVisibleItem == lastSavedFirst) {
					return;
				}
				lastSavedFirst = firstVisibleItem;
				lastSavedVisible = visibleItemCount;
				// Also stops before the first reply, since mPageNumber 1 > mDataPages 0, and while
				// another load holds the lock.
				if (mDataPages == 1 || mPageNumber > mDataPages
						|| SingleClickSync.clickLock(ProcessReadListAct.this)) {
					return;
				}
				// The row count up to the end is passed on as the location for onRefreshComplete;
				// the page fetched still comes from mPageNumber.
				getApprovalList(firstVisibleItem + visibleItemCount);
			}
		});

		getApprovalList(1);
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

		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_second);
		tvTitle.setText(R.string.to_read);
	}

	protected void getApprovalList(final int location) {
		synchronized (mLock) {
			ShortUITask<Void, Void, List<ToRead>> getToReads = new ShortUITask<Void, Void, List<ToRead>>() {
				@Override
				protected List<ToRead> doInBackground(Void... params) {
					// mPageNumber is read when the task runs, not when it is created.
					return hiTraceManagerWs.fetchTraceHandout(mPageNumber);
				}

				@Override
				protected void onPostExecute(List<ToRead> result) {
					super.onPostExecute(result);
					// Runs first so that the last-page check below uses the total as it stands
					// after the fetch.
					countPages();
					if (result == null) {
						setLoadFailView();
						// mPageNumber is left unchanged, so the next load asks for the same page
						// again.
						SingleClickSync.clickUnlock(ProcessReadListAct.this);
					} else {
						// The page just fetched is the last one; the footer drops its progress bar
						// and shows the total count.
						if (mPageNumber == mDataPages) {
							mLoadingLayout.removeView(mLoadingPrg);
							mLoadingTip.setText(String.format(
									getString(R.string.loading_completed),
									App.DATA_TOTAL_SIZE));
						}
						mRlLoading.setVisibility(View.GONE);
						mLoadingLayout.setVisibility(View.VISIBLE);
						mToReads.addAll(result);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(location);
						// Advanced only on success, after the rows are added.
						mPageNumber++;
						SingleClickSync.clickUnlock(ProcessReadListAct.this);
					}
				}
			};
			getToReads.execute();
		}
	}

	// Number of pages, rounded up
	private void countPages() {
		// A total of 0 also gives one page; otherwise, for example, 45 items with a page size of
		// 20 give 45/20 = 2 plus 1 for the remainder 5, which is 3.
		if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
			mDataPages = 1;
		} else {
			mDataPages = App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE;
			if (App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE > 0) {
				mDataPages++;
			}
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
		// Unlike onRefresh, this neither clears the list nor resets mPageNumber, so it fetches the
		// current page and appends it.
		if (!SingleClickSync.clickLock(this)) {
			getApprovalList(1);
		}
	}

	@Override
	protected void doBack() {
		// Leaving this screen always goes to ProcessAct.
		startActivity(new Intent(this, ProcessAct.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private class MyAdapter extends BaseAdapter {

		private List<ToRead> mdata = new ArrayList<ToRead>();

		/**
		 * Keeps the activity's own list by reference, so mToReads changes appear after
		 * notifyDataSetChanged.
		 */
		public MyAdapter(List<ToRead> data) {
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
			// The id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Reuses a recycled row and its cached views; only a new row is inflated and looked
			// up.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ProcessReadListAct.this,
						R.layout.process_center_category_aa, null);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.tv_pccaa_content);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_pccaa);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvContent.setText(mdata.get(position).getTitle());
			vh.iv.setBackgroundResource(R.drawable.process_read);
			return convertView;
		}

		private class ViewHolder {
			public TextView tvContent;
			public ImageView iv;
		}
	}
}
