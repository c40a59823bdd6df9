/*
 * Lets the user browse files on external storage and upload one of them as an attachment, handing
 * the server's description of the stored file back to the calling activity. fill lists a directory
 * into mLocalFiles, the list the adapter, click listeners and context-menu handlers all index by
 * position. Tapping a directory descends into it; in single-select mode tapping a file opens a
 * context menu whose first item starts upload. The upload runs in a background task that sends the
 * file in segments, chaining writeToPath from each response into the next request. The final
 * response's uploadFileNameAry is parsed by returnFiles into AttachFile objects returned with
 * RESULT_OK.
 */
package com.sellalia.oa.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.LocalFile;
import com.sellalia.oa.ui.BaseAct;
import com.bravetro.progresstask.SpinnerProgressTask;
import com.bravetro.utils.Base64;
import com.bravetro.utils.FileUtil;
import com.bravetro.utils.SoftInputUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>FileListAct</b>
 * </p>
 * 本地文件列表
 */
public class FileListAct extends BaseAct {

    /**
     * Selection behaviour of the list; value gives each constant a matching int (0, 1, 2).
     */
    public enum Mode {
        MD_NON_SELECT(0), MD_SINGLE_SELECT(1), MD_MUTIPLE_SELECT(2);
        public int value;

        Mode(int value) {
            this.value = value;
        }
    }

    /**
     * Static, so it is shared by every instance and must be set before the activity is created:
     * initComponent reads it once to hide or wire the footer, while the item click listener
     * rereads it on every tap.
     */
    public static Mode MODE = Mode.MD_SINGLE_SELECT;
    private ListView mFileLv;
    private EditText mCurrentDirEdt;
    private Button mBackBtn;
    private Button mUploadBtn;
    private Button mCancelBtn;
    /**
     * Backing list for the adapter (the same list object is passed in), so positions from clicks
     * and context menus index directly into it.
     */
    private List<LocalFile> mLocalFiles;
    /**
     * Directory currently shown; stays null when no writable card was found, which is why the back
     * button is disabled in that case.
     */
    private File mCurrentDir;
    private FileAdapter mFileListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.directory_list);

        mLocalFiles = new ArrayList<LocalFile>();

        initComponent();

        // Hides the keyboard so it does not cover the list when the screen opens.
        SoftInputUtil.hideSoftInput(this);

        // Without a writable card the list stays empty and back and upload are disabled, so no
        // handler ever runs with a null mCurrentDir.
        if (!FileUtil.isSdCardWritable()) {
            mBackBtn.setEnabled(false);
            mUploadBtn.setEnabled(false);
            MyToast.show(FileListAct.this, R.string.no_sdcard);
        } else
            fill(Environment.getExternalStorageDirectory());
    }

    /**
     * 初始化UI组件
     */
    private void initComponent() {
        mFileLv = (ListView) this.findViewById(R.id.file_list);
        mFileLv.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
                // Only files get the upload menu; long-pressing a directory yields an empty menu,
                // which is not shown.
                if (!mLocalFiles.get(info.position).getFile().isDirectory()) {
                    menu.setHeaderTitle(R.string.file_upload);
                    String[] menuItems = getResources().getStringArray(
                            R.array.upload_confirm);
                    // Each entry's item id is its index in upload_confirm, and
                    // onContextItemSelected treats id 0 as upload; with two entries, choosing id 1
                    // does nothing but call super.
                    for (int i = 0; i < menuItems.length; i++)
                        menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
                }
            }

        });
        mFileLv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LocalFile att = mLocalFiles.get(position);
                if (att.getFile().isDirectory())
                    fill(att.getFile());
                else
                    switch (MODE) {
                    case MD_SINGLE_SELECT:
                        // Single-select mode routes file taps to the same context menu a long
                        // press opens, so the upload choice is confirmed there.
                        view.showContextMenu();
                        break;
                    case MD_MUTIPLE_SELECT:
                        // Toggles both the flag and the row colour at once; getView later repaints
                        // from the flag when rows are recycled.
                        if (att.isSelected()) {
                            view.setBackgroundColor(Color.TRANSPARENT);
                            att.setSelected(false);
                        } else {
                            view.setBackgroundColor(Color.YELLOW);
                            att.setSelected(true);
                        }
                        break;
                    default:
                        break;
                    }
            }
        });

        mCurrentDirEdt = (EditText) this.findViewById(R.id.current_path_edt);
        // The path field is display only; navigation happens by tapping rows or the back button.
        mCurrentDirEdt.setEnabled(false);

        mBackBtn = (Button) this.findViewById(R.id.btn_back);
        mUploadBtn = (Button) this.findViewById(R.id.btn_save);
        mCancelBtn = (Button) this.findViewById(R.id.btn_cancel);
        LinearLayout layout = (LinearLayout) this
                .findViewById(R.id.file_list_footer);
        // Single-select mode needs no footer because the context menu handles upload; the other
        // modes get cancel and upload buttons.
        if (MODE == Mode.MD_SINGLE_SELECT) {
            layout.setVisibility(View.GONE);
        } else {
            mCancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mUploadBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    upload();
                }
            });
        }

        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at the external storage root, so the user cannot climb above it; below the
                // root getParentFile is never null here.
                if (!Environment.getExternalStorageDirectory().equals(
                        mCurrentDir))
                    fill(mCurrentDir.getParentFile());
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
                .getMenuInfo();
        // The menu position maps straight to mLocalFiles because the adapter is backed by the same
        // list.
        LocalFile localFile = mLocalFiles.get(info.position);

        switch (item.getItemId()) {
        case 0:
            upload(localFile);
            break;
        }
        return super.onContextItemSelected(item);
    }

    private void upload() {

    }

    /**
     * 上传单个附件
     * 
     * @param file
     */
    private void upload(final LocalFile file) {
        // Zero-length files are rejected before the task starts, so the segment loop always has at
        // least one segment to send.
        if (file.getFile().length() == 0) {
            MyToast.show(this, R.string.msg_please_select_valid_file);
        } else {
            new SpinnerProgressTask<Void, String>(FileListAct.this,
                    R.string.attachment_uploading, R.string.wait) {

                @Override
                protected String doInBackground(Void... params) {
                    String uploadNames = null;
                    try {
                        // Any exception is swallowed and yields null, which onPostExecute reports
                        // as an upload failure.
                        uploadNames = doSingleUpload(file);
                    } catch (Exception e) {
                    }
                    return uploadNames;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Checks run in a fixed order: failure (or null), then file already exists,
                    // then the size limit, whose server text is shown as is; only a response
                    // matching none of these is treated as success.
                    if (result == null || result.contains("文件上传失败")) {
                        MyToast.show(FileListAct.this,
                                R.string.attach_upload_failure, 3000);
                    } else {
                        if (result.contains("该文件已存在")) {
                            MyToast.show(FileListAct.this,
                                    R.string.file_already_exist, 3000);

                        } else {
                            if (result.contains("您可以上传的最大文件是")) {
                                MyToast.show(FileListAct.this, result, 3000);
                            } else {
                                returnFiles(result);
                            }

                        }
                    }
                }

                // Reads the file in buffer-sized chunks and sends each raw chunk with its length,
                // so only the filled part of the reused buffer counts. For a 1,200,000 byte file
                // the segments are 524,288, 524,288 and 151,424 bytes.
                private String doSingleUpload(LocalFile file)
                        throws IOException {
                    int readLength = -1;
                    byte[] buffer;
                    // App.DEFAULT_FILE_SEGMENT_SIZE (512 × 1024) is the size of every segment
                    // except usually the last.
                    App.Logger.e("HTOA DEBUG TAG:upload", "default segment size:524288");
                    // the file is sent in segments of 512 KB
                    buffer = new byte[App.DEFAULT_FILE_SEGMENT_SIZE];
                    String uploadNames = null;
                    String fileName = file.getFile().getAbsolutePath();
                    FileInputStream fis = new FileInputStream(fileName);
                    // Empty for the first segment; after each accepted segment it takes the
                    // writeToPath from the response and sends it with the next.
                    String writeToPath = "";
                    // JSON text of files the caller already holds, passed through with every
                    // segment.
                    String currentFileJSONStr = getIntent().getStringExtra("currentFiles");
                    long startTime = System.currentTimeMillis();
                    try {
                    	// Read a part of bytes one time in a loop
                        while (true) {
                            // Cancellation is checked before each read, so a segment already sent
                            // completes and the loop then stops, leaving the last response to be
                            // parsed.
                            if (isCancelled()) {
                                App.Logger.e("HTOA DEBUG TAG:", "upload task has been cancelled");
                                break;
                            }
                            long start = System.currentTimeMillis();
                            readLength = fis.read(buffer);
                            if (readLength == -1) {
                                break;
                            }
                        	long mid = System.currentTimeMillis();
                        	// Integer division gives whole seconds, so a 900 ms read logs 0.
                        	App.Logger.e("HTOA DEBUG TAG:local upload", "every read time:" + (mid - start) / 1000 );
                        	uploadNames = hiMsgManagerWs.uploadFile(buffer,
                                    "dat", currentFileJSONStr, fileName, writeToPath, readLength);
                            // The literal text "null" is also treated as failure, alongside a null
                            // result and the failure marker.
                            if (uploadNames == null
                                    || uploadNames.contains("文件上传失败")
                                    || uploadNames.equals("null")) {
                                return null;
                            } else if (uploadNames.contains("该文件已存在")) {
                                return uploadNames;
                            } else if (uploadNames.contains("您可以上传的最大文件是")) {
                                return uploadNames;
                            } else {
                                long end = System.currentTimeMillis();
                                App.Logger.e("HTOA DEBUG TAG:local upload", "every upload time:" + (end - mid) / 1000 );
                                JSONObject jo = new JSONObject(uploadNames);
                                writeToPath = jo.getString("writeToPath");
                            }
                        }
                        long endTime = System.currentTimeMillis();
                        App.Logger.e("HTOA DEBUG TAG:local upload", "total time:" + (endTime - startTime) / 1000 );
                        // Only the last segment's response is expected to carry uploadFileNameAry,
                        // the JSON array text that returnFiles parses.
                        JSONObject jo = new JSONObject(uploadNames);
                        uploadNames = jo.getString("uploadFileNameAry");
                        App.Logger.e("HTOA DEBUG TAG:local upload final result:", uploadNames );
                        
                    } catch (Exception e) {
                        App.Logger.e("HTOA DEBUG TAG:local upload final result:", uploadNames, e);
                        uploadNames = null;
                    } finally {
                        fis.close();
                    }
                    return uploadNames;
                }


			}.execute();
        }
    }

    protected boolean doUpload() {
        for (LocalFile attach : mLocalFiles) {
            if (attach.isSelected()) {
            }
        }
        return true;
    }

    /**
     * Same segment loop as the task's version, but each segment is Base64 encoded from buffer[0,
     * readLength) and sent as text. Only JSONException is caught here; IOException from reading or
     * closing goes to the caller.
     */
    protected String doSingleUpload(LocalFile file, int maxUploadSegmentSize)
            throws IOException {
        int readLength = -1;
        byte[] buffer;
        buffer = new byte[App.DEFAULT_FILE_SEGMENT_SIZE];
        String uploadNames = null;
        String fileName = file.getFile().getAbsolutePath();
        FileInputStream fis = new FileInputStream(fileName);
        String writeToPath = "";
        String encodeFile;
        String currentFileJSONStr = this.getIntent().getStringExtra("currentFiles");
        long startTime = System.currentTimeMillis();
        try {
            while (true) {
            	long start = System.currentTimeMillis();
                readLength = fis.read(buffer);
                if (readLength == -1) {
                	break;
                }
                long mid = System.currentTimeMillis();
                App.Logger.e("HTOA DEBUG TAG:local upload", "every read time:" + (mid - start) / 1000 );
                // Encoding just the filled range keeps bytes left over from a longer earlier read
                // out of the final segment.
                encodeFile = Base64.encodeBytes(buffer, 0, readLength);
                long encode = System.currentTimeMillis();
                App.Logger.e("HTOA DEBUG TAG:local upload", "every encode time:" + (encode - mid) / 1000 );
                uploadNames = hiMsgManagerWs.uploadFile(encodeFile,
                        "dat", currentFileJSONStr, fileName, writeToPath, readLength);
                if (uploadNames == null || uploadNames.contains("文件上传失败")) {
                    return null;
                } else if (uploadNames.contains("该文件已存在")) {
                    return uploadNames;
                } else if (uploadNames.contains("您可以上传的最大文件是")) {
                    return uploadNames;
                } else {
                    JSONObject jo = new JSONObject(uploadNames);
                    // writeToPath is carried from each response into the next request, as in the
                    // task's loop.
                    writeToPath = jo.getString("writeToPath");
                    long end = System.currentTimeMillis();
                    App.Logger.e("HTOA DEBUG TAG:local upload", "every upload time:" + (end - encode) / 1000 );
                }

            }
            long endTime = System.currentTimeMillis();
            App.Logger.e("HTOA DEBUG TAG:local upload", "total time:" + (endTime - startTime) / 1000 );
            JSONObject jo = new JSONObject(uploadNames);
            uploadNames = jo.getString("uploadFileNameAry");
            App.Logger.e("HTOA DEBUG TAG:local upload final result:", uploadNames );

        } catch (JSONException e) {
            uploadNames = null;
        } finally {
            fis.close();
        }
        return uploadNames;
    }

    /**
     * Builds one AttachFile per element of the returned array; every element needs fileName,
     * fileId, fileFullPath and fileSize, or the whole result is discarded.
     */
    private void returnFiles(String uploadNames) {
        Bundle bundle = new Bundle();
        List<AttachFile> aFiles = new ArrayList<AttachFile>();
        try {
            JSONArray ja = new JSONArray(uploadNames);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject joTemp = ja.getJSONObject(i);
                AttachFile af = new AttachFile();
                af.setFileName(joTemp.getString("fileName"));
                af.setFileStorageId(joTemp.getString("fileId"));
                af.setUrl(joTemp.getString("fileFullPath"));
                af.setSize(joTemp.getLong("fileSize"));
                // Keeps the element's raw JSON text alongside the parsed fields.
                af.setJStrForSend(joTemp.toString());
                aFiles.add(af);
            }
        } catch (JSONException e) {
            // On malformed data a failure toast is shown and the activity stays open so the user
            // can try again.
            MyToast.show(FileListAct.this, R.string.attach_upload_failure);
            return;
        }
        // The caller reads the list under the "attachments" key.
        bundle.putParcelableArrayList("attachments", (ArrayList) aFiles);
        final Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 填充扫描目录内的所有文件
     * 
     * @param f
     */
    private void fill(File f) {
        // A null directory is ignored, leaving the current listing unchanged.
        if (f != null) {
            mCurrentDir = f;
            mCurrentDirEdt.setText(mCurrentDir.getAbsolutePath());
            // listFiles returns null when f is unreadable or not a directory; the list is then
            // left empty.
            File[] files = f.listFiles();
            mLocalFiles.clear();
            if (files != null) {
                for (File file : files) {
                    LocalFile attachment = new LocalFile();
                    attachment.setFile(file);
                    mLocalFiles.add(attachment);
                }
            }
            // Directories sort before files; items of the same kind compare by case-sensitive
            // name, so "B.txt" comes before "a.txt".
            Collections.sort(mLocalFiles, new Comparator<LocalFile>() {
                @Override
                public int compare(LocalFile object1, LocalFile object2) {
                    return (object1.getFile().isDirectory() && object2.getFile()
                            .isFile()) ? -1 : (object1.getFile().isFile() && object2
                            .getFile().isDirectory()) ? 1 : object1.getFile()
                            .getName()
                            .compareTo(object2.getFile().getName());
                }
            });

            ArrayList<String> items = new ArrayList<String>();
            for (LocalFile att : mLocalFiles) {
                if (att.getFile().isDirectory())
                    items.add("[" + att.getFile().getName() + "]");
                else
                    items.add(att.getFile().getName());
            }

            // A new adapter is built on each navigation, so list positions always match the
            // freshly sorted mLocalFiles.
            mFileListAdapter = new FileAdapter(mLocalFiles, this);
            mFileLv.setAdapter(mFileListAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Draws each LocalFile as an icon and a name, tinting selected rows yellow.
     */
    private class FileAdapter extends BaseAdapter {

        private List<LocalFile> mAttachments;
        private Context mContext;

        public FileAdapter(List<LocalFile> attachments, Context context) {
            mAttachments = attachments;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mAttachments.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Standard holder pattern: views are looked up once when a row is inflated, then
            // reused through the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.directory_list_item, null);
                vh.ivFile = (ImageView) convertView.findViewById(R.id.iv_dli);
                vh.tvFileName = (TextView) convertView
                        .findViewById(R.id.tv_dli);
                convertView.setTag(vh);
            } else
                vh = (ViewHolder) convertView.getTag();

            LocalFile attachment = mAttachments.get(position);
            File file = attachment.getFile();

            if (file.isDirectory()) {
                vh.ivFile.setBackgroundResource(R.drawable.folder);
                vh.tvFileName.setText(file.getName());
            } else {
                vh.ivFile.setBackgroundResource(R.drawable.file);
                // Files show their name followed directly by the LocalFile size value; directories
                // show the name alone.
                vh.tvFileName.setText(file.getName()
                        + mAttachments.get(position).getSize());
            }

            // The background is always reset, because a recycled row may still carry the yellow of
            // a previously selected item.
            if (attachment.isSelected())
                convertView.setBackgroundColor(Color.YELLOW);
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }

        private class ViewHolder {
            ImageView ivFile;
            TextView tvFileName;
        }
    }
}
