/*
 * Takes a customer through sign-up, log-in, log-out, forgotten password, account editing and
 * password change, checking each screen's messages. Direct calls to the shop server check what it
 * holds afterwards. Tests start a record of request schemes with Steps.network and assert that the
 * account methods went out over https. The helpers at the end are shared with AccountBookTest.
 * loggedIn registers and logs in a new customer from the home screen, and account opens the
 * account screen once its e-mail field is filled. call posts a form with the session added
 * whenever the app counts as logged in, so what call sends depends on the app's login state at
 * that moment.
 */
package com.dratatec;

import static com.dratatec.Steps.PWD;
import static com.dratatec.Steps.T;
import static com.dratatec.Steps.error;
import static com.dratatec.Steps.login;
import static com.dratatec.Steps.post;
import static com.dratatec.Steps.register;
import static com.dratatec.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dratatec.model.user;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.obrivio.simplenosql.NoSQL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sign up, log in, log out, forgot password, account information, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void signUpLogsInAddsTheAddressAndFillsAccountInformation() throws Exception {
        // Starts the home screen with no intent, as a plain launch.
        NavigationDrawer nav = start(null);
        Map<String, String> schemes = Steps.network();
        // While logged out the mnLogIn item opens the Login screen.
        shadowOf(nav).clickMenuItem(R.id.mnLogIn);
        Login login = Pump.next(nav, T);
        login.findViewById(R.id.button_sign_up).performClick();
        SignUp signUp = Pump.next(login, T);
        assertTrue(login.isFinishing());
        Spinner states = signUp.findViewById(R.id.sp_State);
        // The state spinner fills from the server; the test waits so that the later state
        // selection has items to pick from.
        assertTrue(Pump.until(() -> states.getAdapter() != null, T));
        assertEquals("United States", ((Spinner) signUp.findViewById(R.id.sp_country)).getSelectedItem());
        signUp.findViewById(R.id.btn_signup).performClick();
        // Checked at once: the required-field check runs before anything is sent.
        assertEquals("* A required field was not filled ! ", error());
        int[] ids = {R.id.et_fname, R.id.et_lname, R.id.et_Email, R.id.et_tel, R.id.et_company, R.id.et_address1, R.id.et_Address2,
                R.id.et_city, R.id.et_pin, R.id.et_pass1, R.id.et_pass2};
        // The values pair with ids by index. The confirmation has an extra "x", so the first
        // submit fails on the mismatch. The e-mail is the server's existing demo account, so the
        // next submit fails as already registered.
        String[] values = {"Sam", "Signer", "demo@shop.example", "555-0199", "Acme", "7 Elm Road", "Flat 2", "Austin", "73301", PWD, PWD + "x"};
        for (int i = 0; i < ids.length; i++) type(signUp, ids[i], values[i]);
        states.setSelection(2);
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("Password confirmation does not match password!", error());
        type(signUp, R.id.et_pass2, PWD);
        signUp.findViewById(R.id.btn_signup).performClick();
        assertTrue(Pump.until(() -> "An account using this email address has already been registered.".equals(error()), T));
        // nanoTime gives an e-mail no earlier run or test has used.
        String email = "sam" + System.nanoTime() + "@mail.example";
        type(signUp, R.id.et_Email, email);
        signUp.findViewById(R.id.btn_signup).performClick();
        assertTrue(Pump.until(signUp::isFinishing, T));
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // The method name doubles as the assertion message, so a failure names the request that
        // wasn't sent over https.
        for (String m : new String[] {"KanCart.User.Register", "KanCart.User.Login", "KanCart.User.Address.Add", "KanCart.User.Get"}) assertEquals(m, "https", schemes.get(m));
        // Sign-up also stored the typed address as the customer's first; call carries whatever
        // session the app now holds.
        JSONObject address = call("KanCart.User.Addresses.Get").getJSONObject("info").getJSONArray("addresses").getJSONObject(0);
        assertEquals("Acme|7 Elm Road|Flat 2|Austin|Texas", address.getString("company") + "|" + address.getString("address1") + "|"
                + address.getString("address2") + "|" + address.getString("city") + "|" + address.getString("state"));
        // back on the home screen the menu names the new customer, whose account information opens filled in
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(nav);
        assertTrue(Pump.until(() -> "Sam".equals(String.valueOf(menu(nav).findItem(R.id.mnUser).getTitle())), T));
        assertEquals("Logout", menu(nav).findItem(R.id.mnLogIn).getTitle().toString());
        UserAccount account = account(nav);
        // The account form opens with the sign-up values.
        assertEquals("Sam|" + email, ((EditText) account.findViewById(R.id.et_fname)).getText() + "|"
                + ((EditText) account.findViewById(R.id.et_Email)).getText());
        String changed = "samuel" + System.nanoTime() + "@mail.example";
        type(account, R.id.et_fname, "Samuel");
        // A second new e-mail, so the update doesn't collide with any account already on the
        // server.
        type(account, R.id.et_Email, changed);
        account.findViewById(R.id.btn_edit_account_info).performClick();
        assertTrue(Pump.until(() -> "Successfully Changed Data..".equals(ShadowToast.getTextOfLatestToast()), T));
        assertEquals("https", schemes.get("KanCart.User.Update"));
        // Checks the server's customer record, not just the form.
        assertEquals("Samuel", call("KanCart.User.Get").getJSONObject("info").getJSONArray("Customer").getJSONObject(0).getString("firstname"));
        // the next start logs in with the new e-mail: a new session
        String session = AppController.sessionKey;
        start(null);
        assertNotEquals(session, AppController.sessionKey);
    }

    @Test
    public void logInFromCheckoutReturnsTheCartAndTheMenuNamesTheCustomer() throws Exception {
        // register creates the customer on the server; the product is added through call before
        // the app logs in, and the count it reports is what the app's counter must show after
        // log-in.
        String email = register("Lena");
        int count = call("KanCart.ShoppingCart.Add", "item_id", "2", "qty", "1").getJSONObject("info").getInt("cart_items_count");
        NavigationDrawer nav = start(null);
        shadowOf(nav).clickMenuItem(R.id.mnCart);
        // Opening the cart replaces the frame container's fragment; polled because the transaction
        // runs later.
        assertTrue(Pump.until(() -> nav.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CartView, T));
        CartView cart = (CartView) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // CartView's private cart field stays null until its cart has loaded, so checkout isn't
        // tapped too early.
        assertTrue(Pump.until(() -> ReflectionHelpers.getField(cart, "cart") != null, T));
        // Checkout while logged out starts Login for a result on the home activity.
        cart.getView().findViewById(R.id.bCartSideBar_checkout).performClick();
        IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, started.intent).setup().get();
        login.findViewById(R.id.button_login).performClick();
        // Both fields are empty, so this message comes straight away, without a request.
        assertEquals("Warning: No match for E-Mail Address and/or Password.", error());
        type(login, R.id.edittext_email, email);
        type(login, R.id.edittext_password, "wrong-password");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(Pump.until(() -> "Authentication failed.".equals(error()), T));
        type(login, R.id.edittext_password, PWD);
        // Recording starts only here, so the map holds just the successful log-in's requests.
        Map<String, String> schemes = Steps.network();
        login.findViewById(R.id.button_login).performClick();
        assertTrue(Pump.until(login::isFinishing, T));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        for (String m : new String[] {"KanCart.User.Login", "KanCart.User.Get", "KanCart.ShoppingCart.Get", "KanCart.Wishlist.Product"}) assertEquals(m, "https", schemes.get(m));
        // The log-in result carries the cart as the strCart string extra; the guest's jeans are in
        // it.
        assertTrue(shadowOf(login).getResultIntent().getStringExtra("strCart").contains("Slim Fit Jeans"));
        // The old value is kept so the poll can tell when CartView has replaced its cart from the
        // result.
        Object shown = ReflectionHelpers.getField(cart, "cart");
        shadowOf(nav).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(Pump.until(() -> ReflectionHelpers.getField(cart, "cart") != shown, T)); // CartView read the returned cart
        assertTrue(Pump.texts(cart.getView()).contains("Slim Fit Jeans"));
        assertEquals(count, AppController.cartItem); // the guest cart, now the customer's
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(nav);
        // The same restart-then-poll as after sign-up, now naming the logged-in customer.
        assertTrue(Pump.until(() -> "Lena".equals(String.valueOf(menu(nav).findItem(R.id.mnUser).getTitle())), T));
        assertEquals("Logout", menu(nav).findItem(R.id.mnLogIn).getTitle().toString());
    }

    @Test
    public void logOutEndsTheSessionAndKeepsTheChosenCurrency() throws Exception {
        String email = register("Otto");
        NavigationDrawer nav = start(null);
        Map<String, String> schemes = Steps.network();
        shadowOf(nav).clickMenuItem(R.id.mnPreference);
        Preference preference = Pump.next(nav, T);
        // Picks a currency while still logged out.
        preference.findViewById(R.id.ll_currency).performClick();
        Dialog[] currencies = new Dialog[1];
        // The array slot lets the lambda keep the dialog it found; the poll waits for a dialog
        // holding the list_language list, which the currency dialog uses.
        assertTrue(Pump.until(() -> (currencies[0] = ShadowDialog.getLatestDialog()) != null
                && currencies[0].findViewById(R.id.list_language) != null, T));
        ((ListView) currencies[0].findViewById(R.id.list_language)).performItemClick(null, 1, 0); // EUR
        // The choice reaches Const at once, before any log-in.
        assertEquals("EUR", Const.strCurrencyCode);
        logIn(nav, email);
        String session = AppController.sessionKey;
        // Logged in, the same item logs out.
        shadowOf(nav).clickMenuItem(R.id.mnLogIn);
        assertTrue(Pump.until(() -> "Sussesfully logout".equals(ShadowToast.getTextOfLatestToast()), T));
        assertEquals("https", schemes.get("KanCart.User.Logout"));
        // Logging out relaunches the home screen as a new task that clears the old one.
        Intent home = shadowOf(nav).getNextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(AppController.getInstance().isLogin);
        // The saved password preference is emptied.
        assertEquals("", nav.getSharedPreferences(nav.getString(R.string.login_Preference), 0).getString(nav.getString(R.string.pre_pass), ""));
        List<?>[] users = new List<?>[1];
        // The local User bucket must end empty; retrieve answers through a callback, so its result
        // goes into an array slot that is polled.
        NoSQL.with(nav).using(user.class).bucketId("User").retrieve(found -> users[0] = found);
        assertTrue(Pump.until(() -> users[0] != null && users[0].isEmpty(), T));
        // The old session is passed by hand, because the app is logged out and call would not add
        // one; the server must now refuse it.
        assertEquals("Your session has expired, please log in again.",
                call("KanCart.Orders.Get", "session", session).getJSONObject("info").getString("err_msg"));
        start(null); // the next cold start keeps the customer's currency
        assertEquals("EUR", Const.strCurrencyCode);
    }

    @Test
    public void signUpWithoutTheStateListStillAddsTheAddress() throws Exception {
        NavigationDrawer nav = start(null);
        // The state list request fails for this whole sign-up.
        Map<String, String> schemes = Steps.network("KanCart.Store.State.Get");
        shadowOf(nav).clickMenuItem(R.id.mnLogIn);
        Login login = Pump.next(nav, T);
        login.findViewById(R.id.button_sign_up).performClick();
        SignUp signUp = Pump.next(login, T);
        // Waits until the state request has gone out, so the form is filled after it failed.
        assertTrue(Pump.until(() -> schemes.containsKey("KanCart.Store.State.Get"), T));
        // Company, the second address line and the state are left out.
        int[] ids = {R.id.et_fname, R.id.et_lname, R.id.et_Email, R.id.et_tel, R.id.et_address1, R.id.et_city, R.id.et_pin, R.id.et_pass1, R.id.et_pass2};
        String[] values = {"Ned", "Nostate", "ned" + System.nanoTime() + "@mail.example", "555-0100", "1 Main St", "Austin", "73301", PWD, PWD};
        for (int i = 0; i < ids.length; i++) type(signUp, ids[i], values[i]);
        signUp.findViewById(R.id.btn_signup).performClick();
        assertTrue(Pump.until(signUp::isFinishing, T));
        JSONObject address = call("KanCart.User.Addresses.Get").getJSONObject("info").getJSONArray("addresses").getJSONObject(0);
        // The stored address has its first line and an empty state.
        assertEquals("1 Main St|", address.getString("address1") + "|" + address.getString("state"));
    }

    @Test
    public void forgotPasswordSendsForKnownEmailsOnly() throws Exception {
        NavigationDrawer nav = start(null);
        shadowOf(nav).clickMenuItem(R.id.mnLogIn);
        Login login = Pump.next(nav, T);
        login.findViewById(R.id.textview_forgot_password).performClick();
        ForgetPassword forget = Pump.next(login, T);
        // An empty e-mail is refused without a request.
        forget.findViewById(R.id.button_send).performClick();
        assertEquals("A email was required ", error());
        type(forget, R.id.edittext_forgetemail, "nobody@mail.example");
        forget.findViewById(R.id.button_send).performClick();
        assertTrue(Pump.until(() -> "There is no account registered for this email address.".equals(error()), T));
        // The demo account the server already knows, so this time the password is sent.
        type(forget, R.id.edittext_forgetemail, "demo@shop.example");
        forget.findViewById(R.id.button_send).performClick();
        assertTrue(Pump.until(() -> "Password was send in your Email".equals(ShadowToast.getTextOfLatestToast()), T));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheNewPasswordLogsIn() throws Exception {
        UserAccount account = account(loggedIn("Cleo"));
        Map<String, String> schemes = Steps.network();
        // The e-mail the account form shows, used for the direct log-in checks at the end.
        String email = ((EditText) account.findViewById(R.id.et_Email)).getText().toString();
        // both screens send the customer they read from the local store (a background read): a tap before that sends nothing
        account.findViewById(R.id.relview_edit_Accout_info).performClick();
        // Runs the fragment change now, so the button tapped next belongs to the new fragment.
        account.getFragmentManager().executePendingTransactions();
        account.findViewById(R.id.btn_edit_account_info).performClick();
        account.findViewById(R.id.relview_change_pass).performClick();
        account.getFragmentManager().executePendingTransactions();
        type(account, R.id.edittext_password1, "newpass77");
        type(account, R.id.edittext_password2, "newpass77");
        account.findViewById(R.id.button_ChangePassword).performClick();
        // Gives any request 500 ms to go out; the still-missing scheme proves neither early tap
        // sent an update.
        Pump.settle(500);
        assertEquals(null, schemes.get("KanCart.User.Update"));
        // Polls until the shown fragment's u field is set; only after that are the taps below
        // expected to act.
        assertTrue(Pump.until(() -> ReflectionHelpers.getField(account.getFragmentManager().findFragmentById(R.id.frame_container), "u") != null, T));
        // Each entry holds the password, its confirmation and the message expected: first a
        // mismatch, then a 5-character pair, below the 7 to 20 range named in the message.
        String[][] tries = {{"newpass1", "newpass2", "Conform Password not Match!!!"}, {"short", "short",
                "Password must be between 7 and 20 characters!"}};
        for (String[] t : tries) {
            type(account, R.id.edittext_password1, t[0]);
            type(account, R.id.edittext_password2, t[1]);
            account.findViewById(R.id.button_ChangePassword).performClick();
            assertEquals(t[2], error());
        }
        type(account, R.id.edittext_password1, "newpass77");
        type(account, R.id.edittext_password2, "newpass77");
        account.findViewById(R.id.button_ChangePassword).performClick();
        assertTrue(Pump.until(() -> "Password was Changed".equals(ShadowToast.getTextOfLatestToast()), T));
        assertEquals("https", schemes.get("KanCart.User.Update"));
        // The server now refuses the old password and accepts the new one; call adds the session
        // because the app is still logged in.
        assertEquals("fail", call("KanCart.User.Login", "uname", email, "pwd", PWD).getString("result"));
        assertEquals("success", call("KanCart.User.Login", "uname", email, "pwd", "newpass77").getString("result"));
    }

    // ---- helpers (AccountBookTest uses them too) ----

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the home screen's private menu field, since the tests check item titles the activity
     * set on it.
     */
    static Menu menu(NavigationDrawer nav) {
        return ReflectionHelpers.getField(nav, "menu");
    }

    /** Logs in through the menu's Login screen; back on nav, the menu reads Logout. */
    static void logIn(NavigationDrawer nav, String email) throws Exception {
        // While logged out this item opens Login; Steps.login completes it against nav.
        shadowOf(nav).clickMenuItem(R.id.mnLogIn);
        login(nav, email);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(nav);
        // Polling the title until it reads Logout confirms the log-in took effect on the home
        // screen.
        assertTrue(Pump.until(() -> "Logout".equals(String.valueOf(menu(nav).findItem(R.id.mnLogIn).getTitle())), T));
    }

    /** A new customer, logged in from the home screen. */
    static NavigationDrawer loggedIn(String first) throws Exception {
        // The customer exists only on the server until the fresh home screen below logs in as
        // them.
        String email = register(first);
        NavigationDrawer nav = start(null);
        logIn(nav, email);
        return nav;
    }

    /** The account screen from the menu item that names the customer. */
    static UserAccount account(NavigationDrawer nav) throws Exception {
        // Opens the account screen from the item titled with the customer's name.
        shadowOf(nav).clickMenuItem(R.id.mnUser);
        UserAccount account = Pump.next(nav, T);
        // The e-mail field fills in after the screen opens; callers get the screen only once it
        // shows.
        assertTrue(Pump.until(() -> ((EditText) account.findViewById(R.id.et_Email)).getText().length() > 0, T));
        return account;
    }

    /** A request to the shop server stand-in, with the session when logged in, as the app sends it. */
    static JSONObject call(String method, String... kv) throws Exception {
        // The form is a flat name/value list: method, then the session if logged in, then the
        // caller's pairs in order. For example, call("X", "a", "1") while logged in posts
        // method=X, session=<current key>, a=1.
        List<String> form = new ArrayList<>(List.of("method", method));
        if (AppController.getInstance().isLogin) form.addAll(List.of("session", AppController.sessionKey));
        form.addAll(List.of(kv));
        return post(form.toArray(new String[0]));
    }
}
