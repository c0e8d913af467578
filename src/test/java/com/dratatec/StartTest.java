/*
 * Runs the app from FirstActivity, through Steps.start or laterRun, to the NavigationDrawer home
 * screen against the shop server process that server() starts before the tests. A first run takes
 * the shop's currency and saves it. A later run with a saved account logs in over https, and still
 * reaches home when any call of its login chain fails. The last test opens a category from a home
 * offer and comes back without leaving an extra timer thread.
 */
package com.dratatec;

import static com.dratatec.Steps.screen;
import static com.dratatec.Steps.see;
import static com.dratatec.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import com.dratatec.utils.TinyDB;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the home page, from the launcher activity against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A later class in the same JVM finds the process already running, so it starts no second one.
     */
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void firstRunTakesTheShopsLanguageAndCurrencyAndOpensHome() throws Exception {
        NavigationDrawer home = start(null);
        assertEquals("$", Const.strCurrency);
        assertEquals("USD", Const.strCurrencyCode);
        SharedPreferences sp = home.getSharedPreferences(home.getString(R.string.login_Preference), 0);
        assertEquals("USD", sp.getString(home.getString(R.string.pre_currency_code), ""));
        // The server sends deal prices without a sign, so this "$" shows that the app applied the
        // currency it took.
        see(home, "Deal Price $16.00");
        ListView drawer = (ListView) home.findViewById(R.id.lvCategories);
        assertTrue(Pump.until(() -> drawer.getCount() == 8, 15000));
    }

    @Test
    public void laterRunLogsInWithTheSavedAccount() throws Exception {
        SharedPreferences.Editor ed = RuntimeEnvironment.getApplication().getSharedPreferences("login_preference", 0).edit();
        ed.putString("language", "en").putString("currency", "$").putString("currency_code", "USD");
        ed.putString("email", "demo@shop.example").putString("password", "demo1234").commit();
        // Set to false so that the assertion below passes only if this start logged in.
        AppController.getInstance().isLogin = false;
        // Registered before start so that every request of the start is recorded.
        Map<String, String> schemes = Steps.network();
        start(null);
        AppController app = AppController.getInstance();
        assertTrue(app.isLogin);
        assertEquals("Demo", app.UNAME);
        assertEquals("1", app.CustomerID);
        assertTrue(new TinyDB(app).getListInt("love_ids", app).contains(4));
        // A method that was never called gives null here and fails as well.
        for (String m : new String[] {"KanCart.User.Login", "KanCart.User.Get", "KanCart.ShoppingCart.Get", "KanCart.Wishlist.Product"}) assertEquals(m, "https", schemes.get(m));
    }

    @Test
    public void laterRunGoesHomeWhenAStepOfTheSavedLoginFails() throws Exception {
        String email = Steps.register("Fay");
        // each start loses one more step of the chain, from its end
        for (String down : new String[] {"KanCart.Wishlist.Product", "KanCart.ShoppingCart.Get", "KanCart.User.Get", "KanCart.User.Login"}) {
            Steps.network(down);
            // laterRun fails the test unless the hot deals appear, so each round checks that home
            // still opens.
            Steps.laterRun(email);
        }
    }

    @Test
    public void homePageShowsItsSectionsAndOpensTheirCategories() throws Exception {
        NavigationDrawer home = start(null);
        see(home, "Scented candles on sale");
        // Counted once the home page is up, so its slider's timer is already in the baseline.
        long timers = timers();
        List<String> texts = screen(home);
        for (String t : new String[] {"Exclusives", "Offers", "Popular categories", "Men", "Bags", "Hot Deals", "Summer Dress"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        ListView offers = (ListView) home.findViewById(R.id.listOffer);
        // The row comes straight from the adapter, so the click reaches only a listener set on the
        // row itself.
        offers.getAdapter().getView(1, null, offers).performClick();
        Pump.settle(500);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof ShopActivity);
        see(home, "Scented Candle");
        // Back to the home page: its slider runs on one timer, not on one more for each time it was shown.
        home.onBackPressed();
        see(home, "Scented candles on sale");
        assertTrue(Pump.until(() -> timers() == timers, 5000));
    }

    private static long timers() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, and this counts every live
        // one in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
