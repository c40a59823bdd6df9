/*
 * Shows the address book's entry screen: three category rows plus a navigation bar with back and
 * home buttons. Tapping a row stores the chosen category and the non-select mode in static fields
 * of ContactCategoryAct, starts that activity and finishes this one. Back, from the key or the
 * button, calls the inherited back(), and doBack here opens HomeAct.
 */
package com.sellalia.oa.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录页面
 */
public class ContactAct extends BaseAct {
    private ListView mLvCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);


        init();
    }

    /**
     * 初始化导航栏与分类项
     */
    private void init() {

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

        // 二级导航栏
        TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
        tvSecondNav.setText(R.string.contacts);

        mLvCategory = (ListView) findViewById(R.id.list_contact_category);

        // Row order fixes the switch below: position 0 is the company row, 1 the common row and 2
        // the personal row. Reordering these adds means changing the cases too.
        List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();
        items.add(new CategoryViewAdapter.CategoryItem(this, R.drawable.contact_conpany, R.string.company, ""));
        items.add(new CategoryViewAdapter.CategoryItem(this, R.drawable.contact_public, R.string.common, ""));
        items.add(new CategoryViewAdapter.CategoryItem(this, R.drawable.contact_personal, R.string.person, ""));

        CategoryViewAdapter adapter = new CategoryViewAdapter(this, items);
        mLvCategory.setAdapter(adapter);
        mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 列表位置对应的通讯录分类：公司 -> 2，常用 -> 0，个人 -> 1
                switch (position) {
                    // These static fields are read by ContactCategoryAct in its onCreate, so they
                    // must be set before startActivity. Only CC_COMPANY shows the department
                    // filter.
                    case 0: ContactCategoryAct.mCategory = App.CC_COMPANY; break;
                    case 1: ContactCategoryAct.mCategory = App.CC_COMMON; break;
                    case 2: ContactCategoryAct.mCategory = App.CC_PERSON; break;
                    default: break;
                }

                // Set on every tap because MODE is static and outlives any one launch. Non-select
                // makes a row tap on the category page open that contact's details.
                ContactCategoryAct.MODE = ContactCategoryAct.Mode.MD_NON_SELECT;
                startActivity(new Intent(ContactAct.this, ContactCategoryAct.class));
                // This page finishes here, so the category page's doBack starts a new ContactAct
                // rather than returning to this one.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same back() path as the navigation button.
        back();
    }

    @Override
    protected void doBack() {
        // HomeAct is started explicitly instead of just closing this page, so leaving by back
        // lands on HomeAct.
        Intent intent = new Intent(this, HomeAct.class);
        startActivity(intent);
        finish();
    }
}
