/*
 * Writes all entities in one background pass, serializing each entity's data into the data column.
 * INSERT OR REPLACE on the (bucket, entity) primary key overwrites an existing row instead of
 * failing. Observers are told on the UI thread once every entity is written.
 */
package com.obrivio.simplenosql.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.obrivio.simplenosql.DataSerializer;
import com.obrivio.simplenosql.NoSQLEntity;
import com.obrivio.simplenosql.OperationObserver;

import java.util.List;

/**
 * Stores the entities, replacing any with the same bucket and id.
 */
public class NoSQLSaveTask<T> extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<NoSQLEntity<T>> entities;
    private DataSerializer serializer;
    private List<OperationObserver> observers;

    public NoSQLSaveTask(Context context, List<NoSQLEntity<T>> entities, DataSerializer serializer,
                         List<OperationObserver> observers) {
        this.context = context;
        this.entities = entities;
        this.serializer = serializer;
        this.observers = observers;
    }

    @Override
    protected Void doInBackground(Void... params) {
        NoSQLOpenHelper helper = new NoSQLOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (NoSQLEntity<T> entity : entities) {
            // Bound parameters keep bucket, id and data out of the SQL text. Each row is its own
            // statement, with no enclosing transaction.
            db.execSQL("INSERT OR REPLACE INTO entities (bucket, entity, data) VALUES (?, ?, ?)",
                    new Object[]{entity.getBucket(), entity.getId(), serializer.serialize(entity.getData())});
        }
        helper.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        NoSQLOpenHelper.finished(observers);
    }
}
