/*
 * Shows one manufacturer's products either as a two-per-row grid or as a one-per-row list.
 * onCreateView posts an items request carrying the manufacturer id, parses the reply with
 * ItemsInitiator and installs a ShopItemsAdapter, with a progress dialog up from the request's
 * start to its finish. The mode lives in the static Const.VIEW_TYPE, which the header toggle flips
 * and which getCount and getView both read. The mode therefore outlasts this screen, and one
 * notifyDataSetChanged re-lays out the same items. A scroll listener hides the header while
 * scrolling down and shows it while scrolling up.
 */
package com.dratatec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ItemsInitiator;
import com.dratatec.model.Item;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

import org.apache.http.Header;

public class LatestProductsActivity extends Fragment {

    private ListView lvShopItems;
    private LinearLayout LLViewType;
    private LinearLayout LLHeaderOption;
    private ImageView IVViewType;

    private ProgressDialog pDialog;
    private ShopItemsAdapter shopItemsAdapter;
    private String manufacturerID;
    private String TAG = LatestProductsActivity.class.getSimpleName();
    String strresponce;

    /**
     * The hosting drawer activity serves as the Context for the dialog, inflation, font assets and
     * starting product screens.
     */
    public NavigationDrawer context;
    public float ratingscore = 3;

    /**
     * Sets the drawer title at construction, before any view exists.
     */
    public LatestProductsActivity(NavigationDrawer context, String manufacturerID, String name) {
        this.context = context;
        this.manufacturerID = manufacturerID;
        context.setTitle(name);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop, container, false);

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
        lvShopItems.setEmptyView(v.findViewById(R.id.empty));
        LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
        LLHeaderOption = (LinearLayout) v.findViewById(R.id.ll_header_option);
        IVViewType = (ImageView) v.findViewById(R.id.iv_view_type);
        // FrameLayout.LayoutParams takes raw pixels, so the header is 70 px tall with 30, 20 and
        // 34 px left, top and right margins on every screen density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70);
        layoutParams.setMargins(30, 20, 34, 0);
        LLHeaderOption.setLayoutParams(layoutParams);

        // The toggle icon follows the shared mode; a VIEW_TYPE other than 0 or 1 leaves the
        // layout's own icon.
        if (Const.VIEW_TYPE == 0) {
            IVViewType.setImageResource(R.drawable.listview);
        } else if (Const.VIEW_TYPE == 1) {
            IVViewType.setImageResource(R.drawable.gridview);
        }

        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Items.Get");
        params.put("cid", "");
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        params.put("client", "mobilesite");
        params.put("id_manufacturer", manufacturerID);

        Log.d(TAG, "here1");

        // The post is asynchronous. The handler's onStart shows the dialog and onFinish hides it
        // after success or failure alike.
        AppController.getInstance().client.post(
                "http://store.example/kancart/index.php",
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // The bytes are decoded with the platform default charset.
                            String res = new String(response);

                            ItemsInitiator itemInit = new ItemsInitiator();
                            // A parse error is printed and leaves the list without an adapter, as
                            // on failure.
                            final ArrayList<Item> items = itemInit.getItems(res);

                            // The adapter is kept in a field so the view-type toggle can refresh
                            // it later.
                            shopItemsAdapter = new ShopItemsAdapter(items);
                            lvShopItems.setAdapter(shopItemsAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        pDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        pDialog.hide();
                    }
                });

        LLViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 0 flips to 0, so after a tap the mode is either 0 or 1.
                if (Const.VIEW_TYPE == 0) {
                    Const.VIEW_TYPE = 1;
                    IVViewType.setImageResource(R.drawable.gridview);
                } else {
                    Const.VIEW_TYPE = 0;
                    IVViewType.setImageResource(R.drawable.listview);
                }
                // The adapter stays null until the first successful response. A tap before then
                // changes only the mode and the icon, and the adapter reads the mode once it is
                // created.
                if (shopItemsAdapter != null) {
                    shopItemsAdapter.notifyDataSetChanged();
                }
            }
        });

        /*
		 * This is the code for hide-show header when scrolling.
		 */

        lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0, so scroll callbacks while the top row is visible change nothing.
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                final int currentFirstVisibleItem = lvShopItems.getFirstVisiblePosition();

                // Compares the first visible rows: moving from row 2 to row 3 hides the header,
                // moving from 3 to 2 shows it, and an unchanged row keeps its state. In grid mode
                // a row holds two products.
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    LLHeaderOption.setVisibility(View.GONE);
                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    LLHeaderOption.setVisibility(View.VISIBLE);
                }

                mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        });
        return v;
    }

    /**
     * In grid mode row p shows items 2p and 2p+1; in list mode row p is item p.
     */
    public class ShopItemsAdapter extends BaseAdapter {
        ArrayList<Item> items;
        Typeface font, font_light;

        /**
         * Both fonts are loaded from assets each time an adapter is built, which happens on every
         * successful response.
         */
        public ShopItemsAdapter(ArrayList<Item> items) {
            this.items = items;
            /*
			 * Font display on which we will show text.
			 */
            font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
        }

        @Override
        public int getCount() {
            // The list (Const.VIEW_TYPE 1) shows one product a row, the grid two.
            if (Const.VIEW_TYPE == 1) {
                return items.size();
            }
            // Grid rows round up: 5 items give 5/2 + 1 = 3 rows, 4 items give 2, and an empty list
            // gives 0.
            if (items.size() % 2 == 1) {
                return (items.size() / 2) + 1;
            } else {
                return items.size() / 2;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Both branches ignore convertView and inflate a fresh row on every call.
            if (Const.VIEW_TYPE == 1) {
                return getListView(position);
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shop_single_item_gridview, null, false);
            LinearLayout llSingleItemCol1 = (LinearLayout) v.findViewById(R.id.llsingle_item_col1);
            ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
            TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);
            RatingBar rbRate1 = (RatingBar) v.findViewById(R.id.rbshop_single_rate1);

            LinearLayout llSingleItemCol2 = (LinearLayout) v.findViewById(R.id.llsingle_item_col2);
            ImageView ivImage2 = (ImageView) v.findViewById(R.id.ivshop_single_image2);

            TextView tvName2 = (TextView) v.findViewById(R.id.tvshop_single_name2);
            TextView tvPrice2 = (TextView) v.findViewById(R.id.tvshop_single_price2);
            RatingBar rbRate2 = (RatingBar) v.findViewById(R.id.rbshop_single_rate2);

            tvName1.setTypeface(font);
            tvName2.setTypeface(font);
            tvPrice1.setTypeface(font);
            tvPrice2.setTypeface(font);

            // position is final, so this listener still resolves the left cell to item 2p when it
            // runs later.
            llSingleItemCol1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("click", items.get(position * 2).item_id + "");

                    Intent intent = new Intent(context, SingleProductDrawerActivity.class);
                    intent.putExtra("item_id", items.get(position * 2).item_id);
                    intent.putExtra("item_name", items.get(position * 2).item_title);
                    context.startActivity(intent);
                }
            });

            // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of it, so
            // every bind reloads the thumbnail; logo1 shows until it arrives.
            AppController.getInstance().picasso.load(items.get(position * 2).thumbnail_pic_url)
					.fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.logo1).into(ivImage1);

            String name = items.get(position * 2).item_title;
            // Names of nine or more characters are cut to nine plus "...": "Blue Shirt XL" becomes
            // "Blue Shir...". A name of exactly nine characters is kept whole but still gets
            // "...".
            if (name.length() < 9) {
                tvName1.setText(name);
            } else {
                tvName1.setText(name.substring(0, 9) + "...");
            }
            // Entry 0 of display_prices is the price always shown. It is prefixed with the
            // currency symbol and passed through Html.fromHtml, so entities in either render.
            tvPrice1.setText(Html.fromHtml(Const.strCurrency + items.get(position * 2).prices.display_prices.get(0).price));

            // A non-null discount reveals a struck-through view holding entry 1, so such items
            // need at least two display prices.
            if (items.get(position * 2).discount != null) {
                TextView tvPrice1Special = (TextView) v.findViewById(R.id.tvshop_single_price1_special);
                tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPrice1Special.setVisibility(View.VISIBLE);
                tvPrice1Special.setText(Html.fromHtml(Const.strCurrency + items.get(position * 2).prices.display_prices.get(1).price));
            }
            rbRate1.setRating(items.get(position * 2).ratingScore);

            // The right cell is filled only if item 2p+1 exists. With 5 items, row 2 covers index
            // 4, and since 2*2+1 equals 5 the cell is skipped.
            if (position * 2 + 1 != items.size()) {

                name = items.get(position * 2 + 1).item_title;
                if (name.length() < 9) {
                    tvName2.setText(name);
                } else {
                    tvName2.setText(name.substring(0, 9) + "...");
                }
                tvPrice2.setText(Html.fromHtml(Const.strCurrency + items.get(position * 2 + 1).prices.display_prices.get(0).price));

                if (items.get(position * 2 + 1).discount != null) {
                    TextView tvPrice2Special = (TextView) v.findViewById(R.id.tvshop_single_price2_special);
                    tvPrice2Special.setPaintFlags(tvPrice2Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPrice2Special.setVisibility(View.VISIBLE);
                    tvPrice2Special.setText(Html.fromHtml(Const.strCurrency
                            + items.get(position * 2 + 1).prices.display_prices.get(1).price));
                }
                rbRate2.setRating(items.get(position * 2 + 1).ratingScore);

                AppController.getInstance().picasso.load(items.get(position * 2 + 1).thumbnail_pic_url)
                        .fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.logo1)
						.into(ivImage2);
                llSingleItemCol2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SingleProductDrawerActivity.class);

                        intent.putExtra("item_id", items.get(position * 2 + 1).item_id);
                        intent.putExtra("item_name", items.get(position * 2 + 1).item_title);
                        context.startActivity(intent);
                    }
                });
            }

            // Only the last row of an odd-sized list hides its right cell: with 5 items, row 2
            // equals 5/2. INVISIBLE keeps the cell's space, so the left product keeps its grid
            // width. With an even count, no row reaches size/2.
            if (position == items.size() / 2) {
                if (items.size() % 2 == 1) {
                    llSingleItemCol2.setVisibility(View.INVISIBLE);
                }
            }

            return v;
        }

        // One product a row in the list layout, as ShopActivity's list shows it.
        private View getListView(final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shop_single_item_listview, null, false);
            // Unlike in the grid, names are shown untruncated here.
            final Item item = items.get(position);
            TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);
            tvName1.setTypeface(font);
            tvPrice1.setTypeface(font);
            tvName1.setText(item.item_title);
            tvPrice1.setText(Html.fromHtml(Const.strCurrency + item.prices.display_prices.get(0).price));
            if (item.discount != null) {
                TextView tvPrice1Special = (TextView) v.findViewById(R.id.tvshop_single_price1_special);
                tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPrice1Special.setVisibility(View.VISIBLE);
                tvPrice1Special.setText(Html.fromHtml(Const.strCurrency + item.prices.display_prices.get(1).price));
            }
            ((RatingBar) v.findViewById(R.id.rbshop_single_rate1)).setRating(item.ratingScore);
            AppController.getInstance().picasso.load(item.thumbnail_pic_url)
                    .fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.logo1)
                    .into((ImageView) v.findViewById(R.id.ivshop_single_image1));
            // Tapping the row opens the product screen with the same id and name extras as the
            // grid cells.
            v.findViewById(R.id.llsingle_item_col1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SingleProductDrawerActivity.class);
                    intent.putExtra("item_id", item.item_id);
                    intent.putExtra("item_name", item.item_title);
                    context.startActivity(intent);
                }
            });
            return v;
        }

    }

}
