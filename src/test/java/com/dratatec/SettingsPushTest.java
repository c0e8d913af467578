/*
 * Covers the settings screen, push messages, and the about and contact screens, each reached from
 * the app's start against the shop server process. Language and currency choices come from
 * server-filled dialogs read by choices(). The tests check that the choices survive the static
 * Const fields being cleared, as happens when a process ends. Push tests broadcast a GCM receive
 * intent, run the GCMIntentService that the app starts through host(), and open what the resulting
 * notification points at. MainActivity's cached home page is cleared after the class, because it
 * was built in the chosen currency.
 */
package com.dratatec;

import static com.dratatec.Steps.screen;
import static com.dratatec.Steps.see;
import static com.dratatec.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.dratatec.volley.Const;
import com.google.android.gcm.GCMRegistrar;
import java.io.File;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, push notification, about and contact us, from the app's start against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {
    @BeforeClass
    public static void server() {
        // A JVM accepts setContentHandlerFactory only once; a second call throws an Error.
        ShopServerProcess.ensureStarted();
        // Android's URLConnection.getContent() gives a downloaded image as its InputStream; the JVM's gives an ImageProducer.
        URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
            @Override
            public Object getContent(URLConnection c) throws java.io.IOException {
                return c.getInputStream();
            }
        });
    }

    /** The home page was cached in the chosen currency; later test classes start from the store default. */
    @AfterClass
    public static void forgetHome() {
        // The field is static, so without this it would outlive this class's tests.
        MainActivity.strHomeScreen = null;
    }

    /** The rows of the choice dialog that Preference shows once the server has answered. */
    static ListView choices(List<String> expected) {
        // A one-element array lets the polling lambda hand the found list back out.
        ListView[] list = new ListView[1];
        // The dialog counts as ready only once it is showing and holds the list view, since its
        // rows come from the server. The same list id is used for both language and currency.
        assertTrue(Pump.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (list[0] = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_language)) != null, 15000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list[0].getCount(); i++)
            rows.add(((TextView) list[0].getAdapter().getView(i, null, list[0]).findViewById(R.id.tv_language)).getText().toString());
        // The row order must match exactly, so the index passed to performItemClick selects the
        // expected entry.
        assertEquals(expected, rows);
        return list[0];
    }

    @Test
    public void settingsSaveLanguageAndCurrencyAndPricesFollow() throws Exception {
        NavigationDrawer home = start(null);
        shadowOf(home).clickMenuItem(R.id.mnPreference);
        Preference pref = Pump.next(home, 5000);
        pref.onBackPressed(); // nothing changed: a plain Back
        // With no change, Back only closes the screen and starts nothing.
        assertTrue(pref.isFinishing());
        assertNull(shadowOf(pref).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.mnPreference);
        pref = Pump.next(home, 5000);
        pref.findViewById(R.id.ll_language).performClick();
        // Index 1 selects the second row in each dialog: Français, and then € Euro.
        choices(Arrays.asList("English", "Français")).performItemClick(null, 1, 0);
        pref.findViewById(R.id.ll_currency).performClick();
        choices(Arrays.asList("$ US Dollar", "€ Euro", "£ British Pound")).performItemClick(null, 1, 0);
        assertTrue(screen(pref).containsAll(Arrays.asList("Français", "€ Euro")));

        pref.onBackPressed();
        // After a change, Back starts the home screen again so that it reloads in the new
        // settings.
        NavigationDrawer again = Pump.next(pref, 5000);
        see(again, "Deal Price €14.40"); // $16.00 at the rate 0.9
        ListView drawer = (ListView) again.findViewById(R.id.lvCategories);
        assertTrue(Pump.until(() -> drawer.getCount() > 0, 15000));
        int decor = 0;
        while (!"Home Decor".equals(drawer.getItemAtPosition(decor))) decor++;
        drawer.performItemClick(null, decor, 0);
        see(again, "€27.00"); // Ceramic Vase, $30.00

        Const.strLanguage = Const.strCurrency = Const.strCurrencyCode = null; // the process ends
        start(null);
        // Values read back after the clear show that the choices were stored, not just held in the
        // static fields.
        assertEquals(Arrays.asList("fr", "€", "EUR"), Arrays.asList(Const.strLanguage, Const.strCurrency, Const.strCurrencyCode));
    }

    /** Runs the GCMIntentService that the app started, as the host would. */
    static void host(Intent started) {
        // Fails at once if the app started some other service.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 stand for a first start of the service.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    /** Delivers a push message the way the GCM stand-in does and returns the notification it makes. */
    static Notification push(Application app, String title, String linkType, String link) {
        // The action and category are those a GCM receive broadcast carries for this package.
        // Title, message, image, link type and link travel as extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dratatec")
                .putExtra("title", title).putExtra("message", "On sale now")
                .putExtra("imageurl", "http://store.example/images/p1.png").putExtra("link_type", linkType).putExtra("link", link));
        Pump.settle(200);
        // The receiver only starts the service, so it is run by hand here to build the
        // notification.
        host(shadowOf(app).getNextStartedService());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends only when exactly one notification is posted with this title. So on a
        // second push in the same test, the earlier notification must be gone.
        assertTrue(Pump.until(() -> shadowOf(nm).getAllNotifications().size() == 1
                && title.equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)), 15000));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void pushRegistersAndNotificationsOpenProductAndCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(null);
        // Starting the app starts the registration service, whose intent carries the
        // registration_id.
        Intent registration = shadowOf(app).getNextStartedService();
        host(registration);
        assertTrue(Pump.until(() -> GCMRegistrar.isRegisteredOnServer(app), 15000));
        // The server writes its log under basedir, or under the working directory when that
        // property is unset.
        File log = new File(System.getProperty("basedir", "."), "target/stub-server/server.log");
        String line = "push id registered: " + registration.getStringExtra("registration_id");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(line));

        Notification product = push(app, "T-shirt deal", "1", "1");
        assertEquals("On sale now", product.extras.getString(Notification.EXTRA_TEXT));
        // The image extra must have been downloaded into a picture. The content handler set in
        // server() makes that download read as a stream.
        assertNotNull(product.extras.get(Notification.EXTRA_PICTURE));
        // The notification opens FirstActivity, which then starts the screen that the push points
        // at. That start may take up to 20 s.
        Activity page = Pump.next(Robolectric.buildActivity(FirstActivity.class,
                shadowOf(product.contentIntent).getSavedIntent()).setup().get(), 20000);
        assertEquals(SingleProductDrawerActivity.class, page.getClass());
        see(page, "Classic Cotton T-Shirt");
        page.onBackPressed(); // the product leaves for the home screen
        assertEquals(NavigationDrawer.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // This push is expected to open a category listing instead of a product page.
        Notification category = push(app, "Bags", "2", "6");
        NavigationDrawer shop = start(shadowOf(category.contentIntent).getSavedIntent());
        see(shop, "Leather Belt");
        assertNull(shadowOf(app).getNextStartedService()); // registered already: no second registration
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        NavigationDrawer home = start(null);
        shadowOf(home).clickMenuItem(R.id.mnAbout);
        Activity about = Pump.next(home, 5000);
        assertEquals(AboutActivity.class, about.getClass());
        // The app name and version text must both be shown.
        assertTrue(screen(about).containsAll(Arrays.asList("Shop", "Version 1.0")));
    }

    @Test
    public void contactUsShowsShopDetails() throws Exception {
        NavigationDrawer home = start(null);
        shadowOf(home).clickMenuItem(R.id.mnContactUs);
        Activity contact = Pump.next(home, 5000);
        assertEquals(ContactUsActivity.class, contact.getClass());
        // All four contact details come from the screen's texts, so each must appear as a separate
        // text.
        assertTrue(screen(contact).containsAll(Arrays.asList("Customer service", "1 Example Street, 12345 Example City",
                "+1 555 0100", "service@store.example")));
    }
}
