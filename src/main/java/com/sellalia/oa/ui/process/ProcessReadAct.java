/*
 * Shows one item to read, with its attachments, an opinion box and a button that marks it read.
 * The id, traceHandoutId and title arrive as intent extras and are held in mToRead. A background
 * call then fetches details, hides the form and document buttons when the flags say so, and lists
 * the attachments. Tapping an attachment opens a dialog to download, view or dump it. Marking the
 * item as read posts the opinion and, on success, returns to the read list.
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
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.ToRead;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.FileOperation;
import com.sellalia.oa.ui.common.FileOperationDialog;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

public class ProcessReadAct extends BaseAct {

    // 表单和文档的标题
    private TextView mTvTitle;
    // 文件列表
    private LinearLayout mLlFiles;
    // 文件列表，由所有附件构成的
    private List<AttachFile> mFiles = new ArrayList<AttachFile>();
    // 意见内容
    private EditText mEdtOpinion;
    // 要收件的传阅件信息，主要有Id, traceHandoutId
    private ToRead mToRead;
    // 查看表单
    private Button mBtnCheckForm;
    // 查看文档
    private Button mBtnCheckDoc;

    // 返回首页标志
    public static boolean mDirectBackHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.process_read_detail);
        mBackNoPrompt = false;

        initNavigation();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before backHome so that the static flag sends the user home only once.
        if (mDirectBackHome) {
            mDirectBackHome = false;
            backHome();
        }
    }

    private void initNavigation() {
        Button btnBack = (Button)findViewById(R.id.btn_navigation);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        Button btnHome = (Button)findViewById(R.id.btn_nv_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHome();
            }
        });

        TextView tvSecond = (TextView)findViewById(R.id.tv_navigation_second);
        tvSecond.setText(R.string.to_read);
    }

    private void init() {
        // initLoadingView runs before the detail request, whose callback either hides mRlLoading
        // or calls setLoadFailView.
        initLoadingView();
        
        mTvTitle = (TextView)findViewById(R.id.tv_prd_title);

        mLlFiles = (LinearLayout)findViewById(R.id.ll_prd_files);
        mEdtOpinion = (EditText)findViewById(R.id.edt_prd_content);

        // 获取传阅件详情
        getToReadDetile();
        
        // Both buttons are used in the detail callback, which hides them when isHtmlFlag or
        // isDocFlag is false.
        mBtnCheckForm = (Button)findViewById(R.id.btn_prd_check_form);
        mBtnCheckDoc = (Button)findViewById(R.id.btn_prd_check_doc);

        mBtnCheckForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static origin marker set before launch; the detail screen receives only the item
                // id.
                ProcessDetailFormAct.fromWhere = ProcessDetailFormAct.FROM_READ_DETAIL;
                Intent intent = new Intent(ProcessReadAct.this, ProcessDetailFormAct.class);
                // 传递文档id
                intent.putExtra("id", mToRead.getId());
                startActivity(intent);
            }
        });

        mBtnCheckDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the form button, but it sets WordFormDisplayAct's origin marker.
                WordFormDisplayAct.fromWhere = WordFormDisplayAct.FROM_READ_DETAIL;
                Intent intent = new Intent(ProcessReadAct.this, WordFormDisplayAct.class);
                // 传递文档id
                intent.putExtra("id", mToRead.getId());
                startActivity(intent);
            }
        });

        Button btnRead = (Button)findViewById(R.id.btn_prd_read);
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击相邻时间内，不作任何处理
                if (SingleClickSync.clickLock(ProcessReadAct.this)) {
                    return;
                }

                new PromptOkCancel(ProcessReadAct.this) {
                    @Override
                    protected void onOk() {
                        // read() starts only from the confirmation's OK.
                        read();
                    }
                    
                    @Override
                    protected void onDismiss() {
                        SingleClickSync.clickUnlock(ProcessReadAct.this);
                    }
                }.show(R.string.has_read, R.string.decide_do_something);

            }
        });
    }

    private void prepareDownloadAttach(AttachFile file) {
        FileOperation.download(ProcessReadAct.this, file);
    }


    private void dumpAttach(AttachFile file) {
        // The document category screen's origin marker is set before dumping, as checkAttach does
        // for the HTML viewer.
        DocCategoryAct.fromWhere = DocCategoryAct.FROM_PROCESS_READ_DETAIL;
        FileOperation.dump(ProcessReadAct.this, file);
    }

    private void checkAttach(AttachFile file) {
        HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_PROCESS_READ_DETAIL;
        // Sets the HTML viewer's origin and tags the file as coming from approval before viewing
        // it.
        FileOperation.check(ProcessReadAct.this, file, App.FILE_FROM_APPROVE);
    }

    // 设置文件列表
    private void setFilesView() {
        // Each row shows the file name followed directly by its size, with no separator.
        for (int i = 0; i < mFiles.size(); i++) {
            AttachFile file = mFiles.get(i);
            View v = View.inflate(this, R.layout.info_center_detail_filelist_a, null);
            TextView tv = (TextView)v.findViewById(R.id.tv_info_filelist);
            tv.setText(file.getFileName() + file.getSize());
            // 把附件保存在View的tag中
            v.setTag(file);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same activity lock as the read button, which is released when the
                    // file dialog is dismissed.
                    if (SingleClickSync.clickLock(ProcessReadAct.this)) {
                        return;
                    }
                    
                    // The file is read back from the row's tag, so one listener shape serves every
                    // row without a captured index.
                    final AttachFile file = (AttachFile)v.getTag();
                    new FileOperationDialog(ProcessReadAct.this) {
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
                            SingleClickSync.clickUnlock(ProcessReadAct.this);
                        }
                    }.show();
                }
            });

            mLlFiles.addView(v);
        }
    }

    // 获取传阅件详细信息
    private void getToReadDetile() {
        // 获取到页面跳转的Intent
        Intent intent = getIntent();
        // A fresh ToRead is rebuilt from the extras on every call, including refresh, and its id,
        // traceHandoutId and title all go to detailRead.
        mToRead = new ToRead();
        mToRead.setId(intent.getStringExtra("id"));
        mToRead.setTraceHandoutId(intent.getStringExtra("traceHandoutId"));
        mToRead.setTitle(intent.getStringExtra("title"));

        new ShortUITask<Void, Void, ToRead>() {

            @Override
            protected ToRead doInBackground(Void... params) {
                return hiTraceManagerWs.detailRead(mToRead.getTraceHandoutId(),
                        mToRead.getTitle(), mToRead.getId());
            }

            @Override
            protected void onPostExecute(ToRead result) {
                super.onPostExecute(result);

                // A null result shows the failure view; refresh() repeats this request.
                if (result == null) {
                    setLoadFailView();
                } else {
                    // These buttons are only hidden here; nothing in this screen makes them
                    // visible again.
                    if(!result.isHtmlFlag()){
                        mBtnCheckForm.setVisibility(View.GONE);
                    }
                    if(!result.isDocFlag()){
                        mBtnCheckDoc.setVisibility(View.GONE);
                    }
                    // On success the loading view is hidden and mFiles is replaced by the server's
                    // attachment list before the rows are built.
                    mRlLoading.setVisibility(View.GONE);
                    mFiles = result.getAttachFiles();
                    // 设置标题
                    mTvTitle.setText(mToRead.getTitle());
                    // 设置附件
                    setFilesView();
                }
            }
        }.execute();
    }

    private void read() {
        new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait) {
            @Override
            protected String doInBackground(Void... params) {
               // Posts the traceHandoutId with the opinion text as typed, which may be empty.
               return hiTraceManagerWs.read(mToRead.getTraceHandoutId(), mEdtOpinion
                                .getText().toString());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The reply "2" counts as failure just like null; any other string counts as
                // success.
                if (result == null || result.equals("2")) {
                    MyToast.show(ProcessReadAct.this, R.string.operation_failure);
                    return;
                } else {
                    // Opens the read list and finishes, so this screen is not kept below it.
                    startActivity(new Intent(ProcessReadAct.this, ProcessReadListAct.class));
                    finish();
                }
            };
        }.execute();
    }

    @Override
    protected void refresh() {
        super.refresh();
        getToReadDetile();
    }

    // 系统返回，返回到传阅件列表
    @Override
    protected void doBack() {
        // Does not call the base doBack; it goes straight to the read list and finishes.
        startActivity(new Intent(this, ProcessReadListAct.class));
        finish();
    }

    // 实体返回键，直接使用back方法
    @Override
    public void onBackPressed() {
        // The base onBackPressed is not called, so back() alone decides what the hardware Back key
        // does.
        back();
    }
}
