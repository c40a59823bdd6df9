package com.bravetro.backgroundtask;

public abstract class ShortTask<Params, Result> extends AbstractBackgroundTask<Params, Result> implements Runnable {

    @Override
    public void execute(final Params... params) {
        this.params = params;
        // Each call starts a new thread with its own params, and onPostExecute runs there too,
        // not on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                postExecute(doInBackground(params));
            }
        }).start();
    }
    
    public void run() {
        postExecute(doInBackground(params));
    }

    protected void postExecute(Result result) {
        this.result = result;
        onPostExecute(result);
    }
}
