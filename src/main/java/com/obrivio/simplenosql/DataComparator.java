/*
 * Compares whole entities, so a sort can use bucket and id as well as data.
 */
package com.obrivio.simplenosql;

import java.util.Comparator;

/**
 * Orders retrieved entities.
 */
public interface DataComparator<T> extends Comparator<NoSQLEntity<T>> {
    int compare(NoSQLEntity<T> lhs, NoSQLEntity<T> rhs);
}
