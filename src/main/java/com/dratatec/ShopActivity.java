/*
 * Shows one category of a shop as a scrolling list, either as its products or, when the category
 * id is "0" or the product request returns nothing, as its subcategories. Products come from a
 * form POST whose reply ItemsInitiator turns into the items list, the adapter and the filter
 * description. The sort order lives in sortUrl and the active filter in FiltrUrl, and each change
 * to either triggers a new request. The sort choices are fetched once into the static
 * AppController.SortHashMap. Filter choices come back from FilterGroupActivity through
 * AppController's SelectedFilter and are turned into JSON here. The grid/list layout follows the
 * global Const.VIEW_TYPE, which every instance shares.
 */
package com.dratatec;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ItemsInitiator;
import com.dratatec.model.Category;
import com.dratatec.model.FilterGroup;
import com.dratatec.model.FilterItem;
import com.dratatec.model.Item;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends Fragment implements View.OnClickListener{
	private static String TAG = ShopActivity.class.getSimpleName();
	private ListView lvShopItems;
	private ProgressDialog pDialog;
	private NavigationDrawer context;
	private LinearLayout LLFilter, LLSort,LLViewType,LLHeaderOption;
	private ImageView IVViewType;
	/**
	 * The category id "0" means that only the subcategories passed to the constructor are shown
	 * and no product request is made.
	 */
	private String Current_CategoryID, key, value;
	private ShopItemsAdapter shopItemsAdapter;
	private ArrayList<Item> items;
	private ArrayList<Category> categories;
	/**
	 * True only after a product request returned at least one item, and the sort dialog applies a
	 * choice only while it is true.
	 */
	private boolean IsCategoryHaveProduct = false;
	/**
	 * Holds the JSON text built in onActivityResult. While it is empty, requests carry no product
	 * filter parameter.
	 */
	private String FiltrUrl = "";
	/**
	 * Has the form "field:direction". getItems splits it at the colon, so "price:asc" is sent as
	 * orderby=price and orderway=asc, and the value therefore needs a colon.
	 */
	private String sortUrl = "price:asc";
	/**
	 * Filter description taken from the last successful getItems reply. It is handed as-is to the
	 * filter screen and stays null until such a reply arrives.
	 */
	private String StringFilterObject;
	private String[] Sort_type = { "Price: lowest first",
			"Price: highest first", "Product Name: A to Z",
			"Product Name: Z to A", "In stock", "Reference: Lowest first",
			"Reference: Highest first" };

	/**
	 * Only stores its arguments for onCreateView, but it sets the host's title at once, falling
	 * back to the app name when title is null.
	 */
	@SuppressWarnings({ "static-access", "unchecked" })
	public ShopActivity(NavigationDrawer context, String category_id,
			ArrayList<Category> cat, String title) {
		this.context = context;
		this.categories = cat;
		this.Current_CategoryID = category_id;

		if (title != null) {
			context.setTitle(title);
		} else {
			context.setTitle(context.getResources().getString(R.string.app_name));
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop, container, false);

		// One non-cancelable dialog serves every request: each handler shows it in onStart and
		// hides it in onFinish, so it also closes after failures.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		// The list shows this empty view whenever the adapter is null or its count is zero.
		lvShopItems.setEmptyView(v.findViewById(R.id.empty));

		LLViewType = (LinearLayout)v.findViewById(R.id.ll_view_type);
		LLHeaderOption = (LinearLayout)v.findViewById(R.id.ll_header_option);
		LLSort = (LinearLayout) v.findViewById(R.id.ll_sort);
		LLFilter = (LinearLayout) v.findViewById(R.id.ll_filter);
		IVViewType = (ImageView)v.findViewById(R.id.iv_view_type);
		// The icon mirrors the current global view type. Any value other than 0 or 1 leaves the
		// layout's default icon.
		if(Const.VIEW_TYPE==0){
			IVViewType.setImageResource(R.drawable.listview);
		}else if(Const.VIEW_TYPE ==1)
		{
			IVViewType.setImageResource(R.drawable.gridview);
		}
		
		// Any exception here, such as a null category id failing at equals, is only logged and
		// leaves the list empty.
		try {

			if (Current_CategoryID.equals("0")) {
				IsCategoryHaveProduct = false;
				setCategoryIfProductNull(categories);
			} else {
				getItems(Current_CategoryID, categories);
			}

		} catch (Exception e) {
			Log.d(TAG, "Exception :: " + e.toString());
		}
		// Flips Const.VIEW_TYPE between 0 and 1. Because the field is static, the choice carries
		// over to every later ShopActivity.
		LLViewType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Const.VIEW_TYPE ==0){
					Const.VIEW_TYPE = 1;
					IVViewType.setImageResource(R.drawable.gridview);
				}
				else{
					Const.VIEW_TYPE = 0;
					IVViewType.setImageResource(R.drawable.listview);
				}
				
				// The adapter is null until the first reply or category setup. Notifying it makes
				// getCount and getView read the new view type.
				if (shopItemsAdapter != null) {
					shopItemsAdapter.notifyDataSetChanged();
				}
			}
		});

		LLSort.setOnClickListener(this);
		LLFilter.setOnClickListener(this);
		return v;

	}

	/**
	 * Sort and filter act only on products, so both are hidden when subcategories are listed.
	 */
	private void setCategoryIfProductNull(ArrayList<Category> cat) {
		LLHeaderOption.setVisibility(View.VISIBLE);
		LLFilter.setVisibility(View.GONE);
		LLSort.setVisibility(View.GONE);
		this.shopItemsAdapter = new ShopItemsAdapter(cat);
		lvShopItems.setAdapter(shopItemsAdapter);

	}

	@SuppressWarnings("static-access")
	private void getItems(String Category_id, final ArrayList<Category> Tempcat) {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Items.Get");
		params.put("id_category", Category_id + "");

		String[] separated = sortUrl.split(":");
		params.put("orderby", separated[0]);
		params.put("orderway", separated[1]);

		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		// The filter is sent only once onActivityResult has stored one.
		if (!FiltrUrl.equals("")) {
			params.put("prdfilter", FiltrUrl);
			Log.d("product_filter", FiltrUrl);
		}

		Log.d(TAG, "here1");

		AppController.getInstance().client.post("http://shop.example/kancart/index.php", params,
				new AsyncHttpResponseHandler() {
					// Failures are ignored, and the list keeps whatever it showed before.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {

							String res = new String(response);

							ItemsInitiator itemInit = new ItemsInitiator();
							items = itemInit.getItems(res);
							// Taken even when the reply has no items, so the filter button
							// reflects the latest reply.
							StringFilterObject = itemInit.StringFilterObject;
							// With no products, the subcategories are shown if given, otherwise
							// the adapter is removed so the empty view appears. Clearing the flag
							// also stops the sort dialog from applying choices.
							if (items.size() == 0) {
								if (Tempcat != null)
									setCategoryIfProductNull(Tempcat);
								else
									lvShopItems.setAdapter(null);

								IsCategoryHaveProduct = false;
							} else {
								// The adapter keeps a reference to this items list, so loadMore's
								// addAll becomes visible after a notify.
								IsCategoryHaveProduct = true;
								LLFilter.setVisibility(View.VISIBLE);
								LLSort.setVisibility(View.VISIBLE);
								shopItemsAdapter = new ShopItemsAdapter(items,
										false);
								lvShopItems.setAdapter(shopItemsAdapter);
							}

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

	}

	/**
	 * Requests one page of 20 items and appends it to the current list. It uses different
	 * parameter names from getItems, sends sortUrl whole instead of split, and fixes the currency
	 * to "USD".
	 */
	private void loadMore(int page, String Category_id) {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Items.Get");
		params.put("cid", Category_id + "");
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", "USD");
		params.put("client", "mobilesite");
		params.put("page_no", page);
		params.put("page_size", 20);
		params.put("order_by", sortUrl);
		Log.d("order_by", sortUrl);

		if (!FiltrUrl.equals("")) {
			params.put("product_filter", FiltrUrl);
			Log.d("product_filter", FiltrUrl);
		}

		Log.d(TAG, "here1");

		AppController.getInstance().client.post("http://shop.example/kancart/index.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {

							String res = new String(response);

							ItemsInitiator itemInit = new ItemsInitiator();

							ArrayList<Item> temp_items = itemInit
									.getItems(res);

							for (Item item : temp_items) {
								Log.d("more Load", "" + item.item_title);
							}
							// Needs items and shopItemsAdapter from an earlier successful
							// getItems. Otherwise the exception is caught and printed, and nothing
							// changes.
							items.addAll(temp_items);
							Log.d(TAG, "Size::" + items.size());
							// Keeps the adapter's size, used for the grid's last-row checks, in
							// step with the grown list before redrawing.
							shopItemsAdapter.updateSize(items.size());
							shopItemsAdapter.notifyDataSetChanged();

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

	}

	@SuppressWarnings("static-access")
	private void initSortList() {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.view_product_color_popup);

		ListView lvColor = (ListView) dialog
				.findViewById(R.id.lvColorPopup_color);

		// The titles follow the HashMap's iteration order, which is not the order the server sent
		// them in.
		final String[] list = new String[AppController.SortHashMap.size()];
		int i = 0;
		for (String key : AppController.SortHashMap.keySet()) {
			list[i] = key;
			i++;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, list);

		lvColor.setAdapter(adapter);

		lvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// A choice is applied only while products are shown. The dialog closes on any tap
				// either way.
				if (IsCategoryHaveProduct) {
					Log.d(TAG, list[pos]);
					Log.d(TAG,
							"Key  : "
									+ AppController.SortHashMap
											.get(list[pos]));
					// The code becomes sortUrl, and getItems then splits it at its colon for the
					// next request.
					sortUrl = AppController.SortHashMap.get(list[pos]);
					getItems(Current_CategoryID, null);
				}
				dialog.dismiss();
			}

		});

		dialog.show();

	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sort:
			// The sort options are downloaded only while the static map is null. After that, every
			// instance reuses the cached map.
			if (AppController.SortHashMap != null) {
				initSortList();
			} else {
				RequestParams params = new RequestParams();
				params.put("method", "KanCart.Items.Sortby");
				params.put("language", Const.strLanguage);
				params.put("currency", Const.strCurrencyCode);

				AppController.getInstance().client.post("http://shop.example/kancart/index.php",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								pDialog.show();
							}

							@Override
							public void onFinish() {
								pDialog.hide();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {
								try {
									String res = new String(response);
									JSONObject jobj = new JSONObject(res);
									// Only a "success" result fills the map, from info → "Short
									// By", with each title as key and its code as value. A
									// repeated title overwrites the earlier code.
									if (jobj.getString("result").equals(
											"success")) {
										JSONObject jInfo = jobj
												.getJSONObject("info");
										JSONArray jarray = jInfo
												.getJSONArray("Short By");
										// An empty array throws here, before the map is created,
										// so SortHashMap stays null and the next tap downloads it
										// again.
										Log.d("sort", jarray.getJSONObject(0)
												.toString());

										AppController.SortHashMap = new HashMap<String, String>();

										for (int i = 0; i < jarray.length(); i++) {
											JSONObject jsonObject = jarray
													.getJSONObject(i);
											String key = jsonObject.optString("title")
													.toString();
											String value = jsonObject.optString("code")
													.toString();
											AppController.SortHashMap.put(key,
													value);

										}
										initSortList();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {

							}
						});
			}

			break;
		case R.id.ll_filter:
			// Opens the filter screen only when the last reply described filters. Request code 13
			// is what onActivityResult checks for.
			if (!StringFilterObject.equals("")) {
				Intent Filterintent = new Intent(context,
						FilterGroupActivity.class);
				Filterintent.putExtra("filters", StringFilterObject);
				Log.d(TAG, "filter:" + StringFilterObject);
				// Called on the Fragment, so the result arrives in this fragment's
				// onActivityResult.
				startActivityForResult(Filterintent, 13);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult called");
		if (resultCode == Activity.RESULT_OK && requestCode == 13) {
			try {
				JSONObject jobjfilterMain = new JSONObject();
				for (FilterGroup iterable_element : AppController.getInstance().SelectedFilter) {

					// Price becomes a two-string array [selMin, selMax]. A later price group
					// replaces an earlier one.
					if (iterable_element.type.equals("price")) {
						JSONArray jarrayFilterValue = new JSONArray();
						jarrayFilterValue.put(iterable_element.selMin + "");
						jarrayFilterValue.put(iterable_element.selMax + "");
						jobjfilterMain
								.put(iterable_element.type, jarrayFilterValue);

					} else if (iterable_element.type.equals("id_feature")) {
						// Groups of the same type merge into one object that maps each value id to
						// "id_key_id": id_key 3 with value 7 adds "7":"3_7". A repeated value id
						// overwrites the earlier entry.
						JSONObject jobjFilterValue = null;
						if (jobjfilterMain.has(iterable_element.type)) {
							jobjFilterValue = jobjfilterMain
									.getJSONObject(iterable_element.type);
						} else {
							jobjFilterValue = new JSONObject();
						}

						for (FilterItem iterable_FilterValues : iterable_element.values) {

							jobjFilterValue.put(iterable_FilterValues.id
									+ "", iterable_element.id_key + "_"
									+ iterable_FilterValues.id);
						}

						jobjfilterMain
								.put(iterable_element.type, jobjFilterValue);

					} else if (iterable_element.type.equals("id_attribute_group")) {
						// Handled exactly like id_feature, merging into one object under this
						// type.
						JSONObject jobjFilterValue = null;
						if (jobjfilterMain.has(iterable_element.type)) {
							jobjFilterValue = jobjfilterMain
									.getJSONObject(iterable_element.type);
						} else {
							jobjFilterValue = new JSONObject();
						}

						for (FilterItem iterable_FilterValues : iterable_element.values) {

							jobjFilterValue.put(iterable_FilterValues.id
									+ "", iterable_element.id_key + "_"
									+ iterable_FilterValues.id);
						}

						jobjfilterMain
								.put(iterable_element.type, jobjFilterValue);

					} else if (iterable_element.type.equals("condition")) {
						// Each selected value adds only the first character of its id, so "abc"
						// adds "a". An empty id throws and cancels the whole update.
						JSONArray jarrayFilterValue = null;
						if (jobjfilterMain.has(iterable_element.type)) {
							jarrayFilterValue = jobjfilterMain
									.getJSONArray(iterable_element.type);
						} else {
							jarrayFilterValue = new JSONArray();
						}

						for (FilterItem iterable_FilterValues : iterable_element.values) {

							jarrayFilterValue.put(""
									+ iterable_FilterValues.id.subSequence(0,
											1));
							Log.d("value", iterable_FilterValues.id);
						}

						jobjfilterMain
								.put(iterable_element.type, jarrayFilterValue);

					} else if (iterable_element.type.equals("quantity")) {
						// only the first selected quantity value is sent
						Iterator<FilterItem> iterator = iterable_element.values.iterator();
						if (iterator.hasNext()) {
							FilterItem iterable_FilterValues = iterator.next();
							JSONArray jarrayFilterValue = new JSONArray();
							// Sends the text before the first dot, so "5.00" becomes "5". An id
							// without a dot gives index -1, substring throws and the update is
							// dropped.
							int i = iterable_FilterValues.id.indexOf(".");
							jarrayFilterValue
									.put(iterable_FilterValues.id.substring(0,
											i) + "");
							Log.d("value", iterable_FilterValues.id);

							jobjfilterMain
									.put(iterable_element.type,
											jarrayFilterValue);
						}

					} else if (iterable_element.type.equals("manufacturer")) {
						// Manufacturer ids are appended to one array shared by all manufacturer
						// groups.
						JSONArray jarrayFilterValue = null;
						if (jobjfilterMain.has(iterable_element.type)) {
							jarrayFilterValue = jobjfilterMain
									.getJSONArray(iterable_element.type);
						} else {
							jarrayFilterValue = new JSONArray();
						}

						for (FilterItem iterable_FilterValues : iterable_element.values) {

							jarrayFilterValue.put(iterable_FilterValues.id
									+ "");
						}
						jobjfilterMain
								.put(iterable_element.type, jarrayFilterValue);

					} else {
						// Groups of any other type add nothing to the filter.
						Log.d(TAG, "Other Filtres");
					}

				}

				Log.d(TAG, jobjfilterMain.toString());
				// Replaces the previous filter wholesale. With nothing selected it becomes "{}",
				// which is not empty and so is still sent.
				FiltrUrl = jobjfilterMain.toString();
				getItems(Current_CategoryID, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 13) {
			Log.d(TAG, "Filter Reset");
		}

	}

	/**
	 * Binds either products or subcategories, chosen by the constructor used. The list kept is the
	 * caller's own list, not a copy.
	 */
	private class ShopItemsAdapter extends BaseAdapter {
		ArrayList<Item> items;
		/**
		 * Element count, set at construction and by updateSize. Only getGridView reads it;
		 * getCount uses the list sizes directly.
		 */
		int size;
		boolean isCategory = false;
		ArrayList<Category> category_items;
		Typeface font, font_light;

		public ShopItemsAdapter(ArrayList<Item> items, boolean isCategory) {
			this.items = items;
			size = items.size();
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		public ShopItemsAdapter(ArrayList<Category> cat) {
			this.isCategory = true;
			this.category_items = cat;
			size = cat.size();

			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty();
		}

		/**
		 * In grid mode a row is a pair, so the count rounds up: 5 elements give 5/2 + 1 = 3 rows
		 * and 4 give 2. An unknown view type yields no rows.
		 */
		@Override
		public int getCount() {

			// view type 0 shows two entries per row
			if(Const.VIEW_TYPE == 0){
				if (!isCategory) {
					return (items.size() % 2 == 1) ? (items.size() / 2) + 1 : items
							.size() / 2;
				} else {
					return (category_items.size() % 2 == 1) ? (category_items
							.size() / 2) + 1 : category_items.size() / 2;
				}
				
			}else if(Const.VIEW_TYPE==1){
				if (!isCategory) {
					return items.size();
				} else {
					return category_items.size();
				}
			}
			else{
				return 0;
			}
		}

		public void updateSize(int size) {
			this.size = size;
		}

		@Override
		public Object getItem(int position) {
			// No lookup by position goes through the adapter, because each row's click listeners
			// read the lists directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is ignored, so every call inflates a new row. The first row gets 90 px of
		 * top padding in either mode.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = null;
			
			if(Const.VIEW_TYPE == 0){
				v = getGridView(position, convertView, parent);
				if(position == 0){
					v.setPadding(0, 90, 0, 10);
				}
			}else if(Const.VIEW_TYPE ==1){
				v = getListView(position, convertView, parent);
				if(position == 0){
					v.setPadding(0, 90, 0, 10);
				}
			}
			return v;
		}

		/**
		 * Row p shows element 2p in the left column and 2p+1 in the right, so row 2 shows elements
		 * 4 and 5.
		 */
		private View getGridView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout llSingleItemCol1, llSingleItemCol2;
			ImageView ivImage1, ivImage2;
			TextView tvName1, tvPrice1, tvPrice1Special, tvName2, tvPrice2, tvPrice2Special;
			RatingBar rbRate1, rbRate2;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
					false);

			try {
				llSingleItemCol1 = (LinearLayout) v
						.findViewById(R.id.llsingle_item_col1);
				ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
				tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
				tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);
				tvPrice1Special = (TextView) v
						.findViewById(R.id.tvshop_single_price1_special);
				rbRate1 = (RatingBar) v.findViewById(R.id.rbshop_single_rate1);
				llSingleItemCol2 = (LinearLayout) v
						.findViewById(R.id.llsingle_item_col2);
				ivImage2 = (ImageView) v.findViewById(R.id.ivshop_single_image2);
				tvName2 = (TextView) v.findViewById(R.id.tvshop_single_name2);
				tvPrice2 = (TextView) v.findViewById(R.id.tvshop_single_price2);
				tvPrice2Special = (TextView) v
						.findViewById(R.id.tvshop_single_price2_special);
				rbRate2 = (RatingBar) v.findViewById(R.id.rbshop_single_rate2);

				tvName1.setTypeface(font);
				tvName2.setTypeface(font);
				tvPrice1.setTypeface(font);
				tvPrice2.setTypeface(font);

				// A product opens its detail screen with id and title. A category replaces this
				// fragment with a new ShopActivity for that subcategory and its own children.
				llSingleItemCol1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!isCategory) {
							Intent intent = new Intent(context,
									SingleProductDrawerActivity.class);
							intent.putExtra("item_id",
									items.get(position * 2).item_id);
							intent.putExtra("item_name",
									items.get(position * 2).item_title);
							startActivity(intent);
						} else {
							Fragment fragment = new ShopActivity(
									context,
									category_items.get(position * 2).id_category
											+ "", category_items.get(
											position * 2).categories,
									category_items.get(position * 2).name);
							context.setFragment(
									fragment,
									category_items.get(position * 2).name);
						}
					}
				});

				String thumbnail, name;
				if (!isCategory) {

					name = items.get(position * 2).item_title;
					tvName1.setText(name);

					// The first display price is always shown. When discount is set, the second
					// one is also shown struck through, so a discounted item needs two prices.
					tvPrice1.setText(Html.fromHtml(Const.strCurrency
							+ items.get(position * 2).prices.display_prices
									.get(0).price));
					rbRate1.setRating(items.get(position * 2).ratingScore);

					thumbnail = items.get(position * 2).thumbnail_pic_url;

					if (items.get(position * 2).discount != null) {
						tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						tvPrice1Special.setVisibility(View.VISIBLE);
						tvPrice1Special.setText(Html.fromHtml(Const.strCurrency
								+ items.get(position * 2).prices.display_prices
										.get(1).price));
					}
				} else {
					name = category_items.get(position * 2).name;
					tvName1.setText(name);
					thumbnail = category_items.get(position * 2).thumb_image;
					// In category mode, prices and ratings are hidden for both columns.
					tvPrice1.setVisibility(View.GONE);
					tvPrice2.setVisibility(View.GONE);
					rbRate1.setVisibility(View.GONE);
					rbRate2.setVisibility(View.GONE);
				}
				// Images skip the memory cache in both reading and writing, so each bind loads
				// again and the placeholder shows meanwhile.
				if (thumbnail != null) {
					AppController
							.getInstance()
							.picasso
							.load(thumbnail)
							.fit()
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE)
							.placeholder(R.drawable.logo1).into(ivImage1);
				}
				// With an odd count the last row's right column has no element: for size 5, row 2
				// gives 2*2+1 == 5, so it is left unfilled.
				if ((position * 2) + 1 == size) {

				} else {
					Log.d(TAG, "size :" + size);
					if (!isCategory) {

						name = items.get(position * 2 + 1).item_title;
						tvName2.setText(name);
						tvPrice2.setText(Html
								.fromHtml(Const.strCurrency
										+ items.get(position * 2 + 1).prices.display_prices
												.get(0).price));
						rbRate2.setRating(items.get(position * 2 + 1).ratingScore);

						thumbnail = items.get(position * 2 + 1).thumbnail_pic_url;

						if (items.get(position * 2 + 1).discount != null) {
							tvPrice2Special
									.setPaintFlags(tvPrice2Special.getPaintFlags()
											| Paint.STRIKE_THRU_TEXT_FLAG);
							tvPrice2Special.setVisibility(View.VISIBLE);
							tvPrice2Special
									.setText(Html
											.fromHtml(Const.strCurrency
													+ items.get(position * 2 + 1).prices.display_prices
															.get(1).price));
						}
					} else {
						name = category_items.get(position * 2 + 1).name;
						tvName2.setText(name);
						thumbnail = category_items.get(position * 2 + 1).thumb_image;
					}

					if (thumbnail != null) {
						AppController
								.getInstance()
								.picasso
								.load(thumbnail)
								.placeholder(R.drawable.logo1)
								.fit()
								.memoryPolicy(MemoryPolicy.NO_CACHE,
										MemoryPolicy.NO_STORE).into(ivImage2);
					}

					llSingleItemCol2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							if (!isCategory) {
								Intent intent = new Intent(context,
										SingleProductDrawerActivity.class);
								intent.putExtra("item_id",
										items.get(position * 2 + 1).item_id);
								intent.putExtra("item_name",
										items.get(position * 2 + 1).item_title);
								startActivity(intent);
							} else {
								Fragment fragment = new ShopActivity(
										context,
										category_items.get(position * 2 + 1).id_category
												+ "",
										category_items.get(position * 2 + 1).categories,
										category_items.get(position * 2 + 1).name);
								context.setFragment(
										fragment,
										category_items.get(position * 2 + 1).name);
							}

						}
					});

				}

				// Hides that unfilled column on the last row. For size 5, 5/2 is 2, so row 2's
				// right column becomes INVISIBLE and keeps its width.
				if (position == (size / 2)) {
					if ((size % 2) == 1) {
						llSingleItemCol2.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}
		
		/**
		 * Shows the element at the row's own position, with the same price, discount and image
		 * rules as the grid's left column.
		 */
		private View getListView(final int position, View convertView,
				ViewGroup parent)
		{
			LinearLayout llSingleItemCol1;
			ImageView ivImage1;
			TextView tvName1, tvPrice1, tvPrice1Special;
			RatingBar rbRate1;
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_listview, null,
					false);
			try {
				llSingleItemCol1 = (LinearLayout) v
						.findViewById(R.id.llsingle_item_col1);
				ivImage1 = (ImageView) v
						.findViewById(R.id.ivshop_single_image1);
				tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
				tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);
				tvPrice1Special = (TextView) v
						.findViewById(R.id.tvshop_single_price1_special);
				rbRate1 = (RatingBar) v.findViewById(R.id.rbshop_single_rate1);

				tvName1.setTypeface(font);
				tvPrice1.setTypeface(font);

				llSingleItemCol1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!isCategory) {
							Intent intent = new Intent(context,
									SingleProductDrawerActivity.class);
							intent.putExtra("item_id",
									items.get(position).item_id);
							intent.putExtra("item_name",
									items.get(position).item_title);
							startActivity(intent);
						} else {
							Fragment fragment = new ShopActivity(
									context,
									category_items.get(position).id_category
											+ "", category_items.get(
											position).categories,
									category_items.get(position).name);
							context.setFragment(
									fragment,
									category_items.get(position).name);
						}
					}
				});

				String thumbnail, name;
				if (!isCategory) {
					
					name = items.get(position).item_title;
					tvName1.setText(name);

					tvPrice1.setText(Html.fromHtml(Const.strCurrency+items.get(position).prices.display_prices.get(0).price));
					rbRate1.setRating(items.get(position).ratingScore);

					thumbnail = items.get(position).thumbnail_pic_url;									
					if (items.get(position).discount != null) {
						tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						tvPrice1Special.setVisibility(View.VISIBLE);
						tvPrice1Special.setText(Html.fromHtml(Const.strCurrency+items.get(position).prices.display_prices.get(1).price));
					}
				} else {
					name = category_items.get(position).name;
					tvName1.setText(name);
					thumbnail = category_items.get(position).thumb_image;
					// Category rows hide the price and rating and keep only the name and image.
					tvPrice1.setVisibility(View.GONE);
					rbRate1.setVisibility(View.GONE);
				}
				if (thumbnail != null) {
					AppController
							.getInstance()
							.picasso
							.load(thumbnail)
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE).fit()
							.placeholder(R.drawable.logo1).into(ivImage1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}
}
