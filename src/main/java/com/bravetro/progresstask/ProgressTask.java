/*
 * Ties a ProgressDialog to the AsyncTask lifecycle. The dialog is built in the constructor, shown
 * before the work starts and dismissed once the result arrives. Dismissal by any route calls
 * onDismiss and then cancel(false), which does not interrupt work already running.
 */
package com.bravetro.progresstask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravetro.backgroundtask.ShortUITask;

public abstract class ProgressTask<Params, Progress, Result> extends ShortUITask<Params, Integer, Result> {

    protected Context context;
    protected ProgressDialog progressDialog;
    protected String progressMessage;
    protected int progressTitle;

    public ProgressTask(Context context, int progressStyle, String progressMessage, int progressTitle) {
        this.context = context;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setMessage(progressMessage);
        // The title is a resource id, and 0 means no title.
        if (progressTitle > 0) {
            progressDialog.setTitle(progressTitle);
        }
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProgressTask.this.onDismiss();
                // This also runs when onPostExecute dismisses the dialog after the task has
                // finished, and there cancel has no effect.
                ProgressTask.this.cancel(false);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void onDismiss() {
    }
}
