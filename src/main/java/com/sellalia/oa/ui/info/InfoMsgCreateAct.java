/*
 * Builds and sends an information-center message in one of five modes: new, reply, reply-all,
 * forward, or send to a given contact. The intent's "operation" and "id" extras pick the mode.
 * Reply and forward load a prefilled Msg in the background, and send-to-contact seeds one
 * receiver. Receivers and attachments live in mReceivers and mFiles and also as tagged rows in two
 * LinearLayouts, and each add or delete updates both. Sending gathers receiver ids and attachment
 * JSON, posts them through hiMsgManagerWs.saveMsg, and on success opens the screen chosen by the
 * static fromWhere.
 */
package com.sellalia.oa.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Msg;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.AttachSelectorDialog;
import com.sellalia.oa.ui.common.FileListAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.SingleClickSync;
import com.sellalia.oa.ui.contact.ContactCategoryAct;
import com.sellalia.oa.ui.contact.ContactDetailAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息中心-新建信息|回复信息|转发信息
 */
public class InfoMsgCreateAct extends BaseAct {
    /**
     * Bundle key under which file pickers return the chosen attachments as a parcelable list, read
     * back in onActivityResult.
     */
    public static final String KEY_ATTACHMENTS = "attachments";

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
     * receiver pick from a local-file pick.
     */
    public static final int REQUEST_CODE_PICK_RECEIVER = 1;
    public static final int REQUEST_CODE_ATTACH_LOCAL_FILE = 2;
    public static final int RESULT_CODE_PICK_SOME_RECEIVER = 2;
    public static final int RESULT_CODE_PICK_ALL_RECEIVER = 1;

    // 从哪里来
    public static final int FROM_INFO_CENTER = 0;
    /**
     * Values for fromWhere, which decides where both a successful send and doBack navigate to.
     */
    public static final int FROM_INFO_CATEGORY = 1;
    public static final int FROM_INFO_DETAIL = 2;
    public static final int FROM_CONTACT_DETAIL = 3;

    // 当前功能
    public static final int OPERATION_CREATE = 1;
    public static final int OPERATION_REPLY = 2;
    public static final int OPERATION_FW = 3;
    public static final int OPERATION_REPLY_ALL = 4;
    /**
     * Send-to-contact is sent with the same operate type as a new message, but it starts with the
     * contact from the "receiver" extra already listed.
     */
    public static final int OPERATION_SEND_TO_CONTACT = 5;

    public static Object mLock = new Object();

    /**
     * Static, so callers set it before launching this screen; its default 0 means
     * FROM_INFO_CENTER.
     */
    public static int fromWhere = 0;

    /**
     * Static flag checked in onResume; when set, this screen goes straight to HomeAct instead of
     * staying visible.
     */
    public static boolean mDirectBackHome = false;//标记是否直接回到首页
    
    /**
     * Attachments currently listed; each entry is also the tag of one row in mLlFiles.
     */
    private List<AttachFile> mFiles;

    // 收件人
    private List<Contact> mReceivers;

    private EditText mEdtTitle;
    private EditText mEdtContent;
    LinearLayout mLlReceivers;
    LinearLayout mLlFiles;

    /**
     * Replaced in fillData by the "operation" extra, which falls back to -1 when absent; -1
     * matches no mode and is sent as operate type 3.
     */
    private int mOperation = OPERATION_CREATE;
    /**
     * Message being replied to or forwarded; a new message overwrites it with the string "null" at
     * send time.
     */
    private String mMsgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_center_create);
        // Cleared before navigation is set up, so BaseAct's back handling runs with it false for
        // this screen.
        mBackNoPrompt = false;
        initNavigation();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before acting so the jump to HomeAct happens only once per setting.
        if (mDirectBackHome) {
            mDirectBackHome = false;
            startActivity(new Intent(this,HomeAct.class));
            finish();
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

        TextView tvSecondNavi = (TextView) findViewById(R.id.tv_navigation_second);
        // Second-level navigation title is looked up in App.mInfoNavItem by the category currently
        // stored in InfoCategoryAct.
        tvSecondNavi.setText(App.mInfoNavItem.get(InfoCategoryAct.mCategory));
    }

    private void init() {
        initLoadingView();
        mEdtTitle = (EditText) findViewById(R.id.edt_iccr_title);
        mEdtContent = (EditText) findViewById(R.id.edt_iccr_content);
        Button btnReceiver = (Button) findViewById(R.id.btn_iccr_receiver);
        Button btnAdd = (Button) findViewById(R.id.btn_iccr_add);
        Button btnSend = (Button) findViewById(R.id.btn_iccr_send);
        mLlFiles = (LinearLayout) findViewById(R.id.ll_icc_files);
        mLlReceivers = (LinearLayout) findViewById(R.id.ll_icc_receivers);

        // Both lists must exist before fillData, because fillData may add a receiver or rows
        // straight away.
        mFiles = new ArrayList<AttachFile>();
        mReceivers = new ArrayList<Contact>();

        fillData();

        btnReceiver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ContactCategoryAct is configured through its static fields for company contacts
                // with multiple selection before it starts; the chosen contacts come back under
                // REQUEST_CODE_PICK_RECEIVER.
                ContactCategoryAct.mCategory = App.CC_COMPANY;
                ContactCategoryAct.MODE = ContactCategoryAct.Mode.MD_MUTIPLE_SELECT;
                Intent intent = new Intent(InfoMsgCreateAct.this, ContactCategoryAct.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_RECEIVER);
            }
        });

        // Menu item ids are the indexes into the attachment_position array, so
        // onContextItemSelected treats id 0 as local file and id 1 as document center.
        btnAdd.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.file_upload);
                String[] menuItems = getResources().getStringArray(R.array.attachment_position);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
                }
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Proceeds only when clickLock returns false; the lock is released in
                // onContextMenuClosed once the menu goes away.
                if (!SingleClickSync.clickLock(InfoMsgCreateAct.this)) {
                    v.showContextMenu();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same click guard as the add button; every exit path must release the lock,
                // either directly or through the progress task.
                if (!SingleClickSync.clickLock(InfoMsgCreateAct.this)) {
                    String msgTitle = mEdtTitle.getText().toString().trim();
                    // A blank or whitespace-only title is sent as the default untitled text rather
                    // than rejected.
                    if (msgTitle.equals("")) {
                        msgTitle = "无标题";
                    }
                    // At least one receiver is required; this early return is the only send path
                    // that releases the click lock itself.
                    if (mReceivers == null || mReceivers.size() == 0) {
                        MyToast.show(InfoMsgCreateAct.this, R.string.receiver_error);
                        SingleClickSync.clickUnlock(InfoMsgCreateAct.this);
                        return;
                    }
                    // The lock is held through the send; the progress task's onDismiss releases it
                    // once the request ends.
                    String msgContent = mEdtContent.getText().toString();
                    List<String> receiverIds = new ArrayList<String>();
                    for (Contact contact : mReceivers) {
                        receiverIds.add(contact.getId());
                    }
                    boolean replyAll = false;
                    // A new message has no source message, so the literal string "null" is sent as
                    // its id; reply-all also sets the replyAll flag for the server.
                    if (mOperation == OPERATION_CREATE) {
                        mMsgId = "null";
                    } else if (mOperation == OPERATION_REPLY_ALL) {
                        replyAll = true;
                    }

                    int operateType;
                    // Operate type sent to the server: reply and reply-all give 2, create and
                    // send-to-contact give 1, and forward or any other value gives 3.
                    if(mOperation == OPERATION_REPLY || mOperation == OPERATION_REPLY_ALL){
                        operateType = 2; //回复
                    }else if(mOperation == OPERATION_CREATE || mOperation == OPERATION_SEND_TO_CONTACT){
                        operateType = 1; //新建
                    }else {
                        operateType = 3; //转发
                    }
                    JSONArray ja = new JSONArray();
                    try {
                        // Each attachment's send string is parsed into a JSON object and put into
                        // one array; if a string fails to parse, the loop stops and only the files
                        // before it are sent.
                        for (AttachFile file : mFiles) {
                            String upFile = file.getJStrForSend();
                            JSONObject jo = new JSONObject(upFile);
                            ja.put(jo);
                        }
                    } catch (JSONException e) {
                    }
                    // The click lock is still held here; SpinnerProgressTask's onDismiss in
                    // sendMsg releases it when the request ends.
                    sendMsg(msgTitle, msgContent, receiverIds, ja.toString(), operateType, mMsgId,
                            replyAll);
                }
            }
        });

    }

    private void fillData() {
        Intent intent = getIntent();
        // The same "id" extra is read again later, in sendMsg and doBack, to return to the detail
        // screen.
        mMsgId = intent.getStringExtra("id");
        mOperation = intent.getIntExtra("operation", -1);
        // Only a plain new message hides the loading view at once; reply and forward hide it after
        // their background load succeeds.
        if (mOperation == OPERATION_CREATE) {
            mRlLoading.setVisibility(View.GONE);
        }
        Contact receiver = intent.getParcelableExtra("receiver");
        // With no "receiver" extra, send-to-contact adds nothing and the loading view stays
        // visible.
        if (mOperation == OPERATION_SEND_TO_CONTACT) {
            if (receiver != null) {
                List<Contact> receivers = new ArrayList<Contact>();
                receivers.add(receiver);
                addLlReceiversView(receivers);
                mRlLoading.setVisibility(View.GONE);
            }
        } else {
            switch (mOperation) {
            case OPERATION_REPLY:
                fillDataForReply(mMsgId, false);
                break;
            case OPERATION_FW:
                fillDataForFw(mMsgId);
                break;
            case OPERATION_REPLY_ALL:
                fillDataForReply(mMsgId, true);
                break;
            default:
                break;
            }
        }

    }
/**
 * 填充回复信息
 * @param msgId
 * @param replyAll 要不要回复所有人的标记
 */
    private void fillDataForReply(final String msgId, final boolean replyAll) {
        // Loads the reply draft off the UI thread; with replyAll true the returned Msg is expected
        // to list every receiver.
        new ShortUITask<Void, Void, Msg>() {

            @Override
            protected Msg doInBackground(Void... params) {
                return hiMsgManagerWs.replyMsg(msgId, replyAll);
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // A null result shows BaseAct's load-failure view; refresh() can then repeat this
                // load for the current operation.
                if (result == null) {
                    setLoadFailView();
                } else {
                    mRlLoading.setVisibility(View.GONE);
                    mEdtTitle.setText(result.getTitle());
                    mEdtContent.setText(result.getContent());
                    addLlReceiversView(result.getReceivers());
                }
            }

        }.execute();
    }
/**
 * 填充转发信息
 * @param msgId
 */
    private void fillDataForFw(final String msgId) {
        new ShortUITask<Void, Void, Msg>() {

            @Override
            protected Msg doInBackground(Void... params) {
                // Forwarding fills the title, content and attachments but no receivers, so the
                // user must pick receivers before sending.
                return hiMsgManagerWs.revertMsg(msgId);
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result == null) {
                    setLoadFailView();
                } else {
                    mRlLoading.setVisibility(View.GONE);
                    mEdtTitle.setText(result.getTitle());
                    mEdtContent.setText(result.getContent());
                    List<AttachFile> files = result.getAttachFiles();
                    addLlFilesView(files);
                }
            }

        }.execute();
    }

    private void sendMsg(final String msgTitle, final String msgContent,
            final List<String> receiverIds, final String files, final int operation,
            final String msgId, final boolean replyAllFlg) {
        // Shows a submitting spinner while saveMsg runs; the first argument true is passed to
        // saveMsg unchanged.
        new SpinnerProgressTask<Void, String>(this, R.string.submiting, R.string.wait) {

            @Override
            protected String doInBackground(Void... params) {
                // Receiver ids are joined here into a semicolon string such as ";a;b;", and files
                // is the JSON array text built in the send click handler.
                return hiMsgManagerWs.saveMsg(true, msgTitle, msgContent,
                        makeReceiversIdString(receiverIds), files, operation, msgId, replyAllFlg);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null reply or the string "2" counts as failure: a toast is shown and the
                // screen stays open with its input kept.
                if (result == null || result.equals("2")) {
                    MyToast.show(InfoMsgCreateAct.this, R.string.send_fail);
                } else {
                    // On success the screen named by fromWhere is started; a fromWhere outside the
                    // four known values starts nothing, and the screen only finishes.
                    if (fromWhere == FROM_INFO_CENTER) {
                        startActivity(new Intent(InfoMsgCreateAct.this, InfoAct.class));
                    } else if (fromWhere == FROM_INFO_CATEGORY) {
                        startActivity(new Intent(InfoMsgCreateAct.this, InfoCategoryAct.class));
                    } else if (fromWhere == FROM_INFO_DETAIL) {
                        // The intent ends up targeting InfoDetailAct, carrying the same message id
                        // this screen was opened with.
                        Intent intent = new Intent(InfoMsgCreateAct.this, ContactDetailAct.class);
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        intent.setClass(InfoMsgCreateAct.this, InfoDetailAct.class);
                        startActivity(intent);
                    } else if (fromWhere == FROM_CONTACT_DETAIL) {
                        // 联系人
                        Intent intent = new Intent(InfoMsgCreateAct.this, ContactDetailAct.class);
                        // For a contact detail return, the "receiver" extra must be present, since
                        // its id and department are read without a null check.
                        intent.putExtra("id", ((Contact)getIntent().getParcelableExtra("receiver")).getId());
                        intent.putExtra("dept", ((Contact)getIntent().getParcelableExtra("receiver")).getDep());
                        startActivity(intent);
                    }
                    // Closes this screen after any successful send, so a back press does not
                    // return to the sent form.
                    finish();
                }
            }

            @Override
            protected void onDismiss() {
                // Runs when the spinner closes, whether the send succeeded or failed, so the send
                // button becomes clickable again.
                SingleClickSync.clickUnlock(InfoMsgCreateAct.this);
            }

        }.execute();
    }

    private String makeFileToJSONStr(List<AttachFile> files) {
        // No attachments give an empty string rather than "[]"; otherwise the result is a JSON
        // array like the one built at send time.
        if (files.size() == 0) {
            return "";
        } else {
            JSONArray ja = new JSONArray();
            try {
                for (AttachFile file : files) {
                    ja.put(new JSONObject(file.getJStrForSend()));
                }
            } catch (JSONException e) {
            }
            return ja.toString();
        }
    }

    /**
     * 添加附件 0-本地文件 1-从文档中心下载
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final Intent intent = new Intent();
        // Item ids 0 and 1 are the menu indexes added in onCreateContextMenu.
        switch (item.getItemId()) {
        case 0:
            FileListAct.MODE = FileListAct.Mode.MD_SINGLE_SELECT;
            intent.setClass(this, FileListAct.class);
            // Current attachments are passed as JSON so the file picker receives what is already
            // attached.
            intent.putExtra("currentFiles", makeFileToJSONStr(mFiles));
            startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
            break;
        case 1:
            DocCategoryAct.fromWhere = DocCategoryAct.FROM_INFO_MSG_CREATE;
            // The document-center path returns through onActivityResult with
            // AttachSelectorDialog.REQUEST_CODE_ATTACH_DOC_CENTER, after DocCategoryAct is told it
            // was opened from here.
            new AttachSelectorDialog(this, makeFileToJSONStr(mFiles)).select();
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        App.Logger.e("HTOA DEBUG TAG:", "context menu closed");
        // Closing the attachment menu, by choice or by cancel, releases the click lock taken by
        // the add button.
        SingleClickSync.clickUnlock(this);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored for every request code, including cancels that return
        // nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == REQUEST_CODE_PICK_RECEIVER) {
                if (resultCode == RESULT_OK) {
                    List<Contact> receivers = bundle.getParcelableArrayList("receivers");
                    // Newly picked receivers are filtered against the current list before rows are
                    // added.
                    addLlReceiversView(filterReceivers(receivers));
                }
            } else if (requestCode == REQUEST_CODE_ATTACH_LOCAL_FILE) {
                if (resultCode == RESULT_OK) {
                    List<AttachFile> files = bundle.getParcelableArrayList(KEY_ATTACHMENTS);
                    // Local-file and document-center results use the same KEY_ATTACHMENTS key and
                    // the same duplicate filter.
                    addLlFilesView(filterFiles(files));
                }
            } else if (requestCode == AttachSelectorDialog.REQUEST_CODE_ATTACH_DOC_CENTER) {
                // 从文档中心选取的附件
                if (resultCode == RESULT_OK) {
                    List<AttachFile> files = bundle.getParcelableArrayList(KEY_ATTACHMENTS);
                    addLlFilesView(filterFiles(files));
                    App.Logger.e("HTOA DEBUG TAG:end", "attaches from doc center returned");
                }
            }
        }
    }

    private List<AttachFile> filterFiles(List<AttachFile> files) {
        // Only logs each returned file's URL; it does not change the list.
        for(AttachFile attachFile : files){
            App.Logger.e("HTOA DEBUG TAG:attachFile", "url:" + attachFile.getUrl());
        }
        // Removes from the returned list each entry equal to one already attached, by AttachFile
        // equality, so re-picking a file does not add a second row.
        for(AttachFile attachFile : mFiles){
            files.remove(attachFile);
        }
        return files;
    }

    private List<Contact> filterReceivers(List<Contact> receivers) {
        // Filtering applies only when both lists are non-empty; otherwise the new receivers pass
        // through unchanged.
        if (mReceivers.size() != 0 && receivers.size() != 0) {
            // A contact with an empty id, shown by name alone in addLlReceiversView, replaces the
            // whole selection: if either list starts with one, existing receivers and their rows
            // are cleared first.
            if (mReceivers.get(0).getId().equals("") || receivers.get(0).getId().equals("")) {
                mReceivers.clear();
                mLlReceivers.removeAllViews();
            } else {
                // Otherwise each current receiver is removed from the new list by equality, so
                // only contacts not yet listed get rows.
                for (Contact c : mReceivers) {
                    receivers.remove(c);
                }
            }

        }

        return receivers;
    }
/**
 * 将加入的附件文件加入附件列表
 * @param files
 */
    private void addLlFilesView(List<AttachFile> files) {
        // An empty list adds no rows and leaves mFiles unchanged.
        if (files.size() == 0) {
            return;
        }
        for (int i = 0; i < files.size(); i++) {
            View v = View.inflate(this, R.layout.info_center_create_files_a, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_iccfa_file);
            AttachFile file = files.get(i);
            // getSize() already holds the brackets and unit, e.g. "report(1.5KB)".
            tv.setText(file.getFileName() + file.getSize());
            // The row is tagged with its file so the delete icon's handler can find it from the
            // icon's parent view.
            v.setTag(file);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_iccfa_del);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete handler takes the icon's parent as the row, removing the tagged
                    // file from mFiles and the row from mLlFiles together.
                    View parent = (View) v.getParent();
                    AttachFile file = (AttachFile) parent.getTag();
                    mFiles.remove(file);
                    mLlFiles.removeView(parent);
                }
            });

            mLlFiles.addView(v);
        }
        // Files join mFiles only after their rows exist, keeping the list and the row order the
        // same.
        mFiles.addAll(files);
    }

    private void addLlReceiversView(List<Contact> receivers) {
        if (receivers.size() == 0) {
            return;
        }

        for (int i = 0; i < receivers.size(); i++) {
            View v = View.inflate(this, R.layout.info_center_create_recevier_a, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_iccra_recevier);
            Contact contact = receivers.get(i);
            // An empty id shows the name alone; any other contact shows name-department, for
            // example "Li-Sales".
            if (contact.getId().equals("")) {
                tv.setText(contact.getName());
            } else {
                tv.setText(contact.getName() + "-" + contact.getDep());
            }
            v.setTag(contact);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_iccra_del);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    Contact contact = (Contact) parent.getTag();
                    mReceivers.remove(contact);
                    mLlReceivers.removeView(parent);
                }
            });
            mLlReceivers.addView(v);
        }

        // Receivers are appended after their rows are built, matching the file handling above.
        mReceivers.addAll(receivers);
    }

    private String makeReceiversIdString(List<String> receiverIds) {
        // The string starts and ends with a separator: ids ["a","b"] give ";a;b;", and an empty
        // list gives ";".
        String receivers = ";";
        for (String str : receiverIds) {
            receivers += str + ";";
        }
        return receivers;
    }

    @Override
    protected void doBack() {
        Intent intent = new Intent();
        // Back navigation mirrors the success navigation in sendMsg, using the same fromWhere
        // values and extras.
        if (fromWhere == FROM_INFO_CENTER) {
            // 信息中心
            intent.setClass(this, InfoAct.class);
        } else if (fromWhere == FROM_INFO_CATEGORY) {
            // 1-信息分类
            intent.setClass(this, InfoCategoryAct.class);
        } else if (fromWhere == FROM_INFO_DETAIL) {
            // 信息详细
            intent.putExtra("id", getIntent().getStringExtra("id"));
            intent.setClass(this, InfoDetailAct.class);
        } else if (fromWhere == FROM_CONTACT_DETAIL) {
            // 联系人
            intent.putExtra("id", ((Contact)getIntent().getParcelableExtra("receiver")).getId());
            intent.putExtra("dept", ((Contact)getIntent().getParcelableExtra("receiver")).getDep());
            intent.setClass(this, ContactDetailAct.class);
        }
        // Starts whatever intent was built, then always finishes this screen.
        startActivity(intent);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a picker activity closes, releases the click lock.
        if (hasFocus) {
            SingleClickSync.clickUnlock(this);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Only reply, reply-all and forward reload; a new message or send-to-contact has nothing
        // to fetch.
        switch (mOperation) {
        case OPERATION_REPLY:
            fillDataForReply(mMsgId, false);
            break;
        case OPERATION_FW:
            fillDataForFw(mMsgId);
            break;
        case OPERATION_REPLY_ALL:
            fillDataForReply(mMsgId, true);
            break;
        default:
            break;
        }
    }
    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the navigation back button.
        back();
    }
}
