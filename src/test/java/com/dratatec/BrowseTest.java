/*
 * Runs the shop's browsing screens against the shop server: the category drawer, a manufacturer's
 * products, the grid/list toggle, sorting, the filter screens and search. The helpers find the
 * list in the home screen's frame container and poll until it holds a new adapter. They then read
 * each row by building its view from the adapter and collecting its visible texts. The filter
 * screens form a chain of activities started for results; back() gives a finished child's result
 * to its parent as the system would, so each child must finish before its parent gets the result.
 * Const.VIEW_TYPE is static, so each test starts with it reset to grid.
 */
package com.dratatec;

import static com.dratatec.Steps.see;
import static com.dratatec.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/** Categories, a manufacturer's products, grid/list, sort, filter and search, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The clothing names in rising price order ($16.00, $29.90, $34.00, $47.20, $49.90), the order
     * the category shows before any sort.
     */
    static final List<String> CLOTHING_BY_PRICE = Arrays.asList("Classic Cotton T-Shirt", "Summer Dress", "Linen Blouse", "Wool Sweater", "Slim Fit Jeans");

    /** The system's search service, which Robolectric leaves empty: every screen gets the app's default searchable (manifest: .SearchActivity, @xml/searchable). */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName c) {
            // getActivityMetaData is a hidden static method, so it is called through reflection
            // with the app's searchable XML and the SearchActivity component; the parameter c
            // isn't used, so every caller gets the same info.
            Context app = RuntimeEnvironment.getApplication();
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, app),
                    ClassParameter.from(XmlPullParser.class, app.getResources().getXml(R.xml.searchable)),
                    ClassParameter.from(ComponentName.class, new ComponentName(app, SearchActivity.class)));
        }
    }

    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    @Before
    public void grid() {
        // Grid is 0 (two products a row); the view-type button switches it to 1.
        Const.VIEW_TYPE = 0;
    }

    private static ListView drawer(NavigationDrawer d) {
        ListView drawer = (ListView) d.findViewById(R.id.lvCategories);
        // Waits for the eight drawer entries from the server, so callers can click by position.
        assertTrue(Pump.until(() -> drawer.getCount() == 8, 15000));
        return drawer;
    }

    /** The shown fragment's list, once it holds an adapter other than {@code old}. */
    private static ListView shown(NavigationDrawer d, ListAdapter old) {
        ListView[] lv = new ListView[1];
        assertTrue(Pump.until(() -> {
            Fragment f = d.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // Both the fragment and its view may still be null while the transaction runs, so each
            // is checked before the list is looked up.
            lv[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lvShopItems);
            return lv[0] != null && lv[0].getAdapter() != null && lv[0].getAdapter() != old;
        }, 15000));
        return lv[0];
    }

    /**
     * Unlike AccountBookTest's collect, this also keeps clickable texts; hidden views and their
     * children are still skipped.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Each row's texts, joined by spaces. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // A grid row holds two products, so one string may carry two names with their prices, for
        // example "Canvas Backpack €32.40 €40.50 Leather Handbag €80.10".
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.join(" ", texts(row(lv, i), new ArrayList<>())));
        return out;
    }

    /** The product names in the order shown. */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Grid rows use both name fields, list rows only the first. With five products the
            // grid's last row leaves the second field empty, which is skipped, so both layouts
            // give five names.
            for (int id : new int[] {R.id.tvshop_single_name1, R.id.tvshop_single_name2}) {
                TextView t = (TextView) row(lv, i).findViewById(id);
                if (t != null && t.getText().length() > 0) out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Hands the finished {@code child}'s result to {@code parent}, as the system does. */
    private static void back(Activity parent, Activity child) {
        // The child must have finished, or no result was set to pass back.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void done(Activity editor) {
        // The Done button sits in the activity's custom action bar view, not in its layout.
        editor.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    }

    private static ListView sort(NavigationDrawer d, ListView lv, String title) {
        // The current adapter and the latest dialog are kept so both polls below can tell new from
        // old.
        ListAdapter old = lv.getAdapter();
        Dialog before = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ll_sort).performClick();
        ListView[] options = new ListView[1];
        assertTrue(Pump.until(() -> ShadowDialog.getLatestDialog() != before
                && (options[0] = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvColorPopup_color)) != null, 15000));
        List<String> titles = new ArrayList<>();
        // The dialog lists the sort orders as plain strings; exactly five must be offered, and the
        // pick reloads the list that shown() returns.
        for (int i = 0; i < options[0].getCount(); i++) titles.add((String) options[0].getAdapter().getItem(i));
        assertEquals(5, titles.size());
        assertTrue(titles.toString(), titles.contains(title));
        options[0].performItemClick(null, titles.indexOf(title), 0);
        return shown(d, old);
    }

    @Test
    public void categoriesFromTheDrawerShowProductsOrChildren() throws Exception {
        // A later run, with the euro chosen in the settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_preference", 0).edit()
                .putString("language", "en").putString("currency", "€").putString("currency_code", "EUR").commit();
        // An empty intent starts the home screen as a plain launch, using the saved euro settings.
        NavigationDrawer d = start(new Intent());
        ListView drawer = drawer(d);
        // Entry 4 is a child category, its title indented by four spaces; the screen title set
        // after the click has none.
        assertEquals("    Bags", drawer.getAdapter().getItem(4));
        drawer.performItemClick(null, 4, 0);
        ListView lv = shown(d, null);
        assertEquals("Bags", d.getTitle());
        // Prices are in euros; a product on sale shows its current price next to the old one.
        assertEquals(Arrays.asList("Canvas Backpack €32.40 €40.50 Leather Handbag €80.10"), rows(lv));
        View first = row(lv, 0);
        TextView old = (TextView) first.findViewById(R.id.tvshop_single_price1_special);
        // The old price is drawn struck through.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(((RatingBar) first.findViewById(R.id.rbshop_single_rate2)).getRating() > 0);
        // Column 2 of the first grid row is the second product, the Leather Handbag with id 6.
        first.findViewById(R.id.llsingle_item_col2).performClick();
        SingleProductDrawerActivity product = Pump.next(d, 5000);
        assertEquals(6, product.getIntent().getIntExtra("item_id", 0));
        see(product, "Leather Handbag");

        // A category without products shows its children; a child without any shows the empty view.
        drawer.performItemClick(null, 6, 0);
        // Passing the Bags adapter makes the poll wait for the Gifts list.
        ListView gifts = shown(d, lv.getAdapter());
        assertEquals(Arrays.asList("Gift Cards"), rows(gifts));
        Dialog loading = ShadowDialog.getLatestDialog();
        row(gifts, 0).findViewById(R.id.llsingle_item_col1).performClick();
        // Tapping the child brings up a loading dialog; the poll waits for a newer dialog whose
        // window is no longer visible, meaning loading is over, before the empty view is checked.
        assertTrue(Pump.until(() -> ShadowDialog.getLatestDialog() != loading
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility() != View.VISIBLE, 15000));
        assertEquals("Gift Cards", d.getTitle());
        assertTrue(d.findViewById(R.id.empty).isShown());
        // The view-type button still switches mode on an empty category.
        d.findViewById(R.id.ll_view_type).performClick();
        assertEquals(1, Const.VIEW_TYPE);
        // Back brings each screen's own title again
        List<String> titles = new ArrayList<>();
        // Each Back pops one fragment, and the screen takes that fragment's title again.
        for (int i = 0; i < 3; i++) {
            d.onBackPressed();
            titles.add(d.getTitle().toString());
        }
        assertEquals(Arrays.asList("Gifts", "Bags", "Shop"), titles);
    }

    @Test
    public void aManufacturersLogoListsThatMakersProductsOnly() throws Exception {
        NavigationDrawer d = start(new Intent());
        // The logos sit inside the first child of the horizontal list; the server sends three.
        ViewGroup logos = (ViewGroup) ((ViewGroup) d.findViewById(R.id.hlv_manufacturer)).getChildAt(0);
        assertTrue(Pump.until(() -> logos.getChildCount() == 3, 15000));
        logos.getChildAt(1).findViewById(R.id.ivSingleThumbNail_image).performClick();
        ListView lv = shown(d, null);
        assertEquals("Fabrikam", d.getTitle());
        // Grid cells shorten long names, such as "Slim Fit ...", while list rows below show them
        // whole.
        assertEquals(Arrays.asList("Slim Fit ... $49.90 Leather H... $89.00", "Leather B... $25.00"), rows(lv));
        row(lv, 1).findViewById(R.id.llsingle_item_col1).performClick();
        // getNextStartedActivity takes the started product intent off the record, so the later
        // check reads a new one.
        assertEquals(8, shadowOf(d).getNextStartedActivity().getIntExtra("item_id", 0));
        // The grid/list button lays them out one a row.
        d.findViewById(R.id.ll_view_type).performClick();
        assertEquals(Arrays.asList("Slim Fit Jeans $49.90", "Leather Handbag $89.00", "Leather Belt $25.00"), rows(lv));
        row(lv, 1).findViewById(R.id.llsingle_item_col1).performClick();
        // The same position now gives a different product: in the grid, row 1 column 1 was Leather
        // Belt (id 8); in the list, row 1 is Leather Handbag (id 6).
        assertEquals(6, shadowOf(d).getNextStartedActivity().getIntExtra("item_id", 0));

        // Rebuilt after a process restore with home, this maker, a category and the cart on its back stack: a fresh home page.
        drawer(d).performItemClick(null, 0, 0);
        shown(d, lv.getAdapter());
        shadowOf(d).clickMenuItem(R.id.mnCart);
        // Lets the cart fragment's transaction run before Steps.restore rebuilds the activity.
        Pump.settle(200);
        see(Steps.restore(d), "Deal Price $16.00");
    }

    @Test
    public void viewTypeSwitchesACategoryBetweenGridAndListRows() throws Exception {
        NavigationDrawer d = start(new Intent());
        drawer(d).performItemClick(null, 0, 0);
        ListView lv = shown(d, null);
        // Five products fill three grid rows, the last holding one.
        assertEquals("Classic Cotton T-Shirt $16.00 $20.00 Summer Dress $29.90 $39.50", rows(lv).get(0));
        assertEquals(3, lv.getAdapter().getCount());
        d.findViewById(R.id.ll_view_type).performClick();
        assertEquals(Arrays.asList("Classic Cotton T-Shirt $16.00 $20.00", "Summer Dress $29.90 $39.50", "Linen Blouse $34.00",
                "Wool Sweater $47.20 $59.00", "Slim Fit Jeans $49.90"), rows(lv));
        d.findViewById(R.id.ll_view_type).performClick();
        assertEquals(3, lv.getAdapter().getCount());
        // Back in grid mode the names come out in price order again.
        assertEquals(CLOTHING_BY_PRICE, names(lv));
    }

    @Test
    public void sortListsTheServersOrdersAndReloadsTheCategoryInTheChosenOne() throws Exception {
        // Clears the app's static sort map before starting, so this test doesn't begin with one an
        // earlier test filled.
        AppController.SortHashMap = null;
        NavigationDrawer d = start(new Intent());
        drawer(d).performItemClick(null, 0, 0);
        ListView lv = shown(d, null);
        assertEquals(CLOTHING_BY_PRICE, names(lv));
        // Each sort reloads the category; the list returned is the one with the new adapter.
        lv = sort(d, lv, "Price: highest first");
        assertEquals(Arrays.asList("Slim Fit Jeans", "Wool Sweater", "Linen Blouse", "Summer Dress", "Classic Cotton T-Shirt"), names(lv));
        lv = sort(d, lv, "Newest first");
        // The newest-first order is the server's, not one derived from the names or prices.
        assertEquals(Arrays.asList("Summer Dress", "Classic Cotton T-Shirt", "Slim Fit Jeans", "Wool Sweater", "Linen Blouse"), names(lv));
    }

    @Test
    public void filterPicksReloadTheCategoryThroughTheServerAndResetClearsThem() throws Exception {
        NavigationDrawer d = start(new Intent());
        drawer(d).performItemClick(null, 0, 0);
        ListView lv = shown(d, null);
        d.findViewById(R.id.ll_filter).performClick();
        FilterGroupActivity groups = Pump.next(d, 5000);
        ListView lvGroups = (ListView) groups.findViewById(R.id.lv_filter);
        // The seven filter groups the server sends for clothing, without picks yet.
        assertEquals(Arrays.asList("Price", "Color", "Size", "Material", "Condition", "Availability", "Manufacturer"), rows(lvGroups));

        lvGroups.performItemClick(null, 3, 0);
        FilterActivity boxes = Pump.next(groups, 5000);
        ListView lvBoxes = (ListView) boxes.findViewById(R.id.lvShopItems);
        // Each material with its product count.
        assertEquals(Arrays.asList("Cotton (2)", "Denim (1)", "Wool (1)", "Linen (1)"), rows(lvBoxes));
        // Ticks Cotton and Wool.
        row(lvBoxes, 0).findViewById(R.id.chk).performClick();
        row(lvBoxes, 2).findViewById(R.id.chk).performClick();
        done(boxes);
        back(groups, boxes);

        lvGroups.performItemClick(null, 0, 0);
        FilterPriceActivity price = Pump.next(groups, 5000);
        EditText min = (EditText) price.findViewById(R.id.edi_minPrice), max = (EditText) price.findViewById(R.id.edi_maxPrice);
        // The price fields start at the category's range.
        assertEquals("16 50", min.getText() + " " + max.getText());
        min.setText("60");
        // A minimum above the range is cut back: 60 becomes 49.
        assertEquals("49", min.getText().toString());
        min.setText("20");
        // A new max typed digit by digit into the cleared field stays as typed.
        max.requestFocus();
        max.getText().clear();
        // commitText types as a keyboard would, one character at a time, unlike the setText calls
        // above.
        InputConnection keys = max.onCreateInputConnection(new EditorInfo());
        keys.commitText("5", 1);
        keys.commitText("0", 1);
        assertEquals("50", max.getText().toString());
        done(price);
        back(groups, price);

        // Position 5 is Availability, a single-choice list.
        lvGroups.performItemClick(null, 5, 0);
        FilterRadioActivity radio = Pump.next(groups, 5000);
        assertEquals(Arrays.asList("In stock (5)"), rows((ListView) radio.findViewById(R.id.lvShopItems)));
        done(radio);
        back(groups, radio);
        // Each group's row now shows its picks.
        assertEquals(Arrays.asList("Price $20 - $50", "Color", "Size", "Material Cotton, Wool", "Condition", "Availability In stock",
                "Manufacturer"), rows(lvGroups));
        groups.findViewById(R.id.tv_apply_filter).performClick();
        back(d, groups);
        lv = shown(d, lv.getAdapter());
        // The combined picks leave two products.
        assertEquals(Arrays.asList("Summer Dress", "Wool Sweater"), names(lv));

        // Unticking and then cancelling leaves the picks as they were.
        d.findViewById(R.id.ll_filter).performClick();
        groups = Pump.next(d, 5000);
        ((ListView) groups.findViewById(R.id.lv_filter)).performItemClick(null, 3, 0);
        boxes = Pump.next(groups, 5000);
        CheckBox wool = (CheckBox) row((ListView) boxes.findViewById(R.id.lvShopItems), 2).findViewById(R.id.chk);
        assertTrue(wool.isChecked());
        wool.performClick();
        // Cancel drops the unticking, so Wool stays picked.
        boxes.getActionBar().getCustomView().findViewById(R.id.actionbar_cancel).performClick();
        back(groups, boxes);
        groups.findViewById(R.id.tv_apply_filter).performClick();
        back(d, groups);
        lv = shown(d, lv.getAdapter());
        assertEquals(Arrays.asList("Summer Dress", "Wool Sweater"), names(lv));

        // Leaving the filter screen with Back keeps the filter for the next sort.
        d.findViewById(R.id.ll_filter).performClick();
        groups = Pump.next(d, 5000);
        // Back leaves the filter screen without applying anything, yet the picks still apply to
        // the next sort.
        groups.onBackPressed();
        back(d, groups);
        // Z to A over the two filtered products.
        assertEquals(Arrays.asList("Wool Sweater", "Summer Dress"), names(sort(d, lv, "Product Name: Z to A")));

        d.findViewById(R.id.ll_filter).performClick();
        groups = Pump.next(d, 5000);
        groups.findViewById(R.id.tv_reset).performClick();
        back(d, groups);
        assertTrue(AppController.getInstance().SelectedFilter.isEmpty());
        // Reset empties the picks, and the reload shows all five products again.
        assertEquals(5, names(shown(d, lv.getAdapter())).size());
    }

    @Test
    @Config(shadows = SearchService.class)
    public void searchListsTheProductsWhoseNamesMatch() throws Exception {
        NavigationDrawer d = start(new Intent());
        assertEquals(Arrays.asList("Leather Handbag $89.00 Leather Belt $25.00"), results(search(d, "leather"), "leather"));
        SearchActivity s = search(d, "umbrella");
        assertEquals(0, results(s, "umbrella").size());
        // A search made on the search screen comes to it again (singleTop) and shows its own results.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(s, new Intent(s.getIntent()).putExtra(SearchManager.QUERY, "sweater"));
        assertEquals(Arrays.asList("Wool Sweater $47.20 $59.00"), results(Pump.next(s, 5000), "sweater"));
    }

    private static SearchActivity search(NavigationDrawer d, String query) throws Exception {
        // The search view is part of the options menu, which exists only after the home screen has
        // set it up.
        assertTrue(Pump.until(() -> d.findViewById(R.id.mnSearch) != null, 15000));
        SearchView view = (SearchView) d.findViewById(R.id.mnSearch);
        view.setIconified(false);
        // Submitting the query starts SearchActivity through the searchable info the shadow
        // supplies.
        view.setQuery(query, true);
        return Pump.next(d, 5000);
    }

    private static List<String> results(SearchActivity s, String query) {
        // The search screen shows the query it was given.
        assertEquals(query, ((TextView) s.findViewById(R.id.tvSearch_querry)).getText().toString());
        ListView lv = (ListView) s.findViewById(R.id.lvShopItems);
        assertTrue(Pump.until(() -> lv.getAdapter() != null, 15000));
        return rows(lv);
    }
}
