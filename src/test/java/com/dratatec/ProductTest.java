package com.dratatec;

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
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (product page), 10 (similar products) and 11 (leave a review) against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    static final String TSHIRT = "Classic Cotton T-Shirt";

    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    private static List<String> screen(Activity a) {
        return Pump.texts(a.getWindow().getDecorView());
    }

    /** Opens a product as the home page's hot deals and the similar list do, and waits for its reviews. */
    private static SingleProductDrawerActivity open(int id, String name) {
        Intent i = new Intent().setClassName("com.dratatec", SingleProductDrawerActivity.class.getName());
        i.putExtra("item_id", id).putExtra("item_name", name);
        SingleProductDrawerActivity p = Robolectric.buildActivity(SingleProductDrawerActivity.class, i).setup().get();
        ListView reviews = (ListView) p.findViewById(R.id.lvView_product_comments);
        assertTrue(Pump.until(() -> screen(p).contains(name) && reviews.getAdapter() != null, 15000));
        return p;
    }

    private static List<String> reviews(Activity p) {
        ListView lv = (ListView) p.findViewById(R.id.lvView_product_comments);
        String[] out = new String[lv.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvCommentContent)).getText().toString();
        }
        return Arrays.asList(out);
    }

    /** Taps an option row, picks a value in its dialog and returns what the row shows then. */
    private static String choose(Activity p, String option, int value) {
        ViewGroup rows = (ViewGroup) p.findViewById(R.id.lvoption);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j += 2) {
                ViewGroup cell = (ViewGroup) line.getChildAt(j);
                if (!((TextView) cell.getChildAt(1)).getText().toString().equals(option)) continue;
                cell.performClick();
                Dialog d = ShadowDialog.getLatestDialog();
                ListView values = (ListView) d.findViewById(R.id.lvColorPopup_color);
                values.performItemClick(values.getAdapter().getView(value, null, values), value, 0);
                Pump.settle(100);
                return ((TextView) cell.getChildAt(0)).getText().toString();
            }
        }
        throw new AssertionError("no option row " + option);
    }

    @Test
    public void productPageFromHomeShowsItsDetailsOptionsAndZoom() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        NavigationDrawer home = Pump.next(first, 20000);
        ViewGroup deals = (ViewGroup) ((ViewGroup) home.findViewById(R.id.list_hot_deals)).getChildAt(0);
        assertTrue(Pump.until(() -> deals.getChildCount() > 0, 15000));
        for (int i = 0; i < deals.getChildCount(); i++) {
            if (Pump.texts(deals.getChildAt(i)).contains(TSHIRT)) deals.getChildAt(i).performClick();
        }
        SingleProductDrawerActivity p = Pump.next(home, 15000);
        ListView reviews = (ListView) p.findViewById(R.id.lvView_product_comments);
        assertTrue(Pump.until(() -> screen(p).contains(TSHIRT) && reviews.getAdapter() != null, 15000));
        System.out.println(screen(p));
        List<String> texts = screen(p);
        for (String t : new String[] {"In stock", "$16.00", "$20.00", "2", "Size", "Color", "Sleeve", "Print", "Extras"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        assertEquals(Arrays.asList("Nice fabric and true to size.", "Colour faded a little after washing."), reviews(p));
        p.findViewById(R.id.ivView_product_info).performClick();
        System.out.println(screen(p));
        p.findViewById(R.id.ivView_product_info).performClick();

        assertEquals("M", choose(p, "Size", 1));
        assertEquals("Logo", choose(p, "Print", 1));
        assertEquals("Name embroidery", choose(p, "Extras", 1));

        AdapterView<?> thumbs = (AdapterView<?>) p.findViewById(R.id.lvView_product_color_options);
        assertEquals(3, thumbs.getCount());
        thumbs.performItemClick(thumbs.getChildAt(2), 2, 0);
        ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
        Pump.settle(300);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            System.out.println("child " + i + " left " + pager.getChildAt(i).getLeft() + " scroll " + pager.getScrollX());
        }
    }
}
