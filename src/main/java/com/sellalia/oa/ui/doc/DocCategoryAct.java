/*
 * Browses the document-center folder tree of category mCategory, loading one folder at a time from
 * hiMsgManagerWs, and lets the user view or download files, pick files to attach, or save a file
 * into the shown folder, depending on static MODE. retrieveDocs fills mDocs, which the adapter
 * renders below a fixed header row that goes up one level. The stacks mPrevDirIds and
 * mPrevDirJSONs hold the id and JSON of each folder left behind, pushed and popped together.
 * Because mCategory, MODE, fromWhere and mDirectBackHome are static, they are read by whichever
 * instance runs next; onResume and backHome use the mDirectBackHome flags to unwind a chain of
 * screens back to HomeAct.
 */
package com.sellalia.oa.ui.doc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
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
import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Doc;
import com.sellalia.oa.model.Doc.FileType;
import com.sellalia.oa.model.DocCenterModule;
import com.sellalia.oa.ui.BaseAct;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.common.FileOperation;
import com.sellalia.oa.ui.common.HtmlBrowseAct;
import com.sellalia.oa.ui.common.MyToast;
import com.sellalia.oa.ui.common.PromptOkCancel;
import com.sellalia.oa.ui.info.InfoDetailAct;
import com.sellalia.oa.ui.info.InfoMsgCreateAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;
import com.sellalia.oa.ui.process.ProcessApproveRecordAct;
import com.sellalia.oa.ui.process.ProcessReadAct;
import com.sellalia.oa.ui.process.ProcessTaskDetailAct;
import com.sellalia.oa.ui.schedule.ScheduleTaskAct;
import com.bravetro.backgroundtask.ShortUITask;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocCategoryAct extends BaseAct {
	/**
	 * Selects how file rows respond: normal opens the view/download context menu, dump saves
	 * mJSONStrForFile into the shown folder, attach toggles selection for upload.
	 */
	public enum OpMode {
		MODE_NORMAL(1), MODE_DUMP(2), MODE_ATTACH(3);
		public int value;

		private OpMode(int v) {
			value = v;
		}
	};

	/**
	 * Values for fromWhere; backHome reads them in attach and dump modes to choose which caller
	 * screen to flag for going home.
	 */
	public static final int FROM_INFO_MSG_CREATE = 0;
	public static final int FROM_TASK_CREATE = 1;
	public static final int FROM_PROCESS_READ_DETAIL = 2;
	public static final int FROM_PROCESS_APPROVE_DETAIL = 3;
	public static final int FROM_INFO_DETAIL = 4;
	public static final int FROM_PROCESS_TASK_DETIAL = 5;
	public static final int FROM_PROCESS_APPROVE_RECORD = 6;

	public static int mCategory = 0;
	public static OpMode MODE = OpMode.MODE_NORMAL;
	public static int fromWhere = -1;
	/**
	 * Set to ask this screen, on its next onResume, to open HomeAct and finish; it is cleared
	 * first so it acts once.
	 */
	public static boolean mDirectBackHome = false;

	private ListView mLvDocCategory;
	/**
	 * Id of the folder shown; null means the root, whose id is read from the root folder JSON
	 * instead of being stored here.
	 */
	private String mDirId;

	private LinearLayout mPrevLayout;
	private DocCategoryAdapter mDocAdapter;
	private List<Doc> mDocs = new ArrayList<Doc>();
	/**
	 * Each matching pair of entries holds the id and JSON of a folder left when a subfolder was
	 * opened; the two sizes stay equal because they are pushed and popped together.
	 */
	private Stack<String> mPrevDirIds = new Stack<String>();
	private Stack<String> mPrevDirJSONs = new Stack<String>();
	private EditText mEdtFileName;
	/**
	 * JSON of the folder now shown, sent as the target of dump and dumpExistFile; mJSONStrForFile
	 * is the JSON of the file to save, taken from the intent.
	 */
	private String mJSONStrForDir;
	private String mJSONStrForFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_center_category);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDirectBackHome) {
			mDirectBackHome = false;
			startActivity(new Intent(DocCategoryAct.this, HomeAct.class));
			finish();
		}
	}

	private void init() {

		// JSONObject parameters to be dumped;
		mJSONStrForFile = getIntent().getStringExtra(DocAct.KEY_FILE_FOR_DUMP);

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
		String name = getIntent().getStringExtra("module_name");
		// Only DocAct passes the name; for the other callers it is that of module mCategory.
		if (name == null && DocAct.mDocCenterModules != null) {
			// The first module whose type equals mCategory wins; if none matches or the module
			// list is null, name stays null and the label is given null.
			for (DocCenterModule module : DocAct.mDocCenterModules) {
				if (module.getType() == mCategory) {
					name = module.getName();
					break;
				}
			}
		}
		tvSecondNav.setText(name);
	}

	private void initContent() {
		initLoadingView();
		// The header row reuses the list-item layout with a back-folder icon; as a header it takes
		// list position 0, so every item position is one more than its mDocs index.
		mPrevLayout = (LinearLayout) View.inflate(this,
				R.layout.doc_center_category_a, null);
		((ImageView) mPrevLayout.findViewById(R.id.img_dcca_icon))
				.setImageResource(R.drawable.folder_back);

		mEdtFileName = (EditText) findViewById(R.id.edt_file_name_for_search);
		mLvDocCategory = (ListView) findViewById(R.id.lv_dcc);
		mLvDocCategory.addHeaderView(mPrevLayout);
		mDocAdapter = new DocCategoryAdapter(this, mDocs);
		mLvDocCategory.setAdapter(mDocAdapter);
		Button btnSearch = (Button) findViewById(R.id.iv_dcc);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		retrieveDocs(null);
		mLvDocCategory
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						AdapterContextMenuInfo amenuInfo = (AdapterContextMenuInfo) menuInfo;
						// Position 0 is the header; the menu appears only for files and only in
						// normal mode, so folders and the other modes get no context menu.
						if (amenuInfo.position != 0
								&& mDocs.get(amenuInfo.position - 1).getType() != FileType.TYPE_DIR
								&& MODE == OpMode.MODE_NORMAL) {

							menu.setHeaderTitle(R.string.operation);

							String[] menuItems = getResources()
									.getStringArray(R.array.operations_a);
							for (int i = 0; i < menuItems.length; i++) {
								// Menu item ids are the array indexes, which onContextItemSelected
								// maps: 0 views the file, 1 downloads it.
								menu.add(Menu.NONE, i, 0, menuItems[i]);
							}
						}
					}
				});
		mLvDocCategory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {
							// At the root mDirId is null and the stacks are empty, so the header
							// does nothing there. Example: root, then A, then B pushes (null, root
							// JSON) and then (A, A JSON); going up from B pops A's JSON and id and
							// reloads A.
							if (mDirId != null) {
								mJSONStrForDir = mPrevDirJSONs.pop();
								retrieveDocs(mPrevDirIds.pop());
							}
						} else {
							Doc doc = mDocs.get(position - 1);
							if (doc.getType() == FileType.TYPE_DIR) {
								mPrevDirIds.push(mDirId);
								// Keeps the JSON of the folder being entered, because dump() uses
								// it as the target folder; going up takes the parent's back.
								mPrevDirJSONs.push(mJSONStrForDir);
								mJSONStrForDir = doc.getJSONStrForDir();
								retrieveDocs(doc.getId());
							} else if (MODE == OpMode.MODE_NORMAL) {
								// In normal mode tapping a file opens the same menu a long press
								// would.
								view.showContextMenu();
							} else if (MODE == OpMode.MODE_ATTACH) {
								// The selection flag lives on the Doc so getView repaints it after
								// row recycling; the direct color change updates the visible row
								// at once.
								if (doc.isIsSelected()) {
									doc.setIsSelected(false);
									view.setBackgroundColor(Color.TRANSPARENT);
								} else {
									doc.setIsSelected(true);
									view.setBackgroundColor(Color.YELLOW);
								}
							}
						}
					}
				});

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_doc_personal_share);
		Button btnShare = (Button) findViewById(R.id.btn_doc_share);

		// The bottom button is shown only when mCategory is DOC_PERSONAL or in dump or attach mode.
		// Its label and action depend on MODE.
		if (mCategory == App.DOC_PERSONAL || MODE == OpMode.MODE_DUMP
				|| MODE == OpMode.MODE_ATTACH) {
			layout.setVisibility(View.VISIBLE);
			if (MODE == OpMode.MODE_DUMP) {
				btnShare.setText(R.string.save);
			} else if (MODE == OpMode.MODE_ATTACH) {
				btnShare.setText(R.string.confirm_select);
			}
			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MODE == OpMode.MODE_DUMP) {
						dump();
					} else if (MODE == OpMode.MODE_ATTACH) {
						uploadFromDocCenter();
					} else {
						// In normal mode the button leaves for the list of contacts who share
						// folders.
						startActivity(new Intent(DocCategoryAct.this,
								DocShareContactAct.class));
						finish();
					}
				}
			});

		}
	}

	private void uploadFromDocCenter() {
		// Collects the file JSON of each selected Doc into one array; a parse error stops the loop
		// and keeps only the objects added before it.
		JSONArray ja = new JSONArray();
		try {
			for (Doc doc : mDocs) {
				if (doc.isIsSelected()) {
					ja.put(new JSONObject(doc.getJSONStrForFile()));
				}
			}
		} catch (JSONException e) {
		}
		// With nothing selected the user is asked to choose; otherwise the selection and the
		// caller's currentFiles extra are sent, and a non-null reply becomes the activity result.
		if (ja.length() == 0) {
			MyToast.show(this, R.string.to_choose);
		} else {
			final String currentFilesJSONStr = getIntent().getStringExtra(
					"currentFiles");
			final String fileArray = ja.toString();

			new SpinnerProgressTask<Void, String>(this,
					R.string.data_load_message, R.string.wait) {
				@Override
				protected String doInBackground(Void... params) {
					return hiMsgManagerWs.uploadFileFromFileCenter("dat",
							currentFilesJSONStr, fileArray);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result == null) {
						MyToast.show(DocCategoryAct.this,
								R.string.attach_upload_failure);
					} else {
						returnAttachs(result);
					}
				}
			}.execute();
		}
	}

	/**
	 * Builds AttachFile items from the fileName, fileId, fileFullPath and fileSize keys, keeping
	 * each raw object for sending. A parse error stops at that entry, so the list holds only the
	 * entries before it, possibly none; RESULT_OK is set either way, with the list under the
	 * attachments key.
	 */
	private void returnAttachs(String uploadFileNameAryJArrayString) {
		List<AttachFile> files = new ArrayList<AttachFile>();
		try {
			JSONArray ja = new JSONArray(uploadFileNameAryJArrayString);
			for (int index = 0; index < ja.length(); index++) {
				JSONObject joTemp = ja.getJSONObject(index);
				AttachFile file = new AttachFile();
				file.setFileName(joTemp.getString("fileName"));
				file.setFileStorageId(joTemp.getString("fileId"));
				file.setUrl(joTemp.getString("fileFullPath"));
				file.setSize(joTemp.getLong("fileSize"));
				file.setJStrForSend(joTemp.toString());
				files.add(file);
			}

		} catch (JSONException e) {
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("attachments", (ArrayList<AttachFile>) files);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The list is cleared at once. mDirId names the folder asked for even on failure, so a retry
	 * loads it again.
	 */
	private void retrieveDocs(final String commonDirId) {
		mRlLoading.setVisibility(View.VISIBLE);
		mDocs.clear();
		mDocAdapter.notifyDataSetChanged();
		new ShortUITask<Void, Void, List<Doc>>() {
			@Override
			protected List<Doc> doInBackground(Void... params) {
				List<Doc> list = null;
				String dirId = commonDirId;

				// A null id means the root: its JSON is fetched for mCategory and also replaces
				// mJSONStrForDir, and the id comes from its commonDirId key. A missing reply or
				// key returns null, which onPostExecute shows as a load failure.
				if (dirId == null) {
					mJSONStrForDir = hiMsgManagerWs.getRootFolder(mCategory);
					if (mJSONStrForDir == null) {
						return list;
					} else {
						dirId = null;
						try {
							dirId = new JSONObject(mJSONStrForDir)
									.getString("commonDirId");
						} catch (Exception e) {
						}
						if (dirId == null) {
							return list;
						}
					}
				}

				list = hiMsgManagerWs.folderAll(dirId);
				return list;
			}

			@Override
			protected void onPostExecute(List<Doc> result) {
				super.onPostExecute(result);
				mDirId = commonDirId;
				if (result == null) {
					setLoadFailView();
				} else {
					mRlLoading.setVisibility(View.GONE);
					// Results go into the same list object the adapter holds, which was cleared
					// when loading began.
					mDocs.addAll(result);
					mDocAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo amenuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The header shifts positions by one, so position 1 is mDocs index 0.
		Doc doc = mDocs.get(amenuInfo.position - 1);
		App.Logger.e("HTOA DEBUG TAG:DocCategoryAct-onContextItemSelected",
				doc.getName());
		switch (item.getItemId()) {
		case 0:
			// view
			check(doc);
			break;
		case 1:
			// download
			prepareDownloadAttach(doc);
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void check(Doc doc) {
		// Marks this screen as the browser's caller before the file is opened with
		// FILE_FROM_NET_HDD as its source.
		HtmlBrowseAct.fromWhere = HtmlBrowseAct.FROM_DOC_CATEGORY;
		FileOperation.check(this, doc, App.FILE_FROM_NET_HDD);
	}

	private void prepareDownloadAttach(Doc doc) {
		FileOperation.download(this, doc);
	}

	/**
	 * Saves the file in mJSONStrForFile into the folder of mJSONStrForDir. The reply text decides
	 * the outcome: null is a failure; text with the first marker message is shown as it is; text
	 * with the second marker asks whether to replace, and OK calls dumpExistFile; any other reply
	 * counts as success and closes the screen.
	 */
	private void dump() {
		new SpinnerProgressTask<Void, String>(this,
				R.string.data_load_message, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiMsgManagerWs.dump(mJSONStrForFile, mJSONStrForDir);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					MyToast.show(DocCategoryAct.this, R.string.dump_failure);
				} else {
					if (result.contains("您没有该文件夹的修改权限")) {
						MyToast.show(DocCategoryAct.this, result);
					} else if (result.contains("该文件已存在")) {
						new PromptOkCancel(DocCategoryAct.this) {
							@Override
							protected void onOk() {
								dumpExistFile();
							}

							protected void onCancel() {
								super.onCancel();
							};
						}.show(R.string.prompt, R.string.dump_file_exists,
								R.string.replace, R.string.unreplace);
					} else {
						MyToast.show(DocCategoryAct.this, R.string.dump_success);
						finish();
					}
				}
			}
		}.execute();
	}

	/**
	 * Repeats the save with replacement of the existing file; any non-null reply is taken as
	 * success.
	 */
	private void dumpExistFile() {
		new SpinnerProgressTask<Void, String>(this,
				R.string.data_load_message, R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				return hiMsgManagerWs
						.dumpReplaceExistFile(mJSONStrForFile, mJSONStrForDir);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					MyToast.show(DocCategoryAct.this, R.string.dump_failure);
				} else {
					MyToast.show(DocCategoryAct.this, R.string.dump_success);
					finish();
				}
			}
		}.execute();
	}

	private void search() {
		// Blank or whitespace-only text is refused before the list is cleared.
		if (mEdtFileName.getText().toString().trim().length() == 0) {
			MyToast.show(DocCategoryAct.this, R.string.search_condition_not_null);
		} else {
			mRlLoading.setVisibility(View.VISIBLE);
			mDocs.clear();
			mDocAdapter.notifyDataSetChanged();
			new ShortUITask<Void, Void, List<Doc>>() {
				@Override
				protected List<Doc> doInBackground(Void... params) {
					// Searches all of mCategory with the trimmed text, not only the shown folder;
					// mDirId and the stacks stay unchanged, so the header still goes up from the
					// folder shown before the search.
					return hiOasp05ManagerWs.searchFileFoler(mEdtFileName
							.getText().toString().trim(), mCategory);
				}

				@Override
				protected void onPostExecute(List<Doc> result) {
					super.onPostExecute(result);
					// The field is emptied whether or not the search succeeded.
					mEdtFileName.setText("");
					if (result == null) {
						setLoadFailView();
					} else {
						mRlLoading.setVisibility(View.GONE);
						if (result.size() == 0) {
							MyToast.show(DocCategoryAct.this,
									R.string.no_fit_record, 3000);
						}
						mDocs.addAll(result);
						mDocAdapter.notifyDataSetChanged();
					}
				}
			}.execute();
		}
	}

	@Override
	protected void doBack() {
		// In attach mode the activity only finishes, without setResult, so the caller receives
		// RESULT_CANCELED. In dump mode DocAct gets the file to save back.
		if (MODE == OpMode.MODE_NORMAL || MODE == OpMode.MODE_DUMP) {
			// Normal and dump modes return to DocAct, handing back the file to save, which is null
			// when none was given.
			startActivity(new Intent(this, DocAct.class).putExtra(DocAct.KEY_FILE_FOR_DUMP, mJSONStrForFile));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void backHome() {
		// Instead of starting HomeAct, attach and dump modes set the mDirectBackHome flag of the
		// caller chosen by fromWhere, so that caller goes home when it resumes after this
		// finishes. In attach mode any fromWhere other than FROM_INFO_MSG_CREATE flags
		// ScheduleTaskAct; in dump mode an unlisted value flags nothing.
		if (MODE == OpMode.MODE_ATTACH) {
			if (fromWhere == FROM_INFO_MSG_CREATE) {
				InfoMsgCreateAct.mDirectBackHome = true;
			} else {
				ScheduleTaskAct.mDirectBackHome = true;
			}
		} else if (MODE == OpMode.MODE_DUMP) {
			switch (fromWhere) {
			case FROM_PROCESS_READ_DETAIL:
				ProcessReadAct.mDirectBackHome = true;
				break;
			case FROM_PROCESS_APPROVE_DETAIL:
				ProcessApproveAct.mDirectBackHome = true;
				break;
			case FROM_INFO_DETAIL:
				InfoDetailAct.mDirectBackHome = true;
				break;
			case FROM_PROCESS_TASK_DETIAL:
				ProcessTaskDetailAct.mDirectBackHome = true;
				break;
			case FROM_PROCESS_APPROVE_RECORD:
				ProcessApproveRecordAct.mDirectBackHome = true;
				break;
			default:
				break;
			}
		} else if (MODE == OpMode.MODE_NORMAL) {
			startActivity(new Intent(this, HomeAct.class));
		}
		finish();
	}

	@Override
	protected void refresh() {
		super.refresh();
		// Reloads mDirId; null reloads the root.
		retrieveDocs(mDirId);
	}

	/**
	 * Holds the activity's mDocs list by reference, so clearing or filling that list and then
	 * calling notifyDataSetChanged updates the rows.
	 */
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
				convertView = View.inflate(mContext,
						R.layout.doc_center_category_a, null);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.img_dcca_icon);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.tv_dcca_title);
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
				// File rows show the name followed directly by the size text, with no separator.
				holder.mTitle.setText(doc.getName() + doc.getSize());
			}

			// The background is set in both cases because a recycled view may still carry the
			// color of another Doc.
			if (doc.isIsSelected()) {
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
