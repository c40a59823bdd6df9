/*
 * Base for tasks whose subclasses decide in execute how doInBackground runs and how its Result
 * reaches postExecute; cancel only raises a flag that isCancelled reports.
 */
package com.bravetro.backgroundtask;

public abstract class AbstractBackgroundTask<Params, Result> {

    private boolean cancelled = false;

    protected Result result;

    protected Params[] params;

    public abstract void execute(Params... params);

    protected abstract Result doInBackground(Params... params);

    protected abstract void postExecute(Result result);

    protected void onPostExecute(Result result){
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
