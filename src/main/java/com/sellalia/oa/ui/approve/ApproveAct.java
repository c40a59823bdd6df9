/*
 * Shows an approval menu with two categories whose counts come from a background service call.
 * init wires the navigation buttons and the list, then calls refreshData. refreshData fills the
 * list once the counts arrive, or switches to the failure view. Tapping a row sets the static
 * fromWhere mode on ProcessApproveListAct, starts that screen and closes this one. refresh reruns
 * the load, and back navigation goes to HomeAct.
 */
package com.sellalia.oa.ui.approve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;
import com.sellalia.oa.ui.process.ProcessApproveListAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批控制类
 */
public class ApproveAct extends BaseAct {

	/**
	 * Category list; a new adapter is set on it after every successful load.
	 */
	private ListView mLvCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_view);
		init();
	}

	/**
	 * 初始化当前页面内容
	 */
	private void init() {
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

		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_second);
		tvTitle.setText(R.string.approve);

		mLvCategory = (ListView) findViewById(R.id.list_approve_category);
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the to-approve row and 1 the already-approved row, matching the
				// order the rows are added in refreshData; any other position leaves fromWhere at
				// whatever value it held before.
				switch (position) {
				case 0:
					ProcessApproveListAct.fromWhere = ProcessApproveListAct.FROM_SPCK_DWSP;
					break;
				case 1:
					ProcessApproveListAct.fromWhere = ProcessApproveListAct.FROM_SPCK_JWSP;
					break;
				default:
					break;
				}
				startActivity(new Intent(ApproveAct.this, ProcessApproveListAct.class));
				// Closes this screen after starting the list, so it is not kept beneath it.
				finish();
			}
		});

		refreshData();
	}

	/**
	 * 刷新页面数据
	 */
	private void refreshData() {
		new ShortUITask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				return hiTraceManagerWs.hiTraceManagerMenuWithCount();
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				// A null result means the load failed; a non-null result must hold at least two
				// entries, since indexes 0 and 1 are read below.
				if (result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);
					List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();
					// Counts come straight from the result strings; for example, a result of ["3",
					// "5"] gives rows showing 3 to approve and 5 approved.
					items.add(new CategoryViewAdapter.CategoryItem(ApproveAct.this, R.drawable.process_approve, R.string.to_approve, result.get(0)));
					items.add(new CategoryViewAdapter.CategoryItem(ApproveAct.this, R.drawable.approve_finish, R.string.already_approve, result.get(1)));
					CategoryViewAdapter adapter = new CategoryViewAdapter(ApproveAct.this, items);
					mLvCategory.setAdapter(adapter);
				}

			}

		}.execute();
	}

	@Override
	protected void refresh() {
		super.refresh();
		refreshData();
	}

	@Override
	protected void doBack() {
		// Going back always opens HomeAct explicitly instead of returning to whatever screen was
		// below.
		startActivity(new Intent(this, HomeAct.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
