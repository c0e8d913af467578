/*
 * Drives the account screen's address book and order history against the shop server. UI taps are
 * mixed with direct server calls through AccountTest.call, which check what the server stored.
 * Address edits run in a changeUserAddress activity that the account screen starts for a result.
 * address() builds that activity from the recorded start, and save() clicks Save, waits for the
 * screen to finish and hands its result back to the account screen. Only after that do the tests
 * poll the list for the change. row() and collect() reduce a list row to its visible,
 * non-clickable texts, which the assertions compare.
 */
package com.dratatec;

import static com.dratatec.AccountTest.call;
import static com.dratatec.AccountTest.type;
import static com.dratatec.Steps.T;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import com.dratatec.Fragment.changeUserAddress;
import com.dratatec.Fragment.singleOrderHistory;
import com.dratatec.volley.AppController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Address book, order history and one order, reorder. */
@RunWith(RobolectricTestRunner.class)
public class AccountBookTest {
    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test, so every test here talks to the same server
        // process; each test registers its own new customer to keep their data apart.
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void addressBookAddsEditsAndRemoves() throws Exception {
        // loggedIn registers a brand-new customer, so the address book starts empty, which the
        // zero count just below depends on.
        UserAccount account = AccountTest.account(AccountTest.loggedIn("Ada"));
        // Opens the address book; list() then waits until the shared list view has an adapter.
        account.findViewById(R.id.relview_modify_addressbook).performClick();
        ListView list = list(account);
        assertEquals(0, list.getAdapter().getCount());
        // The add button starts the address screen for a result, which Robolectric only records;
        // address() builds the activity from that recorded intent.
        account.findViewById(R.id.img_addAddress).performClick();
        changeUserAddress add = address(account);
        // The values pair with ids by index. The company value is empty, and collect() drops empty
        // texts, which is why the expected row below has no company in it.
        String[] values = {"Ada", "Lovel", "555-0142", "", "1 First Street", "Unit 9", "Austin", "73301"};
        int[] ids = {R.id.etCheckOut_Fname, R.id.etCheckOut_Lname, R.id.etCheckOut_telphone, R.id.etCheckOut_company,
                R.id.etCheckOut_address1, R.id.etCheckOut_address2, R.id.etCheckOut_city, R.id.etCheckOut_pin};
        for (int i = 0; i < ids.length; i++) type(add, ids[i], values[i]);
        ((Spinner) add.findViewById(R.id.spCheckOut_state)).setSelection(2);
        save(account, add);
        // Pump.until polls the condition, letting the app's background work run, until it holds or
        // T runs out; assertTrue fails the test on a timeout.
        assertTrue(Pump.until(() -> list.getAdapter().getCount() == 1, T));
        // A row reads name, both address lines, city and postcode joined by a dash, then state and
        // country.
        assertEquals("[Ada Lovel, 1 First Street, Unit 9, Austin - 73301, Texas, United States]", row(list, 0).toString());
        // Edit loads the address; saving a new city keeps its lines and its state
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_edit_address).performClick();
        changeUserAddress edit = address(account);
        // The edit screen fills its fields after it opens, so the test waits for a non-empty city
        // before typing over it.
        assertTrue(Pump.until(() -> ((TextView) edit.findViewById(R.id.etCheckOut_city)).getText().length() > 0, T));
        type(edit, R.id.etCheckOut_city, "Dallas");
        save(account, edit);
        // Polled rather than read at once, because the list reloads only after save() hands the
        // result back.
        assertTrue(Pump.until(() -> row(list, 0).contains("Dallas - 73301"), T));
        assertEquals("[Ada Lovel, 1 First Street, Unit 9, Dallas - 73301, Texas, United States]", row(list, 0).toString());
        // Remove works straight from the row, with no second screen; the toast marks when the
        // removal is done.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_remove_address).performClick();
        assertTrue(Pump.until(() -> "Address are removed".equals(ShadowToast.getTextOfLatestToast()), T));
        assertEquals(0, list.getAdapter().getCount());
        // Asks the server itself, with the customer's session, so an empty list on screen can't
        // pass while the address still exists there.
        assertEquals(0, call("KanCart.User.Addresses.Get").getJSONObject("info").getJSONArray("addresses").length());
        // with no states loaded the address goes without one; a save that doesn't reach the server says so, and the screen stays
        Steps.network("KanCart.Store.State.Get", "KanCart.User.Address.Add");
        account.findViewById(R.id.img_addAddress).performClick();
        // Built directly instead of through address(), since address() waits for the state
        // spinner's adapter, and this test makes the state request fail.
        changeUserAddress again = Robolectric.buildActivity(changeUserAddress.class, shadowOf(account).peekNextStartedActivityForResult().intent).setup().get();
        again.findViewById(R.id.bCheckOut_save).performClick();
        assertTrue(Pump.until(() -> "The request failed. Please try again.".equals(Steps.error()), T));
        assertFalse(again.isFinishing());
    }

    /** The countries don't load: the address screen says so, also on Save, and stays. */
    @Test
    public void addressScreenWithoutCountriesSaysSo() throws Exception {
        UserAccount account = AccountTest.account(AccountTest.loggedIn("Nora"));
        // Only the country request fails here, so the message is expected as soon as the address
        // screen loads.
        Steps.network("KanCart.Store.Country.Get");
        account.findViewById(R.id.relview_modify_addressbook).performClick();
        // Called only for its wait: the add button is used once the list is up.
        list(account);
        account.findViewById(R.id.img_addAddress).performClick();
        // Built directly because address() would wait for a state adapter, and this screen fails
        // before any states come.
        changeUserAddress add = Robolectric.buildActivity(changeUserAddress.class, shadowOf(account).peekNextStartedActivityForResult().intent).setup().get();
        assertTrue(Pump.until(() -> "The country list could not be loaded.".equals(Steps.error()), T));
        // Clearing the recorded toasts means a message seen after Save is a new one, not the one
        // shown while loading.
        ShadowToast.reset();
        add.findViewById(R.id.bCheckOut_save).performClick();
        // Read right after the click, with no polling.
        assertEquals("The country list could not be loaded.", Steps.error());
        assertFalse(add.isFinishing());
    }

    @Test
    public void orderHistoryShowsTheOrderAndReorderAddsItsProduct() throws Exception {
        NavigationDrawer nav = AccountTest.loggedIn("Olga");
        // With no names nothing fails; the map collects the scheme each method went out with,
        // checked for the reorder's cart add at the end.
        Map<String, String> schemes = Steps.network();
        CartTest.cart(AppController.sessionKey); // empties the cart the guest cart went into at login
        // an order, placed on the server the way the app's cart and checkout place it
        call("KanCart.User.Address.Add", "firstname", "Olga", "lastname", "Tester", "company", "", "address1", "3 Oak Lane",
                "address2", "", "city", "Boston", "postcode", "02101", "telephone", "555-0123", "country_id", "21", "state", "New York");
        for (int i = 0; i < 2; i++)
            call("KanCart.ShoppingCart.Add", "item_id", "1", "qty", "1",
                    "attributes", "[{\"attribute_id\":\"1\",\"value\":\"13\"},{\"attribute_id\":\"5\",\"value\":\"51\"}]");
        // The server's order id, which both the list row and the detail screen must show.
        String id = call("KanCart.Checkout.Start", "checkout_type", "cart", "payment_method_id", "Cash on delivery")
                .getJSONObject("info").getString("order_id");
        // Sets the app's own cart counter from the server after checkout, so the 2 asserted after
        // the reorder is checked against the server's count rather than an earlier one.
        AppController.cartItem = call("KanCart.ShoppingCart.Get").getJSONObject("info").getInt("cart_items_count");
        UserAccount account = AccountTest.account(nav);
        account.findViewById(R.id.relview_order_history).performClick();
        ListView list = list(account);
        assertEquals(1, list.getAdapter().getCount());
        List<String> row = row(list, 0);
        // Row texts at 0, 2 and 3 are compared; the one at index 1 isn't asserted.
        assertEquals(Arrays.asList("Order No. " + id, "Status : Awaiting cash on delivery validation", "Total : $41.00 / 1 items"),
                Arrays.asList(row.get(0), row.get(2), row.get(3)));
        list.getAdapter().getView(0, null, list).performClick();
        // Pump.next follows the activity the account screen started when the row was clicked.
        singleOrderHistory order = Pump.next(account, T);
        // The $41.00 total shown in the list matches the detail screen, which also shows $36.00
        // and a standard shipping line.
        assertTrue(Pump.texts(order.getWindow().getDecorView()).containsAll(Arrays.asList("Order No." + id,
                "Payment Method: Cash on delivery", "Shipping Method: Standard", "Olga Tester", "3 Oak Lane", "02101, Boston",
                "New York, United States", "Classic Cotton T-Shirt", "Size: L, Color: White, Sleeve: Short, Print: None, Extras: Gift wrap",
                "$36.00", "Shipping (Standard)", "$41.00", "Awaiting cash on delivery validation")));
        // Reorder from the product row's menu
        ListView products = (ListView) order.findViewById(R.id.lv_order_history_product);
        // The option menu is opened on a freshly built product row; Robolectric keeps the popup,
        // and its listener is then called with the Reorder item, as a tap on it would.
        products.getAdapter().getView(0, null, products).findViewById(R.id.option_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.product_Reorder));
        assertTrue(Pump.until(() -> "Classic Cotton T-Shirt added in cart".equals(ShadowToast.getTextOfLatestToast()), T));
        assertEquals("https", schemes.get("KanCart.ShoppingCart.Add"));
        // The app's counter after the reorder, the same 2 the server's line below holds as its
        // quantity.
        assertEquals(2, AppController.cartItem);
        JSONObject line = call("KanCart.ShoppingCart.Get").getJSONObject("info").getJSONArray("cart_items").getJSONObject(0);
        // The reordered line carries the same display attributes the detail screen listed.
        assertEquals("1|2|Size: L, Color: White, Sleeve: Short, Print: None, Extras: Gift wrap",
                line.getString("item_id") + "|" + line.getInt("qty") + "|" + line.getString("display_attributes"));
    }

    /**
     * The address book and the order history both show in this one list view, so this waits only
     * for an adapter; callers poll for row changes themselves.
     */
    static ListView list(UserAccount account) {
        assertTrue(Pump.until(() -> ((ListView) account.findViewById(R.id.lv_order_list)).getAdapter() != null, T));
        return (ListView) account.findViewById(R.id.lv_order_list);
    }

    /** Runs the address screen the list started for result 11. */
    static changeUserAddress address(UserAccount account) {
        // peek leaves the recorded start in place, so save() can later take the same entry and
        // pair the result with its request.
        IntentForResult started = shadowOf(account).peekNextStartedActivityForResult();
        changeUserAddress screen = Robolectric.buildActivity(changeUserAddress.class, started.intent).setup().get();
        // The state spinner gets its adapter only after the screen has loaded, so callers select a
        // state and type only once this holds.
        assertTrue(Pump.until(() -> ((Spinner) screen.findViewById(R.id.spCheckOut_state)).getAdapter() != null, T));
        return screen;
    }

    /** Saves, then hands the screen's result back to the list as the system would. */
    static void save(UserAccount account, changeUserAddress screen) {
        screen.findViewById(R.id.bCheckOut_save).performClick();
        // The screen sets its result and finishes on its own after a successful save; polled
        // because the save goes to the server first.
        assertTrue(Pump.until(screen::isFinishing, T));
        // get removes the recorded start, so the next address() call peeks at the next one; its
        // intent lets receiveResult match the request code.
        IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        shadowOf(account).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The texts a list row shows (its clickable Edit/Remove links left out). */
    static List<String> row(ListView list, int i) {
        // Builds a fresh view for row i and walks it depth first, so texts come out in layout
        // order.
        List<String> out = new ArrayList<>();
        collect(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // A hidden view and everything under it are skipped; empty or clickable TextViews aren't
        // collected, but a ViewGroup's children are still walked.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && !v.isClickable()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
