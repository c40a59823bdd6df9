/*
 * Shows the document centre's categories and opens the chosen one in DocCategoryAct. The category
 * list is fetched in the background, stored in the static mDocCenterModules and shown with an icon
 * picked by category type. Opening a category passes its type through the static
 * DocCategoryAct.mCategory and its name as the "module_name" extra, then closes this screen. Back
 * and home behaviour depend on DocCategoryAct.MODE: in dump mode the pending file JSON is passed
 * along and home sets the originating screen's direct-home flag, otherwise the home screen is
 * started.
 */
package com.sellalia.oa.ui.doc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.DocCenterModule;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.CategoryViewAdapter;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;
import com.sellalia.oa.ui.process.ProcessApproveRecordAct;
import com.sellalia.oa.ui.process.ProcessReadAct;
import com.sellalia.oa.ui.process.ProcessTaskDetailAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocAct extends BaseAct {
	//分类取值：0知识库 1期刊 2规章制度 5资料下载 6个人文库
	public static List<DocCenterModule> mDocCenterModules;
	
	private ListView mLvCategory;
	
	public static int fromWhere = -1;
	//文件对象序列化参数
	public static String KEY_FILE_FOR_DUMP = "FILE_FOR_DUMP";
	
	/**
	 * Maps a category type to its icon; types not listed here fall back to R.drawable.doc when the
	 * list is built.
	 */
	public static Map<Integer, Integer> mDocCenterModuleIcon = new HashMap<Integer, Integer>();
	static{
		mDocCenterModuleIcon.put(App.DOC_KNOWLEDGE, R.drawable.doc_knowledge);
		mDocCenterModuleIcon.put(App.DOC_DOWNLOAD, R.drawable.doc_download);
		mDocCenterModuleIcon.put(App.DOC_RULE, R.drawable.doc_rules);
		mDocCenterModuleIcon.put(App.DOC_JOURNAL, R.drawable.doc_journal);
		mDocCenterModuleIcon.put(App.DOC_PERSONAL, R.drawable.doc_personal);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_center);
		init();
	}
	
	private void init(){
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
		TextView tv = (TextView) findViewById(R.id.tv_navigation_second);
		tv.setText(R.string.doc_center);
		
		mLvCategory = (ListView) findViewById(R.id.list_info_category);
		
		// The request runs asynchronously, so the click listener below is in place before any rows
		// appear.
		refreshData();
		
		mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long idCategory) {
				// Rows are built one per module in list order, so the clicked position indexes
				// mDocCenterModules directly.
				DocCategoryAct.mCategory = mDocCenterModules.get(position).getType();
				Intent intent = new Intent(DocAct.this, DocCategoryAct.class);
				if(DocCategoryAct.MODE == DocCategoryAct.OpMode.MODE_DUMP){
					//文件转发	
					String jsonStr = getIntent().getStringExtra(KEY_FILE_FOR_DUMP);
					// In dump mode the file JSON received by this screen is forwarded unchanged to
					// the category screen.
					intent.putExtra(KEY_FILE_FOR_DUMP, jsonStr);
				}
				intent.putExtra("module_name", mDocCenterModules.get(position).getName());
				startActivity(intent);
				// This screen finishes after starting the category screen, so it is not left on
				// the back stack.
				finish();
			}
		});
	}
	
	//加载数据
	private void refreshData(){
			new ShortUITask<Void, Void, List<DocCenterModule>>(){
				protected List<DocCenterModule> doInBackground(Void... params){
					return hiOasp05ManagerWs.getDocumentCenterList();
				}
				protected void onPostExecute(List<DocCenterModule> result){
					if(result != null){
						// The loading view is hidden only on success; a null result shows the
						// failure view instead.
						mRlLoading.setVisibility(View.GONE);
						mDocCenterModules = result;
						List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();
						for (DocCenterModule module : result) {
							if(mDocCenterModuleIcon.containsKey(module.getType())){
								items.add(new CategoryViewAdapter.CategoryItem(DocAct.this, 
										mDocCenterModuleIcon.get(module.getType()), module.getName(), ""));
							}else{
								//使用默认的图标
								items.add(new CategoryViewAdapter.CategoryItem(DocAct.this, R.drawable.doc, module.getName(), ""));
							}
						}
						CategoryViewAdapter adapter = new CategoryViewAdapter(DocAct.this, items);
						mLvCategory.setAdapter(adapter);
					}else{
						setLoadFailView();
					}
				}
			}.execute();
	}
	
	protected void backHome(){
		// In dump mode no new screen is started; the flag set here is chosen by
		// DocCategoryAct.fromWhere, and an unmatched value sets no flag.
		if(DocCategoryAct.MODE == DocCategoryAct.OpMode.MODE_DUMP){
			//文件转发
			switch (DocCategoryAct.fromWhere) {
			case DocCategoryAct.FROM_PROCESS_READ_DETAIL:
				ProcessReadAct.mDirectBackHome = true;
				break;
			case DocCategoryAct.FROM_PROCESS_APPROVE_DETAIL://批阅
				ProcessApproveAct.mDirectBackHome = true;
				break;
			case DocCategoryAct.FROM_INFO_DETAIL://信息详情
				InfoDetailAct.mDirectBackHome = true;
				break;
			case DocCategoryAct.FROM_PROCESS_TASK_DETIAL://待办事务详情
				ProcessTaskDetailAct.mDirectBackHome = true;
				break;
			case DocCategoryAct.FROM_PROCESS_APPROVE_RECORD:
				ProcessApproveRecordAct.mDirectBackHome = true;
				break;
			default:
				break;
			}
		}else{
			// In normal mode the home screen is opened explicitly before this one finishes.
			startActivity(new Intent(this, HomeAct.class));
		}
		finish();
	}
	
	@Override
	protected void doBack(){
		// Only normal mode opens the home screen on back; dump mode just finishes.
		if(DocCategoryAct.MODE == DocCategoryAct.OpMode.MODE_NORMAL){
			//正常模式
			startActivity(new Intent(this, HomeAct.class));
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The platform default is not called, so all back handling goes through back().
		back();
	}
}
