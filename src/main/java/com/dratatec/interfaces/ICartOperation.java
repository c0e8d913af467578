/*
 * Callback contract through which CartOperation hands back the JSON text of a successful cart
 * response.
 */
package com.dratatec.interfaces;

public interface ICartOperation {
    /**
     * CartOperation calls this with the "info" object of a response whose "result" is "success",
     * serialised back to a string, so the receiver must parse it again.
     */
    public void onCartChanged(String mResult);
}
