/*
 * Shows one approval item, loads its detail in the background and lets the user act on it: agree,
 * disagree, proof, mark as read, add a tag, send it back a step, or distribute it. initNavigation
 * sets mViewFlag from the list screen's static fromWhere, and the load in getApprovalDetail passes
 * that flag to traceView. The loaded Approval's flags decide which buttons, attachment rows and
 * editable fields appear. Each action sends mApprovalId and the opinion text currently typed to a
 * hiTraceManagerWs call. The reply decides which screen opens next, and this screen finishes. A
 * static mLock and SingleClickSync locks on the activity keep a second tap from starting a
 * duplicate action while one is in progress.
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
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.Approval;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.ApprovalJQ;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.FileOperation;
import com.sellalia.oa.ui.common.FileOperationDialog;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.util.Util;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务流程管理>审批>待审批
 * 业务流程管理>审批>已审批
 */
public class ProcessApproveAct extends BaseAct {
    public static final int HTML = 0;
    public static final int DOC = 1;
    public static final int EXCEPTION = 2;

    /**
     * State codes sent as the first argument of hiTraceManagerWs.saveTraceMind; saveTraceMind's
     * onPostExecute also uses the same value to pick how the reply is handled.
     */
    public static final int STATE_AGREE = 0;
    public static final int STATE_DISAGREE = 1;
    public static final int STATE_HAS_READ = 2;
    public static final int STATE_PROOF = 3;
    public static final int STATE_DISTRIBUTE = 6;

    /*THREE APPROVALFREESTEPSETTING TARGET*/
    public static final String TARGET_FREE = "FREE";
    /**
     * saveTraceMind compares these with ApprovalFreeStepSetting.getTarget() after an agree or
     * proof submission to choose the next screen.
     */
    public static final String TARGET_STEP = "STEP";
    public static final String TARGET_USER = "USER";

    /**
     * Lock used by saveTraceMind with SingleClickSync so only one submission runs at a time; being
     * static, it is shared by every instance of this activity.
     */
    public static Object mLock = new Object();

    /**
     * Starts empty and is replaced by the approval's list once the detail loads; setFilesView
     * builds one row per entry.
     */
    private List<AttachFile> mAttachFiles = new ArrayList<AttachFile>();
    /**
     * Null until the detail loads successfully; back() treats null as not loaded and leaves
     * without a prompt.
     */
    private Approval mApproval;

    /**
     * Read from the intent extra "id" on every load and passed to every web-service call and to
     * the record and distribution screens.
     */
    private String mApprovalId;
    private LinearLayout mLlFooterView;
    private TextView mTvLableIdea;
    private TextView mTVlableAttach;
    private LinearLayout mLlFiles;
    /**
     * True only when opened from the approved list; sent to traceView as its first argument.
     */
    private boolean mViewFlag;
    /**
     * Checked in onResume: when true it is cleared first, then backHome is called, so the jump
     * home happens once per setting.
     */
    public static boolean mDirectBackHome = false;

    private Button mBtnAddTag;
    private Button mBtnSave;
    private Button mBtnCheckForm;
    private Button mBtnCheckDoc;
    private EditText mEdtApproveIdea;
    private TextView mTvTitle;
    private Button mBtnAgree;
    private Button mBtnDisAgree;
    private Button mBtnDistribute;
    private Button mBtnBackToLast;
    private Button mBtnProof;
    private Button mBtnHasRead;

    /**
     * Opinion text from the loaded approval; it is placed in the edit box only when the item can
     * be approved.
     */
    private String mApproveOpinion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_approve_detail);

        // Keeps back() on its prompt path instead of leaving immediately.
        mBackNoPrompt = false;

        // Must run before init, because init ends by loading the detail and that load reads
        // mViewFlag, which initNavigation sets.
        initNavigation();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset before calling backHome so the flag cannot trigger again on a later resume.
        if (mDirectBackHome) {
            mDirectBackHome = false;
            backHome();
        }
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

        TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
        // FROM_DBZX_DWSP and FROM_SPCK_DWSP both mean the pending list; FROM_SPCK_JWSP means the
        // approved list. mViewFlag is later passed to traceView, so any other value leaves it
        // false and keeps the layout's default title.
        switch (ProcessApproveListAct.fromWhere) {
            case ProcessApproveListAct.FROM_DBZX_DWSP:
            case ProcessApproveListAct.FROM_SPCK_DWSP:
                tvSecondNav.setText(R.string.to_approve);
                mViewFlag = false;
                break;
            case ProcessApproveListAct.FROM_SPCK_JWSP:
                tvSecondNav.setText(R.string.already_approve);
                mViewFlag = true;
                break;
        }
    }

    /**
     * Binds every view and listener first and only then starts the load, so buttons the loaded
     * flags hide or show already have their handlers.
     */
    private void init() {
        initLoadingView();

        mTvLableIdea = (TextView) findViewById(R.id.tv_pad_lable_spyj);
        mTVlableAttach = (TextView) findViewById(R.id.tv_pad_lable_attach);
        mLlFooterView = (LinearLayout) findViewById(R.id.ll_pad_buttons);
        mLlFiles = (LinearLayout) findViewById(R.id.ll_pad_files);
        mBtnCheckForm = (Button) findViewById(R.id.btn_pad_check_form);
        mBtnCheckDoc = (Button) findViewById(R.id.btn_pad_check_doc);
        Button btnApproveRecord = (Button) findViewById(R.id.btn_pad_approve_record);
        mEdtApproveIdea = (EditText) findViewById(R.id.edt_pad_content);
        mTvTitle = (TextView) findViewById(R.id.tv_pad_title);
        mBtnAgree = (Button) findViewById(R.id.btn_pad_agree);
        mBtnDisAgree = (Button) findViewById(R.id.btn_pad_disagree);
        mBtnBackToLast = (Button) findViewById(R.id.btn_pad_back);
        mBtnDistribute = (Button) findViewById(R.id.btn_distribute);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnAddTag = (Button) findViewById(R.id.btn_add_tag);
        mBtnProof = (Button) findViewById(R.id.btn_proof);
        mBtnHasRead = (Button) findViewById(R.id.btn_has_read);

        mBtnCheckForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static fromWhere is set before the start so the form screen knows its
                // caller; the id comes from the loaded approval, so the button needs a completed
                // load.
                ProcessDetailFormAct.fromWhere = ProcessDetailFormAct.FROM_APPROVE_DETAIL;
                Intent intent = new Intent(ProcessApproveAct.this, ProcessDetailFormAct.class);
                intent.putExtra("id", mApproval.getId());
                startActivity(intent);

            }
        });

        mBtnCheckDoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WordFormDisplayAct.fromWhere = WordFormDisplayAct.FROM_APPROVE_DETAIL;
                Intent intent = new Intent(ProcessApproveAct.this, WordFormDisplayAct.class);
                intent.putExtra("id", mApproval.getId());
                startActivity(intent);

            }
        });

        btnApproveRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProcessApproveAct.this, ProcessApproveRecordAct.class);
                // Uses the id from the intent, not the loaded approval, so the record can be
                // opened even if the detail failed to load.
                intent.putExtra("id", mApprovalId);
                startActivity(intent);

            }
        });

        mBtnAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTraceMind(STATE_AGREE);
            }
        });

        mBtnDisAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTraceMind(STATE_DISAGREE);
            }
        });

        mBtnBackToLast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clickLock returns false when it acquires the lock; the lock is released in
                // onDismiss whether the user picks OK or cancel, and backStep runs only on OK.
                if (!SingleClickSync.clickLock(ProcessApproveAct.this)) {
                    new PromptOkCancel(ProcessApproveAct.this) {
                        @Override
                        protected void onOk() {
                            backStep();
                        }

                        @Override
                        protected void onDismiss() {
                            SingleClickSync.clickUnlock(ProcessApproveAct.this);
                        }
                    }.show(R.string.back_to_last, R.string.decide_do_something);
                }
            }
        });

        mBtnDistribute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the typed opinion as "remark" and finishes this screen; with no dialog to
                // wait for, the lock is released right after the new screen is started.
                if (!SingleClickSync.clickLock(ProcessApproveAct.this)) {
                    Intent intent = new Intent(ProcessApproveAct.this, ProcessDistributionAct.class);
                    intent.putExtra("approval_id", mApprovalId);
                    intent.putExtra("remark", mEdtApproveIdea.getText().toString());
                    startActivity(intent);

                    finish();

                    SingleClickSync.clickUnlock(ProcessApproveAct.this);
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save sends STATE_AGREE, so its reply is routed exactly like an agree, by target.
                saveTraceMind(STATE_AGREE);
            }
        });

        mBtnAddTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the saveTraceMind actions, this goes to a separate web-service call that
                // returns an ApprovalJQ.
                actAddPathBtn();
            }
        });

        mBtnProof.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTraceMind(STATE_PROOF);
            }
        });

        mBtnHasRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveTraceMind(STATE_HAS_READ);
            }
        });

        // Called last so all listeners and views are ready before the result arrives.
        getApprovalDetail();
    }

    private void setFilesView() {
        App.Logger.e("HTOA DEBUG TAG:setFilesView", mAttachFiles.size() + "");
        // Rows are appended to mLlFiles; the label is file name and size joined with no separator,
        // and each row's tag holds its AttachFile so the click handler reads it back.
        for (int i = 0; i < mAttachFiles.size(); i++) {
            View v = View.inflate(this, R.layout.info_center_detail_filelist_a, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_info_filelist);
            AttachFile file = mAttachFiles.get(i);
            tv.setText(file.getFileName() + file.getSize());
            v.setTag(file);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The activity-level click lock stays held while the dialog is open and is
                    // released in onDismiss, so only one file dialog opens at a time.
                    if (!SingleClickSync.clickLock(ProcessApproveAct.this)) {
                        final AttachFile file = (AttachFile) v.getTag();

                        new FileOperationDialog(ProcessApproveAct.this) {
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
                                SingleClickSync.clickUnlock(ProcessApproveAct.this);
                            }
                        }.show();
                    }
                }
            });
            mLlFiles.addView(v);
        }
    }

    private void prepareDownloadAttach(AttachFile file) {
        FileOperation.download(this, file);
    }

    private void dumpAttach(AttachFile file) {
        // Sets the static caller marker before dumping so the document category screen knows it
        // was reached from here.
        DocCategoryAct.fromWhere = DocCategoryAct.FROM_PROCESS_APPROVE_DETAIL;
        FileOperation.dump(this, file);
    }

    private void checkAttach(AttachFile file) {
        HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_PROCESS_APPROVE_DETAIL;
        // App.FILE_FROM_APPROVE tells FileOperation.check which source the attachment comes from.
        FileOperation.check(this, file, App.FILE_FROM_APPROVE);
    }

    /**
     * PropDetailApprove
     */
    private void getApprovalDetail() {
        // Re-read on each call, including refresh, so a reload always targets the id this screen
        // was opened with.
        mApprovalId = getIntent().getStringExtra("id");

        new ShortUITask<Void, Void, Approval>() {
            protected Approval doInBackground(Void... params) {
                return hiTraceManagerWs.traceView(mViewFlag, mApprovalId);
            }

            protected void onPostExecute(Approval result) {
                // A null result from traceView means the load failed and the failure view is
                // shown; the approval stays null.
                if (result == null) {
                    setLoadFailView();
                } else {
                    mRlLoading.setVisibility(View.GONE);
                    mApproval = result;
                    mAttachFiles = mApproval.getAttachFiles();
                    mApproveOpinion = mApproval.getOpinion();
                    mTvTitle.setText(mApproval.getTitle());

                    // Doc and form buttons hide when their flags are false; agree and disagree
                    // hide together; send back to the previous step shows only when the last-step
                    // flag is true.
                    if (!mApproval.getDocFlag()) {
                        mBtnCheckDoc.setVisibility(View.GONE);
                    }

                    if (!mApproval.getHtmlFlag()) {
                        mBtnCheckForm.setVisibility(View.GONE);
                    }

                    if (!mApproval.isAgreeFlg()) {
                        mBtnAgree.setVisibility(View.GONE);
                        mBtnDisAgree.setVisibility(View.GONE);
                    }

                    if (mApproval.isLastStepFlg()) {
                        mBtnBackToLast.setVisibility(View.VISIBLE);
                    }

                    // At most one of add tag, save and distribute is shown, in that priority: with
                    // both add-tag and save flags true, only add tag appears.
                    if (mApproval.isAddTagFlg()) {
                        mBtnAddTag.setVisibility(View.VISIBLE);
                    } else if (mApproval.isSaveFlg()) {
                        mBtnSave.setVisibility(View.VISIBLE);
                    } else if (mApproval.isHandOutFlg()){
                    	mBtnDistribute.setVisibility(View.VISIBLE);
                    }

                 // Proof and has-read buttons depend only on their own flags, independent of the
                 // chain above.
                 if (mApproval.isProofFlg()) {
                        mBtnProof.setVisibility(View.VISIBLE);
                    }

                    if (mApproval.isReadFlg()) {
                        mBtnHasRead.setVisibility(View.VISIBLE);
                    }

                    // When approval is possible, the opinion and attachment rows are filled, and
                    // an already approved item also gets its buttons hidden and its text box made
                    // read-only. Otherwise labels, files and buttons are all hidden and the box is
                    // locked.
                    if (!mApproval.isCanNotApprove()) {
                        mEdtApproveIdea.setText(mApproveOpinion);
                        setFilesView();

                        if (mApproval.isHasApproved()) {
                            mLlFooterView.setVisibility(View.GONE);
                            mEdtApproveIdea.setEnabled(false);
                            mEdtApproveIdea.setFocusable(false);
                            Util.setNonEditable(mEdtApproveIdea);
                        }
                    } else {
                        mTVlableAttach.setVisibility(View.GONE);
                        mTvLableIdea.setVisibility(View.GONE);
                        mLlFiles.setVisibility(View.GONE);
                        mLlFooterView.setVisibility(View.GONE);
                        mEdtApproveIdea.setEnabled(false);
                        mEdtApproveIdea.setFocusable(false);
                        Util.setNonEditable(mEdtApproveIdea);
                    }
                }
            }
        }.execute();
    }

    /**
     * SavePropTraceMind
     */
    private void saveTraceMind(final int state) {
        // Locks on the static mLock rather than the activity; the spinner task's onDismiss
        // releases it after the call finishes.
        if (!SingleClickSync.clickLock(mLock)) {
            new SpinnerProgressTask<Void, ApprovalFreeStepSetting>(ProcessApproveAct.this,
                    R.string.submiting, R.string.wait) {
                @Override
                protected ApprovalFreeStepSetting doInBackground(Void... params) {
                    // Sends the chosen state, the approval id and whatever opinion is typed at the
                    // moment of submission.
                    return hiTraceManagerWs.saveTraceMind(state, mApprovalId, mEdtApproveIdea.getText().toString());
                }

                @Override
                protected void onPostExecute(ApprovalFreeStepSetting result) {
                    super.onPostExecute(result);

                    if (result == null) {
                        // On a null reply the screen stays open so the user can retry.
                        MyToast.show(ProcessApproveAct.this, R.string.operation_failure);
                    } else {
                        String target = result.getTarget();

                        // Agree routing: FREE opens free step setting, STEP opens branch
                        // selection, USER opens the from-all picker when mode is above 1 (mode 2)
                        // or the appointed-approvers screen otherwise (mode 0 or 1). Any other
                        // target shows the server message and returns to the list.
                        if (state == STATE_AGREE) {
                            if (target.equals(TARGET_FREE)) {
                                enterFreeStepSettingAct(result);
                            } else if (target.equals(TARGET_STEP)) {
                                enterBranchAct(result);
                            } else if (target.equals(TARGET_USER)) {
                                if (result.getMode() > 1) {
                                    enterFromAllAct(result);
                                } else {
                                    enterSpecifiedApproversAct(result);
                                }
                            } else {
                                MyToast.show(ProcessApproveAct.this, result.getMessage());
                                backToApproveListAct();
                            }
                        } else if (state == STATE_DISAGREE) {
                            // Disagree and has-read ignore the target: the server message is shown
                            // and the list reopens.
                            MyToast.show(ProcessApproveAct.this, result.getMessage());
                            backToApproveListAct();
                        } else if (state == STATE_PROOF) {
                            // Proof: FREE opens free step setting, "OK" shows the message and
                            // returns to the list; any other target leaves this screen open with
                            // no message.
                            if (target.equals(TARGET_FREE)) {
                                enterFreeStepSettingAct(result);
                            } else if ("OK".equals(target)) {
                                MyToast.show(ProcessApproveAct.this, result.getMessage());
                                backToApproveListAct();
                            }
                        } else if (state == STATE_HAS_READ) {
                            MyToast.show(ProcessApproveAct.this, result.getMessage());
                            backToApproveListAct();
                        }
                    }
                }

                @Override
                protected void onDismiss() {
                    SingleClickSync.clickUnlock(mLock);
                }
            }.execute();
        }
    }

    /**
     * Each enter method passes the reply as the "param" extra and finishes this screen, so backing
     * out of the next screen does not return here.
     */
    private void enterSpecifiedApproversAct(ApprovalFreeStepSetting result) {
        Intent intent = new Intent(ProcessApproveAct.this, ProcessAppointedAct.class);
        intent.putExtra("param", result);
        startActivity(intent);

        finish();
    }

    private void enterFromAllAct(ApprovalFreeStepSetting param) {
        Intent intent = new Intent(ProcessApproveAct.this, ProcessFromAllAct.class);
        intent.putExtra("param", param);
        startActivity(intent);

        finish();
    }

    private void enterFreeStepSettingAct(ApprovalFreeStepSetting setting) {
        Intent intent = new Intent(ProcessApproveAct.this, FreeStepSettingAct.class);
        intent.putExtra("param", setting);
        startActivity(intent);

        finish();
    }

    private void enterBranchAct(ApprovalFreeStepSetting setting) {
        Intent intent = new Intent(ProcessApproveAct.this, ProcessBranchAct.class);
        intent.putExtra("param", setting);
        startActivity(intent);

        finish();
    }

    /**
     * Reopens the list as a new activity and finishes this one, so the list screen opened from
     * here shows the approval's changed state.
     */
    private void backToApproveListAct() {
        Intent intent = new Intent(ProcessApproveAct.this, ProcessApproveListAct.class);
        startActivity(intent);

        finish();
    }

    /**
     * ActAddPathBtn
     */
    private void actAddPathBtn() {
        // Uses the activity-level lock, not mLock, so it guards against repeated taps on this
        // button separately from saveTraceMind submissions.
        if (!SingleClickSync.clickLock(ProcessApproveAct.this)) {
            new SpinnerProgressTask<Void, ApprovalJQ>(ProcessApproveAct.this,
                    R.string.submiting, R.string.wait) {
                @Override
                protected ApprovalJQ doInBackground(Void... params) {
                    return hiTraceManagerWs.actAddPathBtn(mApprovalId, mEdtApproveIdea.getText().toString());
                }

                @Override
                protected void onPostExecute(ApprovalJQ result) {
                    super.onPostExecute(result);

                    if (result == null) {
                        MyToast.show(ProcessApproveAct.this, R.string.operation_failure);
                    } else {
                        // A non-null ApprovalJQ is handed to the tag screen as "param", and this
                        // screen finishes.
                        Intent intent = new Intent(ProcessApproveAct.this, AddTagAct.class);
                        intent.putExtra("param", result);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                protected void onDismiss() {
                    SingleClickSync.clickUnlock(ProcessApproveAct.this);
                }
            }.execute();
        }
    }

    /**
     * BackStep
     */
    private void backStep() {
        // Takes no click lock of its own; it runs from the confirm dialog's OK, while that dialog
        // still holds the activity lock.
        new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait) {
            @Override
            protected String doInBackground(Void... params) {
                return hiTraceManagerWs.backStep(mApprovalId, mEdtApproveIdea.getText().toString());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The server reply "2" or null counts as failure; any other string is shown as the
                // toast text before the list reopens, e.g. "2" gives the failure toast.
                if (result == null || "2".equals(result)) {
                    MyToast.show(ProcessApproveAct.this, R.string.operation_failure);
                } else {
                    MyToast.show(ProcessApproveAct.this, result);
                    Intent intent = new Intent(ProcessApproveAct.this, ProcessApproveListAct.class);
                    startActivity(intent);

                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Reloading goes through the same path as the first load, reading the id and view flag
        // again.
        getApprovalDetail();
    }

    @Override
    protected void doBack() {
        // Starts the list screen as a new activity instead of only finishing, so the list is
        // always on screen after leaving.
        Intent intent = new Intent(this, ProcessApproveListAct.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void back() {
        // Detail not loaded (still loading or failed): nothing to lose, leave directly
        if (mBackNoPrompt || mApproval == null) {
            doBack();
        } else {
            // A prompt appears only for an item that can still be approved and is not yet
            // approved, since leaving then discards the unsent opinion; every other case leaves
            // directly.
            if (!mApproval.isCanNotApprove()) {
                if (mApproval.isHasApproved()) {
                    doBack();
                } else {
                    new PromptOkCancel(this) {
                        @Override
                        protected void onOk() {
                            doBack();
                        }
                    }.show(R.string.prompt, R.string.decide_do_back);
                }
            } else {
                doBack();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same prompt logic as the navigation back button.
        back();
    }
}
