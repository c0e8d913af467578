/*
 * Deletes rows off the UI thread. The number of arguments picks the WHERE clause: one id matches a
 * bucket, two match a bucket and an entity. The same ids are bound as the clause's parameters.
 * Observers are told on the UI thread afterwards.
 */
package com.obrivio.simplenosql.db;

import android.content.Context;
import android.os.AsyncTask;

import com.obrivio.simplenosql.OperationObserver;

import java.util.List;

/**
 * Deletes one entity (bucketId, entityId) or a whole bucket (bucketId).
 */
public class NoSQLDeleteTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private List<OperationObserver> observers;

    public NoSQLDeleteTask(Context context, List<OperationObserver> observers) {
        this.context = context;
        this.observers = observers;
    }

    @Override
    protected Void doInBackground(String... ids) {
        NoSQLOpenHelper helper = new NoSQLOpenHelper(context);
        helper.getWritableDatabase().delete("entities", NoSQLOpenHelper.where(ids), ids);
        helper.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        NoSQLOpenHelper.finished(observers);
    }
}
