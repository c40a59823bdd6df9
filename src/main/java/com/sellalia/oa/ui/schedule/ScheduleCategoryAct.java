/*
 * Lists the schedules of one category page by page, with pull-to-refresh and loading of the next
 * page when the list is scrolled to its footer. The opening screen sets the static mCategory and
 * fromWhere before starting this one. These choose the service query, the title, whether the
 * create buttons show and where back goes. retrieveSchedules fetches page mPageNumber in the
 * background, appends it to mSchedules, which the adapter shares, and advances the page.
 * SingleClickSync keyed on this activity serializes loads: onCreate takes it, and each load's
 * onPostExecute releases it.
 */
package com.sellalia.oa.ui.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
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
import com.sellalia.oa.dao.hiOasp10ManagerWs;
import com.sellalia.oa.model.Schedule;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.PullToRefreshListView;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.process.ProcessAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程项列表页面
 */
public class ScheduleCategoryAct extends BaseAct {

    /**
     * Footer added below the list that holds the progress bar and the tip text. Its children and
     * visibility show the loading and end-of-list states.
     */
    private LinearLayout mLoadingLayout;
    private TextView mLoadingTip;
    private ProgressBar mLoadingPrg;
    private LinearLayout mLlCreate;
    private PullToRefreshListView mLvScheduleList;
    private ScheduleAdapter mAdapter;
    /**
     * Shared by reference with mAdapter. It is appended to after each successful load and cleared
     * by pull refresh.
     */
    private List<Schedule> mSchedules = new ArrayList<Schedule>();
    /**
     * One-based number of the next page to fetch. It advances only after a successful load, and
     * pull refresh sets it back to 1.
     */
    private int mPageNumber = 1;
    /**
     * Total number of pages as computed by countPages. It stays 0 until the first reply arrives.
     */
    private int mDataPages = 0;
    /**
     * Category code sent to the web service and used as the key into App.mScheNavItem for the
     * title. The calling screen sets it before starting this one.
     */
    public static int mCategory;
    public static int fromWhere;// 由谁转发而来,1:待办事宜，0：日程中心
    public final static int FROM_PROCESS_CENTER = 1;// 待办事宜
    public final static int FROM_SCHEDULE_CENTER = 0;// 日程中心
	
    /**
     * 获取日程数据时用于同步的锁
     */
    public static Object mLock = new Object();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在setContentView之前锁住
        SingleClickSync.clickLock(this);
        setContentView(R.layout.schedule_category);
        //设置loading视图 和 标题栏
        initLoadingView();
        initNavigation();
        init();

    }

    private void init() {
    	
        //主要是设置list的方法
        mLlCreate = (LinearLayout) findViewById(R.id.ll_sc_create);
        // Any other fromWhere value leaves the layout's own visibility unchanged.
        switch (fromWhere) {
            case FROM_SCHEDULE_CENTER://为日程中心调用，则显示创建按钮
                mLlCreate.setVisibility(View.VISIBLE);
                break;
            case FROM_PROCESS_CENTER://不显示创建按钮
                mLlCreate.setVisibility(View.GONE);
                break;
        }
        
        //1. 读出控件 PullToRefreshListView
        mLvScheduleList = (PullToRefreshListView) findViewById(R.id.lv_sc);
        
        //2. 加载视图 外观是文本和圆圈滚动
        mLoadingLayout = (LinearLayout) View.inflate(this,
                R.layout.list_footer_view, null);
        mLoadingTip = (TextView) mLoadingLayout
                .findViewById(R.id.txt_footer_loading);
        mLoadingPrg = (ProgressBar) mLoadingLayout
                .findViewById(R.id.prg_footer_progress);
        // The footer is added before setAdapter below, which older ListView versions require.
        mLvScheduleList.addFooterView(mLoadingLayout);
        // The first fetch starts while the remaining listeners are still being set. Its result
        // arrives later on the UI thread, after mAdapter has been created.
        retrieveSchedules(1);
        
        //3. 设置PullToRefreshListView 的监听器
        mLvScheduleList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!SingleClickSync.clickLock(ScheduleCategoryAct.this)) {
                    //清空原有数据
                	mSchedules.clear();
                	//重置页数
                    mPageNumber = 1;
                    //通知适配器更新
                    mAdapter.notifyDataSetChanged();
                    // The footer stays hidden until a successful load makes it visible again.
                    mLoadingLayout.setVisibility(View.INVISIBLE);
                    //进度条已被移除时重新加入
                    if (mLoadingLayout.getChildCount() < 2) {
                        // Puts the bar back at index 0, ahead of the tip text, after the last-page
                        // load removed it.
                        mLoadingLayout.addView(mLoadingPrg, 0);
                        mLoadingTip.setText(R.string.loading);
                    }
                    // Passes 1 as the position for onRefreshComplete once the fresh first page is
                    // in.
                    retrieveSchedules(1);
                }
            }
        });
        //4. 设置adapter
        mAdapter = new ScheduleAdapter(mSchedules);
        mLvScheduleList.setAdapter(mAdapter);

        //5.设置PullToRefreshListView 的滚动监听器
        mLvScheduleList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last first-visible index and visible count that were seen. Starting at -1 makes the
            // first bottom hit take the loading branch, since visibleItemCount < -1 is false and
            // firstVisibleItem differs from -1.
            private int lastSavedFirst = -1;
            private int lastSavedVisible = -1;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                App.Logger.e(
                        "HTOA DEBUG TAG:ScheduleCategory-onScroll",
                        "firstVisibleItem:" + firstVisibleItem
                                + ";visibleItemCount:" + visibleItemCount
                                + ";totalItemCount:" + totalItemCount);
                // Acts only when the list is longer than the screen and its last row, the footer,
                // is on screen. Example: first 12, visible 8 and total 20 meet both checks.
                if ((visibleItemCount < totalItemCount)
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    // If the first index rose while fewer rows are visible than last time, the
                    // values are only recorded and no page is requested.
                    if (firstVisibleItem > lastSavedFirst
                            && visibleItemCount < lastSavedVisible) {
                        App.Logger
                                .e("HTOA DEBUG TAG:when scrolling , last and current position are crossing",
                                        "firstVisibleItem:"
                                                + firstVisibleItem
                                                + ";lastSavedFirst:"
                                                + lastSavedFirst
                                                + ";visibleItemCount:"
                                                + visibleItemCount
                                                + ";lastSavedVisible:"
                                                + lastSavedVisible
                                                + "and it means:firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible");
                        lastSavedFirst = firstVisibleItem;
                        lastSavedVisible = visibleItemCount;
                    } else {
                        App.Logger.e(
                                "HTOA DEBUG TAG:before",
                                "firstVisibleItem:" + firstVisibleItem
                                        + ";lastSavedFirst:" + lastSavedFirst);
                        // Repeated callbacks with the same first index are ignored, so one arrival
                        // at the bottom starts at most one load.
                        if (firstVisibleItem != lastSavedFirst) {
                            lastSavedFirst = firstVisibleItem;
                            App.Logger.e(
                                    "HTOA DEBUG TAG:after",
                                    "firstVisibleItem:" + firstVisibleItem
                                            + ";lastSavedFirst:"
                                            + lastSavedFirst);
                            App.Logger.e(
                                    "HTOA DEBUG TAG:before",
                                    "visibleItemCount:" + visibleItemCount
                                            + ";lastSavedVisible:"
                                            + lastSavedVisible);
                            lastSavedVisible = visibleItemCount;
                            // This loads only when there is more than one page, the next page is
                            // within range and no other load holds the lock. The location passed
                            // equals totalItemCount, the old end of the list.
                            if (mDataPages != 1
                                    && mPageNumber <= mDataPages
                                    && !SingleClickSync.clickLock(ScheduleCategoryAct.this)) {
                                ScheduleCategoryAct.this
                                        .retrieveSchedules(firstVisibleItem
                                                + visibleItemCount);
                                App.Logger
                                        .e("HTOA DEBUG TAG:after",
                                                "visibleItemCount:"
                                                        + visibleItemCount
                                                        + ";lastSavedVisible:"
                                                        + lastSavedVisible);
                            }
                        }
                    }
                }
            }
        });
        //6. 设置PullToRefreshListView 的点击 监听器
        mLvScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(ScheduleCategoryAct.this,
                        ScheduleDetailAct.class);
                // Position 0 is the pull header, so row n maps to mSchedules index n-1, and the
                // footer at size+1 fails this check. Example: with 5 items, position 5 opens index
                // 4 and position 6 does nothing.
                if (position <= mSchedules.size()) {
                	//position 0 为列表头部，数据项从1开始
                    if (position == 0 || mSchedules.size() == 0) {
                        return;
                    }
                    // A status equal to this fixed string sends the detail screen UNFINISH; any
                    // other status sends FINISH.
                    if (mSchedules.get(position - 1).getStatus()
                            .equals("[\u8fdb\u884c\u4e2d]")) {
                        ScheduleDetailAct.mScheduleState = ScheduleDetailAct.UNFINISH;
                    } else {
                        ScheduleDetailAct.mScheduleState = ScheduleDetailAct.FINISH;
                    }
                    //将日程存储在intent中带走
                    intent.putExtra("schedule", mSchedules.get(position - 1));
                    startActivity(intent);
                    finish();
                }
            }
        });
        
        //7. 设置 创建日程 创建任务 按钮的点击监听器
        Button btnCreateSche = (Button) findViewById(R.id.btn_sc_create_sche);
        Button btnCreateTask = (Button) findViewById(R.id.btn_sc_create_task);
        
        //设置创建日程按钮的上下文菜单
        btnCreateSche.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
		            ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.operation);
                String[] item = getResources().getStringArray(
                        R.array.create_sche);
                for (int i = 0; i < item.length; i++) {
                    menu.add(0, i, 0, item[i]);
                }
            }
        });
        
        //点击创建日程，未被锁时弹出上下文菜单
        btnCreateSche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This lock is keyed on mLlCreate rather than the activity. onContextMenuClosed
                // and onWindowFocusChanged release the same key.
                if (!SingleClickSync.clickLock(mLlCreate)) {
                    v.showContextMenu();
                }
            }
        });

        //点击创建工作循环
        btnCreateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag to false tells ScheduleTaskAct that it was opened from this
                // list rather than from the schedule center.
                ScheduleTaskAct.isFromScheduleCenter = false;
                startActivity(new Intent(ScheduleCategoryAct.this,
                        ScheduleTaskAct.class));
                finish();
            }
        });
    }
    
    /**
     * 在这里解锁
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        SingleClickSync.clickUnlock(mLlCreate);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 一般日程
            case 0:
                // Ids match the create_sche array indexes added in onCreateContextMenu. Any other
                // id only reaches super.
                ScheduleGeneralCreateAct.isFromScheduleCenter = false;
                startActivity(new Intent(this, ScheduleGeneralCreateAct.class));
                finish();
                break;
            // 循环日程
            case 1:
                ScheduleCycleCreateAct.isFromScheduleCenter = false;
                startActivity(new Intent(this, ScheduleCycleCreateAct.class));
                finish();
                break;
        }
        return super.onContextItemSelected(item);
    }

	/**
	 * 核心方法，根据 当前 页码 获取日程数据
	 * 
	 * location 为加载完成后列表要定位到的位置
	 */
    protected void retrieveSchedules(final int location) {

        synchronized (mLock) {
            new ShortUITask<Void, Void, List<Schedule>>() {

                @Override
                protected List<Schedule> doInBackground(Void... params) {
                    // mPageNumber and mCategory are read when the background work runs, not when
                    // the task is built.
                    return hiOasp10ManagerWs.fetchCycleCalendarDetail(
                            mCategory, mPageNumber);
                }

                @Override
                protected void onPostExecute(List<Schedule> result) {
                    super.onPostExecute(result);
                    // Runs before the null check, so the page total is recomputed from
                    // App.DATA_TOTAL_SIZE and App.DATA_PAGE_SIZE even when the call failed.
                    countPages();
                    if (result == null) {
                        // mPageNumber is left as it was, so the failed page is the one requested
                        // next.
                        setLoadFailView();
                        //已经锁住了，要解锁
                        SingleClickSync.clickUnlock(ScheduleCategoryAct.this);
                    } else {
                        App.Logger
                                .e("HTOA DEBUG TAG:ScheduleCategoryAct-retrieveSchedules",
                                        "page size:" + App.DATA_PAGE_SIZE);
                        App.Logger
                                .e("HTOA DEBUG TAG:ScheduleCategoryAct-retrieveSchedules",
                                        "total size:" + App.DATA_TOTAL_SIZE);
                        App.Logger
                                .e("HTOA DEBUG TAG:ScheduleCategoryAct-retrieveSchedules",
                                        "pages:" + mDataPages);
                        App.Logger
                                .e("HTOA DEBUG TAG:ScheduleCategoryAct-retrieveSchedules",
                                        "page num:" + mPageNumber);
                        App.Logger
                                .e("HTOA DEBUG TAG:ScheduleCategoryAct-retrieveSchedules",
                                        "current size:" + result.size());
                        // On the last page the bar is removed and the tip shows the total.
                        // Example: a total of 45 with a page size of 20 gives 3 pages, and this
                        // runs when page 3 arrives.
                        if (mPageNumber == mDataPages) {
                            mLoadingLayout.removeView(mLoadingPrg);
                            mLoadingTip
                                    .setText(String
                                            .format(getString(R.string.loading_completed),
                                                    App.DATA_TOTAL_SIZE));
                        }
                        //添加数据
                        mSchedules.addAll(result);
                        //通知适配器更新
                        mAdapter.notifyDataSetChanged();
                        //原来的loading页面不需要了，隐藏
                        mRlLoading.setVisibility(View.GONE);
                        //关闭 刷新 页面 传入位置
                        mLvScheduleList.onRefreshComplete(location);
                        // Advanced after the append, so the next scroll-triggered load asks for
                        // the following page.
                        mPageNumber++;
                        //已经锁住了，要解锁
                        SingleClickSync.clickUnlock(ScheduleCategoryAct.this);
                        
                        //设置footer_view 可见
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }
    /**
     * 根据服务器传回的数据，计算应该有的页数
     */
    private void countPages() {
        // Example: a total of 45 with a page size of 20 gives 45/20 = 2, plus 1 for the remainder
        // of 5, so 3 pages. A total of 20 or less, including 0, gives 1 page.
        if (App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE) {
            mDataPages = 1;
        } else {
            mDataPages = (App.DATA_TOTAL_SIZE / App.DATA_PAGE_SIZE);
            if (App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE > 0) {
                ++mDataPages;
            }
        }
    }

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
        switch (fromWhere) {
            case FROM_SCHEDULE_CENTER:
                // The title is the entry for mCategory in App.mScheNavItem, the code the schedule
                // center set.
                tvSecondNavi.setText(App.mScheNavItem.get(mCategory));
                break;
            case FROM_PROCESS_CENTER:
                tvSecondNavi.setText(R.string.to_do_schedule);
                break;
        }
    }

    @Override
    protected void doBack() {
        // Each origin starts its screen afresh and finishes this one. Any other fromWhere value
        // does nothing.
        switch (fromWhere) {
            case FROM_SCHEDULE_CENTER:
                startActivity(new Intent(this, ScheduleAct.class));
                finish();
                break;
            case FROM_PROCESS_CENTER:
                startActivity(new Intent(this, ProcessAct.class));
                finish();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Releases the create-menu key only; the load lock keyed on the activity is untouched.
            SingleClickSync.clickUnlock(mLlCreate);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Starts a load only when no other load holds the lock. Because mPageNumber is kept, a
        // failed page is requested again.
        if (!SingleClickSync.clickLock(this)) {
            retrieveSchedules(1);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 日程列表适配器，复用convertView，数据部分每次重新绑定
     */
    private class ScheduleAdapter extends BaseAdapter {

        private List<Schedule> mdata;

        /**
         * Keeps the activity's list by reference, so appends and clears made there show up after
         * notifyDataSetChanged.
         */
        public ScheduleAdapter(List<Schedule> schedules) {
            mdata = schedules;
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
            // The row position serves as the id, since the rows carry no id of their own.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Only a new row is inflated with its three text views cached in a holder; recycled
            // rows take the holder back from the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(ScheduleCategoryAct.this,
                        R.layout.schedule_category_a, null);
                vh.tvState = (TextView) convertView
                        .findViewById(R.id.tv_sca_state);
                vh.tvLevel = (TextView) convertView
                        .findViewById(R.id.tv_sca_level);
                vh.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_sca_content);
                convertView.setTag(vh);
                
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            //只在全部日程的情况下，状态栏中进行中显示红色，其余显示黑色
            if (mCategory == App.SCHE_ALL) {
                if (mdata.get(position).getStatus()
                        .equals(getString(R.string.doing)))
                    vh.tvState.setTextColor(Color.RED);
                else
                    vh.tvState.setTextColor(Color.BLACK);
            }
            
            //状态栏 级别 文字信息 绑定的数据
            vh.tvState.setText(mdata.get(position).getStatus());
            vh.tvLevel.setText(mdata.get(position).getWeight());
            vh.tvContent.setText(mdata.get(position).getMemo());
            return convertView;
        }
        private class ViewHolder {
            TextView tvContent;
            TextView tvLevel;
            TextView tvState;
        }
        
    }

}
