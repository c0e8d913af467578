/*
 * Callback contract for a task that signals once before it starts and once when it ends with a
 * Boolean outcome.
 */
package com.dratatec.interfaces;

public interface BackPressListener {
    public void onPreExecute();
    public void onComplete(Boolean mResult);

}
