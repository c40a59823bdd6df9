/*
 * Lets the user pick approvers for a free-step approval and submit them. The step setting from the
 * launch intent supplies the picker's department, the submit payload and the id used when going
 * back. The picker returns two things: contacts, which are merged into the list ReaderAdapter
 * shows, and a JSON string. The submit and delete calls send that string, not the list. Each
 * successful delete replaces the string with the server's new version.
 */
package com.sellalia.oa.ui.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiTraceManagerWs;
import com.sellalia.oa.model.ApprovalFreeStepSetting;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.contact.ContactMultiSelectorAct;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

public class ProcessFromAllAct extends BaseAct {

    /**
     * Read from the "param" extra in onCreate and dereferenced without a null check by the picker
     * launch, by submit and by doBack.
     */
    private ApprovalFreeStepSetting mFreeStepSetting;

    // 已选择读者列表
    private List<Contact> mApprovers = new ArrayList<Contact>();
    private ListView mLvApprovers;

    /**
     * Holds the same list object as mApprovers, so changing mApprovers and then calling
     * notifyDataSetChanged updates the ListView.
     */
    private ReaderAdapter mApproverAdapter;

    // 返回首页标志
    public static boolean mDirectBackHome = false;

    /**
     * onActivityResult never compares against this code, so any returned Intent that carries data
     * is treated as a picker result.
     */
    public static final int REQUEST_CODE_CHOOSE_READERS = 534;

    // 从新的读者列表界面传过来的，字符串表示
    private String mArrayListJSONArrayString;

    // 防止用户重复提交
    public static Object mLock = new Object();

    // 从新的读者列表界面传过来的已选择读者列表
    private String mSelectedUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.process_from_all);

        // 获取到当前审批单的审批流程列表信息
        mFreeStepSetting = (ApprovalFreeStepSetting)getIntent().getSerializableExtra("param");

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared first so that the static flag triggers only one jump home.
        if (mDirectBackHome) {
            mDirectBackHome = false;
            super.backHome();
        }
    }

    private void init() {
        initNavigation();

        mLvApprovers = (ListView)findViewById(R.id.lv_approvers);

        Button btnChooseReaders = (Button)findViewById(R.id.btn_choose_reader);
        btnChooseReaders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static origin marker on the picker, set before each launch; because it is
                // static, it holds whichever screen launched the picker last.
                ContactMultiSelectorAct.mFromWhere = ContactMultiSelectorAct.FROM_All_ACT;
                Intent intent = new Intent(ProcessFromAllAct.this, ContactMultiSelectorAct.class);
                intent.putExtra("dept_id", mFreeStepSetting.getDeptId());
                // 把已经选择的查询条件传递过去
                intent.putExtra("selected_user_ids", mSelectedUserList);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_READERS);
                // Plays the bottom-to-top slide for the picker instead of the default transition.
                overridePendingTransition(R.anim.bottom_to_top, R.anim.top_to_bottom);
            }
        });

        Button btnOk = (Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });

        mApproverAdapter = new ReaderAdapter(mApprovers);
        mLvApprovers.setAdapter(mApproverAdapter);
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
        tvSecond.setText("选人");
    }

    // 收发按钮响应函数
    private void ok() {
        // selectedReaders only checks that some contact has isSelected() equal to 1; the request
        // sends mArrayListJSONArrayString, not this list.
        List<Contact> selectedReaders = new ArrayList<Contact>();
        for (Contact reader : mApprovers) {

            if (reader.isSelected() == 1) {
                selectedReaders.add(reader);
            }
        }

        // 没有选择审批人
        if (selectedReaders.size() == 0) {
            // Returns before clickLock, so an empty selection never takes mLock.
            MyToast.show(this, R.string.please_choose_approvers);
            return;
        }

        // 如果在单击小于某个时间间隔内，则不进行操作
        if (SingleClickSync.clickLock(mLock)) {
            // mLock is static and is freed only in onDismiss below, so taps while it is held
            // return here.
            return;
        }

        new SpinnerProgressTask<Void, String>(ProcessFromAllAct.this, R.string.submiting, R.string.wait) {
            @Override
            protected String doInBackground(Void... params) {
                // Sends the setting, the latest JSON string and an empty third argument.
                return hiTraceManagerWs.actSelectUserBtn(mFreeStepSetting, mArrayListJSONArrayString,
                        "");
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Null means the call failed; the screen stays open so the user can retry.
                if (result == null) {
                    MyToast.show(ProcessFromAllAct.this, R.string.operation_failure);
                    return;
                }

                // A non-null reply is shown verbatim as the toast text.
                MyToast.show(ProcessFromAllAct.this, result);
                
                backToApproveListAct();
            }
            
            @Override
            protected void onDismiss() {
                // Frees mLock so the next submit can pass clickLock.
                SingleClickSync.clickUnlock(mLock);
            }
        }.execute();
    }
    
    private void backToApproveListAct() {
        // Finishing keeps this screen out of the back stack below the approval list.
        startActivity(new Intent(ProcessFromAllAct.this, ProcessApproveListAct.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both strings are overwritten from this Intent and become null if the picker left out
        // either extra.
        if (data != null) {
            ArrayList<Contact> readers = data.getParcelableArrayListExtra("approvers");
            mArrayListJSONArrayString = data.getStringExtra("arrayListJSONArrayString");
            mSelectedUserList = data.getStringExtra("selectedUserList");
            addReaders(readers);
        }
    }

    private void addReaders(ArrayList<Contact> contacts) {

        if (mApprovers == null || mApprovers.size() == 0) {
            mApprovers.addAll(contacts);
            mApproverAdapter.notifyDataSetChanged();
            return;
        }

        // 去除重复
        for (Contact reader : contacts) {
            // remove matches by Contact.equals and drops the first equal entry, and re-adding then
            // moves re-picked contacts to the end: [A, B] with picks [B, C] becomes [A], then [A,
            // B, C].
            mApprovers.remove(reader);
        }

        mApprovers.addAll(contacts);
        mApproverAdapter.notifyDataSetChanged();
    }

    private void removeReaders(final Contact approver) {
        new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait) {
            @Override
            protected String doInBackground(Void... params) {
                // The server edits the current JSON string and returns the new one, which replaces
                // the field on success.
                return hiTraceManagerWs.actDeleteBtn(mArrayListJSONArrayString, approver.getId());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    MyToast.show(ProcessFromAllAct.this, R.string.operation_failure);
                    return;
                }

                // 更新JSON字符串
                mArrayListJSONArrayString = result;

                // The local row is removed only after the server accepts the delete; on a null
                // reply both the list and the JSON string stay unchanged.
                mApprovers.remove(approver);
                mApproverAdapter.notifyDataSetChanged();

            }
        }.execute();
    }

    private class ReaderAdapter extends BaseAdapter {

        private List<Contact> mData;

        public ReaderAdapter(List<Contact> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are inflated once and their views cached in a ViewHolder tag that recycled rows
            // reuse.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(ProcessFromAllAct.this,
                        R.layout.free_step_approver_a, null);
                vh.txtName = (TextView)convertView.findViewById(R.id.tv_name);
                vh.txtDeptName = (TextView)convertView.findViewById(R.id.tv_dept);
                vh.imgDelete = (ImageView)convertView.findViewById(R.id.iv_delete);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            final Contact approver = mData.get(position);
            vh.txtName.setText(approver.getName());
            vh.txtDeptName.setText(approver.getDep());
            // Set on every bind, so a recycled row deletes the contact it now shows.
            vh.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeReaders(approver);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView txtName;
            public TextView txtDeptName;
            public ImageView imgDelete;
        }
    }

    // 系统返回--->返回到审批界面
    @Override
    protected void doBack() {
        // After the base handling, reopens the approval screen for the same setting id and
        // finishes this one.
        super.doBack();

        Intent intent = new Intent(ProcessFromAllAct.this, ProcessApproveAct.class);
        intent.putExtra("id", mFreeStepSetting.getId());
        startActivity(intent);
        finish();
    }

    // 返回键--->返回到审批界面
    @Override
    public void onBackPressed() {
        // Then runs back(), the same call the navigation back button makes.
        super.onBackPressed();

        back();
    }

}
