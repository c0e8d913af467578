/*
 * Walks the checkout flow under Robolectric against a local shop server. Setup goes through
 * KanCart calls; the test then presses the cart drawer's Checkout button and drives the
 * SelectAddress, address form, DeliveryMethod and PaymentMethod screens that CheckOutActivity
 * starts. Robolectric does not deliver activity results by itself, so result() waits for each
 * child to finish and hands its result to the parent, innermost screen first. Steps.network
 * records the scheme of each API call and can block named methods, which the failure tests use.
 * The placed order and the emptied cart are finally read back from the server.
 */
package com.dratatec;

import static com.dratatec.Steps.PWD;
import static com.dratatec.Steps.laterRun;
import static com.dratatec.Steps.post;
import static com.dratatec.Steps.register;
import static com.dratatec.Steps.screen;
import static com.dratatec.Steps.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.dratatec.checkout.BillingAdddress;
import com.dratatec.checkout.CheckOutActivity;
import com.dratatec.checkout.DeliveryAddress;
import com.dratatec.checkout.DeliveryMethod;
import com.dratatec.checkout.PaymentMethod;
import com.dratatec.checkout.SelectAddress;
import com.dratatec.volley.AppController;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout: addresses, delivery and payment method, confirm; against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    /**
     * post returns the whole reply; this asserts that result is success, printing the reply on
     * failure, and unwraps info.
     */
    private static JSONObject info(String... kv) throws Exception {
        JSONObject r = post(kv);
        assertEquals(r.toString(), "success", r.getString("result"));
        return r.getJSONObject("info");
    }

    /** Products 5 ($34) and 10 ($9.50) in a customer's cart and, if asked, two saved addresses; returns the session. */
    private static String shopper(String email, boolean addresses) throws Exception {
        // Logs in by API to get a session of its own. The cart and addresses it adds belong to the
        // account, so the app sees them after its own login.
        String session = info("method", "KanCart.User.Login", "uname", email, "pwd", PWD).getString("sessionkey");
        // Item 5 ($34.00) and item 10 ($9.50) make a subtotal of $43.50.
        for (String id : new String[] {"5", "10"}) info("method", "KanCart.ShoppingCart.Add", "session", session, "item_id", id, "qty", "1");
        String[][] places = {{"1 First St", "Austin", "43"}, {"2 Second Ave", "Albany", "32"}};
        // With addresses false the loop runs over an empty array and adds nothing.
        for (String[] a : addresses ? places : new String[0][])
            info("method", "KanCart.User.Address.Add", "session", session, "firstname", "Cara", "lastname", "Out", "telephone", "555",
                    "postcode", "10001", "city", a[1], "address1", a[0], "address2", "", "state", a[2], "country_id", "21");
        return session;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the radio button of row {@code row} of a list whose rows are drawn. */
    private static void pick(Activity a, int list, int radio, int row) {
        ListView lv = (ListView) a.findViewById(list);
        // Waits until the row is drawn, since rows appear only after the list's data arrives.
        assertTrue(Pump.until(() -> lv.getChildCount() > row, 15000));
        lv.getChildAt(row).findViewById(radio).performClick();
    }

    /** Waits for {@code child} to finish with a result and hands it to {@code parent}, as the system would. */
    private static void result(Activity parent, Activity child) {
        // Waits on isFinishing because the child calls finish once it has set its result.
        assertTrue(Pump.until(child::isFinishing, 15000));
        // Delivers the child's own intent, result code and result data to the parent's
        // onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types a new address (state Texas) into the form that the step under {@code header} opens, and saves it. */
    private static void newAddress(CheckOutActivity checkout, int header, String first, String address1, String city) throws Exception {
        checkout.findViewById(header).performClick();
        SelectAddress select = Pump.next(checkout, 15000);
        select.findViewById(R.id.btn_use_my_new_address).performClick();
        Activity form = Pump.next(select, 15000);
        Spinner state = (Spinner) form.findViewById(R.id.spCheckOut_state);
        // Three entries mean the default country's states have arrived; index 2 is the state this
        // helper's documentation names.
        assertTrue(Pump.until(() -> state.getCount() == 3, 15000));
        fill(form, first, address1, city);
        state.setSelection(2);
        form.findViewById(R.id.bCheckOut_save).performClick();
        // Results pass inside out: from the form to the address list, then from the list to
        // checkout.
        result(select, form);
        result(checkout, select);
    }

    private static void fill(Activity form, String first, String address1, String city) {
        ((EditText) form.findViewById(R.id.etCheckOut_Fname)).setText(first);
        ((EditText) form.findViewById(R.id.etCheckOut_Lname)).setText("Out");
        ((EditText) form.findViewById(R.id.etCheckOut_address1)).setText(address1);
        ((EditText) form.findViewById(R.id.etCheckOut_city)).setText(city);
        ((EditText) form.findViewById(R.id.etCheckOut_pin)).setText("73301");
    }

    @Test
    public void checkoutFromTheCartPlacesTheOrderAndEmptiesTheCart() throws Exception {
        String email = register("Cara");
        shopper(email, true);
        NavigationDrawer home = laterRun(email);
        Map<String, String> schemes = Steps.network();
        // Two units are in the app's cart count after login.
        assertEquals(2, AppController.cartItem);
        shadowOf(home).clickMenuItem(R.id.mnCart);
        see(home, "Scented Candle");
        home.findViewById(R.id.bCartSideBar_checkout).performClick();
        CheckOutActivity checkout = Pump.next(home, 15000);
        // Billing defaults to the first saved address, shown as the name line and then the street.
        assertTrue(Pump.until(() -> text(checkout, R.id.tv_step2_body).startsWith("Cara Out, \n1 First St"), 15000));
        // Delivery also defaults to that address, and the delivery method to Standard.
        assertTrue(text(checkout, R.id.tv_step3_body).contains("1 First St"));
        assertEquals("Standard", text(checkout, R.id.tv_step4_body));

        // billing: the second saved address
        checkout.findViewById(R.id.step2_header).performClick();
        SelectAddress select = Pump.next(checkout, 15000);
        // Row 1 is the second saved address.
        pick(select, R.id.lv_address_list, R.id.radio_address, 1);
        select.findViewById(R.id.btn_continue).performClick();
        result(checkout, select);
        assertTrue(text(checkout, R.id.tv_step2_body).contains("2 Second Ave"));

        // delivery: a new address typed into the form
        newAddress(checkout, R.id.step3_header, "Dora", "3 Third Rd", "Houston");
        assertTrue(text(checkout, R.id.tv_step3_body).startsWith("Dora Out, \n3 Third Rd"));
        // Setting a new delivery address leaves billing unchanged.
        assertTrue(text(checkout, R.id.tv_step2_body).contains("2 Second Ave"));

        // reopened and saved unchanged, the delivery address keeps its state
        checkout.findViewById(R.id.step3_header).performClick();
        SelectAddress select2 = Pump.next(checkout, 15000);
        select2.findViewById(R.id.btn_use_my_new_address).performClick();
        DeliveryAddress reopened = Pump.next(select2, 15000);
        // The reopened form must restore the saved state; saving it unchanged keeps that state, as
        // the order's shipping_address confirms below.
        assertTrue(Pump.until(() -> "Texas".equals(((Spinner) reopened.findViewById(R.id.spCheckOut_state)).getSelectedItem()), 15000));
        reopened.findViewById(R.id.bCheckOut_save).performClick();
        result(select2, reopened);
        result(checkout, select2);

        // delivery method: Express
        checkout.findViewById(R.id.step4_header).performClick();
        DeliveryMethod method = Pump.next(checkout, 15000);
        // Row 1 of the delivery methods is Express.
        pick(method, R.id.listview_deliveryMethod, R.id.rdo_method, 1);
        method.findViewById(R.id.next).performClick();
        result(checkout, method);
        assertEquals("Express", text(checkout, R.id.tv_step4_body));

        // payment method: Bank wire, with a comment; the review block shows items and totals
        checkout.findViewById(R.id.step5_header).performClick();
        PaymentMethod payment = Pump.next(checkout, 15000);
        pick(payment, R.id.listview_deliveryMethod, R.id.rdo_method, 1);
        ((EditText) payment.findViewById(R.id.shipping_comment)).setText("Leave at the door");
        payment.findViewById(R.id.next).performClick();
        result(checkout, payment);
        assertEquals("Bank wire", text(checkout, R.id.tv_step5_body));
        ListView review = (ListView) checkout.findViewById(R.id.lvcart);
        // Five rows: the two items, then the subtotal, shipping and total lines.
        assertTrue(Pump.until(() -> review.getChildCount() == 5, 15000));
        List<String> texts = screen(checkout);
        // $34.00 + $9.50 = $43.50, plus Express at $15.00 = $58.50.
        for (String t : new String[] {"Linen Blouse", "Scented Candle", "Subtotal", "$43.50", "Shipping (Express)", "$15.00", "Total", "$58.50"})
            assertTrue(t + " in " + texts, texts.contains(t));

        checkout.findViewById(R.id.btn_confirm).performClick();
        // Confirming starts a NavigationDrawer and finishes checkout.
        NavigationDrawer after = Pump.next(checkout, 15000);
        assertEquals("SUCCESSFULLY ORDER CONFIRM", ShadowToast.getTextOfLatestToast());
        for (String m : new String[] {"KanCart.ShoppingCart.Checkout.Detail", "KanCart.Checkout.Start"}) assertEquals(m, "https", schemes.get(m));
        assertTrue(checkout.isFinishing());
        // The app's cart count drops to zero after the order.
        assertEquals(0, AppController.cartItem);

        // The user is new, so the first order returned is the one just placed.
        JSONObject order = info("method", "KanCart.Orders.Get", "session", AppController.sessionKey).getJSONArray("orders").getJSONObject(0);
        assertEquals(2, order.getJSONArray("order_items").length());
        assertEquals("2 Second Ave", order.getJSONObject("billing_address").getString("address1"));
        assertEquals("Texas", order.getJSONObject("shipping_address").getString("state"));
        assertEquals("Express", order.getJSONObject("shipping_method").getString("title"));
        assertEquals("Bank wire", order.getJSONObject("payment_method").getString("title"));
        JSONArray totals = order.getJSONArray("price_infos");
        // The last price_infos entry is the total, 58.50.
        assertEquals(58.5, totals.getJSONObject(totals.length() - 1).getDouble("price"), 0.001);
        assertEquals("Leave at the door", order.getString("comment"));
        // The server cart is empty as well.
        assertEquals(0, info("method", "KanCart.ShoppingCart.Get", "session", AppController.sessionKey).getInt("cart_items_count"));
    }

    @Test
    public void addressFormAsksBeforeDiscardingAndSavesWithoutAState() throws Exception {
        // The form is built directly, without the checkout screens, so the session and the login
        // flag are set by hand.
        AppController.sessionKey = shopper(register("Cara"), false);
        AppController.getInstance().isLogin = true;
        Map<String, String> schemes = Steps.network();
        // setup() also makes the form visible, after which its state list is fetched; the second
        // form below stops at resume.
        BillingAdddress form = Robolectric.buildActivity(BillingAdddress.class).setup().get();
        assertTrue(Pump.until(() -> ((Spinner) form.findViewById(R.id.spCheckOut_state)).getCount() > 0, 15000));
        form.findViewById(R.id.bCheckOut_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to discard an changes?", shadowOf(ask).getMessage().toString());
        // The negative answer keeps the form open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Pump.until(() -> !ask.isShowing(), 15000));
        assertFalse(form.isFinishing());
        form.findViewById(R.id.bCheckOut_cancel).performClick();
        // The positive answer discards the changes and finishes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Pump.until(form::isFinishing, 15000));

        // Save before any state list has come (the form not yet drawn, so no State.Get has gone): sent without a state
        BillingAdddress again = Robolectric.buildActivity(BillingAdddress.class).create().start().resume().get();
        fill(again, "Bea", "4 Fourth St", "Dallas");
        again.findViewById(R.id.bCheckOut_save).performClick();
        assertTrue(Pump.until(again::isFinishing, 15000));
        // The form returns its address as JSON in the CheckoutJson extra.
        JSONObject billing = new JSONObject(shadowOf(again).getResultIntent().getStringExtra("CheckoutJson")).getJSONObject("billing_address");
        assertEquals("4 Fourth St", billing.getString("address1"));
        // Without a loaded list, the country defaults to United States.
        assertEquals("United States", billing.getString("country"));
        assertEquals("", billing.getString("state"));
        assertEquals("https", schemes.get("KanCart.ShoppingCart.Addresses.Update"));
    }

    @Test
    public void addressStepsStayOpenWithoutAddressesOrCountries() throws Exception {
        String email = register("Cara");
        shopper(email, false);
        NavigationDrawer home = laterRun(email);
        // Blocks Country.Get so the address forms cannot load their countries.
        Steps.network("KanCart.Store.Country.Get");
        shadowOf(home).clickMenuItem(R.id.mnCart);
        see(home, "Scented Candle");
        home.findViewById(R.id.bCartSideBar_checkout).performClick();
        CheckOutActivity checkout = Pump.next(home, 15000);
        // Waits for checkout to load; with no saved addresses only the method steps have values.
        assertTrue(Pump.until(() -> text(checkout, R.id.tv_step4_body).equals("Standard"), 15000));
        checkout.findViewById(R.id.step2_header).performClick();
        SelectAddress select = Pump.next(checkout, 15000);
        assertTrue(Pump.until(() -> ((ListView) select.findViewById(R.id.lv_address_list)).getAdapter() != null, 15000));
        select.findViewById(R.id.btn_continue).performClick();
        // Continue with nothing to pick shows an error and leaves the list open.
        assertEquals("You have no addresses in your account.", Steps.error());
        select.findViewById(R.id.btn_use_my_new_address).performClick();
        BillingAdddress billing = Pump.next(select, 15000);
        // The form reports the failed country list.
        assertTrue(Pump.until(() -> "The country list could not be loaded.".equals(Steps.error()), 15000));
        fill(billing, "Bea", "4 Fourth St", "Dallas");
        billing.findViewById(R.id.bCheckOut_save).performClick();
        // Save is refused without countries, so the form stays open.
        assertFalse(billing.isFinishing());

        checkout.findViewById(R.id.step3_header).performClick();
        SelectAddress select2 = Pump.next(checkout, 15000);
        select2.findViewById(R.id.btn_use_my_new_address).performClick();
        DeliveryAddress delivery = Pump.next(select2, 15000);
        // Lets the delivery form's failing country request finish before the fields are typed.
        Pump.settle(1000);
        fill(delivery, "Dora", "3 Third Rd", "Houston");
        delivery.findViewById(R.id.bCheckOut_save).performClick();
        assertFalse(delivery.isFinishing());
    }

    @Test
    public void billingFormKeepsTheSavedStateAndTheAddressListItsPlace() throws Exception {
        String email = register("Cara");
        shopper(email, true);
        NavigationDrawer home = laterRun(email);
        shadowOf(home).clickMenuItem(R.id.mnCart);
        see(home, "Scented Candle");
        home.findViewById(R.id.bCartSideBar_checkout).performClick();
        CheckOutActivity checkout = Pump.next(home, 15000);
        assertTrue(Pump.until(() -> text(checkout, R.id.tv_step2_body).startsWith("Cara Out"), 15000));
        // Adds a third address, with the state Texas, through the billing step.
        newAddress(checkout, R.id.step2_header, "Bea", "4 Fourth St", "Dallas");

        // reopened, the form shows the saved state; another country whose states fail to come sends none
        checkout.findViewById(R.id.step2_header).performClick();
        SelectAddress select2 = Pump.next(checkout, 15000);
        select2.findViewById(R.id.btn_use_my_new_address).performClick();
        BillingAdddress again = Pump.next(select2, 15000);
        assertTrue(Pump.until(() -> "Texas".equals(((Spinner) again.findViewById(R.id.spCheckOut_state)).getSelectedItem()), 15000));
        // Blocks State.Get from now on and returns the call record, so the test can see that the
        // request was tried.
        Map<String, String> sent = Steps.network("KanCart.Store.State.Get");
        ((Spinner) again.findViewById(R.id.spCheckOut_country)).setSelection(1);
        assertTrue(Pump.until(() -> sent.containsKey("KanCart.Store.State.Get"), 15000));
        // With no states loaded for Canada, saving sends an empty state instead of keeping Texas.
        again.findViewById(R.id.bCheckOut_save).performClick();
        result(select2, again);
        JSONObject billing = new JSONObject(shadowOf(again).getResultIntent().getStringExtra("CheckoutJson")).getJSONObject("billing_address");
        assertEquals("Canada", billing.getString("country"));
        assertEquals("", billing.getString("state"));
        result(checkout, select2);

        // picking an address lower in the list leaves the list where it was
        checkout.findViewById(R.id.step2_header).performClick();
        SelectAddress select3 = Pump.next(checkout, 15000);
        ListView list = (ListView) select3.findViewById(R.id.lv_address_list);
        // Four addresses: the two shopper added and the two saved through the form.
        assertTrue(Pump.until(() -> list.getCount() == 4, 15000));
        // Scrolls so that the last row is on screen.
        list.setSelection(3);
        assertTrue(Pump.until(() -> list.getFirstVisiblePosition() > 0, 15000));
        int first = list.getFirstVisiblePosition();
        // Clicks the radio button of the last drawn row.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.radio_address).performClick();
        Pump.settle(500);
        // Picking an address must not reset the scroll position.
        assertEquals(first, list.getFirstVisiblePosition());
    }
}
