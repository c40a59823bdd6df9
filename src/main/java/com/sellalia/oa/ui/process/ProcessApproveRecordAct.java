/*
 * Shows one approval record, whose id comes from the intent extra "id": title, applicant, start
 * time, attachments and approval steps. A ShortUITask fetches the record; on success it hides the
 * loading view, stores the record's attachment and step lists and builds one row per attachment,
 * plus a header and detail rows for each step. Tapping an attachment opens a dialog to download,
 * view or dump it. Going home sets ProcessApproveAct's static flag and finishes, and this screen's
 * own static mDirectBackHome lets others ask it to do the same on resume.
 */
package com.sellalia.oa.ui.process;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalRecord;
import com.sellalia.oa.model.ApprovalStep;
import com.sellalia.oa.model.ApprovalStepDetail;
import com.sellalia.oa.model.ApprovalStepHeader;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.FileOperation;
import com.sellalia.oa.ui.common.FileOperationDialog;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批记录详情
 */
public class ProcessApproveRecordAct extends BaseAct{
	/** 是否直接返回首页 */
	public static boolean mDirectBackHome = false;
	private String mId;
	
	/** 标题 */
	private TextView mTvTitle;
	/** 申请人 */
	private TextView mTvApplyer;
	/** 申请时间 */
	private TextView mTvApplayTime;
	
	/** 附件列表容器 */
	private LinearLayout mLlFiles;
	/** 附件数据列表 */
	private List<AttachFile> mFiles = new ArrayList<AttachFile>();
	
	/** 审批记录流程容器 */
	private LinearLayout mLlSteps;
	/** 审批流程集合 */
	private List<ApprovalStep> mSteps = new ArrayList<ApprovalStep>();
	
	private ApprovalRecord mApprovalRecord;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.process_approve_detail_record);
        initNavigation();
		init();
	}
	
	protected void onResume() {
		super.onResume();
		// Cleared before backHome so one request causes one jump home.
		if (mDirectBackHome) {
			mDirectBackHome = false;
			backHome();
		}
	}
	
	private void init() {
		initLoadingView();
		mTvTitle = (TextView) findViewById(R.id.tv_padr_title);
		mTvApplyer = (TextView) findViewById(R.id.tv_padr_applyer);
		mTvApplayTime = (TextView) findViewById(R.id.tv_padr_apply_date);
		mLlFiles = (LinearLayout) findViewById(R.id.ll_padr_files);
		mLlSteps = (LinearLayout) findViewById(R.id.ll_padr_steps);
		getApprovalRecord();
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
		tvSecondNav.setText(R.string.approve_record);
	}
	
	
	@Override
	protected void backHome() {
		// Does not open the home screen itself; it sets the flag on ProcessApproveAct and
		// finishes, leaving that screen to act on the flag.
		ProcessApproveAct.mDirectBackHome = true;
		finish();
	}
	
	/** 填充附件数据列表 */
	private void setFilesView() {
		for (int i = 0; i < mFiles.size(); i++) {
			final AttachFile file = mFiles.get(i);
			View v = View.inflate(this, R.layout.info_center_detail_filelist_a, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_info_filelist);
			// Name and size are joined with no separator.
			tv.setText(file.getFileName() + file.getSize());
			// The file is stored as the row's tag and read back in the click handler, so each row
			// opens the dialog for its own file.
			v.setTag(file);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final AttachFile file = (AttachFile) v.getTag();
					new FileOperationDialog(ProcessApproveRecordAct.this) {
						@Override
						protected void onDownload() {
							prepareDownloadAttach(file);
						}
						
						@Override
						protected void onCheck() {
							checkAttach(file);
						}

						@Override
						protected void onDump() {
							dumpAttach(file);
						}
					}.show();
				}
			});

			mLlFiles.addView(v);
		}
	}
	
	private void prepareDownloadAttach(AttachFile file) {
		FileOperation.download(this, file);
	}
	
	private void dumpAttach(AttachFile file) {
		// Marks this screen as the source in DocCategoryAct's static fromWhere before dumping.
		DocCategoryAct.fromWhere = DocCategoryAct.FROM_PROCESS_APPROVE_RECORD;
		FileOperation.dump(this, file);
	}
	
	private void checkAttach(AttachFile file) {
		// Marks this screen as the source in HtmlBrowseAct's static fromWhere before viewing.
		HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_PROCESS_APPROVE_RECORD;
		FileOperation.check(this, file, 1);
	}
	
	/** 填充审批流信息 */
	private void setStepsView() {
		for (int i = 0; i < mSteps.size(); i++) {
			ApprovalStep step = mSteps.get(i);
			ApprovalStepHeader stepHeader = step.getHeader();
			List<ApprovalStepDetail> stepDetails = step.getDetails();
			
			View header = View.inflate(this, R.layout.process_approve_step_header, null);
			TextView tvStepTitle = (TextView) header.findViewById(R.id.tv_pasi_step_title);
			TextView tvStepName = (TextView) header.findViewById(R.id.tv_pasi_step_name);
			// Steps are numbered from 1: index 0 shows 第1步：.
			tvStepTitle.setText("第" + (i + 1) + "步：");
			tvStepName.setText(stepHeader.getStepName());
			// Each header is added before its detail rows, so the container holds header, details,
			// next header and so on.
			mLlSteps.addView(header);
			
			for (int j = 0; j < stepDetails.size(); j++) {
				ApprovalStepDetail stepDetail = stepDetails.get(j);
				
				View v = View.inflate(this, R.layout.process_approve_step_item, null);
				TextView tvApprover = (TextView) v.findViewById(R.id.tv_pasi_approver);
				TextView tvTime = (TextView) v.findViewById(R.id.tv_pasi_time);
				TextView tvResult = (TextView) v.findViewById(R.id.tv_pasi_result);
				TextView tvOpinion = (TextView) v.findViewById(R.id.tv_pasi_opinion);
				tvApprover.setText(stepDetail.getApprover());
				tvTime.setText(stepDetail.getApproveTime());
				tvResult.setText(stepDetail.getResult());
				tvOpinion.setText(stepDetail.getOpinion());
				mLlSteps.addView(v);
			}
		}
	}
	
	/** 获取审批记录详情信息 */
	private void getApprovalRecord() {
		// The id is re-read on each call, so refresh fetches the same record.
		mId = getIntent().getStringExtra("id");
		ShortUITask<Void, Void, ApprovalRecord> task = new ShortUITask<Void, Void, ApprovalRecord>() {
			@Override
			protected ApprovalRecord doInBackground(Void... params) {
				return hiTraceManagerWs.recordShow(mId);
			}
			
			@Override
			protected void onPostExecute(ApprovalRecord result) {
				// On failure the fail view is shown and no fields or rows are filled.
				if (result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);
					mApprovalRecord = result;
					// The record's lists replace the empty initial ones before the rows are built
					// from them.
					mFiles = mApprovalRecord.getAttachments();
					mSteps = mApprovalRecord.getApprovalSteps();
					
					mTvTitle.setText(mApprovalRecord.getTitle());
					mTvApplyer.setText(mApprovalRecord.getTracerName());
					mTvApplayTime.setText(mApprovalRecord.getTraceStartTime());
					setFilesView();
					setStepsView();
				}
			}
		};
		task.execute();
	}
	
	protected void refresh() {
		super.refresh();
		// Fetches the record again after BaseAct's refresh.
		getApprovalRecord();
	};
	
	/** 返回上一级页面 */
	protected void doBack() {
		// Only finishes, returning to whatever screen lies beneath.
		finish();
	}
	
	public void onBackPressed() {
		back();
	};
}
