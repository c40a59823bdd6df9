/*
 * Loads one task by the "id" intent extra in the background and fills the screen from the result,
 * building a row for each attachment and each feedback entry. onCreate sets up navigation, then
 * init binds the views and calls getDetail. onPostExecute stores mTask, fills the fields, and then
 * builds the file rows and feedback rows. The feedback button and the feedback screen it opens
 * read from mTask, so they depend on a successful load. A static flag checked in onResume can send
 * the screen straight home.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp51ManagerWs;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Task;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.FileOperation;
import com.sellalia.oa.ui.common.FileOperationDialog;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;

public class ProcessTaskDetailAct extends BaseAct {

	/**
	 * Static, so it is shared across instances; onResume clears it before going home, so it acts
	 * once.
	 */
	public static boolean mDirectBackHome = false;

	private TextView mTvTitle;
	private TextView mTvDistributer;
	private TextView mTvCommission;
	private TextView mTvDate;
	private EditText mEdtContent;
	private TextView mTvState;
	private LinearLayout mLlIdeas;
	private LinearLayout mLlFiles;
	private LinearLayout mLlFeedBack;
	private List<AttachFile> mFiles = new ArrayList<AttachFile>();
	private List<Task.FeedBack> mFeedBacks = new ArrayList<Task.FeedBack>();
	private Task mTask;
	private String mTaskId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_task_detail);
		initNavigation();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDirectBackHome) {
			mDirectBackHome = false;
			backHome();
		}
	}

	private void init() {
		initLoadingView();
		mTvTitle = (TextView) findViewById(R.id.tv_ptd_title);
		mTvDistributer = (TextView) findViewById(R.id.tv_ptd_distributer);
		mTvCommission = (TextView) findViewById(R.id.tv_ptd_commission);
		mTvDate = (TextView) findViewById(R.id.tv_ptd_task_date);
		mEdtContent = (EditText) findViewById(R.id.edt_ptd_content);
		mTvState = (TextView) findViewById(R.id.tv_ptd_state);
		mLlIdeas = (LinearLayout) findViewById(R.id.ll_ptd_ideas);
		mLlFiles = (LinearLayout) findViewById(R.id.ll_ptd_files);
		mLlFeedBack = (LinearLayout) findViewById(R.id.ll_ptd_feedback);
		Button btnFeed = (Button) findViewById(R.id.btn_ptd_feed);
		btnFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProcessTaskDetailAct.this,
						ProcessTaskFeedbackAct.class);
				// mTask is set only in onPostExecute after a non-null result.
				intent.putExtra("id", mTask.getTaskListId());
				intent.putExtra("pid", mTask.getTaskProgressId());
				intent.putExtra("state", mTask.getCompleteState());
				intent.putExtra("fpr", mTask.getAssigner());
				intent.putExtra("start", mTask.getStartDate());
				intent.putExtra("end", mTask.getEndDate());
				startActivity(intent);
				finish();
			}
		});

		getDetail();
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

		TextView tvTitle = (TextView) findViewById(R.id.tv_navigation_second);
		tvTitle.setText(R.string.my_task);
	}

	private void setIdeasView() {
		for (int i = 0; i < mFeedBacks.size(); i++) {
			Task.FeedBack feedback = mFeedBacks.get(i);
			View v = View.inflate(ProcessTaskDetailAct.this,
					R.layout.process_task_detail_a, null);
			// The row carries its feedback as a tag, which the click handler reads back from the
			// clicked view.
			v.setTag(feedback);
			TextView tvFeeder = (TextView) v.findViewById(R.id.tv_ptda_feeder);
			TextView tvContent = (TextView) v
					.findViewById(R.id.tv_ptda_content);
			TextView tvDate = (TextView) v.findViewById(R.id.tv_ptda_date);
			tvFeeder.setText(feedback.getFeedbacker());
			tvContent.setText(feedback.getFeedbackContent());

			tvDate.setText(feedback.getFeedbackDate());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Task.FeedBack oneFeedback = (Task.FeedBack) v.getTag();
					Intent intent = new Intent(ProcessTaskDetailAct.this,
							ProcessTaskFeedbackOpinionAct.class);
					// Passing it as an extra needs Task.FeedBack to be Serializable or Parcelable.
					intent.putExtra("feedback", oneFeedback);
					startActivity(intent);
				}
			});
			mLlIdeas.addView(v);
		}
	}

	private void setFilesView() {
		for (int i = 0; i < mFiles.size(); i++) {
			View v = View.inflate(ProcessTaskDetailAct.this,
					R.layout.info_center_detail_filelist_a, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_info_filelist);
			AttachFile file = mFiles.get(i);
			// Name and size are joined with no separator.
			tv.setText(file.getFileName() + file.getSize());
			v.setTag(file);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A held lock means a dialog is already open; onDismiss releases it.
					if (SingleClickSync.clickLock(ProcessTaskDetailAct.this)) {
						return;
					}
					final AttachFile file = (AttachFile) v.getTag();
					new FileOperationDialog(ProcessTaskDetailAct.this) {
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

						@Override
						protected void onDismiss() {
							SingleClickSync
									.clickUnlock(ProcessTaskDetailAct.this);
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
		// Records the source on a static field before the operation starts.
		DocCategoryAct.fromWhere = DocCategoryAct.FROM_PROCESS_TASK_DETIAL;
		FileOperation.dump(this, file);
	}

	private void checkAttach(AttachFile file) {
		HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_PROCESS_TASK_DETIAL;
		FileOperation.check(this, file, App.FILE_FROM_TASK);
	}

	private void getDetail() {
		// Read on every call, so refresh reloads the same task.
		mTaskId = getIntent().getStringExtra("id");
		ShortUITask<Void, Void, Task> getTask = new ShortUITask<Void, Void, Task>() {
			@Override
			protected Task doInBackground(Void... params) {
				return hiOasp51ManagerWs.detail(mTaskId);
			}

			@Override
			protected void onPostExecute(Task result) {
				super.onPostExecute(result);
				// On failure mTask keeps its earlier value, null on the first load.
				if (result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);
					mTask = result;
					mFiles = mTask.getFiles();
					mFeedBacks = mTask.getFeedBacks();
					mTvTitle.setText(mTask.getTitle());
					mEdtContent.setText(mTask.getContent());
					// Shows the start date, the "to" string, then the end date on a new line.
					mTvDate.setText(mTask.getStartDate() + getString(R.string.to) + "\n"
							+ mTask.getEndDate());
					mTvDistributer.setText(mTask.getAssigner());
					mTvCommission.setText(mTask.getProcessor());
					String completeState = mTask.getCompleteState();
					mTvState.setText(completeState);
					// A finished task (100%) takes no more feedback
					if (Integer.valueOf(completeState.substring(0,
							completeState.indexOf("%"))) == 100) {
						mLlFeedBack.setVisibility(View.GONE);
					}
					// File rows are built before feedback rows, and both are appended to their
					// layouts.
					setFilesView();
					setIdeasView();
				}
			}
		};
		getTask.execute();
	}

	@Override
	protected void doBack() {
		// Leaving always returns to the task list.
		startActivity(new Intent(this, ProcessTaskListAct.class));
		finish();
	}

	@Override
	protected void refresh() {
		super.refresh();
		// Runs the whole detail load again.
		getDetail();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
