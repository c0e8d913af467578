// Stand-in for com.google.android.gcm.GCMRegistrar of Google's GCM client library, which no
// registry serves. Google's push service cannot be reached, so register() makes a registration
// id locally and hands it to the app's GCMIntentService the way GCM delivered it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /** The real one checked for Google Play services; any device will do here. */
    public static void checkDevice(Context context) {
    }

    /** The real one checked the manifest's GCM entries; nothing to check here. */
    public static void checkManifest(Context context) {
    }

    /** Returns the stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        context.startService(toService(context, intent));
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    /** Addresses the intent to the app's <package>.GCMIntentService. */
    static Intent toService(Context context, Intent intent) {
        return intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
