package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a downloaded file off the main thread and hands the result to its callback. */
public class DeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    public DeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... filePaths) {
        return new File(filePaths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
