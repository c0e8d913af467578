/*
 * Queries the entities table on a background thread, using the clause chosen by how many ids are
 * given. It deserializes each row's data into the given class, keeps the rows the optional filter
 * allows, and sorts them with the optional comparator. In onPostExecute, the result goes to the
 * callback and then the observers are told.
 */
package com.obrivio.simplenosql.db;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.obrivio.simplenosql.DataComparator;
import com.obrivio.simplenosql.DataDeserializer;
import com.obrivio.simplenosql.DataFilter;
import com.obrivio.simplenosql.NoSQLEntity;
import com.obrivio.simplenosql.OperationObserver;
import com.obrivio.simplenosql.RetrievalCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads one entity (bucketId, entityId) or a whole bucket (bucketId), then filters and orders
 * them and hands them to the callback on the UI thread.
 */
public class NoSQLRetrieveTask<T> extends AsyncTask<String, Void, List<NoSQLEntity<T>>> {

    private Context context;
    private RetrievalCallback<T> callback;
    private List<OperationObserver> observers;
    private DataDeserializer deserializer;
    private Class<T> clazz;
    private DataFilter<T> filter;
    private DataComparator<T> comparator;

    public NoSQLRetrieveTask(Context context, RetrievalCallback<T> callback,
                             List<OperationObserver> observers, DataDeserializer deserializer,
                             Class<T> clazz, DataFilter<T> filter, DataComparator<T> comparator) {
        this.context = context;
        this.callback = callback;
        this.observers = observers;
        this.deserializer = deserializer;
        this.clazz = clazz;
        this.filter = filter;
        this.comparator = comparator;
    }

    @Override
    protected List<NoSQLEntity<T>> doInBackground(String... ids) {
        List<NoSQLEntity<T>> entities = new ArrayList<NoSQLEntity<T>>();
        NoSQLOpenHelper helper = new NoSQLOpenHelper(context);
        // Columns are read back by position, so the order here must match getString(0), (1) and
        // (2) below.
        Cursor cursor = helper.getReadableDatabase().query("entities",
                new String[]{"bucket", "entity", "data"}, NoSQLOpenHelper.where(ids), ids,
                null, null, null);
        while (cursor.moveToNext()) {
            NoSQLEntity<T> entity = new NoSQLEntity<T>(cursor.getString(0), cursor.getString(1));
            entity.setData(deserializer.deserialize(cursor.getString(2), clazz));
            // A null filter keeps every row. The filter sees the entity with its data already
            // deserialized.
            if (filter == null || filter.isAllowed(entity)) {
                entities.add(entity);
            }
        }
        cursor.close();
        helper.close();
        if (comparator != null) {
            // Sorting comes after filtering and runs in the background, so only kept entities are
            // ordered. Without a comparator, the list keeps the order SQLite returned.
            Collections.sort(entities, comparator);
        }
        return entities;
    }

    @Override
    protected void onPostExecute(List<NoSQLEntity<T>> entities) {
        // The callback runs before the observers, so an observer can count on the results having
        // been delivered.
        callback.retrievedResults(entities);
        NoSQLOpenHelper.finished(observers);
    }
}
