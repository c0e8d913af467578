/*
 * Drives the product screen in Robolectric against the shop server process. Each test opens a
 * SingleProductDrawerActivity from one of three places: the home page's deals, an intent carrying
 * item_id and item_name, or a cart row. It then reads the screen through Steps.screen and waits on
 * server replies through Pump, which runs the main looper in 20 ms steps. A submitted review is
 * checked by opening the product a second time with open() and reading its review list with
 * reviews(); choose() is shared with CartTest.
 */
package com.dratatec;

import static com.dratatec.Steps.error;
import static com.dratatec.Steps.screen;
import static com.dratatec.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page, similar products and leaving a review, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    /**
     * Name used both to find the deal row to click and to tell when the product page has loaded.
     */
    static final String TSHIRT = "Classic Cotton T-Shirt";

    /**
     * Runs once for the class, so every test in it talks to the same server process.
     */
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    /**
     * Const fields are static and keep their values between tests in one JVM, so they are reset
     * here. That is why every price below is expected in the "$16.00" form.
     */
    @Before
    public void shop() {
        Const.strLanguage = "en";
        Const.strCurrency = "$";
        Const.strCurrencyCode = "USD";
    }

    /** Opens a product as the home page's hot deals and the similar list do, and waits for its reviews. */
    private static SingleProductDrawerActivity open(int id, String name) {
        // The item_id and item_name extras are what the screen loads from.
        Intent i = new Intent().setClassName("com.dratatec", SingleProductDrawerActivity.class.getName());
        i.putExtra("item_id", id).putExtra("item_name", name);
        // setup() runs the activity through create, start and resume, so its requests to the
        // server are already sent when this returns.
        SingleProductDrawerActivity p = Robolectric.buildActivity(SingleProductDrawerActivity.class, i).setup().get();
        ListView reviews = (ListView) p.findViewById(R.id.lvView_product_comments);
        // Loading is done only once the name is on screen and the review list has an adapter;
        // reviews() relies on that adapter. A timeout after 15 s fails the test instead of
        // returning a half-loaded page.
        assertTrue(Pump.until(() -> screen(p).contains(name) && reviews.getAdapter() != null, 15000));
        return p;
    }

    private static List<String> reviews(Activity p) {
        ListView lv = (ListView) p.findViewById(R.id.lvView_product_comments);
        // One entry per adapter row, in adapter order, so index 0 is the first review listed.
        String[] out = new String[lv.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            // Each row view is built fresh (null convertView) from the adapter. This way rows that
            // are not laid out on screen are still read.
            out[i] = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvCommentContent)).getText().toString();
        }
        return Arrays.asList(out);
    }

    /** Taps an option row, picks a value in its dialog and returns what the row shows then (CartTest uses it too). */
    static String choose(Activity p, String option, int value) {
        ViewGroup rows = (ViewGroup) p.findViewById(R.id.lvoption);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) rows.getChildAt(i);
            // Only even-indexed children of each line are treated as option cells; in each cell,
            // child 1 holds the option's label and child 0 the chosen value.
            for (int j = 0; j < line.getChildCount(); j += 2) {
                ViewGroup cell = (ViewGroup) line.getChildAt(j);
                if (!((TextView) cell.getChildAt(1)).getText().toString().equals(option)) continue;
                cell.performClick();
                // The option's value list opens in a dialog, taken here as the latest one shown.
                Dialog d = ShadowDialog.getLatestDialog();
                ListView values = (ListView) d.findViewById(R.id.lvColorPopup_color);
                values.performItemClick(values.getAdapter().getView(value, null, values), value, 0);
                // Lets the click's posted work run before the row's new value is read.
                Pump.settle(100);
                return ((TextView) cell.getChildAt(0)).getText().toString();
            }
        }
        // Reached when no cell is labelled with the option, e.g. a misspelt name.
        throw new AssertionError("no option row " + option);
    }

    @Test
    public void productPageFromHomeShowsItsDetailsOptionsAndZoom() throws Exception {
        NavigationDrawer home = start(null);
        ViewGroup deals = Steps.deals(home);
        // Deals arrive from the server, so the row count is polled until it is non-zero.
        assertTrue(Pump.until(() -> deals.getChildCount() > 0, 15000));
        for (int i = 0; i < deals.getChildCount(); i++) {
            // Every row whose visible texts include the T-shirt name is clicked, and Pump.next
            // picks up the activity that was started.
            if (Pump.texts(deals.getChildAt(i)).contains(TSHIRT)) deals.getChildAt(i).performClick();
        }
        SingleProductDrawerActivity p = Pump.next(home, 15000);
        ListView reviews = (ListView) p.findViewById(R.id.lvView_product_comments);
        assertTrue(Pump.until(() -> screen(p).contains(TSHIRT) && reviews.getAdapter() != null, 15000));
        List<String> texts = screen(p);
        // Stock, both prices, a quantity and the five option labels must all appear as separate
        // texts on screen.
        for (String t : new String[] {"In stock", "$16.00", "$20.00", "2", "Size", "Color", "Sleeve", "Print", "Extras"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        assertEquals(4.5f, ((RatingBar) p.findViewById(R.id.rbView_product_rating)).getRating(), 0.01);
        assertEquals(Arrays.asList("Nice fabric and true to size.", "Colour faded a little after washing."), reviews(p));
        p.findViewById(R.id.ivView_product_info).performClick();
        // The description is checked in joined form because it spans paragraphs with blank lines
        // between them.
        assertTrue(String.join("|", screen(p)).contains("crew-neck tee in combed cotton.\n\nMachine washable."));
        p.findViewById(R.id.ivView_product_info).performClick();

        // Index 1 in each dialog is the second value, e.g. "M" for Size.
        assertEquals("M", choose(p, "Size", 1));
        assertEquals("Logo", choose(p, "Print", 1));
        assertEquals("Name embroidery", choose(p, "Extras", 1));

        AdapterView<?> thumbs = (AdapterView<?>) p.findViewById(R.id.lvView_product_color_options);
        assertEquals(3, thumbs.getChildCount());
        // Clicking the third colour thumbnail should move the image pager to page 2 once the
        // looper has run.
        thumbs.performItemClick(thumbs.getChildAt(2), 2, 0);
        ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
        Pump.settle(300);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager lays its pages side by side one width apart, so the page at index 2 starts
            // at 2 × width (960 for a 480-wide pager). Only that page's image is clicked.
            if (page.getLeft() == 2 * pager.getWidth()) page.findViewById(R.id.ivImageSlide).performClick();
        }
        ZoomInActivity zoom = Pump.next(p, 5000);
        // The zoom screen receives all three image addresses and opens on the same page that was
        // clicked.
        assertEquals(3, zoom.getIntent().getStringArrayListExtra("imgs").size());
        assertEquals("http://store.example/images/p1c.png", zoom.getIntent().getStringArrayListExtra("imgs").get(2));
        assertEquals(2, ((ViewPager) zoom.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void similarShowsTheRelatedItemsAndOpensOne() throws Exception {
        SingleProductDrawerActivity p = open(1, TSHIRT);
        p.findViewById(R.id.bView_product_similar).performClick();
        Pump.settle(200);
        List<String> texts = screen(p);
        // Long names are expected cut short with "..." as the similar list shows them.
        for (String t : new String[] {"Similar products", TSHIRT, "$16.00", "Slim Fit ...", "$49.90", "Wool Swea...", "$47.20"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        ListView similar = (ListView) p.findViewById(R.id.lvShopItems);
        // The list has two adapter rows, each holding cells such as llsingle_item_col1 and
        // llsingle_item_col2 for separate products.
        assertEquals(2, similar.getAdapter().getCount());
        similar.getAdapter().getView(1, null, similar).findViewById(R.id.llsingle_item_col1).performClick();
        SingleProductDrawerActivity belt = Pump.next(p, 5000);
        // The opened product loads on its own, so its name, price and stock are polled for.
        assertTrue(Pump.until(() -> screen(belt).containsAll(Arrays.asList("Leather Belt", "$25.00", "In stock")), 15000));

        // Rebuilt after a process restore with the product, its similar list and a review form on its back stack: the product, fresh.
        shadowOf(p).clickMenuItem(R.id.mnAddComment);
        Pump.settle(200);
        // The page must show the first product again, not the belt opened from its similar list.
        SingleProductDrawerActivity again = Steps.restore(p);
        assertTrue(Pump.until(() -> screen(again).containsAll(Arrays.asList(TSHIRT, "$16.00", "In stock")), 15000));
    }

    /** After a similar product was opened and closed, the review goes to the product shown, not to that one. */
    @Test
    public void reviewNeedsTextAndIsStoredForTheProductShown() throws Exception {
        SingleProductDrawerActivity p = open(6, "Leather Handbag");
        // The similar list opened here is left again at the back press below before the review
        // form is used.
        p.findViewById(R.id.bView_product_similar).performClick();
        Pump.settle(200);
        ListView similar = (ListView) p.findViewById(R.id.lvShopItems);
        similar.getAdapter().getView(0, null, similar).findViewById(R.id.llsingle_item_col2).performClick();
        // The opened similar product is closed at once, which brings the flow back to the handbag
        // screen.
        Pump.next(p, 5000).finish();
        p.onBackPressed();
        Pump.settle(200);

        shadowOf(p).clickMenuItem(R.id.mnAddComment);
        Pump.settle(200);
        // Saving with both fields empty must be refused with the error below.
        p.findViewById(R.id.btnComment_save).performClick();
        assertEquals("Your Name or Review are Required...", error());
        // nanoTime makes the text unique, so the check below finds this run's review and not one
        // stored by an earlier run on the same server.
        String text = "Room for a laptop " + System.nanoTime();
        ((EditText) p.findViewById(R.id.editText_subject)).setText("Roomy");
        ((EditText) p.findViewById(R.id.editText_comment)).setText(text);
        ((RatingBar) p.findViewById(R.id.ratinProduct)).setRating(3);
        p.findViewById(R.id.btnComment_save).performClick();
        assertTrue(Pump.until(() -> " Review has been submitted to the webmaster for approval".equals(ShadowToast.getTextOfLatestToast()), 15000));

        // Reopening fetches the reviews from the server again, so the new review is read back as
        // stored. It is expected first in the list.
        SingleProductDrawerActivity again = open(6, "Leather Handbag");
        assertEquals(text, reviews(again).get(0));
        // The review count shown on screen must equal the number of reviews listed, e.g. "3" for
        // three rows.
        assertEquals("" + reviews(again).size(), ((TextView) again.findViewById(R.id.tvView_Rating)).getText().toString());
    }

    /** The review goes to a product shown from a cart drawer row, not to the screen's first product. */
    @Test
    public void reviewGoesToTheProductOpenedFromTheCart() throws Exception {
        NavigationDrawer home = Steps.laterRun(Steps.register("Rita"));
        Map<String, String> schemes = Steps.network();
        // Puts item 3 in the cart of the signed-in session before the product screen is opened.
        CartTest.cart(AppController.sessionKey, "3");
        SingleProductDrawerActivity p = CartTest.deal(home, 0);
        CartTest.click(p, R.id.mnCart);
        CartTest.rows(p, "Wool Sweater");
        // Tapping the first cart row switches the same activity to that product; the title change
        // shows the switch has finished.
        CartTest.cartList(p).performItemClick(CartTest.row(p, 0), 0, 0);
        assertTrue(Pump.until(() -> "Wool Sweater".equals(p.getTitle().toString()), 15000));
        shadowOf(p).clickMenuItem(R.id.mnAddComment);
        Pump.settle(200);
        String text = "Warm and soft " + System.nanoTime();
        ((EditText) p.findViewById(R.id.editText_comment)).setText(text);
        p.findViewById(R.id.btnComment_save).performClick();
        assertTrue(Pump.until(() -> " Review has been submitted to the webmaster for approval".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Product 3 is the Wool Sweater, so the review must appear there and not on the deal first
        // opened.
        assertEquals(text, reviews(open(3, "Wool Sweater")).get(0));
        // The review request must have been sent over https.
        assertEquals("https", schemes.get("KanCart.Review.Add"));
    }
}
