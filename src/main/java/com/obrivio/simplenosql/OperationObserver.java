package com.obrivio.simplenosql;

/**
 * Told when an operation has finished, on the UI thread.
 */
public interface OperationObserver {
    void hasFinished();
}
