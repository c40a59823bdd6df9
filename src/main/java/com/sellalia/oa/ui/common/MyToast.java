/*
 * Shows toasts centered vertically, from a string or a resource id; the shorter forms pass 2000 as
 * the duration argument to Toast.makeText.
 */
package com.sellalia.oa.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 垂直居中显示的 Toast
 * 
 * 
 */
public class MyToast {

	public static void show(Context context, String content) {
		show(context, content, 2000);
	}

	public static void show(Context context, int id) {
		show(context, id, 2000);
	}

	public static void show(Context context, int id, int howlong) {
		show(context, context.getString(id), howlong);
	}

	public static void show(Context context, String content, int howlong) {
		Toast toast = Toast.makeText(context, content, howlong);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

}
