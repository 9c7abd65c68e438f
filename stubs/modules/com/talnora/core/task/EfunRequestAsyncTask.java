package com.talnora.core.task;

import android.os.AsyncTask;

/**
 * Stand-in for the maker's core task module: an AsyncTask whose asyncExcute() runs
 * doInBackground on the shared thread pool and onPostExecute on the main thread.
 */
public abstract class EfunRequestAsyncTask extends AsyncTask<String, Integer, String> {

    public void asyncExcute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
