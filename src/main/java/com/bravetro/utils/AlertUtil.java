/*
 * Builds and immediately shows AlertDialogs through a chain of overloads that all end in one
 * private builder method, and shows long toasts. Each dialog gets a title, either a text message
 * or a custom view, a positive button, and an optional negative button. The shown dialog is
 * returned so callers can dismiss it later.
 */
package com.bravetro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

public class AlertUtil {
	public static AlertDialog alert(Context context, String title, String msg,
			String ok, DialogInterface.OnClickListener okListener) {
		return alert(context, title, msg, ok, okListener, null, null);
	}

	public static AlertDialog alert(Context context, String title, String msg,
			String ok, DialogInterface.OnClickListener okListener,
			String cancel, DialogInterface.OnClickListener cancelListener) {
		return alert(context, title, msg, null, ok, okListener, cancel,
				cancelListener);
	}

	public static AlertDialog alert(Context context, String title, View view,
			String ok, DialogInterface.OnClickListener okListener,
			String cancel, DialogInterface.OnClickListener cancelListener) {
		return alert(context, title, null, view, ok, okListener, cancel,
				cancelListener);
	}

	private static AlertDialog alert(Context context, String title,
			String msg, View view, String ok,
			DialogInterface.OnClickListener okListener, String cancel,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// A custom view takes the place of the message, so the view overload passes a null
		// message.
		if (view == null) {
			builder.setMessage(msg);
		} else {
			builder.setView(view);
		}
		builder.setPositiveButton(ok, okListener);
		// A null cancel label gives a dialog with only the positive button; the short overloads
		// rely on this.
		if (cancel != null) {
			builder.setNegativeButton(cancel, cancelListener);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Here msg is a string resource id, passed to the resource overload of Toast.makeText.
	 */
	public static void toast(Context context, int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
