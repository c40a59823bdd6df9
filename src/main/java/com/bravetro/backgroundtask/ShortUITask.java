/*
 * Empty AsyncTask subclass that adds nothing to the Android AsyncTask contract.
 */
package com.bravetro.backgroundtask;

import android.os.AsyncTask;


public abstract class ShortUITask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

}
