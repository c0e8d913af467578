// Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's GCM client library, which
// no registry serves: the receiver the manifest names passes GCM's intents on to the app's
// <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(GCMRegistrar.toService(context, intent));
    }
}
