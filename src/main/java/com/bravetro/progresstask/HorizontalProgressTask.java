/*
 * Drives a horizontal ProgressDialog from AsyncTask progress updates. An update with two values
 * sets the count and the maximum, and an update with one value sets only the count. Before the
 * task runs, it restyles the dialog's number and percent labels and sets the number format. Both
 * steps use reflection, and a failure is logged instead of thrown.
 */
package com.bravetro.progresstask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.bravetro.utils.ReflectUtil;



public abstract class HorizontalProgressTask<Params, Result> extends ProgressTask<Params, Integer, Result> {

    private static final String LOG_TAG = "HorizontalProgressTask";
    /**
     * These are string resource ids, where 0 or below means none was given, as in the
     * three-argument constructor.
     */
    protected int initString;
    protected int formatString;
    protected int executedCount;

    public HorizontalProgressTask(Context context, String progressMessage, int progressTitle, int initString, int formatString) {
        super(context, ProgressDialog.STYLE_HORIZONTAL, progressMessage, progressTitle);
        this.initString = initString;
        this.formatString = formatString;
        
    }

    public HorizontalProgressTask(Context context, String progressMessage, int progressTitle) {
        this(context, progressMessage, progressTitle, 0, 0);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setProgressStyle();
        // With no init resource the format is empty, which keeps the count text blank until a
        // two-value update sets a new format.
        String progressNumberFormat = "";
        if (initString > 0) {
            progressNumberFormat = context.getString(initString);
        }
        try {
            ReflectUtil.callMethod(progressDialog, "setProgressNumberFormat", new Class[] { String.class },
                    new Object[] { progressNumberFormat });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error calling ProgressDialog.setProgressNumberFormat, with parameter " + progressNumberFormat, e);
        }
    }

    /**
     * Reads the dialog's private mProgressNumber and mProgressPercent TextViews by name. If either
     * is missing or null, the exception is logged and the rest is skipped.
     */
    private void setProgressStyle() {
        try {
            int textColor = Color.parseColor("#EEEEEE");
            TextView mProgressNumber = (TextView) ReflectUtil.getFieldValue(progressDialog, "mProgressNumber");
            mProgressNumber.setTextSize(16.0f);
            mProgressNumber.setTextColor(textColor);
            TextView mProgressPercent = (TextView) ReflectUtil.getFieldValue(progressDialog, "mProgressPercent");
            mProgressPercent.setTextSize(16.0f);
            mProgressPercent.setTextColor(textColor);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
        }
    }

    /**
     * Sends count 0 with the total as a second value, which onProgressUpdate takes as the new
     * maximum. For example, publishProgressTotal(40) shows 0/40 with the default format.
     */
    protected final void publishProgressTotal(Integer progressTotal) {
        publishProgress(0, progressTotal);
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        // Only updates with a second value reset the format and the maximum, so later single-value
        // updates just move the count.
        if (values.length > 1) {
            String progressNumberFormat = "%d/%d";
            if (formatString > 0) {
                progressNumberFormat = context.getString(formatString);
            }
            try {
                ReflectUtil.callMethod(progressDialog, "setProgressNumberFormat", new Class[] { String.class },
                        new Object[] { progressNumberFormat });
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error calling ProgressDialog.setProgressNumberFormat, with parameter " + progressNumberFormat, e);
            }
            progressDialog.setMax(values[1]);
        }
        progressDialog.setProgress(values[0]);
    }
}
