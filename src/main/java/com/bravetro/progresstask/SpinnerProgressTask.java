/*
 * Shows a spinner-style ProgressDialog while the task runs and, once it is shown, turns its
 * message text white. The message view is found through reflection on the platform's internal
 * message id. Any failure there is logged without stopping the task.
 */
package com.bravetro.progresstask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravetro.utils.ReflectUtil;



public abstract class SpinnerProgressTask<Params, Result> extends ProgressTask<Params, Integer, Result> {

    private static final String LOG_TAG = "SpinnerProgressTask";

    public SpinnerProgressTask(Context context, String progressMessage, int progressTitle) {
        super(context, ProgressDialog.STYLE_SPINNER, progressMessage, progressTitle);
    }

    public SpinnerProgressTask(Context context, String progressMessage) {
        this(context, progressMessage, 0);
    }

    /**
     * Message and title are both resource ids here. The message is resolved at once, while the
     * title goes to ProgressTask as an id, where 0 means no title.
     */
    public SpinnerProgressTask(Context context, int progressMessageResourceId, int progressTitleResourceId) {
        super(context, ProgressDialog.STYLE_SPINNER, context.getString(progressMessageResourceId), progressTitleResourceId);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown first, because its message TextView is only in place after show.
        super.onPreExecute();
        setProgressStyle();
    }

    @SuppressWarnings("deprecation")
    private void setProgressStyle() {
        try {
            Class<?> rClass = Class.forName("com.android.internal.R");
            Class<?> rIdClass = ReflectUtil.getInnerClass(rClass, "id");
            if (rIdClass != null) {
                Window window = progressDialog.getWindow();
                View parentView = window.getDecorView();
                int progressMsgId = (Integer) ReflectUtil.getFieldValue(rIdClass, "message");
                TextView progressTextView = (TextView) parentView.findViewById(progressMsgId);
                progressTextView.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Reflect progress number format resource failed", e);
        }
    }
}
