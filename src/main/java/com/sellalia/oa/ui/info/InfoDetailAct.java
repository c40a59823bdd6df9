/*
 * Shows one information-center message. onCreate reads the message id from the launching intent
 * and fetches the message on a background task. The result fills the title, date, sender,
 * receivers and body, and adds one row per attachment. Reply, reply-all and forward pass the same
 * id to InfoMsgCreateAct and close this screen. Delete asks for confirmation, calls the server and
 * leaves on success. Static fields link the screens: mCurrentCategory labels the navigation bar,
 * mDirectBackHome makes the next resume go home, and other screens' fromWhere flags are set before
 * those screens open.
 */
package com.sellalia.oa.ui.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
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
import com.sellalia.oa.model.Info;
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
import java.util.Arrays;
import java.util.List;

/*************************************************
 * @说明 信息中心详细信息页面
 *************************************************/
public class InfoDetailAct extends BaseAct{
	

	private EditText mEdtContent;
	private String mInfoId;
	private TextView mTvTitle;
	private TextView mTvDate;
	private TextView mTvSender;
	private TextView mTvReciver;
	private Button mBtnReply;
	private Button mBtnReplyAll;
	private Button mBtnFw;
	private LinearLayout llFiles;
	
	/**
	 * Static so another screen can set it. onResume clears it before calling backHome, so the jump
	 * home happens on one resume only.
	 */
	public static boolean mDirectBackHome = false;
	
	//当前版块名称
	public static String mCurrentCategory;
	
	private ImageView mIvMore;
	List<String> testData;
	/**
	 * Starts empty, so the receivers dialog shows no rows before loading ends. getInfoDetail
	 * replaces it with a fixed-size list from Arrays.asList.
	 */
	private List<String> mReceivers = new ArrayList<String>();
	
	
	//显示接收人列表
	private OnClickListener mShowMoreReceiversListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// mReceivers is read when the view is clicked, so the dialog lists whatever the most
			// recent load produced.
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(InfoDetailAct.this);
			builder.setTitle("全部接收人");
			View view = View.inflate(InfoDetailAct.this, R.layout.more_receivers_dialog, null);
			ListView lv = (ListView)view.findViewById(R.id.lv_more_receivers);
			lv.setAdapter(new ArrayAdapter<String>(InfoDetailAct.this,R.layout.simple_list_item_text, mReceivers));
			builder.setView(view);
			builder.setPositiveButton(R.string.i_know, null);
			builder.create().show();
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_center_detail);
		init();
		 // Read after init() and before getInfoDetail(), whose background task passes it to the
		 // server call.
		 mInfoId = getIntent().getStringExtra("id");
		getInfoDetail();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before backHome() so a later resume does not repeat the jump.
		if(mDirectBackHome){
			mDirectBackHome = false;
			backHome();
		}
	}

	private void init(){
		
		initLoadingView();
		Button btnBack = (Button)findViewById(R.id.btn_navigation);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDetailAct.this.back();
			}
		});
		Button btnHome = (Button)findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backHome();
			}
		});
		
		TextView tvSecondNavi = (TextView)findViewById(R.id.tv_navigation_second);
		// mCurrentCategory is read only here, so it must be set before this screen is created.
		tvSecondNavi.setText(mCurrentCategory);
		
		mTvTitle = (TextView)findViewById(R.id.tv_icd_title);
		mTvDate = (TextView)findViewById(R.id.tv_icd_date);
		mTvSender = (TextView)findViewById(R.id.tv_icd_sender);
		mTvReciver = (TextView)findViewById(R.id.tv_icd_receiver);
		mEdtContent = (EditText)findViewById(R.id.tv_icd_content);
		mIvMore = (ImageView)findViewById(R.id.iv_icd_more_receiver);
		// Both views open the receivers dialog. getInfoDetail later removes the text view's
		// listener when there are six or fewer receivers.
		mTvReciver.setOnClickListener(mShowMoreReceiversListener);
		mIvMore.setOnClickListener(mShowMoreReceiversListener);
		
		mEdtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		llFiles = (LinearLayout)findViewById(R.id.ll_icd_files);
		
		mBtnReply = (Button)findViewById(R.id.btn_replay);
		mBtnReplyAll = (Button)findViewById(R.id.btn_replayall);
		mBtnFw = (Button)findViewById(R.id.btn_transpond);
		
		Button btnDel = (Button)findViewById(R.id.btn_del);
		
		mBtnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reply(false);
			}
		});
		mBtnReplyAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reply(true);
			}
		});
		mBtnFw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forward();
			}
		});
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt opens only when clickLock returns false. onDismiss calls clickUnlock,
				// so each lock is paired with one unlock.
				if(!SingleClickSync.clickLock(InfoDetailAct.this)){
					new PromptOkCancel(InfoDetailAct.this) {
						protected void onOk() {
							deleteInfo();
						};

						protected void onDismiss() {
							SingleClickSync.clickUnlock(InfoDetailAct.this);
						};
					}.show(R.string.delete,R.string.decide_do_something);
				}
			}
		});
	}
	
	/**
	 * all selects OPERATION_REPLY_ALL over OPERATION_REPLY. finish() after startActivity removes
	 * this screen from the back stack.
	 */
	private void reply(boolean all){
		//标识是信息中心的回复
		InfoMsgCreateAct.fromWhere = InfoMsgCreateAct.FROM_INFO_DETAIL;
		// fromWhere must be set before startActivity() so the new screen sees it.
		Intent intent =  new Intent(this, InfoMsgCreateAct.class);
		intent.putExtra("id", mInfoId);
		if(all){
			intent.putExtra("operation", InfoMsgCreateAct.OPERATION_REPLY_ALL);
		}else{
			intent.putExtra("operation", InfoMsgCreateAct.OPERATION_REPLY);
		}
		startActivity(intent);
		finish();
	}
	
	private void forward(){
		//标识是信息中心的转发
		InfoMsgCreateAct.fromWhere = InfoMsgCreateAct.FROM_INFO_DETAIL;
		Intent intent =  new Intent(this, InfoMsgCreateAct.class);
		intent.putExtra("id", mInfoId);
		intent.putExtra("operation", InfoMsgCreateAct.OPERATION_FW);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 删除消息
	 */
	private void deleteInfo(){
		// The background call returns a status string, which onPostExecute checks on the UI
		// thread.
		new SpinnerProgressTask<Void, String>(this, R.string.deleting, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiMsgManagerWs.delByReceiver(mInfoId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Failure is only null or "2". Any other string, for example "1", counts as
				// success and leaves through back().
				if (result == null || result.equals("2")) {
					MyToast.show(InfoDetailAct.this, R.string.delete_fail);
				}else{
					back();
				}
			}
		}.execute();
	}
	/**
	 * 获取消息详细信息
	 */
	private void getInfoDetail(){
		new ShortUITask<Void, Void, Info>() {
			@Override
			protected Info doInBackground(Void... params) {
				return doGetDetailInfo(mInfoId);
			}
			
			@Override
			protected void onPostExecute(Info result) {
				super.onPostExecute(result);
				// A null Info shows the load-failure view, and the fields keep their layout
				// defaults.
				if(result == null){
					setLoadFailView();
				}else{
					mRlLoading.setVisibility(View.GONE);
					// A field equal to the text "null" is shown as an empty string. The receiver
					// text is checked the same way only at display time.
					mTvTitle.setText(result.getTitle().equals("null")?"":result.getTitle());
					mTvDate.setText(result.getDate().equals("null")?"":result.getDate());
					mTvSender.setText(result.getSender().equals("null")?"":result.getSender());
					
					String reciver = result.getReceiver();
					// Splitting "a;b;c" gives three names: the more icon is not made visible and
					// the receiver text stops responding to taps. Seven names shows the icon. A
					// receiver field of "null" still yields one entry.
					mReceivers = Arrays.asList(reciver.split(";"));
					//接收人超过6个时显示更多,否则不响应点击
					if(mReceivers.size()>6){
						mIvMore.setVisibility(View.VISIBLE);
						mTvReciver.setClickable(true);
					}else{
						mTvReciver.setOnClickListener(null);
					}

					// Reply is hidden for system-sent messages. Reply-all is hidden too when there
					// is at most one receiver, so a system message to "a" keeps only forward.
					if(result.isSystemSend()){
						mBtnReply.setVisibility(View.INVISIBLE);
						if(mReceivers.size()<=1){
							mBtnReplyAll.setVisibility(View.INVISIBLE);
						}
					}
					mTvReciver.setText(reciver.equals("null")?"":reciver);
					mEdtContent.setText(result.getContent().equals("null")?"":result.getContent());
					// Attachment rows are appended to llFiles, which this method does not clear
					// first.
					setFilesView(result.getAttachments());
				}
			}
		}.execute();
	}
	
	/**
	 * 获取详细消息信息
	 * @param infoId
	 * @return
	 */
	private Info doGetDetailInfo(String infoId){
		return hiMsgManagerWs.findMsgByID(infoId);
	}
	
	
	/**
	 * 动态添加附件
	 * @param files
	 */
	private void setFilesView(List<AttachFile> files){
		
		// Each row's label joins name and size with no separator. The row's tag holds its
		// AttachFile, so the shared click code knows which file was tapped.
		for (int i = 0; i < files.size(); i++) {
			View v = View.inflate(this, R.layout.info_center_detail_filelist_a, null);
			TextView tv = (TextView)v.findViewById(R.id.tv_info_filelist);
			AttachFile file = files.get(i);
			tv.setText(file.getFileName() + file.getSize());
			v.setTag(file);//注入文件对象
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!SingleClickSync.clickLock(InfoDetailAct.this)){
						// The file comes from the tapped row's tag, not the loop variable, and is
						// final so the dialog callbacks can capture it.
						final AttachFile file = (AttachFile)v.getTag();
						new FileOperationDialog(InfoDetailAct.this) {
							
							protected void onDump() {
								dumpAttach(file);
							};
							
							protected void onDownload() {
								prepareDownloadAttach(file);
							};
							
							protected void onCheck() {
								checkAttach(file);
							};
							
							protected void onDismiss() {
								SingleClickSync.clickUnlock(InfoDetailAct.this);
							};
						}.show();
					}
				}
			});
			llFiles.addView(v);
		}
	}
	
	/**
	 * 下载附件
	 * @param file
	 */
	private void prepareDownloadAttach(AttachFile file){
		FileOperation.download(this, file);
	}
	
	/**
	 * 转储附件
	 * @param file
	 */
	private void dumpAttach(AttachFile file){
		// DocCategoryAct.fromWhere is set before FileOperation.dump so that screen sees the
		// info-detail origin.
		DocCategoryAct.fromWhere = DocCategoryAct.FROM_INFO_DETAIL;
		FileOperation.dump(this, file);
	}
	
	
	/**
	 * 查阅附件
	 * @param file
	 */
	private void checkAttach(AttachFile file){
		// HtmlBrowseAct.fromWhere is set before the check, and App.FILE_FROM_INFO tells
		// FileOperation where the file came from.
		HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_INFO_DETAIL;
		FileOperation.check(this, file, App.FILE_FROM_INFO);
	}
	
	
	@Override
	protected void refresh() {
		super.refresh();
		// Refresh reruns the full load, including adding attachment rows.
		getInfoDetail();
	}
	
	
	@Override
	protected void doBack() {
		// Back always opens InfoCategoryAct and finishes this screen, so it never returns to an
		// arbitrary earlier screen.
		startActivity(new Intent(this, InfoCategoryAct.class));
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same back() path as the navigation button.
		back();
	}

}
