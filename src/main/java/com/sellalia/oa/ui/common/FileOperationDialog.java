package com.sellalia.oa.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellalia.oa.R;

/**
 * 附件操作选择对话框：转存 / 下载 / 查阅
 * 
 * Picking a row closes the dialog and runs the matching hook. onDismiss runs after every close,
 * whether a row was picked or the dialog was cancelled with the back key or a touch outside, so
 * callers release their click locks there.
 */
public abstract class FileOperationDialog {

	/**
	 * Row positions. They follow the order of R.array.operations: 转存, 下载, 查阅.
	 */
	private static final int OPERATION_DUMP = 0;		// 转存
	private static final int OPERATION_DOWNLOAD = 1;	// 下载
	private static final int OPERATION_CHECK = 2;		// 查阅

	/** 上下文对象，需为Activity才能显示对话框 */
	private Context mContext;

	public FileOperationDialog(Context context) {
		mContext = context;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		View dialogView = View.inflate(mContext, R.layout.dialog_files, null);
		ListView lv = (ListView) dialogView.findViewById(R.id.lv_dialog);
		String[] operations = mContext.getResources().getStringArray(R.array.operations);
		lv.setAdapter(new ArrayAdapter<String>(mContext, R.layout.dialog_files_a,
				R.id.tv_dialog_option, operations));

		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.operation)
				.setView(dialogView).create();
		dialog.setCanceledOnTouchOutside(true);
		// 任何方式关闭后都会调用
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				FileOperationDialog.this.onDismiss();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				switch (position) {
				case OPERATION_DUMP:
					onDump();
					break;
				case OPERATION_DOWNLOAD:
					onDownload();
					break;
				case OPERATION_CHECK:
					onCheck();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/** 转存到文档中心 */
	protected abstract void onDump();

	/** 下载到本地 */
	protected abstract void onDownload();

	/** 在线查阅 */
	protected abstract void onCheck();

	/** 对话框关闭（每种关闭方式都会调用） */
	protected void onDismiss() {
	}
}
