/*
 * Dumps debugging information to the log: the rows of a content URI or cursor as tab-separated
 * lines, heap figures, and the current thread's stack. printUriContent owns the cursor it queries
 * and closes it, while printCursorContent leaves the cursor open for its caller.
 */
package com.bravetro.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DebugUtil {
	private static final String LOG_TAG = "DEBUG";

	public static void printUriContent(Uri uri, ContentResolver contentResolver) {
		Log.e(LOG_TAG, "query " + uri);
		Cursor cursor;
		try {
			// A failing query is logged and the method returns instead of throwing.
			cursor = contentResolver.query(uri, null, null, null, null);
		} catch (Exception e) {
			Log.e(LOG_TAG, "invalid content uri: " + e.getMessage());
			return;
		}

		if (cursor == null) {
			Log.e(LOG_TAG, "invalid content uri");
			return;
		}

		try {
			printCursorContent(cursor);
		} finally {
			cursor.close();
		}
	}

	public static void printCursorContent(Cursor cursor) {
		String dumpMsg = "header:";
		String[] columnNames = cursor.getColumnNames();
		for (String c : columnNames) {
			dumpMsg += "\t" + c;
		}
		Log.e(LOG_TAG, dumpMsg);

		int i = 0;
		// Reading continues from wherever the cursor stands, so rows before that position are not
		// printed; numbering starts at 1.
		while (cursor.moveToNext()) {
			i++;
			dumpMsg = i + ":";
			for (int j = 0; j < columnNames.length; j++) {
				dumpMsg += "\t" + cursor.getString(j);
			}
			Log.e(LOG_TAG, dumpMsg);
		}

		// Steps the cursor 1000 rows back from its position past the last row, moving it back
		// toward the start.
		cursor.move(-1000);
	}

	public static void debug(String msg) {
		Log.e(LOG_TAG, msg);
	}

	public static void printMemoryAlloc(Context context) {
		String msg = getMemoryDumpString(context);
		Log.d(LOG_TAG, msg);
		AlertUtil.toast(context, msg);
	}

	public static String getMemoryDumpString(Context context) {
		final long total = Runtime.getRuntime().totalMemory();
		final long free = Runtime.getRuntime().freeMemory();
		// For example, total 16 MB with 4 MB free gives 12 MB allocated; max is the ceiling the
		// heap may grow to.
		final long alloc = total - free;
		final long max = Runtime.getRuntime().maxMemory();

		return "Memory dump: total: " + total + ", alloc: " + alloc
				+ ", free: " + free + ", max: " + max;
	}

	public static String getStackTraceString() {
		Thread thread = Thread.currentThread();
		String stackTrace = thread.getName();
		// The trace is taken from inside this method, so its own frame appears in the output.
		StackTraceElement[] trace = thread.getStackTrace();
		for (StackTraceElement element : trace) {
			stackTrace += "\r\n  at " + element.toString();
		}
		return stackTrace;
	}
}
