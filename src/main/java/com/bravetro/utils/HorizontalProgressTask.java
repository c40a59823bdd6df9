/*
 * Runs a task behind a horizontal ProgressDialog whose progress values are Integers. A subclass
 * calls publishProgressTotal once the total is known, which sets the dialog's maximum and number
 * format, then publishProgress with the amount done so far. The number and percent labels are
 * restyled, and the format is set, through reflection on ProgressDialog internals; failures there
 * are only logged, and the dialog keeps its default look.
 */
package com.bravetro.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

public abstract class HorizontalProgressTask<Params, Result> extends
		ProgressTask<Params, Integer, Result> {
	private static final String LOG_TAG = "HorizontalProgressTask";

	protected int initString;
	protected int formatString;
	protected int executedCount;

	public HorizontalProgressTask(Context context, String message, int title) {
		// A zero resource id means none: an empty initial label and the default "%d/%d" format
		// later.
		this(context, message, title, 0, 0);
	}

	public HorizontalProgressTask(Context context, String message, int title,
			int initString, int formatString) {
		super(context, ProgressDialog.STYLE_HORIZONTAL, message, title);
		this.initString = initString;
		this.formatString = formatString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setProgressStyle();
		String initStringFormat;
		// Resource ids above 0 count as set.
		if (initString > 0) {
			initStringFormat = context.getString(initString);
		} else {
			initStringFormat = "";
		}
		// An empty format leaves the number label blank until a total arrives.
		try {
			ReflectUtil.callMethod(progressDialog, "setProgressNumberFormat",
					new Class[] { String.class },
					new Object[] { initStringFormat });
		} catch (Exception e) {
			Log.e(LOG_TAG,
					"Error calling ProgressDialog.setProgressNumberFormat, with parameter "
							+ initStringFormat, e);
		}
	}

	private void setProgressStyle() {
		try {
			int grey = Color.parseColor("#EEEEEE");
			TextView mProgressNumber = (TextView) ReflectUtil.getFieldValue(
					progressDialog, "mProgressNumber");
			// setTextSize(float) takes scaled pixels, so the labels follow the user's font size.
			mProgressNumber.setTextSize(16);
			mProgressNumber.setTextColor(grey);

			TextView mProgressPercent = (TextView) ReflectUtil.getFieldValue(
					progressDialog, "mProgressPercent");
			mProgressPercent.setTextSize(16);
			mProgressPercent.setTextColor(grey);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
		}
	}

	protected final void publishProgressTotal(Integer total) {
		// Sends the total as a second value with progress 0, the only way onProgressUpdate sees
		// two values.
		publishProgress(0, total);
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		// For example, publishProgressTotal(5000) arrives as {0, 5000}: format set, max 5000,
		// progress 0. A later publishProgress(1024) arrives as {1024} and only moves the bar.
		if (values.length > 1) {
			String formatStringText;
			if (formatString > 0) {
				formatStringText = context.getString(formatString);
			} else {
				// ProgressDialog fills the format with current progress and max, so this shows,
				// for example, "1024/5000".
				formatStringText = "%d/%d";
			}
			try {
				ReflectUtil.callMethod(progressDialog, "setProgressNumberFormat",
						new Class[] { String.class },
						new Object[] { formatStringText });
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"Error calling ProgressDialog.setProgressNumberFormat, with parameter "
								+ formatStringText, e);
			}
			progressDialog.setMax(values[1]);
		}
		progressDialog.setProgress(values[0]);
	}
}
