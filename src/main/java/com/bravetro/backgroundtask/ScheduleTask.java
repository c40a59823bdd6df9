/*
 * Runs doInBackground again and again on a java.util.Timer thread at a fixed rate, starting after
 * a delay in milliseconds or at a given Date. Each result is stored before onPostExecute is
 * called, and cancel stops the timer as well as setting the flag.
 */
package com.bravetro.backgroundtask;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ScheduleTask<Params, Result> extends AbstractBackgroundTask<Params, Result> {

    private Timer mTimer = new Timer();
    private long mDelay;
    private long mPeriod;
    private Date mWhen;

    private ScheduleTask() {
    }

    public ScheduleTask(Date when, long period) {
        this();
        mWhen = when;
        mPeriod = period;
    }

    public ScheduleTask(long delay, long period) {
        this();
        mPeriod = period;
        mDelay = delay;
    }

    @Override
    public void execute(final Params... params) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                postExecute(doInBackground(params));
            }
        };
        // The Date constructor leaves mDelay at 0, and the delay constructor leaves mWhen null.
        // For example, delay 1000 and period 5000 run at 1s, 6s and 11s.
        if (mWhen == null) {
            mTimer.scheduleAtFixedRate(timerTask, mDelay, mPeriod);
        }else{
            mTimer.scheduleAtFixedRate(timerTask, mWhen, mPeriod);
        }
    }

    @Override
    protected void postExecute(Result result) {
        this.result = result;
        onPostExecute(result);
    }

    @Override
    public void cancel() {
        super.cancel();
        mTimer.cancel();
    }
}
