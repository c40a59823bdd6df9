/*
 * Runs a background task behind a ProgressDialog that the task builds and owns itself. The
 * constructor sets the dialog up, onPreExecute shows it and onPostExecute closes it. Any dismissal
 * of the dialog calls cancel(false) on the task, so closing it early also asks the work to stop.
 */
package com.bravetro.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravetro.backgroundtask.ShortUITask;

/**
 * 在进度条状态下，工作在后台的任务。
 * 进度条的实现可以是转轮或带百分比的进度条。
 * 注意，这个任务总是有自己的进度条，而不是显示别的Task的进度条。
 */
public abstract class ProgressTask<Params, Progress, Result> extends
        ShortUITask<Params, Integer, Result>
{
    protected ProgressDialog progressDialog;
    protected Context context;
    protected String progressMessage;
    protected int progressTitle;

    /**
     * 构造任务
     *
     * @param context       调用这个后台任务的上下文环境
     * @param progressStyle 进度条样式
     * @param message       进度条消息
     * @param title         进度条标题
     */
    public ProgressTask(Context context, int progressStyle, String message, int title)
    {
        this.context = context;
        progressMessage = message;
        progressTitle = title;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setMessage(message);
        // title is a string resource id; 0 or less leaves the dialog without a title.
        if (title > 0)
        {
            progressDialog.setTitle(title);
        }

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Fires for every dismissal, including the one made in onPostExecute, so
                // cancel(false) is also called after the work has finished.
                ProgressTask.this.cancel(false);
            }
        });
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // 开始执行后台线程时，显示进度条
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Result result)
    {
        super.onPostExecute(result);
        // 后台线程执行完后，结束进度条显示
        if (progressDialog.isShowing())
        {
            // Closed only while still showing, since an earlier dismissal would already have
            // closed it.
            progressDialog.dismiss();
        }
    }


}
