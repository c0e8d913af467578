package com.obrivio.simplenosql;

import java.util.List;

/**
 * Receives the result of a retrieve, on the UI thread.
 */
public interface RetrievalCallback<T> {
    void retrievedResults(List<NoSQLEntity<T>> entities);
}
