package com.obrivio.simplenosql;

/**
 * Decides which retrieved entities are returned.
 */
public interface DataFilter<T> {
    boolean isAllowed(NoSQLEntity<T> entity);
}
