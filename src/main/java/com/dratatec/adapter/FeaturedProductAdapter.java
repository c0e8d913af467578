/*
 * Fills a list or grid with deal items, one row per position. Each row shows the thumbnail through
 * Picasso with memory caching off, the name, and a "Deal Price" line built from the item's display
 * prices. Tapping a row opens SingleProductDrawerActivity with the item's id and name. getView
 * reads items by position directly, as getItem and getItemId return fixed values.
 */
package com.dratatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.R;
import com.dratatec.SingleProductDrawerActivity;
import com.dratatec.model.HoteDealItem;
import com.dratatec.model.Price;
import com.dratatec.model.display_prices;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

public class FeaturedProductAdapter extends BaseAdapter {
	Context context;
	ArrayList<HoteDealItem> items;

	public FeaturedProductAdapter(Context context,ArrayList<HoteDealItem> item) {
		this.context = context;
		items = item;
	}

	public int getCount() {
		return (items.size());
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so no data from an
		// earlier position can linger in the views.
		View v = mLayoutInflater.inflate(R.layout.single_recent_view_product,
				null, false);
		display_prices displayPrice = new display_prices();
		String img = "", name = "", dpprice = "";
		Price prc = new Price();
		img = items.get(position).thumb_image;
		name = items.get(position).name;
		prc = items.get(position).price;

		// Only the last display_prices entry is kept. Its price string must be numeric, or the
		// parse below throws; a deal without entries shows no price.
		for (int i = 0; i < prc.display_prices.size(); i++) {
			displayPrice = prc.display_prices.get(i);
			dpprice = displayPrice.price;
		}

		ImageView iv_product = (ImageView) v.findViewById(R.id.img_smilar_product);
		// A null thumbnail skips loading and leaves the image view as the layout defines it.
		if (img != null) {
			AppController.getInstance().picasso.load(img)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.placeholder(R.drawable.logo1).into(iv_product);
		}
		TextView product_name = (TextView) v.findViewById(R.id.tv_smilar_product_name);
		product_name.setText(name);
		TextView tv_product_price = (TextView) v
				.findViewById(R.id.tv_smilar_product_price);

		// For a price string "12.5" the text becomes "Deal Price " plus Const.strCurrency plus
		// 12.5 formatted by Const.format; with no entries the price view keeps its layout text.
		if (!dpprice.equals(""))
			tv_product_price.setText(Html.fromHtml("Deal Price "+ Const.strCurrency
					+ Const.format.format(Double.parseDouble(dpprice))));
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SingleProductDrawerActivity.class);
				// product_id is held as a string and parsed here, so a non-numeric id throws when
				// the row is tapped, not when it is drawn.
				intent.putExtra("item_id",
						Integer.parseInt(items.get(position).product_id));
				intent.putExtra("item_name", items.get(position).name);
				context.startActivity(intent);
			}
		});
		return v;
	}

}
