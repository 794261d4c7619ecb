/*
 * Wraps a background job in a loading dialog. onPreExecute opens the dialog on the UI thread, and
 * doInBackground delegates to loadInBackground, which here does nothing and returns null.
 * onPostExecute then closes the dialog through dismissProgress.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.os.AsyncTask;

class ProgressTask extends AsyncTask<String, Void, Void> {

    protected Context context;    // Context for the AsyncTask
    private LoadingDialog progress; // Progress dialog shown while the task runs

    ProgressTask(Context context) {
        this.context = context;
    }

    protected Void loadInBackground(String... params) {
        return null;
    }

    /**
     * progress is assigned only in onPreExecute, so this throws NullPointerException if reached
     * before the task has been executed.
     */
    protected void dismissProgress(Void v) {
        progress.dismiss();
    }

    @Override
    protected Void doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        dismissProgress(v);
    }

    @Override
    protected void onPreExecute() {
        progress = LoadingDialog.show(context, false, null, null);
    }

}
