package com.sellalia.oa.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalia.oa.R;

/**
 * 确定/取消 提示对话框
 * 
 * Subclasses override onOk, and optionally onCancel and onDismiss. OK dismisses the dialog and
 * runs onOk. The Cancel button, the back key and a touch outside all cancel it and run onCancel.
 * onDismiss runs after every close, whichever way it happened, so callers release their click
 * locks there.
 */
public abstract class PromptOkCancel {

	/** 上下文对象，需为Activity才能显示对话框 */
	private Context mContext;

	public PromptOkCancel(Context context) {
		mContext = context;
	}

	/**
	 * 显示对话框，按钮文字为"确定"/"取消"
	 * 
	 * @param titleRes
	 *            标题
	 * @param messageRes
	 *            提示信息
	 */
	public void show(int titleRes, int messageRes) {
		showDialog(titleRes, mContext.getString(messageRes), R.string.ok, R.string.cancel);
	}

	/**
	 * 显示对话框，提示信息为文本
	 */
	public void show(int titleRes, String message) {
		showDialog(titleRes, message, R.string.ok, R.string.cancel);
	}

	/**
	 * 显示对话框，指定按钮文字
	 * 
	 * @param okTextRes
	 *            确定按钮文字
	 * @param cancelTextRes
	 *            取消按钮文字
	 */
	public void show(int titleRes, int messageRes, int okTextRes, int cancelTextRes) {
		showDialog(titleRes, mContext.getString(messageRes), okTextRes, cancelTextRes);
	}

	private void showDialog(int titleRes, String message, int okTextRes, int cancelTextRes) {
		View view = View.inflate(mContext, R.layout.prompt_ok_cancel, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.txt_dialog_message);
		Button btnOk = (Button) view.findViewById(R.id.btn_dialog_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		tvMessage.setText(message);
		btnOk.setText(okTextRes);
		btnCancel.setText(cancelTextRes);

		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(titleRes)
				.setView(view).create();
		dialog.setCanceledOnTouchOutside(true);
		// 返回键、点击外部、取消按钮都走这里
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				PromptOkCancel.this.onCancel();
			}
		});
		// 任何方式关闭后都会调用
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				PromptOkCancel.this.onDismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onOk();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/** 点击确定 */
	protected abstract void onOk();

	/** 取消（取消按钮、返回键或点击外部） */
	protected void onCancel() {
	}

	/** 对话框关闭（每种关闭方式都会调用） */
	protected void onDismiss() {
	}
}
