/*
 * Shows one product's thumbnail, rating, rating count, title and price, then lists its related
 * items two per row in a ListView. The product and the hosting activity are passed in through the
 * constructor, and onCreateView reads both. The inner adapter maps row position p to items 2p and
 * 2p+1. Tapping either column starts SingleProductDrawerActivity with that item's id and title as
 * extras.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dratatec.model.Item;
import com.dratatec.model.ItemDetails;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

public class SimilarActivity extends Fragment {

	/**
	 * Hosting activity, used as the Context for the progress dialog, font assets and the inflater,
	 * and to start activities from row clicks.
	 */
	public SingleProductDrawerActivity context;
	private ItemDetails item;
	private ProgressDialog pDialog;

	/**
	 * Both arguments must be set before onCreateView runs, because it dereferences item and
	 * context without checks.
	 */
	public SimilarActivity(SingleProductDrawerActivity context,
			ItemDetails resItem) {
		this.context = context;
		this.item = resItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.similar, container, false);

		// update Main UI
		TextView tvRating, tvName;
		RatingBar rbRating;
		final ImageView ivThumbnail;

		tvRating = (TextView) v.findViewById(R.id.tvSimilar_Rating);
		tvName = (TextView) v.findViewById(R.id.tvSimilar_name);
		rbRating = (RatingBar) v.findViewById(R.id.rbSimilar_rating);
		ivThumbnail = (ImageView) v.findViewById(R.id.ivSimilar_thumbnail);
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// Picasso loads the thumbnail asynchronously and shows logo1 until the image arrives.
		AppController
				.getInstance()
				.picasso
				.load(item.thumbnail_pic_url)
				.placeholder(R.drawable.logo1)
				.into(ivThumbnail);

		rbRating.setRating(item.ratingScore);
		tvRating.setText(item.rating_count + "");
		tvName.setText(item.item_title);

		// The price is the currency prefix followed by the first display price, parsed with
		// Html.fromHtml so any markup in either is rendered. It needs display_prices to hold at
		// least one entry.
		String Price1 = Const.strCurrency + item.prices.display_prices.get(0).price;
		TextView tvPrice = (TextView) v
				.findViewById(R.id.tvSimilar_product_price);
		tvPrice.setText(Html.fromHtml(Price1));

		// A non-null discount means the second display price is shown struck through, so
		// display_prices must then hold at least two entries.
		if (item.discount != null) {
			TextView tvPriceSpecial = (TextView) v
					.findViewById(R.id.tvSimilar_product_price_special);
			tvPriceSpecial.setPaintFlags(tvPriceSpecial.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			tvPriceSpecial.setVisibility(View.VISIBLE);
			String SpecialPrice1 = Const.strCurrency + item.prices.display_prices.get(1).price;
			tvPriceSpecial.setText(Html.fromHtml(SpecialPrice1));
		}

		ListView lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		lvShopItems.setAdapter(new ShopItemsAdapter(item.related_items));

		return v;
	}

	public class ShopItemsAdapter extends BaseAdapter {

		ArrayList<Item> items;
		Typeface font;
		Typeface font_light;

		/**
		 * The two typefaces are loaded once per adapter rather than on every getView call.
		 */
		public ShopItemsAdapter(ArrayList<Item> items) {
			this.items = items;
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");

		}

		// Each row shows two items
		@Override
		public int getCount() {
			// For example, 5 items give 5/2+1 = 3 rows, 4 items give 2 rows, and an empty list
			// gives 0 rows.
			if (items.size() % 2 == 1)
				return (items.size() / 2 + 1);
			else
				return (items.size() / 2);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is not used, so visibility,
			// strike-through flags and listeners never carry over from an earlier row.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
					false);

			LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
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
			RatingBar rbRate2 = (RatingBar) v
					.findViewById(R.id.rbshop_single_rate2);

			tvName1.setTypeface(font);
			tvName2.setTypeface(font);
			tvPrice1.setTypeface(font);
			tvPrice2.setTypeface(font);

			// The left column always holds item 2*position, and the final position is captured by
			// the listener.
			llSingleItemCol1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.d("click", items.get(position * 2).item_id + "");
					Intent intent = new Intent(context,
							SingleProductDrawerActivity.class);
					intent.putExtra("item_id", items.get(position * 2).item_id);
					intent.putExtra("item_name",
							items.get(position * 2).item_title);
					context.startActivity(intent);
				}
			});

			// NO_CACHE and NO_STORE make Picasso skip reading from and writing to its memory cache
			// for these row images.
			AppController.getInstance().picasso
					.load(items.get(position * 2).thumbnail_pic_url).fit()
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.placeholder(R.drawable.logo1).into(ivImage1);

			// Names of 9 or more characters are cut to their first 9 plus "...". For example,
			// "Headphones" (10 chars) becomes "Headphone...", while an 8-character name is shown
			// whole.
			String name = items.get(position * 2).item_title;
			if (name.length() < 9)
				tvName1.setText(name);
			else
				tvName1.setText(name.substring(0, 9) + "...");

			tvPrice1.setText(Html.fromHtml(Const.strCurrency + items.get(position * 2).prices.display_prices.get(0).price));

			if (items.get(position * 2).discount != null) {
				TextView tvPrice1Special = (TextView) v
						.findViewById(R.id.tvshop_single_price1_special);
				tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				tvPrice1Special.setVisibility(View.VISIBLE);
				tvPrice1Special
						.setText(Html.fromHtml(Const.strCurrency + items.get(position * 2).prices.display_prices.get(1).price));
			}

			rbRate1.setRating(items.get(position * 2).ratingScore);

			// The right column is filled only when index 2p+1 exists. With 5 items, row 2 has
			// 2*2+1 = 5, which equals the size, so that row gets only a left column.
			if ((position * 2 + 1) != items.size()) {

				name = items.get(position * 2 + 1).item_title;
				if (name.length() < 9)
					tvName2.setText(name);
				else
					tvName2.setText(name.substring(0, 9) + "...");

				tvPrice2.setText(Html.fromHtml(Const.strCurrency + items.get(position*2 + 1).prices.display_prices.get(0).price));

				if (items.get(position * 2 + 1).discount != null) {
					TextView tvPrice2Special = (TextView) v
							.findViewById(R.id.tvshop_single_price2_special);
					tvPrice2Special
							.setPaintFlags(tvPrice2Special.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
					tvPrice2Special.setVisibility(View.VISIBLE);
					tvPrice2Special.setText(Html.fromHtml(Const.strCurrency + items.get(position*2 + 1).prices.display_prices.get(1).price));
				}

				rbRate2.setRating(items.get(position * 2 + 1).ratingScore);

				AppController
						.getInstance()
						.picasso
						.load(items.get(position * 2 + 1).thumbnail_pic_url)
						.fit()
						.memoryPolicy(MemoryPolicy.NO_CACHE,
								MemoryPolicy.NO_STORE)
						.placeholder(R.drawable.logo1).into(ivImage2);

				llSingleItemCol2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context,
										SingleProductDrawerActivity.class);
								intent.putExtra("item_id",
										items.get(position * 2 + 1).item_id);
								intent.putExtra("item_name",
										items.get(position * 2 + 1).item_title);

								context.startActivity(intent);
							}
						});
			}

			// Last row with an odd item count has no second column
			if (position == (items.size() / 2)) {
				// With an even count, size/2 equals getCount, so this position is never reached
				// and the odd check excludes that case. INVISIBLE keeps the column's space, so the
				// left column keeps its width.
				if (items.size() % 2 == 1) {
					llSingleItemCol2.setVisibility(View.INVISIBLE);
				}
			}

			return v;
		}

	}
}
