/*
 * Shows the documents one contact has shared, and lets the user browse into shared folders, step
 * back out of them, and view or download files. The contact comes from the launching intent, and
 * its root listing is fetched by contact id on a background task. Each folder's listing is fetched
 * by folder id. Both loaders clear and refill the one mDocs list that the adapter renders.
 * mCurrDirId, the mPrevDirIds stack and mRetrieveByContact together record where the user is, so
 * the header row, refresh and the context menu act on the right listing.
 */
package com.sellalia.oa.ui.doc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.Contact;
import com.sellalia.oa.model.Doc;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.common.FileOperation;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.bravetro.backgroundtask.ShortUITask;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DocShareDocAct extends BaseAct {

	/**
	 * Static flag read in onResume; it is reset before backHome() runs, so one setting causes
	 * exactly one jump home.
	 */
	public static boolean mDirectBackHome = false;
	
	private LinearLayout mPrevLayout;
	
	private ListView mLvDocCategory;
	/**
	 * Shared by reference with DocCategoryAdapter, so clearing or refilling it here changes what
	 * the list shows once notifyDataSetChanged is called.
	 */
	private List<Doc> mDocs;
	private DocCategoryAdapter mDocAdapter;
	
	/* 当前目录Id. */
	private String mCurrDirId;
	/* 用于后退历史保存所有之前目录的Id. 以栈的形式. */
	private Stack<String> mPrevDirIds;
	
	private Contact mContact;
	/* 标志最后一次获取文档的方式是按联系人获取还是按目录获取. */
	private boolean mRetrieveByContact;

	public DocShareDocAct() {
		mDocs = new ArrayList<Doc>();
		mPrevDirIds = new Stack<String>();
		mRetrieveByContact = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_center_category);

		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mDirectBackHome) {
			mDirectBackHome = false;
			backHome();
		}
	}
	
	private void init() {
		// Must run before initHeader, which reads the contact's name for the title and throws if
		// the extra was absent.
		mContact = (Contact) getIntent().getParcelableExtra("shared_docs");

		initHeader();
		initContent();
	}
	
	private void initHeader() {
		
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
		String text = getString(R.string.someone_shared_docs);
		text = String.format(text, mContact.getName());
		tvSecondNav.setText(text);
	}
	
	private void initContent() {
		((LinearLayout) findViewById(R.id.layout_doc_personal_share)).setVisibility(View.VISIBLE);
		
		Button btnCheckOther = (Button) findViewById(R.id.btn_doc_share);
		btnCheckOther.setText(R.string.someone_check_other);
		btnCheckOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DocShareDocAct.this, DocShareContactAct.class));
				finish();
			}
		});

		// Built from the same row layout as the documents but with a back-folder icon; added below
		// as list header, it takes position 0 and shifts every document to position - 1.
		mPrevLayout = (LinearLayout) View.inflate(this, R.layout.doc_center_category_a, null);
		((ImageView) mPrevLayout.findViewById(R.id.img_dcca_icon)).setImageResource(R.drawable.folder_back);
		
		((LinearLayout) findViewById(R.id.ll_search_file)).setVisibility(View.GONE);

		initLoadingView();
		
		mLvDocCategory = (ListView) findViewById(R.id.lv_dcc);

		mLvDocCategory.addHeaderView(mPrevLayout);
		mDocAdapter = new DocCategoryAdapter(this, mDocs);
		mLvDocCategory.setAdapter(mDocAdapter);

		// The first load is always by contact, which leaves mCurrDirId null so the header row
		// starts inert.
		retrieveDocs(mContact);

		mLvDocCategory.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Position 0 is the header row, which gets no menu; menu item ids are the indexes
				// of the operations_a array and are matched in onContextItemSelected.
				if(info.position == 0) return;

				menu.setHeaderTitle(R.string.operation);

				String[] menuItems = getResources().getStringArray(R.array.operations_a);
				for(int i = 0; i < menuItems.length; i ++) {
					menu.add(0, i, 0, menuItems[i]);
				}
			}
		});

		mLvDocCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (position == 0) {
					/* 不是将已经读取完第一层目录, 而是要判断当前层目录是不是第一层, 即判断是否为NULL. 
					 * 
					 * 不可以通过判断list size大小来判断是否返回上一层或到顶层.
					 * 例如: 第一次读取a.b.c 三个目录. 此时mPrevDirIds是空的, size是0,这时候点击快速返回即不需要进行任何动作.
					 * 第二次读取i.j.k 三个目录, 同样能读出三个目录, 这时size就是3了, 如果没有进行其它操作直接就点击了快速返回,
					 * 但是mPrevDirIds的size是3, 其实返回的是第一层. 
					 * */
					if(mCurrDirId != null) {
						// Example: from the contact root (null), open A (push null), then B (push
						// A). The first header tap pops A and reloads A. The second pops null,
						// which retrieveDocs(String) turns back into the contact listing.
						retrieveDocs(mPrevDirIds.pop());
					}
				} else {
					Doc doc = mDocs.get(position - 1);
					if (doc.getType() == Doc.FileType.TYPE_DIR) {
						/* 更改保留的上一次目录id. */
						mPrevDirIds.push(mCurrDirId);
						retrieveDocs(doc.getId());
					} else {
						// Files open the same view/download menu as a long press, so a tap on a
						// file never opens it directly.
						view.showContextMenu();
					}
				}
			}
		});
	}

	/**
	 * 根据联系人获取文档.
	 * 
	 * @param contact
	 */
	private void retrieveDocs(final Contact contact) {
		// Set before the request so refresh() repeats a contact load even if it fails.
		mRetrieveByContact = true;

		mDocs.clear();
		mDocAdapter.notifyDataSetChanged();
		
		new ShortUITask<Void, Void, List<Doc>>(){

			@Override
			protected List<Doc> doInBackground(Void... params) {
				return hiOasp05ManagerWs.chooseShareUser(contact.getId());
			}

			@Override
			protected void onPostExecute(List<Doc> result) {
				super.onPostExecute(result);
				if(result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);
					
					/* 修改当前目录id. */
					mCurrDirId = null;
					
					mDocs.addAll(result);
					mDocAdapter.notifyDataSetChanged();
				}
			}
			
		}.execute();
	}

	/**
	 * 进入一个目录.
	 * 
	 * @param commonDirId
	 */
	private void retrieveDocs(final String commonDirId) {
		mRetrieveByContact = false;

		mRlLoading.setVisibility(View.VISIBLE);
		// A null id means the top level, reached when the stack pops the null pushed from the
		// root. The flag set just above is overwritten to true by the contact load.
		if (commonDirId == null) {
			retrieveDocs(mContact);
		} else {

			mDocs.clear();
			mDocAdapter.notifyDataSetChanged();
			
			new ShortUITask<Void, Void, List<Doc>>(){

				@Override
				protected List<Doc> doInBackground(Void... params) {
					return hiMsgManagerWs.folderAll(commonDirId);
				}

				@Override
				protected void onPostExecute(List<Doc> result) {
					super.onPostExecute(result);
					/* 修改当前目录id, 失败时也改, 重新加载的就是这个目录. */
					mCurrDirId = commonDirId;
					if(result == null) {
						setLoadFailView();
					} else {
						mRlLoading.setVisibility(View.GONE);
						
						mDocs.addAll(result);
						mDocAdapter.notifyDataSetChanged();
					}
				}
				
			}.execute();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Subtracts one for the header row; the header has no menu, so position 0 never reaches
		// here.
		Doc doc = mDocs.get(info.position - 1);

		App.Logger.e("HTOA DEBUG TAG:DocCategoryAct-onContextItemSelected", doc.getName());

		switch (item.getItemId()) {
		case 0: {// 查看
			check(doc);
			break;
		}
		case 1: {// 下载
			prepareDownloadAttach(doc);
			break;
		}
		}

		// Runs after either action, and also for any id other than 0 or 1.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 查看文档.
	 * 
	 * @param doc
	 */
	private void check(Doc doc) {
		
		// Static origin marker set before opening, for the browser screen to read.
		HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_DOC_SHARE_DOC;
		
		FileOperation.check(this, doc, App.FILE_FROM_NET_HDD);
	}

	/**
	 * 下载文档.
	 * 
	 * @param doc
	 */
	private void prepareDownloadAttach(Doc doc) {
		FileOperation.download(this, doc);
	}
	
	@Override
	protected void doBack() {
		startActivity(new Intent(this, DocCategoryAct.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		// Repeats whichever load ran last. A failed folder load has still stored its id, so the
		// same folder is retried.
		if (mRetrieveByContact) {
			retrieveDocs(mContact);
		} else {
			retrieveDocs(mCurrDirId);
		}
	}
	

	private class DocCategoryAdapter extends BaseAdapter {

		private Context mContext;
		private List<Doc> mDocs;

		public DocCategoryAdapter(Context context, List<Doc> docs) {
			this.mContext = context;
			
			this.mDocs = docs;
		}

		@Override
		public int getCount() {
			return mDocs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Doc; callers here index mDocs themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				
				convertView = View.inflate(mContext, R.layout.doc_center_category_a, null);
				holder.mIcon = (ImageView) convertView.findViewById(R.id.img_dcca_icon);
				holder.mTitle = (TextView) convertView.findViewById(R.id.tv_dcca_title);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Doc doc = mDocs.get(position);
			if (doc.getType() == Doc.FileType.TYPE_DIR) {
				holder.mIcon.setImageResource(R.drawable.folder);

				holder.mTitle.setText(doc.getName());
			} else {
				holder.mIcon.setImageResource(R.drawable.file);

				// Name and size are joined with no separator.
				holder.mTitle.setText(doc.getName() + doc.getSize());
			}

			// Rows are recycled, so the background is reset in both branches to stop a stale
			// highlight from carrying over.
			if(doc.isIsSelected()) {
				convertView.setBackgroundColor(Color.YELLOW);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		private class Holder {

			public ImageView mIcon;
			public TextView mTitle;
		}
	}

}
