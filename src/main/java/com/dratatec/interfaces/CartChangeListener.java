/*
 * Callback contract with one no-argument method, for a listener to react to a cart change.
 */
package com.dratatec.interfaces;

public interface CartChangeListener {
    public void onCartChanged();
}
