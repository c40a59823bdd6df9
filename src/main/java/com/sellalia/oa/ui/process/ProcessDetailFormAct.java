/*
 * Shows the form content of one approval item: a main table of name/content rows, followed by any
 * detail sub-tables. init finds the two containers first, because getApprovalForm loads the form
 * for the "id" extra off the UI thread and its onPostExecute fills those containers. On success
 * the loading view is hidden and both tables are built in code. On failure setLoadFailView is
 * shown, and refresh runs the load again. The static fromWhere decides which earlier screen
 * backHome flags.
 */
package com.sellalia.oa.ui.process;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalForm;
import com.sellalia.oa.model.ApprovalHtml;
import com.sellalia.oa.model.ApprovalSubForm;
import com.sellalia.oa.model.ApprovalSubFormRecord;
import com.sellalia.oa.ui.BaseAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.List;

/**
 * 审批详情表单内容
 * 
 */
public class ProcessDetailFormAct extends BaseAct {
	public static final int FROM_APPROVE_DETAIL = 0; // 待办事宜详情
	public static final int FROM_READ_DETAIL = 1; // 已阅事宜详情
	/**
	 * Static and shared across instances, so backHome sees whatever value was last assigned. With
	 * the initial -1, neither constant matches and backHome only finishes this screen.
	 */
	public static int fromWhere = -1;

	private LinearLayout mLlMainTable;
	private LinearLayout mLlSubTable;
	private String mId;

	private List<ApprovalHtml> mMainHtmls;
	private List<ApprovalSubForm> mSubForms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_detail_form);
		initNavigation();
		init();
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
		tvTitle.setText(R.string.check_form_content);
	}

	/**
	 * Adds one inflated name/content row per main-form item. The name gets a full-width colon
	 * appended, so "Amount" appears as "Amount：".
	 */
	private void setMainTableView() {
		for (int i = 0; i < mMainHtmls.size(); i++) {
			ApprovalHtml html = mMainHtmls.get(i);

			View v = View.inflate(this, R.layout.process_approve_html_item,
					null);
			TextView tvName = (TextView) v.findViewById(R.id.tv_pahi_name);
			TextView tvContent = (TextView) v.findViewById(R.id.tv_pahi_content);

			tvName.setText(html.getItemName() + "：");
			tvContent.setText(html.getItemContent());
			mLlMainTable.addView(v);
		}
	}

	/**
	 * An empty list only makes the container INVISIBLE, so it still takes its space. Otherwise
	 * each sub form gets a vertical block with a black title line. Each record in it gets a
	 * bordered box that opens with a row-number line, followed by one name/content row per field.
	 */
	private void setSubTableView() {
		if (mSubForms.size() == 0) {
			mLlSubTable.setVisibility(View.INVISIBLE);
		} else {
			for (int i = 0; i < mSubForms.size(); i++) {
				ApprovalSubForm subForm = mSubForms.get(i);
				List<ApprovalSubFormRecord> records = subForm.getSubFormRecords();

				LinearLayout layoutSubForm = new LinearLayout(this);
				layoutSubForm.setOrientation(LinearLayout.VERTICAL);
				layoutSubForm.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				TextView tvTitle = new TextView(this);
				tvTitle.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tvTitle.setText("细表名称：" + subForm.getTitle());
				tvTitle.setTextColor(Color.BLACK);
				layoutSubForm.addView(tvTitle);

				for (int j = 0; j < records.size(); j++) {
					LinearLayout layoutRecord = new LinearLayout(this);
					layoutRecord.setOrientation(LinearLayout.VERTICAL);
					LayoutParams param = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// setMargins takes pixels, so the box spacing does not scale with screen
					// density.
					param.setMargins(7, 7, 7, 7);
					layoutRecord.setLayoutParams(param);
					layoutRecord
							.setBackgroundResource(R.drawable.content_background);

					List<ApprovalHtml> htmls = records.get(j).getApprovalHtmls();

					View v = View.inflate(this,
							R.layout.process_approve_html_item, null);
					TextView tvName = (TextView) v.findViewById(R.id.tv_pahi_name);
					TextView tvContent = (TextView) v.findViewById(R.id.tv_pahi_content);
					tvName.setText("记录行：");
					// Record numbers are shown 1-based: with two records, the boxes read 1 and 2.
					tvContent.setText(String.valueOf(j + 1));
					layoutRecord.addView(v);

					int size = htmls.size();
					for (int k = 0; k < size; k++) {
						ApprovalHtml approvalHtml = htmls.get(k);
						v = View.inflate(this,
								R.layout.process_approve_html_item, null);
						tvName = (TextView) v.findViewById(R.id.tv_pahi_name);
						tvContent = (TextView) v.findViewById(R.id.tv_pahi_content);

						tvName.setText(approvalHtml.getItemName() + "：");
						tvContent.setText(approvalHtml.getItemContent());

						layoutRecord.addView(v);
					}

					layoutSubForm.addView(layoutRecord);
				}

				mLlSubTable.addView(layoutSubForm);
			}
		}
	}

	/**
	 * The id is read from the intent again on each call, which lets refresh reuse this method.
	 * formShow runs in the background. A null form means the load failed.
	 */
	private void getApprovalForm() {
		mId = getIntent().getStringExtra("id");
		new ShortUITask<Void, Void, ApprovalForm>() {

			@Override
			protected ApprovalForm doInBackground(Void... params) {
				return hiTraceManagerWs.formShow(mId);
			}

			@Override
			protected void onPostExecute(ApprovalForm result) {
				super.onPostExecute(result);
				if (result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);

					// The main form must be non-null here, since its item list is read without a
					// check.
					mMainHtmls = result.getApprovalMainForm().getApprovalHtmls();
					mSubForms = result.getApprovalSubForms();

					setMainTableView();
					setSubTableView();
				}
			}

		}.execute();
	}

	private void init() {
		initLoadingView();
		mLlMainTable = (LinearLayout) findViewById(R.id.ll_pdf_main_table);
		mLlSubTable = (LinearLayout) findViewById(R.id.ll_pdf_sub_table);
		getApprovalForm();
	}

	@Override
	protected void doBack() {
		finish();
	}

	/**
	 * Sets the direct-back-home flag on whichever screen fromWhere names, then finishes. The
	 * flagged screen is left to act on the flag.
	 */
	@Override
	protected void backHome() {
		if (fromWhere == FROM_APPROVE_DETAIL) {
			ProcessApproveAct.mDirectBackHome = true;
		} else if (fromWhere == FROM_READ_DETAIL) {
			ProcessReadAct.mDirectBackHome = true;
		}

		finish();
	}

	/**
	 * Runs the whole load again, including the network call.
	 */
	@Override
	protected void refresh() {
		super.refresh();
		getApprovalForm();
	}

	@Override
	public void onBackPressed() {
		back();
	}

}
