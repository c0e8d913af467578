package com.dratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gcm.GCMRegistrar;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26-29: settings, push notification, about, contact us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    static NavigationDrawer start(Intent intent) throws Exception {
        return Pump.next(Robolectric.buildActivity(FirstActivity.class, intent).setup().get(), 20000);
    }

    static List<String> screen(Activity a) {
        return Pump.texts(a.getWindow().getDecorView());
    }

    static boolean shows(Activity a, String text) {
        return Pump.until(() -> screen(a).contains(text), 15000);
    }

    /** The rows of the choice dialog Preference shows once the server answered. */
    static ListView choices() {
        assertTrue(Pump.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_language);
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_language)).getText().toString());
        return out;
    }

    @Test
    public void settingsChangeLanguageAndCurrency() throws Exception {
        NavigationDrawer home = start(null);
        System.out.println("HOME " + screen(home));
        shadowOf(home).clickMenuItem(R.id.mnPreference);
        Preference pref = Pump.next(home, 5000);
        pref.onBackPressed();
        assertTrue(pref.isFinishing());
        assertNull(shadowOf(pref).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.mnPreference);
        pref = Pump.next(home, 5000);
        pref.findViewById(R.id.ll_language).performClick();
        ListView list = choices();
        System.out.println("LANG " + rows(list));
        list.performItemClick(null, 1, 0);
        pref.findViewById(R.id.ll_currency).performClick();
        list = choices();
        System.out.println("CUR " + rows(list));
        list.performItemClick(null, 1, 0);
        System.out.println("PREF " + screen(pref));
        pref.onBackPressed();
        NavigationDrawer again = Pump.next(pref, 5000);
        Pump.settle(4000);
        System.out.println("HOME2 " + screen(again));
        ListView drawer = (ListView) again.findViewById(R.id.lvCategories);
        assertTrue(Pump.until(() -> drawer.getAdapter() != null, 15000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) names.add(drawer.getAdapter().getItem(i).toString());
        System.out.println("DRAWER " + names);
        drawer.performItemClick(null, names.indexOf("    Home Decor"), 0);
        Pump.settle(4000);
        System.out.println("CAT " + screen(again));
    }
}
