/*
 * Lets the user pick a document-center module to attach files from. select fetches the module list
 * on a background task with a spinner and stores it in the static DocAct.mDocCenterModules, then
 * calls show. show lists those modules with icons. A tap sets static fields on DocCategoryAct and
 * starts it for a result, with the current-files JSON as an extra. The calling activity gets the
 * outcome back in onActivityResult under REQUEST_CODE_ATTACH_DOC_CENTER.
 */
package com.sellalia.oa.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.DocCenterModule;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

public class AttachSelectorDialog {

	/** 上下文对象 */
	private Activity mContext;

	/** 请求文档中心Activity返回的请求码 */
	public static final int REQUEST_CODE_ATTACH_DOC_CENTER = 101;

	/**
	 * JSON of the files already attached; select forwards it to show.
	 */
	private String mJSONStrOfCurrentFiles;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public AttachSelectorDialog(Activity context,String JSONStrOfCurrentFiles) {
		mContext = context;
		mJSONStrOfCurrentFiles=JSONStrOfCurrentFiles;
	}

	/**
	 * 显示对话框
	 */
	public void show(final String JSONStrOfCurrentFiles) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.operation);
		// dialogView初始化
		View dialogView = View.inflate(mContext, R.layout.dialog_files, null);
		final ListView lv = (ListView) dialogView.findViewById(R.id.lv_dialog);
		List<CategoryViewAdapter.CategoryItem> items = new ArrayList<CategoryViewAdapter.CategoryItem>();
		// One row per module in list order, so a row's position indexes the same module in the
		// click handler.
		for (DocCenterModule module : DocAct.mDocCenterModules) {
			/** 如果文档中心模块的种类出现变化，我们需要添加图标到map中 */
			if (DocAct.mDocCenterModuleIcon.containsKey(module.getType())) {
				// An empty count makes the adapter show the bare module name.
				items.add(new CategoryViewAdapter.CategoryItem(mContext, DocAct.mDocCenterModuleIcon.get(module.getType()), module.getName(), ""));
			} else {
				/** 不管有没有添加对应的图标，只要有这个模块，就不能不显示 */
				items.add(new CategoryViewAdapter.CategoryItem(mContext, R.drawable.doc, module.getName(), ""));
			}
		}
		lv.setAdapter(new CategoryViewAdapter(mContext, items));
		builder.setView(dialogView);

		/** 对话框的创建 */
		final AlertDialog dialog = builder.create();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The position maps back into the same static module list; MODE is set before
				// starting so DocCategoryAct opens in attach mode.
				DocCategoryAct.mCategory = DocAct.mDocCenterModules.get(position).getType();
				Intent intent = new Intent(mContext, DocCategoryAct.class);
				intent.putExtra("currentFiles", JSONStrOfCurrentFiles);
				DocCategoryAct.MODE = DocCategoryAct.OpMode.MODE_ATTACH;
				mContext.startActivityForResult(intent, REQUEST_CODE_ATTACH_DOC_CENTER);
			}
		});
		// Cancelling only closes the dialog; nothing else happens.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	/**
	 * 选择要附加的文件
	 */
	public void select() {
		new SpinnerProgressTask<Void, List<DocCenterModule>>(mContext, R.string.loading, R.string.wait) {
			@Override
			protected List<DocCenterModule> doInBackground(Void... params) {
				return hiOasp05ManagerWs.getDocumentCenterList();
			}

			@Override
			protected void onPostExecute(List<DocCenterModule> result) {
				super.onPostExecute(result);
				// On a failed fetch only a toast is shown and no dialog opens.
				if (result == null) {
					MyToast.show(mContext, R.string.failure_access_doc_center);
				} else {
					DocAct.mDocCenterModules = result;
					show(mJSONStrOfCurrentFiles);
				}
			}
		}.execute();
	}
}
