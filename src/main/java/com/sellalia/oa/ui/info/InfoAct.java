/*
 * Shows the information centre menu, a list of six message categories, each with a count fetched
 * from the server on a background task. A tap stores the chosen category in the static
 * InfoCategoryAct.mCategory, then opens that screen and finishes this one. A separate button opens
 * the message editor in create mode. Refresh repeats the count fetch, and back goes to the home
 * screen.
 */
package com.sellalia.oa.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

public class InfoAct extends BaseAct {

	private ListView mLvCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_center);

		init();
	}

	private void init() {

		// Shows the loading view; it is hidden only after a successful fetch, and a null result
		// switches to the failure view instead.
		initLoadingView();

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
		tvSecondNav.setText(R.string.info_center);
		
		mLvCategory = (ListView) findViewById(R.id.list_info_category);
		// The adapter is set only after the first successful load, so no item can be tapped before
		// then.
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Maps list position to InfoCategoryAct.mCategory. The positions follow the item
				// order built in refreshData, and any other position leaves the previous static
				// value in place.
				switch(position) {
				case 0: {
					InfoCategoryAct.mCategory = App.INFO_MSG;
					break;
				}
				case 1: {
					InfoCategoryAct.mCategory = App.INFO_NOTICE;
					break;
				}
				case 2: {
					InfoCategoryAct.mCategory = App.INFO_NEWS;
					break;
				}
				case 3: {
					InfoCategoryAct.mCategory = App.INFO_BULLETIN;
					break;
				}
				case 4: {
					InfoCategoryAct.mCategory = App.INFO_DOC;
					break;
				}
				case 5: {
					InfoCategoryAct.mCategory = App.INFO_ALL;
					break;
				}
				}

				startActivity(new Intent(InfoAct.this, InfoCategoryAct.class));
				finish();
			}
		});

		View.OnClickListener createMsgListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Static origin flag, set before starting the editor for that screen to read.
				InfoMsgCreateAct.fromWhere = InfoMsgCreateAct.FROM_INFO_CENTER;
				
				Intent intent = new Intent(InfoAct.this, InfoMsgCreateAct.class);
				// Tells the editor to create a new message rather than act on an existing one.
				intent.putExtra("operation", InfoMsgCreateAct.OPERATION_CREATE);
				
				startActivity(intent);
				finish();
			}
		};
		Button btnCreateInfo = (Button) findViewById(R.id.btn_ic_create);
		btnCreateInfo.setOnClickListener(createMsgListener);

		refreshData();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void refreshData() {
		new ShortUITask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				// The result is read by index in the fixed order message, notice, news, bulletin,
				// document, all; fewer than six entries makes result.get throw
				// IndexOutOfBoundsException.
				return hiMsgManagerWs.hiMsgManagerMenuWithCount(false);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				if(result == null) {
					setLoadFailView();
				} else {
					
					mRlLoading.setVisibility(View.GONE);
					List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();

					items.add(new CategoryViewAdapter.CategoryItem(InfoAct.this, R.drawable.info_mess, 
							R.string.info_msg, result.get(0)));
					items.add(new CategoryViewAdapter.CategoryItem(InfoAct.this, R.drawable.info_notice, 
							R.string.info_notice, result.get(1)));
					items.add(new CategoryViewAdapter.CategoryItem(InfoAct.this, R.drawable.info_news, 
							R.string.info_news, result.get(2)));
					items.add(new CategoryViewAdapter.CategoryItem(InfoAct.this, R.drawable.info_bulletin, 
							R.string.info_bulletin, result.get(3)));
					items.add(new CategoryViewAdapter.CategoryItem(InfoAct.this, R.drawable.info_doc, 
							R.string.info_doc, result.get(4)));
					items.add(new CategoryViewAdapter.CategoryItem(InfoAct.this, R.drawable.info, 
							R.string.all, result.get(5)));

					// A new adapter is built on every successful load, replacing the old one
					// rather than updating it in place.
					CategoryViewAdapter adapter = new CategoryViewAdapter(InfoAct.this, items);
					mLvCategory.setAdapter(adapter);
				}
			}
			
		}.execute();
	}

	@Override
	protected void refresh() {
		// Refetches the counts, rebuilding the whole list with fresh numbers.
		super.refresh();
		refreshData();
	}

	@Override
	protected void doBack() {
		// Opens the home screen explicitly and finishes this one, instead of relying on the back
		// stack.
		startActivity(new Intent(this, HomeAct.class));
		finish();
	}
	
}
