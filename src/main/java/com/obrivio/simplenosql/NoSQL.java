/*
 * Holds only a Context. with makes a new instance on every call, and using starts a new
 * QueryBuilder for the given class with that context.
 */
package com.obrivio.simplenosql;

import android.content.Context;

/**
 * Entry point: NoSQL.with(context).using(MyObject.class) gives a QueryBuilder for MyObject.
 */
public class NoSQL {

    private Context context;

    private NoSQL(Context context) {
        this.context = context;
    }

    public static NoSQL with(Context context) {
        return new NoSQL(context);
    }

    public <T> QueryBuilder<T> using(Class<T> clazz) {
        return new QueryBuilder<T>(context, clazz);
    }
}
