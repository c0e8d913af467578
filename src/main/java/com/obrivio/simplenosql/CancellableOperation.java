package com.obrivio.simplenosql;

/**
 * Handle to a running operation.
 */
public interface CancellableOperation {
    void cancel();
}
