/*
 * Runs a product search for the query carried by an ACTION_SEARCH intent and lists the results two
 * per row. onCreate reads the query through handleIntent, shows it, then posts a search using the
 * language and currency codes from Const, asking for the first page of up to 100 items. On success
 * ItemsInitiator parses the response and ShopItemsAdapter is set on the list. Row i of the adapter
 * shows items 2i and 2i+1, and tapping either column opens SingleProductDrawerActivity with that
 * item's id and title.
 */
package com.dratatec;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class SearchActivity extends ActionBarActivity {
	ListView lvShopItems;
	String query;
	static String TAG = SearchActivity.class.getSimpleName();
	private ProgressDialog pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// handleIntent has to run before the query is shown and sent below; without an
		// ACTION_SEARCH intent, query stays null. It also sets the action bar title to the query,
		// but setTitle("Search") a few lines later replaces that.
		handleIntent(getIntent());
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// getIdentifier returns 0 when the platform has no view by that name, in which case
		// findViewById returns null and the color change is skipped.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		getActionBar().setTitle("Search");

		Typeface font_italic = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTPro-It.otf");
		TextView tvSearchText = (TextView) findViewById(R.id.tvSearch_querry);

		tvSearchText.setText(query);
		tvSearchText.setTypeface(font_italic);
		lvShopItems = (ListView) findViewById(R.id.lvShopItems);
		
		// This try covers only building and posting the request; parsing errors in the response
		// are caught separately inside onSuccess.
		try {
			// calling WebService
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Items.Search");
			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);
			// Only page 1 with a page size of 100 is asked for, so results beyond the first 100
			// are not fetched.
			params.put("page_size", "100");
			params.put("search_query", query);
			params.put("page_no", "1");
			Log.d(TAG, "here1");
			AppController
					.getInstance()
					.client
					.post("http://shop.example/kancart/index.php", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] response,
										Throwable error) {

								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {

									try {
										String res = new String(responseBody);
										Log.d(TAG, "Search Response " + res);
										ArrayList<Item> items = new ItemsInitiator()
												.getSearchItems(res);
										// A new adapter is set on each successful response; if
										// parsing throws, the list keeps whatever adapter it had,
										// or none.
										lvShopItems.setAdapter(new ShopItemsAdapter(SearchActivity.this,items));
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
		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new search, which the restarted screen reads in
		// onCreate.
		setIntent(intent);
		handleIntent(intent);
		// onCreate sends the search and shows its query, so this screen starts again for the new one.
		finish();
		startActivity(intent);
	}

	/**
	 * Intents with any other action leave query and the title unchanged.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			getActionBar().setTitle(query);
		}
	}
	
	public class ShopItemsAdapter extends BaseAdapter {
		Context context;
		ArrayList<Item> items;
		Typeface font, font_light;
	
		public ShopItemsAdapter(Context c, ArrayList<Item> items) {
			context = c;
			this.items = items;
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");

		}

		/**
		 * Rounds up so an odd last item still gets a row: 5 items give 5/2 + 1 = 3 rows, 4 items
		 * give 2, and 0 items give no rows.
		 */
		@Override
		public int getCount() {
			// each row shows two items
			if (items.size() % 2 == 1) {
				return ((items.size() / 2) + 1);
			} else {
				return (items.size() / 2);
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

		/**
		 * For row position, the first column shows item position*2 and the second shows
		 * position*2+1 when it exists. For example, with 5 items, row 2 shows item 4 in the first
		 * column and no second item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater
					.inflate(R.layout.shop_single_item_gridview, null, false);

			LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			TextView tvPrice1Special = (TextView) v
					.findViewById(R.id.tvshop_single_price1_special);
			RatingBar rbRate1 = (RatingBar) v
					.findViewById(R.id.rbshop_single_rate1);

			LinearLayout llSingleItemCol2 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col2);
			ImageView ivImage2 = (ImageView) v
					.findViewById(R.id.ivshop_single_image2);
			TextView tvName2 = (TextView) v
					.findViewById(R.id.tvshop_single_name2);
			TextView tvPrice2 = (TextView) v
					.findViewById(R.id.tvshop_single_price2);
			TextView tvPrice2Special = (TextView) v
					.findViewById(R.id.tvshop_single_price2_special);
			RatingBar rbRate2 = (RatingBar) v
					.findViewById(R.id.rbshop_single_rate2);

			// setting fonts
			tvName1.setTypeface(font);
			tvName2.setTypeface(font);
			tvPrice1.setTypeface(font);
			tvPrice2.setTypeface(font);

			// The listener captures the final position, so each column opens the item it was bound
			// to even after the list scrolls.
			llSingleItemCol1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// starting activity
					Intent i = new Intent(context,
							SingleProductDrawerActivity.class);
					// passing params
					i.putExtra("item_id",
							items.get(position * 2).item_id);
					i.putExtra("item_name",
							items.get(position * 2).item_title);
					startActivity(i);

				}
			});
			String name = items.get(position * 2).item_title;

			tvName1.setText(name);
			tvPrice1.setText(Html.fromHtml(Const.strCurrency
					+ items.get(position * 2).prices.display_prices.get(0).price));

			// The first column is always filled, because for every row below getCount the index
			// position*2 is less than the item count.
			rbRate1.setRating(items.get(position * 2).ratingScore);

			String image_name1 = items.get(position * 2).thumbnail_pic_url;

			// discounted items also show the struck-through original price
			if(items.get(position*2).discount!=null){
				tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvPrice1Special.setVisibility(View.VISIBLE);
				tvPrice1Special.setText(Html.fromHtml(Const.strCurrency + items.get(position * 2).prices.display_prices.get(1).price));
			}

			// binding image
			if (image_name1 != null) {
				// fit scales the image to the view's size, the memory policy skips the in-memory
				// cache for both reading and storing, and the logo is shown until the image loads;
				// without a URL the view keeps its layout image.
				AppController.getInstance().picasso.load(image_name1).fit()
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.logo1)
						.into(ivImage1);
			}

			// With 5 items, row 2 gives 2*2 + 1 = 5, which equals the size, so the second column
			// is not filled.
			if ((position * 2) + 1 == items.size()) { // is it the last entry?
				// no second item for this row
			} else { // fill the second column
				Log.d(TAG, "size :" + items.size());
				String name1 = items.get((position * 2) + 1).item_title;

				tvName2.setText(name1);
				tvPrice2.setText(Html.fromHtml(Const.strCurrency
						+ items.get((position * 2) + 1).prices.display_prices.get(0).price));
				rbRate2.setRating(items.get((position * 2) + 1).ratingScore);
				String image_name2 = items.get((position * 2) + 1).thumbnail_pic_url;
				
				if(items.get((position * 2) + 1).discount!=null){
					tvPrice2Special.setPaintFlags(tvPrice2Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvPrice2Special.setVisibility(View.VISIBLE);
					tvPrice2Special.setText(Html.fromHtml(Const.strCurrency + items.get((position * 2) + 1).prices.display_prices.get(1).price));
				}
				if (image_name2 != null) {
					AppController.getInstance().picasso.load(image_name2).fit()
							.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.logo1)
							.into(ivImage2);
				}

				llSingleItemCol2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// starting activity
						Intent i = new Intent(context,
								SingleProductDrawerActivity.class);
						// passing params
						i.putExtra("item_id",
								items.get((position * 2) + 1).item_id);
						i.putExtra("item_name",
								items.get((position * 2) + 1).item_title);
						startActivity(i);

					}
				});

			}
			// with an odd number of items the last row's second column
			// should be invisible
			if (position == (items.size() / 2)) {
				if ((items.size() % 2) == 1) {
					llSingleItemCol2.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}
	}

}
