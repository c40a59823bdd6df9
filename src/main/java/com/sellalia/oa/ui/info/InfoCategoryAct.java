/*
 * Shows a pull-to-refresh list of received messages for the category in mCategory, loaded one page
 * at a time by a background task that calls hiMsgManagerWs.findReceivedMsgWs and appends the
 * result to mInfos, which the inner adapter reads directly. A fetch asks for page mPageNumber. On
 * success, countPages turns App.DATA_TOTAL_SIZE and App.DATA_PAGE_SIZE into mDataPages, the footer
 * shows a completed message on the last page, and mPageNumber moves forward. Reaching the bottom
 * of the list, pulling to refresh and refresh() start a fetch only after SingleClickSync.clickLock
 * succeeds, and both outcomes of a fetch call clickUnlock. Tapping a row, the create button and
 * back navigation each open another screen and finish this one.
 */
package com.sellalia.oa.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.model.Info;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.PullToRefreshListView;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

public class InfoCategoryAct extends BaseAct {
	/**
	 * Static, so other screens can set it; it picks both the query category and the navigation
	 * title, and defaults to App.INFO_MSG.
	 */
	public static int mCategory = App.INFO_MSG;
	private PullToRefreshListView mLvInfoCategory;
	private List<Info> mInfos = new ArrayList<Info>();
	/**
	 * 1-based number of the next page to fetch; it advances only after a non-null result and is
	 * reset to 1 by pull-to-refresh.
	 */
	private int mPageNumber = 1;
	/**
	 * Page count from the last response; it stays 0 until countPages first runs.
	 */
	private int mDataPages = 0;
	private LinearLayout mLoadingLayout;
	private TextView mLoadingTip;
	private ProgressBar mLoadingPrg;
	private InfoCategoryAdapter mIca;
	public static Object mLock = new Object();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lock taken here is held until the first retrieveInfos result arrives, so the scroll
		// and refresh triggers cannot start a second fetch while the first page loads.
		SingleClickSync.clickLock(this);
		setContentView(R.layout.info_center_category);
		initLoadingView();
		initNavigation();
		
		View.OnClickListener createMsgListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoMsgCreateAct.fromWhere = InfoMsgCreateAct.FROM_INFO_CATEGORY;
				Intent intent = new Intent(InfoCategoryAct.this, InfoMsgCreateAct.class);
				intent.putExtra("operation", InfoMsgCreateAct.OPERATION_CREATE);
				startActivity(intent);
				finish();					
			}
		};
		Button btnCrtateInfo = (Button) findViewById(R.id.btn_icc_create);  
		btnCrtateInfo.setOnClickListener(createMsgListener);
		initInfoView();
	}

	private void initNavigation() {
		Button btnBack = (Button) findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoCategoryAct.this.back();
			}
		});
		Button btnHome = (Button) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoCategoryAct.this.backHome();
			}
		});
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
        tvSecondNav.setText(App.mInfoNavItem.get(mCategory));
	}

	// 加载下一页时，传入的参数是信息条目的数量（总）
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		// Position and visible count from the last bottom-reached event; starting at -1 lets the
		// first event pass both checks below.
		private int lastSavedFirst = -1; 
		private int lastSavedVisible = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			App.Logger.e("HTOA DEBUG TAG:InfoCategory-onScroll", "firstVisibleItem:" + firstVisibleItem + ";visibleItemCount:" + visibleItemCount + ";totalItemCount:" + totalItemCount);
			// Acts only when the rows overflow the screen and the last visible row is the last
			// row; totalItemCount also counts the footer.
			if(visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
				
				// Moving down while fewer rows are visible than before is only recorded and does
				// not request a page; e.g. first 5→6 with visible 10→9 returns here.
				if(firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible) {
					App.Logger.e("HTOA DEBUG TAG:when scrolling , last and current position are crossing", "firstVisibleItem:" + firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst + ";visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" + lastSavedVisible + "and it means:firstVisibleItem > lastSavedFirst" + " && visibleItemCount < lastSavedVisible");
					lastSavedFirst = firstVisibleItem;
					lastSavedVisible = visibleItemCount;
					return;
				}
				
				App.Logger.e("HTOA DEBUG TAG:before", "firstVisibleItem:" + firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst);
				// Repeated onScroll calls at the same position are ignored, so one arrival at the
				// bottom asks for at most one page.
				if(firstVisibleItem != lastSavedFirst) {
					lastSavedFirst = firstVisibleItem;
					App.Logger.e("HTOA DEBUG TAG:after", "firstVisibleItem:" + firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst);
					App.Logger.e("HTOA DEBUG TAG:before", "visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" + lastSavedVisible);
					lastSavedVisible = visibleItemCount;
					// If mDataPages equals 1, no data need load more
					// That is do nothing
					if(mDataPages == 1) return;
					// The click lock keeps a page that is still loading from being asked for again.
					if(mPageNumber <= mDataPages && !SingleClickSync.clickLock(InfoCategoryAct.this)) {
						// The value is only handed to onRefreshComplete after the page arrives.
						retrieveInfos(firstVisibleItem+visibleItemCount);
						App.Logger.e("HTOA DEBUG TAG:after", "visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" + lastSavedVisible);
					}
				}
			}
		}
		
	};
	
	private void initInfoView() {
		mLoadingLayout = (LinearLayout) View.inflate(this, R.layout.list_footer_view, null);
		mLoadingTip = (TextView) mLoadingLayout.findViewById(R.id.txt_footer_loading);
		mLoadingPrg = (ProgressBar) mLoadingLayout.findViewById(R.id.prg_footer_progress);
		
		mLvInfoCategory = (PullToRefreshListView) findViewById(R.id.lv_icc);
		mLvInfoCategory.addFooterView(mLoadingLayout);
		mLvInfoCategory.setClickable(false);
		// Needs no lock check of its own, since onCreate already holds the click lock.
		retrieveInfos(1);
		mLvInfoCategory.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!SingleClickSync.clickLock(InfoCategoryAct.this)) {
					mInfos.clear();
					mIca.notifyDataSetChanged();
					
					// The footer stays hidden while the list is empty; retrieveInfos shows it
					// again on success.
					mLoadingLayout.setVisibility(View.INVISIBLE);
					mPageNumber = 1;
					// On the last page retrieveInfos removed the progress bar, leaving only the
					// tip; putting it back at index 0 restores the loading footer.
					if(mLoadingLayout.getChildCount() < 2) {
						mLoadingLayout.addView(mLoadingPrg, 0);
						mLoadingTip.setText(R.string.loading);
					}
					
					retrieveInfos(1);
				}
			}
			
		});
		mIca = new InfoCategoryAdapter(mInfos);
		mLvInfoCategory.setAdapter(mIca);
		mLvInfoCategory.setOnScrollListener(mScrollListener);
		mLvInfoCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 取值范围是  [1,mInfos.size()]
				if(position <= mInfos.size() && position != 0 && mInfos.size() != 0) {
					InfoDetailAct.mCurrentCategory = App.mInfoNavItem.get(mCategory);
					// One row comes before the data, so row 1 maps to mInfos index 0; the footer,
					// at mInfos.size()+1, fails the first check.
					Info info = mInfos.get(position-1);
					Intent intent = new Intent(InfoCategoryAct.this, InfoDetailAct.class);
					intent.putExtra("id", info.getId());
					startActivity(intent);
					finish();
				}

			}
		});
	}

	protected void retrieveInfos(final int location) {
		App.Logger.e("HTOA DEBUG TAG:InfoCategoryAct", "----------retrieveInfos----------");
		synchronized (mLock) {
			new ShortUITask<Void, Void, List<Info>>() {
				@Override
				protected List<Info> doInBackground(Void... params) {
					// Reads mPageNumber when the task runs; the value only advances in
					// onPostExecute.
					return hiMsgManagerWs.findReceivedMsgWs(mCategory, mPageNumber);
				}

				@Override
				protected void onPostExecute(List<Info> result) {
					super.onPostExecute(result);
					// Runs before the null check, so mDataPages is recomputed even after a failed
					// fetch, from whatever App.DATA_TOTAL_SIZE then holds.
					countPages();
					if(result == null) {
						// mPageNumber is left unchanged here, so the next trigger asks for the
						// same page again.
						setLoadFailView();
						SingleClickSync.clickUnlock(InfoCategoryAct.this);
					} else {
						App.Logger.e("HTOA DEBUG TAG:InfoCategoryAct-retrieveInfos", "page size:" + App.DATA_PAGE_SIZE);
						App.Logger.e("HTOA DEBUG TAG:InfoCategoryAct-retrieveInfos", "total size:" + App.DATA_TOTAL_SIZE);
						App.Logger.e("HTOA DEBUG TAG:InfoCategoryAct-retrieveInfos", "pages:" + mDataPages);
						App.Logger.e("HTOA DEBUG TAG:InfoCategoryAct-retrieveInfos", "page num:" + mPageNumber);
						App.Logger.e("HTOA DEBUG TAG:InfoCategoryAct-retrieveInfos", "current size:" + result.size());
						// Example: 45 items at 20 per page give 3 pages; loading page 3 switches
						// the footer to the completed text, and mPageNumber then becomes 4, which
						// fails the scroll listener's mPageNumber <= mDataPages check.
						if(mPageNumber == mDataPages) {
							mLoadingLayout.removeView(mLoadingPrg);
							mLoadingTip.setText(String.format(getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
						}
						mRlLoading.setVisibility(View.GONE);
						mInfos.addAll(result);
						mIca.notifyDataSetChanged();
						
						mLoadingLayout.setVisibility(View.VISIBLE);
						mLvInfoCategory.onRefreshComplete(location);
						mPageNumber++;
						SingleClickSync.clickUnlock(InfoCategoryAct.this);
					}
				}
			}.execute();
		}
		

	}
	
	/**
	 * Rounds up total divided by page size; any total up to one page, including 0, counts as one
	 * page. Example: 40 at 20 gives 2, 41 gives 3.
	 */
	private void countPages() {
        if(App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
            mDataPages = 1;
        } else {
            mDataPages = App.DATA_TOTAL_SIZE/App.DATA_PAGE_SIZE;
            if(App.DATA_TOTAL_SIZE%App.DATA_PAGE_SIZE > 0) mDataPages++;
        }
    }
	
	@Override
	protected void refresh() {
		super.refresh();
		// Unlike pull-to-refresh, this appends page mPageNumber without clearing mInfos or
		// resetting the page number.
		if (!SingleClickSync.clickLock(this)) {
			retrieveInfos(1);
		}
	}
	
	@Override
	protected void doBack() {
		// Back always leads to InfoAct, whatever screen opened this one.
		Intent intent = new Intent(this, InfoAct.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		// Sends the system back key through the inherited back() instead of the default finish.
		back();
	}
	
	/**
	 * Holds the same list object as mInfos, so appends and clears there show up after
	 * notifyDataSetChanged.
	 */
	class InfoCategoryAdapter extends BaseAdapter {
		private List<Info> mDatas;

		public InfoCategoryAdapter(List<Info> data) {
			mDatas = data;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Child views are looked up once per inflated row; recycled rows reuse the ViewHolder
			// kept in the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(InfoCategoryAct.this, R.layout.info_center_category_a, null);
				vh.imgAttach = (ImageView) convertView.findViewById(R.id.img_info_attach);
				vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_icca_title);
				vh.tvDate = (TextView) convertView.findViewById(R.id.tv_icca_date);
				vh.tvUser = (TextView) convertView.findViewById(R.id.tv_icca_user);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Info info = mDatas.get(position);
			// Both branches set visibility because a recycled row may keep the previous item's
			// state; INVISIBLE keeps the icon's space, so the text stays in place.
			if(info.hasAttach()) {
				vh.imgAttach.setVisibility(View.VISIBLE);
			} else {
				vh.imgAttach.setVisibility(View.INVISIBLE);
			}
			setInfoTitle(vh.tvTitle, info.getTitle());
			vh.tvDate.setText(info.getDate());
			vh.tvUser.setText(info.getSender());
			
			return convertView;
		}

		private class ViewHolder {
			public ImageView imgAttach;
			public TextView tvTitle;
			public TextView tvDate;
			public TextView tvUser;
		}
	}

	/**
	 * Colours a leading three-character "[新]" marker red through Html.fromHtml and leaves the rest
	 * plain; other titles, and any of three characters or fewer, are set unchanged. The title must
	 * not be null.
	 */
	public void setInfoTitle(TextView tv, String title) {
		if(title.length() <= 3) tv.setText(title); 
		else {
			String prefix = title.substring(0, 3);
			String suffix = title.substring(3);
			if(prefix.equals("[新]")) {
				tv.setText(Html.fromHtml("<center><font color='#FF0000'>" + prefix + "</font></center>" + suffix));
			} else {
				tv.setText(title);
			}
		}
	}	
}
