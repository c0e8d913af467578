/*
 * Callback contract taking a request code, a result code and an Intent, the same three values
 * Android delivers as an activity result.
 */
package com.dratatec.interfaces;

import android.content.Intent;

public interface IFilter {
    public void FilterProduct(int requestCode, int resultCode, Intent data);
}
