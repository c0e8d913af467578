/*
 * Drives the app's cart, coupon and wishlist screens under Robolectric against a local shop server
 * process, with each test starting from the app's launch screen through the Steps helpers. Server
 * state is set up by posting KanCart API calls directly, and then the UI is clicked. Pump.until
 * and Pump.next poll until views or started activities catch up, with T as the timeout. Assertions
 * read the visible TextViews of the cart list, the drawable resource of the cart menu icon, and
 * toast or error text. Every test registers its own user because AppController.sessionKey is
 * static and shared.
 */
package com.dratatec;

import static com.dratatec.Steps.T;
import static com.dratatec.Steps.deals;
import static com.dratatec.Steps.error;
import static com.dratatec.Steps.laterRun;
import static com.dratatec.Steps.login;
import static com.dratatec.Steps.post;
import static com.dratatec.Steps.register;
import static com.dratatec.Steps.screen;
import static com.dratatec.Steps.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dratatec.checkout.CheckOutActivity;
import com.dratatec.volley.AppController;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add to cart, manage the cart, coupons, wishlist; run from the app's start against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CartTest {
    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test; every test posts to this server, both directly
        // and through the app.
        ShopServerProcess.ensureStarted();
    }

    /** Croutons never time out here (the looper's clock stands still), and their queue is static: clear it. */
    @Before
    @After
    public void noCroutons() {
        // Running both before and after each test keeps a crouton left by one test out of the next
        // one.
        Crouton.cancelAllCroutons();
    }

    // ---- helpers ----

    /** Setup: the session's cart on the server holds one unit per given item id (repeat an id for more). */
    static void cart(String s, String... items) throws Exception {
        // Reads the current lines first so that each one can be removed by its cart_item_id;
        // otherwise items already in the session's cart would stay, and the totals asserted later
        // would be off.
        JSONArray lines = post("method", "KanCart.ShoppingCart.Get", "session", s).getJSONObject("info").getJSONArray("cart_items");
        for (int i = 0; i < lines.length(); i++)
            post("method", "KanCart.ShoppingCart.Remove", "session", s, "cart_item_id", lines.getJSONObject(i).getString("cart_item_id"));
        // Each id adds one unit, so repeating an id adds units; with no ids the cart is left
        // empty, which is how the first test starts.
        for (String id : items) post("method", "KanCart.ShoppingCart.Add", "session", s, "item_id", id, "qty", "1");
    }

    /** Runs the product screen that from starts and waits for its product. */
    static SingleProductDrawerActivity product(Activity from) throws Exception {
        // Pump.next returns the activity that from started, waiting up to T. The click-listener
        // check then holds the test until the add button is wired, which this wait treats as the
        // product having loaded.
        SingleProductDrawerActivity p = Pump.next(from, T);
        assertTrue(Pump.until(() -> p.findViewById(R.id.bView_product_add_to_cart).hasOnClickListeners(), T));
        return p;
    }

    static SingleProductDrawerActivity deal(Activity home, int index) throws Exception {
        // Clicking the index-th child of the home screen's deals list starts the product screen
        // for that deal.
        deals(home).getChildAt(index).performClick();
        return product(home);
    }

    static void click(Activity a, int menuItem) {
        // Robolectric fires the options-menu item as a tap would, without needing a drawn action
        // bar.
        shadowOf(a).clickMenuItem(menuItem);
    }

    static ListView cartList(Activity a) {
        // The cart screen and the product screen's drawer both use this id, so one helper serves
        // both.
        return (ListView) a.findViewById(R.id.lvMainNav_lvCart);
    }

    /** The texts in the view's rows; also in the closed cart drawer (its slide runs on drawing, which Robolectric skips). */
    static List<String> texts(View v, List<String> out) {
        // Only VISIBLE TextViews count. The check is on visibility, not on-screen position, so the
        // rows of a closed drawer still match.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        // Walks depth first, so a row's texts come out in layout order; the wishlist test relies
        // on that order when it compares with equals.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Waits until the cart list shows all of the texts. */
    static List<String> rows(Activity a, String... texts) {
        // Polls until every expected text is present and ignores the result, so the assertion
        // below reports the actual texts if the wait timed out.
        Pump.until(() -> texts(cartList(a), new ArrayList<>()).containsAll(List.of(texts)), T);
        List<String> shown = texts(cartList(a), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
        return shown;
    }

    static View row(Activity a, int i) {
        // The index is among the drawn children of the list, which are all its rows at the small
        // cart sizes used here.
        return cartList(a).getChildAt(i);
    }

    static int iconOf(Activity a) {
        // In these tests the icon tracks the total units: cart2 for 2, cart3 for 3, cart5 for
        // 3+1+1. getCreatedFromResId gives the resource the drawable was loaded from.
        return shadowOf(((ActionMenuItemView) a.findViewById(R.id.mnCart)).getItemData().getIcon()).getCreatedFromResId();
    }

    /** The latest toast's text, also of the app's error toasts (a layout with tv_error_msg). */
    static String toast() {
        // Whenever error() returns text it takes precedence over the latest plain toast.
        return error() != null ? error() : ShadowToast.getTextOfLatestToast();
    }

    static void expectToast(String text) {
        // Waits for the exact text and then asserts, so a timeout fails showing both the expected
        // and the actual text.
        Pump.until(() -> text.equals(toast()), T);
        assertEquals(text, toast());
    }

    static void pickQty(Activity a, int row, int qty) {
        // Tapping the row's quantity area opens an alert dialog that lists quantities.
        row(a, row).findViewById(R.id.llCartItem_Qty).performClick();
        // The list starts at quantity 1, so qty 3 clicks position 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(qty - 1);
    }

    // ---- add to cart ----

    @Test
    public void addToCartSendsChosenOptionsAndRaisesQuantity() throws Exception {
        // Registers a user and runs the app from its start, logged in, so AppController.sessionKey
        // holds this user's session.
        NavigationDrawer home = laterRun(register("Carla"));
        // Empties the server cart so that counts and totals start from zero.
        cart(AppController.sessionKey);
        SingleProductDrawerActivity p = deal(home, 0);
        // Option 3 of Size is XL; its +$2.00 on the $16.00 shirt gives the $18.00 asserted below.
        assertEquals("XL", ProductTest.choose(p, "Size", 3)); // +$2.00

        p.findViewById(R.id.bView_product_add_to_cart).performClick();
        see(p, "Classic Cotton T-Shirt has been added to your shopping cart");
        // One unit in the cart gives cart1.
        assertEquals(R.drawable.cart1, iconOf(p));
        click(p, R.id.mnCart);
        // The row shows the name, the chosen options, the unit price, the quantity and the line
        // total: 1 × $18.00.
        rows(p, "Classic Cotton T-Shirt", "Size: XL, Color: White, Sleeve: Short, Print: None", "$18.00", "1", "$18.00");
        // Adding the same options again raises that line's quantity instead of adding a row: 2 ×
        // $18.00 = $36.00, and 2 units give cart2.
        p.findViewById(R.id.bView_product_add_to_cart).performClick();
        rows(p, "Classic Cotton T-Shirt", "2", "$36.00");
        assertEquals(R.drawable.cart2, iconOf(p));

        // a second product: its screen loads the server's cart, then adds to it
        p.onBackPressed();
        // The second deal's screen starts from the cart it fetched from the server, so the earlier
        // line must already be shown there.
        SingleProductDrawerActivity p2 = deal(home, 1);
        click(p2, R.id.mnCart);
        rows(p2, "Classic Cotton T-Shirt", "2", "$36.00");
        p2.findViewById(R.id.bView_product_add_to_cart).performClick();
        // $36.00 + $47.20 = $83.20; three units give cart3.
        rows(p2, "Classic Cotton T-Shirt", "Wool Sweater", "$47.20", "Subtotal", "$83.20", "Total");
        assertEquals(R.drawable.cart3, iconOf(p2));
    }

    // ---- manage the cart ----

    @Test
    public void manageCartInCartViewAndProductDrawer() throws Exception {
        NavigationDrawer home = laterRun(register("Carla"));
        // Records the URL scheme that each API method was sent with; these are checked after the
        // cart edits.
        Map<String, String> schemes = Steps.network();
        // Items 1, 3 and 10 cost $16.00, $47.20 and $9.50, a subtotal of $72.70.
        cart(AppController.sessionKey, "1", "3", "10");
        // the account screen's cart icon: NavigationDrawer with ACTIVITY_CODE 15 shows CartView
        click(home, R.id.mnUser);
        Activity account = Pump.next(home, T);
        click(account, R.id.mnCart);
        NavigationDrawer nav = Pump.next(account, T);
        rows(nav, "Classic Cotton T-Shirt", "Wool Sweater", "Scented Candle", "$16.00", "$47.20", "$9.50", "Subtotal", "$72.70", "Total");
        assertEquals(R.drawable.cart3, iconOf(nav));
        // Sets row 0 to quantity 3: 3 × $16.00 + $47.20 + $9.50 = $104.70, five units, cart5.
        pickQty(nav, 0, 3);
        rows(nav, "3", "$104.70");
        assertEquals(R.drawable.cart5, iconOf(nav));
        // Deleting the candle: $104.70 − $9.50 = $95.20, four units, cart4.
        row(nav, 2).findViewById(R.id.img_delete).performClick();
        assertFalse(rows(nav, "Classic Cotton T-Shirt", "Wool Sweater", "$95.20").contains("Scented Candle"));
        assertEquals(R.drawable.cart4, iconOf(nav));

        // a row opens its product; that screen's cart drawer holds the same cart
        cartList(nav).performItemClick(row(nav, 1), 1, 0);
        // Row 1 is the sweater; product waits for the screen that the row click started.
        SingleProductDrawerActivity p = product(nav);
        assertEquals("Wool Sweater", p.getTitle().toString());
        click(p, R.id.mnCart);
        rows(p, "Classic Cotton T-Shirt", "3", "Wool Sweater", "$95.20");
        cartList(p).performItemClick(row(p, 0), 0, 0); // a drawer row shows its product in place
        // Both the screen texts and the title are checked, so the wait ends only once the shirt
        // has replaced the sweater on both.
        assertTrue(Pump.until(() -> screen(p).contains("Classic Cotton T-Shirt") && "Classic Cotton T-Shirt".equals(p.getTitle().toString()), T));
        // Sets the sweater to 2: 3 × $16.00 + 2 × $47.20 = $142.40.
        pickQty(p, 1, 2);
        rows(p, "2", "$142.40");
        // Removing the shirt leaves 2 × $47.20 = $94.40 and two units, cart2.
        row(p, 0).findViewById(R.id.img_delete).performClick();
        assertFalse(rows(p, "Wool Sweater", "$94.40").contains("Classic Cotton T-Shirt"));
        assertEquals(R.drawable.cart2, iconOf(p));
        p.findViewById(R.id.bCartSideBar_checkout).performClick();
        // Only the started intent is checked; Robolectric does not launch it on its own.
        assertEquals(CheckOutActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // Both cart edits must have been sent over https.
        assertEquals("https https", schemes.get("KanCart.ShoppingCart.Update") + " " + schemes.get("KanCart.ShoppingCart.Remove"));
        Steps.network("KanCart.ShoppingCart.Remove"); // a removal that doesn't reach the server says so
        // With Remove blocked by Steps.network, this delete fails, and the app shows its generic
        // failure text.
        row(p, 0).findViewById(R.id.img_delete).performClick();
        expectToast("The request failed. Please try again.");
    }

    /** The server forgot the session: the cart can't load, and Checkout says so (the guest's way to Login: AccountTest). */
    @Test
    public void checkoutNeedsALoadedCart() throws Exception {
        NavigationDrawer home = laterRun(register("Carla"));
        // The server does not know this session key, so the cart request answers with the session
        // error asserted next.
        AppController.sessionKey = "expired";
        click(home, R.id.mnCart);
        expectToast("Your session has expired, please log in again.");
        // With no cart loaded, Checkout shows the cart-problem message and starts nothing; the
        // null next activity confirms that.
        home.findViewById(R.id.bCartSideBar_checkout).performClick();
        expectToast("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    // ---- coupons ----

    @Test
    public void couponsApplyInCartViewAndProductDrawer() throws Exception {
        NavigationDrawer home = laterRun(register("Carla"));
        Map<String, String> schemes = Steps.network();
        // Two shirts and a candle: 2 × $16.00 + $9.50 = $41.50.
        cart(AppController.sessionKey, "1", "1", "10");
        click(home, R.id.mnCart); // the home screen's cart icon shows CartView
        rows(home, "Classic Cotton T-Shirt", "Scented Candle", "$41.50");
        home.findViewById(R.id.ll_coupon).performClick();
        // Tapping the coupon row reveals the code entry layout.
        assertTrue(home.findViewById(R.id.layout_coupon).isShown());
        EditText code = (EditText) home.findViewById(R.id.edt_cupon_code);
        View apply = home.findViewById(R.id.btn_apply_coupon);
        // An empty code gets a warning first; an unknown code then gets the server's invalid-code
        // text.
        apply.performClick();
        expectToast("Warning: Please enter a coupon code!");
        code.setText("NOPE");
        apply.performClick();
        expectToast("Invalid coupon code.");
        code.setText("SAVE10");
        apply.performClick();
        expectToast("Coupon code apply sucessfully");
        // SAVE10 takes 10%: $41.50 × 0.10 = $4.15, so the total is $37.35; the cart is re-read
        // over https.
        rows(home, "Coupon SAVE10", "$-4.15", "$37.35");
        assertEquals("https", schemes.get("KanCart.ShoppingCart.Get"));
        // The code field is cleared after a successful apply.
        assertEquals("", code.getText().toString());

        // the product screen's cart drawer
        cartList(home).performItemClick(row(home, 0), 0, 0);
        // The product screen's drawer shows the same coupon and total, because both read the
        // server's cart.
        SingleProductDrawerActivity p = product(home);
        rows(p, "Coupon SAVE10", "$37.35");
        p.findViewById(R.id.ll_coupon).performClick();
        ((EditText) p.findViewById(R.id.edt_cupon_code)).setText("WELCOME5");
        p.findViewById(R.id.btn_apply_coupon).performClick();
        // WELCOME5 replaces SAVE10 rather than adding to it: $41.50 − $5.00 = $36.50.
        rows(p, "Coupon WELCOME5", "$-5.00", "$36.50");
    }

    // ---- wishlist ----

    @Test
    public void wishlistFromHeartAndAccount() throws Exception {
        String email = register("Carla");
        // laterRun(null) starts the app with nobody logged in; the heart tap below relies on that
        // to reach Login.
        SingleProductDrawerActivity p = deal(laterRun(null), 0);
        ImageView heart = (ImageView) p.findViewById(R.id.ivView_product_love);
        heart.performClick(); // logged out: Login
        // Logs in from the screen the heart opened, after which the same heart works for this
        // user.
        login(p, email);
        heart.performClick();
        see(p, "Classic Cotton T-Shirt has been added to your Favorites");
        // Adding shows both the in-screen message and a toast.
        assertEquals("Successfully added in wishlist", toast());
        assertEquals(R.drawable.love_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A second tap toggles the item off, back to the plain heart.
        heart.performClick();
        see(p, "Classic Cotton T-Shirt has been removed from your Favorites");
        assertEquals(R.drawable.love, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // A third tap adds the item again; the wait allows for the icon changing only after the
        // request returns.
        assertTrue(Pump.until(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.love_red, T));
        // Item 3 goes straight to the server so that the wishlist below holds two entries.
        post("method", "KanCart.Wishlist.Add", "session", AppController.sessionKey, "item_id", "3"); // setup: a second item

        click(p, R.id.mnUser);
        Activity account = Pump.next(p, T);
        // Opens the wishlist on the account screen; the list fills asynchronously, hence the wait
        // for two rows.
        account.findViewById(R.id.relview_modify_wishlist).performClick();
        Pump.until(() -> wishes(account).getChildCount() == 2, T);
        assertTrue(texts(wishes(account), new ArrayList<>()).containsAll(List.of("Classic Cotton T-Shirt", "$16.00", "25 Units in Stock", "Wool Sweater", "$47.20")));
        // Row 1 is the sweater; product waits for the screen that the click starts.
        wishes(account).performItemClick(wishes(account).getChildAt(1), 1, 0);
        SingleProductDrawerActivity p2 = product(account);
        assertEquals("Wool Sweater", p2.getTitle().toString());
        // The sweater's heart opens red because the item is on the wishlist.
        assertEquals(R.drawable.love_red, shadowOf(((ImageView) p2.findViewById(R.id.ivView_product_love)).getDrawable()).getCreatedFromResId());

        // The remove text in row 0 deletes the shirt from the wishlist.
        wishes(account).getChildAt(0).findViewById(R.id.tv_remove_address).performClick();
        expectToast("Product are removed in wishlist");
        // Keeps the current ListView so the wait can tell a reloaded list from the old one.
        ListView shown = wishes(account);
        account.findViewById(R.id.relview_modify_wishlist).performClick(); // loaded again from the server
        // After the reload the list must be a new view holding exactly the sweater's row texts, in
        // layout order.
        assertTrue(Pump.until(() -> wishes(account) != shown && texts(wishes(account), new ArrayList<>()).equals(List.of("Wool Sweater", "$47.20", "6 Units in Stock", "Remove")), T));
    }

    static ListView wishes(Activity account) {
        return (ListView) account.findViewById(R.id.lv_order_list);
    }
}
