/*
 * Lists the contacts of one address-book category page by page. Depending on the static MODE, a
 * tap opens a contact's details, toggles the contact for a multiple-choice result, or returns that
 * single contact to the caller. Callers set the static mCategory and MODE before starting it, and
 * onCreate reads them to pick the title, the department filter and the web-service call.
 * retrieveContacts runs one ShortUITask at a time, guarded by SingleClickSync on this activity,
 * and appends each page to mContacts, which the adapter shares. Search, pull-to-refresh and
 * scrolling to the last row drive it, and leaving by a result, back or home resets MODE to
 * non-select.
 */
package com.sellalia.oa.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp03ManagerWs;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Dept;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.PullToRefreshListView;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;
import com.sellalia.oa.ui.schedule.ScheduleTaskAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录分类详情页面<br/>
 * 详细描述：包含公司通讯录，常用通讯录和个人通讯录三种分类的详情页面，也被发不会留，
 * 转事件，交办事件等活动所调用。相应的功能在不同的MODE，和不同的CATEGORY获得不同的功能<br/>
 * <br/>
 */
public class ContactCategoryAct extends BaseAct {
    /**
     * Bundle key under which the chosen receivers list is handed back in the result intent.
     */
    public static final String KEY_RECEIVER = "receivers";

    /**
     * The next page to request. It starts at 1, goes up by one after each page that arrives, and
     * goes back to 1 on search or pull-to-refresh.
     */
    private int mPageNumber = 1;

    /**
     * Total page count set by countPages. It stays 0 until the first response, which keeps the
     * scroll listener from asking for more pages before then.
     */
    private int mDataPages = 0;
    private String mCurrentName = "";
    /**
     * Department filter for company queries. It is set only when a department is picked from the
     * dropdown and is kept until another pick. Picking does not load anything; the filter is used
     * by the next search.
     */
    private String mCurrentDeptId = "";
    //数据源
    private ContactAdapter mAdapter;
    /**
     * Filled from the department service and shown through the dropdown's ArrayAdapter.
     */
    private List<Dept> mDepts = new ArrayList<Dept>();
    /**
     * Shared static lock object. initDeptView passes it to SingleClickSync, and retrieveContacts
     * synchronizes on it while creating a task.
     */
    public static Object mLock = new Object();
    //UI
    private TextView mLoadingTip;
    private ProgressBar mLoadingPrg;
    private PullToRefreshListView mLv;
    private LinearLayout mLoadingLayout;
    private AutoCompleteTextView actvDept;
    private Button btnSearch;
    private EditText edtSearch;
    //从控制对象获得分类模式和相应模式下的功能序号（for fetching data）
    public static int mCategory;
    /**
     * Static, so it outlives this activity. Callers set it before starting this page, and backHome,
     * doBack and handing back a result reset it to MD_NON_SELECT.
     */
    public static Mode MODE = Mode.MD_NON_SELECT;

    /**
     * The one list that is shown. ContactAdapter holds this same reference, so clearing or
     * appending here and then calling notifyDataSetChanged updates the rows.
     */
    private List<Contact> mContacts = new ArrayList<Contact>();
    // The page request last started; a search or a pull cancels it.
    private AsyncTask<Void, Void, List<Contact>> mTask;

    /**
     * initNavigation looks up the title by mCategory, so the caller must have set it before this
     * runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_category);

        initLoadingView();

        initNavigation();
        init();
    }

    /**
     * 初始化UI，数据集和相应的命令或功能
     */
    private void init() {

        initLoadingView();

        btnSearch = (Button) findViewById(R.id.btn_cc_search);
        edtSearch = (EditText) findViewById(R.id.edt_cc_serch);

        actvDept = (AutoCompleteTextView) findViewById(R.id.actv_cc_dept);
        actvDept.requestFocus();
        //pk_footer
        LinearLayout layoutFooter = (LinearLayout) findViewById(R.id.layout_cc_footer);
        // The footer with All and OK appears only in multiple-select mode. Other modes leave its
        // buttons without listeners.
        if (MODE == Mode.MD_MUTIPLE_SELECT) {
            layoutFooter.setVisibility(View.VISIBLE);
            Button btnAll = (Button) findViewById(R.id.btn_cc_all);
            Button btnOk = (Button) findViewById(R.id.btn_cc_ok);
            //all
            btnAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All is returned as one placeholder contact, named with the all_receivers
                    // string and given an empty id, in place of the individual selections.
                    List<Contact> contacts = new ArrayList<Contact>();
                    Contact contact = new Contact();
                    contact.setName(getString(R.string.all_receivers));
                    contact.setId("");
                    contacts.add(contact);
                    returnReceivers(contacts);
                }
            });
            //ok
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK returns only the contacts whose isSelected is 1, across every page loaded
                    // so far.
                    returnReceivers();
                }
            });
        }

        //查询
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A search starts a fresh list: the typed name and the current department filter
                // apply from page 1.
                mCurrentName = edtSearch.getText().toString();
                mPageNumber = 1;

                mContacts.clear();
                mAdapter.notifyDataSetChanged();
                // A page still loading belongs to the old list: it is dropped and this one runs.
                mTask.cancel(true);
                // A cancelled AsyncTask skips onPostExecute, so the unlock its run would have done
                // is done here. Without it, clickLock would refuse the new request.
                SingleClickSync.clickUnlock(ContactCategoryAct.this);

                mLoadingLayout.setVisibility(View.INVISIBLE);
                // Fewer than two children means the progress bar was removed when the last page
                // arrived. It is put back at the front and the tip is reset to loading.
                if (mLoadingLayout.getChildCount() < 2){
                    mLoadingLayout.addView(mLoadingPrg, 0);
                    mLoadingTip.setText(R.string.loading);
                }

                App.Logger.e("HTOA DEBUG TAG:query contacts", "current name:" + mCurrentName);
                App.Logger.e("HTOA DEBUG TAG:query contacts", "current dept id:" + mCurrentDeptId);
                App.Logger.e("HTOA DEBUG TAG:query contacts", "current page:" + mPageNumber);

                retrieveContacts(1);
            }
        });

        // 公司通讯录可按部门筛选
        if (mCategory == App.CC_COMPANY) {
            // Only the company category loads departments. The other categories hide the dropdown
            // and never set mCurrentDeptId.
            actvDept.setVisibility(View.VISIBLE);
            initDeptView();
        } else {
            actvDept.setVisibility(View.GONE);
        }

        // The first page is requested before initContactView builds the footer, adapter and list.
        // This works because the task's onPostExecute runs on the main thread, after onCreate has
        // returned.
        retrieveContacts(1);
        initContactView();
    }

    /**
     * 初始化联系人的加载更多功能
     */
    private void initContactView() {
        // The footer holds the progress bar and the tip text. retrieveContacts hides it on
        // failure, shows it after each page, and on the last page drops the bar and shows the
        // total count.
        mLoadingLayout = (LinearLayout) View.inflate(ContactCategoryAct.this,
                R.layout.list_footer_view, null);
        mLoadingTip = (TextView) mLoadingLayout
                .findViewById(R.id.txt_footer_loading);
        mLoadingPrg = (ProgressBar) mLoadingLayout
                .findViewById(R.id.prg_footer_progress);

        mLv = (PullToRefreshListView) findViewById(R.id.lv_contact);
        // Because it is added as a footer, the totalItemCount seen in onScroll includes this row.
        mLv.addFooterView(mLoadingLayout);

        mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh does the same reset as search but keeps the current name and
                // department filter.
                mContacts.clear();
                mAdapter.notifyDataSetChanged();
                mPageNumber = 1;
                mTask.cancel(true);
                SingleClickSync.clickUnlock(ContactCategoryAct.this);

                mLoadingLayout.setVisibility(View.INVISIBLE);
                if (mLoadingLayout.getChildCount() < 2) {
                    mLoadingLayout.addView(mLoadingPrg, 0);
                    mLoadingTip.setText(R.string.loading);
                }
                retrieveContacts(1);
            }
        });

        mAdapter = new ContactAdapter(mContacts);
        mLv.setAdapter(mAdapter);
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position and visible row count from the last time the bottom was
            // reached. They separate a new arrival at the bottom from repeated callbacks at the
            // same spot.
            private int lastSavedFirst = -1;
            private int lastSavedVisible = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                App.Logger.e("HTOA DEBUG TAG:onScroll", "firstVisibleItem:"
                        + firstVisibleItem + ";visibleItemCount:"
                        + visibleItemCount + ";totalItemCount:" + totalItemCount);
                //position to enter the point when the last item
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // If the bottom is reached with a later first row but fewer rows visible than
                    // last time, only the saved values are updated and no page is requested.
                    if (firstVisibleItem > lastSavedFirst
                            && visibleItemCount < lastSavedVisible) {//scrolling up when the last item

                        App.Logger.e("HTOA DEBUG TAG:when scrolling , last and current position are crossing","firstVisibleItem:" + firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst + ";visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" + lastSavedVisible + "and it means:firstVisibleItem > lastSavedFirst && visibleItemCount < lastSavedVisible");

                        lastSavedFirst = firstVisibleItem;
                        lastSavedVisible = visibleItemCount;
                    } else {
                        App.Logger.e("HTOA DEBUG TAG:before","firstVisibleItem:" + firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst);
                        // A page is requested only when the first visible row has changed since
                        // the last save. Repeated callbacks at the same position fall through.
                        if (firstVisibleItem != lastSavedFirst) {
                            //actually, the only case beyonds this is scrolling when it is all the screen,
                            lastSavedFirst = firstVisibleItem;
                            App.Logger.e("HTOA DEBUG TAG:after","firstVisibleItem:" + firstVisibleItem + ";lastSavedFirst:" + lastSavedFirst);
                            App.Logger.e("HTOA DEBUG TAG:before","visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" + lastSavedVisible);
                            lastSavedVisible = visibleItemCount;

                            // Trace: 45 contacts at 20 per page gives 3 pages, and after page 3
                            // arrives mPageNumber is 4, which is above 3, so scrolling stops
                            // loading. Before any response mDataPages is 0, and 1 > 0 also skips.
                            if(mDataPages == 1 || mPageNumber > mDataPages){
                                //when there is only one page or
                                //when the sended query result's page number is begger than total pages
                                //do nothing
                            }else{
                                // The current total row count, header and footer included, is
                                // passed as location, which retrieveContacts hands to
                                // onRefreshComplete once the page is appended.
                                retrieveContacts(firstVisibleItem
                                        + visibleItemCount);
                                App.Logger.e("HTOA DEBUG TAG:after","visibleItemCount:" + visibleItemCount + ";lastSavedVisible:" + lastSavedVisible);

                            }
                        }
                    }
                }
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //if header-view or index illegal
                if (position == 0
                        || position > mContacts.size()) {
                    return;
                }
                //if the data source size is "0"
                if(mContacts.size() == 0){
                    return;
                }

                // Position 0 is skipped above and position - 1 indexes mContacts, so one header
                // row is taken to sit before the contacts. A tap on position 1 gives the first
                // contact.
                Contact contact = mContacts.get(position - 1);

                // Non-select passes the contact's id and department to ContactDetailAct and
                // finishes this page.
                if (MODE == Mode.MD_NON_SELECT) {
                    //展示通讯录详情
                    Intent intent = new Intent(ContactCategoryAct.this,
                            ContactDetailAct.class);
                    intent.putExtra("id", contact.getId());
                    intent.putExtra("dept", contact.getDep());
                    startActivity(intent);
                    finish();
                } else if (MODE == Mode.MD_MUTIPLE_SELECT) {
                    // Multiple-select toggles isSelected between 0 and 1 and colours the tapped
                    // row to match. getView repaints the row from the same flag when it is
                    // recycled.
                    if (contact.isSelected() == 0) {
                        view.setBackgroundColor(Color.YELLOW);
                        contact.setIsSelected(1);
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        contact.setIsSelected(0);
                    }

                } else {//MD_SINGLE_SELECT
                    // The ScheduleTaskAct class in this intent starts nothing here. The intent
                    // only carries the chosen contact back through setResult.
                    Intent intent = new Intent(ContactCategoryAct.this,
                            ScheduleTaskAct.class);
                    intent.putExtra("contact", contact);
                    setResult(Activity.RESULT_OK, intent);
                    MODE = Mode.MD_NON_SELECT;
                    finish();
                }
            }
        });

    }

    /**
     * Loads the department list only when clickLock(mLock) returns false, and both exits of
     * onPostExecute release that lock. On a null result the failure view is shown and the dropdown
     * gets no adapter or listeners.
     */
    private void initDeptView() {
        if (!SingleClickSync.clickLock(mLock)) {
            new ShortUITask<Void, Void, List<Dept>>() {

                @Override
                protected List<Dept> doInBackground(Void... params) {
                    return hiOasp03ManagerWs.deptAry();
                }
                @Override
                protected void onPostExecute(
                        List<Dept> result) {
                    super.onPostExecute(result);
                    if (null == result) {
                        setLoadFailView();
                        SingleClickSync.clickUnlock(mLock);
                        return;
                    }
                    mDepts.addAll(result);
                    SingleClickSync.clickUnlock(mLock);
                    final ArrayAdapter<Dept> adapter = new ArrayAdapter<Dept>(
                            ContactCategoryAct.this,R.layout.simple_list_item_text, mDepts);

                    actvDept.setAdapter(adapter);
                    actvDept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the field opens the dropdown directly, without typing.
                            actvDept.showDropDown();
                        }
                    });
                    actvDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position refers to the filtered dropdown list
                            mCurrentDeptId = ((Dept) parent.getItemAtPosition(position)).getId();
                        }
                    });
                }
            }.execute();

        }
    }

    /**
     * 初始化导航栏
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

        TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
        // The title is looked up by mCategory, so it must already hold the caller's category.
        tvSecondNav.setText(App.mContactNavItem.get(mCategory));
    }

    /**
     * 返回主页<br/>
     * MODE == Mode.MD_MUTIPLE_SELECT : InfoMsgCreateAct.mDirectBackHome = true
     * MODE == Mode.MD_SINGLE_SELECT : ScheduleTaskAct.mDirectBackHome = true
     * others : goto HomeAct
     */
    @Override
    protected void backHome() {
        if (MODE == Mode.MD_MUTIPLE_SELECT) {
            InfoMsgCreateAct.mDirectBackHome = true;
        } else if (MODE == Mode.MD_SINGLE_SELECT) {
            ScheduleTaskAct.mDirectBackHome = true;
        } else {
            startActivity(new Intent(this, HomeAct.class));
        }

        MODE = Mode.MD_NON_SELECT;
        // In the selection modes no result is set before finishing, so the caller receives
        // RESULT_CANCELED.
        finish();
    }

    /**
     * 分页加载联系人，加载完成后列表定位到 location
     */
    private void retrieveContacts(final int location) {
        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct","retrieveContacts~~~~");
        // The request goes ahead only when clickLock(this) returns false, and onPostExecute
        // releases the lock on both of its exits. A call made while that lock is held does
        // nothing.
        if (!SingleClickSync.clickLock(this)) {
            synchronized (mLock) {
                // The task is kept in mTask so that search and pull-to-refresh can cancel it.
                mTask = new ShortUITask<Void, Void, List<Contact>>() {

                    @Override
                    protected List<Contact> doInBackground(Void... params) {
                        List<Contact> contacts = null;
                        // Only CC_COMPANY filters by mCurrentDeptId. Any other value returns null,
                        // which shows the failure view.
                        switch (mCategory) {
                            case App.CC_COMMON:
                            case App.CC_PERSON:
                                // Common and personal contacts use the same call, which takes the
                                // category, the name filter and the page number.
                                contacts = hiOasp03ManagerWs.fetchAddressDetail(mCategory, mCurrentName, mPageNumber);
                                break;
                            case App.CC_COMPANY:
                                contacts = hiOasp03ManagerWs.fetchAddressDetailByCompany(mCategory, mCurrentDeptId, mCurrentName, mPageNumber);
                                break;
                            default:
                                break;
                        }

                        return contacts;
                    }

                    @Override
                    protected void onPostExecute(
                            List<Contact> result) {
                        super.onPostExecute(result);
                        //total pages
                        countPages();

                        // countPages, called just above, recomputes mDataPages from
                        // App.DATA_TOTAL_SIZE and App.DATA_PAGE_SIZE even when the load failed. On
                        // failure mPageNumber is not advanced, so the next request asks for the
                        // same page again.
                        if (null == result) {
                            mLoadingLayout.setVisibility(View.INVISIBLE);
                            setLoadFailView();
                            SingleClickSync.clickUnlock(ContactCategoryAct.this);
                            return;
                        }
                        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct-retrieveContacts", "page size:" + App.DATA_PAGE_SIZE);
                        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct-retrieveContacts", "total size:" + App.DATA_TOTAL_SIZE);
                        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct-retrieveContacts", "pages:" + mDataPages);
                        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct-retrieveContacts", "page num:" + mPageNumber);
                        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct-retrieveContacts", "current size:" + result.size());

                        // data is all presented
                        if (mPageNumber == mDataPages) {
                            // mPageNumber still holds the page just received, so when it equals
                            // mDataPages this was the last page. The bar is removed and the tip
                            // shows the total.
                            mLoadingLayout.removeView(mLoadingPrg);
                            mLoadingTip.setText(String.format(getString(R.string.loading_completed), App.DATA_TOTAL_SIZE));
                        }

                        mRlLoading.setVisibility(View.GONE);
                        // Pages are appended here; only search and pull-to-refresh clear the list.
                        mContacts.addAll(result);

                        App.Logger.e("HTOA DEBUG TAG:ContactCategoryAct-retrieveContacts", "contact list size:" + mContacts.size());

                        mAdapter.notifyDataSetChanged();
                        mLv.onRefreshComplete(location);

                        // It is advanced only after a page arrives, so it names the next page to
                        // fetch.
                        mPageNumber++;
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        SingleClickSync.clickUnlock(ContactCategoryAct.this);
                    }
                }.execute();

            }
        }
    }

    /**
     * Ceiling division of total size by page size, never below 1. For 45 items at 20 per page,
     * 45/20 = 2, plus 1 for the remainder of 5, gives 3. Any total up to 20, zero included, gives
     * 1.
     */
    private void countPages() {
        if(App.DATA_TOTAL_SIZE <= App.DATA_PAGE_SIZE){
            mDataPages = 1;
        }else{
            mDataPages = App.DATA_TOTAL_SIZE/App.DATA_PAGE_SIZE;

            if(App.DATA_TOTAL_SIZE % App.DATA_PAGE_SIZE > 0){
                mDataPages++;
            }
        }
    }

    /**
     * 返回选择的收件人列表
     */
    private void returnReceivers() {
        // With nothing selected, an empty list is still returned with RESULT_OK.
        List<Contact> contacts = new ArrayList<Contact>();
        for (Contact contact : mContacts) {
            if (contact.isSelected() == 1) {
                contacts.add(contact);
            }
        }

        returnReceivers(contacts);
    }

    @Override
    protected void refresh() {
        super.refresh();
        // retrieveContacts reads the current mPageNumber and does not clear mContacts, so this
        // asks for the next page and appends it, using location 1.
        retrieveContacts(1);
    }

    /**
     * 批量返回收件人
     *
     * @param receivers
     */
    private void returnReceivers(List<Contact> receivers) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Both callers build an ArrayList, so the cast to ArrayList holds.
        bundle.putParcelableArrayList(KEY_RECEIVER, (ArrayList<? extends Parcelable>) receivers);

        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        MODE = Mode.MD_NON_SELECT;
        finish();
    }


    @Override
    protected void doBack() {
        // Only the non-select page reopens ContactAct, which finished itself when it launched this
        // page. In the selection modes, finishing returns to the caller with no result set, which
        // Android reports as RESULT_CANCELED.
        if (MODE == Mode.MD_NON_SELECT) {
            startActivity(new Intent(this, ContactAct.class));
        }

        MODE = Mode.MD_NON_SELECT;
        finish();
    }


    @Override
    public void onBackPressed() {
        // The hardware back key takes the same back() path as the navigation button.
        back();
    }

    /**
     * the contact data adapter
     */
    private class ContactAdapter extends BaseAdapter {

        /**
         * The constructor replaces this with the activity's list, so both names refer to one list.
         */
        private List<Contact> mContacts = new ArrayList<Contact>();

        public ContactAdapter(List<Contact> data) {
            mContacts = data;
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they shift whenever rows are added or the list is
            // cleared.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled through the ViewHolder tag. Each text and the background are set
            // on every call, so a reused row does not keep the previous contact's look.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(ContactCategoryAct.this, R.layout.contact_category_a, null);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_cca_name);
                vh.tvDept = (TextView) convertView.findViewById(R.id.tv_cca_dept);
                vh.tvTelNum = (TextView) convertView.findViewById(R.id.tv_cca_telNum);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Contact contact = mContacts.get(position);
            vh.tvName.setText(contact.getName());

            // Department text appears only in the company category; elsewhere the view is hidden.
            if (mCategory == App.CC_COMPANY) {
                vh.tvDept.setText(contact.getDep());
            }else{
                vh.tvDept.setVisibility(View.GONE);
            }

            vh.tvTelNum.setText(contact.getPhone());
            if (contact.isSelected() == 0) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                convertView.setBackgroundColor(Color.YELLOW);
            }
            return convertView;
        }

        /**
         * viewholder
         */
        private class ViewHolder {
            TextView tvName;
            TextView tvDept;
            TextView tvTelNum;
        }
    }

    /**
     * MODE is compared against these constants directly, and each constant carries its own number
     * in value.
     */
    public enum Mode {
        MD_NON_SELECT(0),
        MD_SINGLE_SELECT(1),
        MD_MUTIPLE_SELECT(2);

        public int value;

        Mode(int aValue) {
            value = aValue;
        }
    }
}
