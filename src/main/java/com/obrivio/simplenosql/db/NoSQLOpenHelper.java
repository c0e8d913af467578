package com.obrivio.simplenosql.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrivio.simplenosql.OperationObserver;

import java.util.List;

/**
 * The store: one table of (bucket, entity, data); a save to the same bucket and entity replaces.
 */
class NoSQLOpenHelper extends SQLiteOpenHelper {

    NoSQLOpenHelper(Context context) {
        super(context, "simplenosql.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entities (bucket TEXT NOT NULL, entity TEXT NOT NULL, data TEXT,"
                + " PRIMARY KEY (bucket, entity))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The WHERE clause for the task arguments: (bucketId) or (bucketId, entityId).
     */
    static String where(String... ids) {
        return ids.length > 1 ? "bucket = ? AND entity = ?" : "bucket = ?";
    }

    /**
     * Tells the observers that a task has finished.
     */
    static void finished(List<OperationObserver> observers) {
        for (OperationObserver observer : observers) {
            observer.hasFinished();
        }
    }
}
