/*
 * Shows one past order: its number, date, payment and shipping methods, billing and shipping
 * addresses, a list of ordered items followed by price totals, and the status history. All of it
 * comes from a JSON string in the intent extra "strOrder", which Jackson parses into OrderDetails,
 * and onCreate fills the views only while AppController reports a login. getListViewSize sets each
 * ListView's height to the sum of its measured rows. Each item row has a popup whose reorder
 * action calls doReorder, which posts a cart add. On success doReorder stores the new cart count
 * in AppController and calls getCartItems to redraw the action bar cart icon, which needs the menu
 * field that onCreateOptionsMenu sets.
 */
package com.dratatec.Fragment;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.AboutActivity;
import com.dratatec.ContactUsActivity;
import com.dratatec.JSONParser.CartGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.Login;
import com.dratatec.NavigationDrawer;
import com.dratatec.Preference;
import com.dratatec.R;
import com.dratatec.SingleProductDrawerActivity;
import com.dratatec.model.Cart;
import com.dratatec.model.OrderDetails;
import com.dratatec.model.OrderItems;
import com.dratatec.model.Order_historie;
import com.dratatec.model.Total;
import com.dratatec.model.UserOperation;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class singleOrderHistory extends ActionBarActivity {

	/**
	 * Built once in onCreate and reused by every reorder request, which shows it on start and
	 * hides it on finish; onDestroy dismisses it so the dialog window does not outlive the
	 * activity.
	 */
	private ProgressDialog pDialog;
	// TEXTVIEW
	private TextView tv_shipping_city, tv_payment_city, tv_shipping_country,
			tv_payment_country, tv_shipping_Name, tv_payment_Name,
			tv_shipping_address1, tv_payment_address1, tv_shipping_address2,
			tv_payment_address2, tv_shipping_companyName,
			tv_payment_companyName, tv_paymentMethod, tv_shippingMethod;
	private TextView tv_dateAdded, tv_orederId;
	/**
	 * Read from the "ORDER ID" extra but only logged; everything on screen comes from the
	 * "strOrder" extra instead.
	 */
	private String ORDER_ID = "";
	private String TAG = singleOrderHistory.class.getSimpleName();
	ListView lv_order_history;
	ListView lv_order_product;
	/**
	 * Set in onCreateOptionsMenu; getCartItems looks up the cart item through it, so that method
	 * needs the options menu to exist first.
	 */
	private Menu menu;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_order_history);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		ORDER_ID = getIntent().getStringExtra("ORDER ID");
		Log.d(TAG, "ID " + ORDER_ID);

		tv_orederId = (TextView) findViewById(R.id.tv_oreder_id);
		tv_dateAdded = (TextView) findViewById(R.id.tv_date_added);

		tv_paymentMethod = (TextView) findViewById(R.id.tv_payment_method);
		tv_shippingMethod = (TextView) findViewById(R.id.tv_shipping_method);

		// Address
		tv_payment_companyName = (TextView) findViewById(R.id.tv_da_company_name);
		tv_payment_Name = (TextView) findViewById(R.id.tv_da_user_name);
		tv_payment_address1 = (TextView) findViewById(R.id.tv_da_address1);
		tv_payment_address2 = (TextView) findViewById(R.id.tv_da_address2);
		tv_payment_city = (TextView) findViewById(R.id.tv_da_postalCode_city);
		tv_payment_country = (TextView) findViewById(R.id.tv_da_zone_country);

		tv_shipping_companyName = (TextView) findViewById(R.id.tv_sa_company_name);
		tv_shipping_Name = (TextView) findViewById(R.id.tv_sa_user_name);
		tv_shipping_address1 = (TextView) findViewById(R.id.tv_sa_address1);
		tv_shipping_address2 = (TextView) findViewById(R.id.tv_sa_address2);
		tv_shipping_city = (TextView) findViewById(R.id.tv_sa_postalCode_city);
		tv_shipping_country = (TextView) findViewById(R.id.tv_sa_zone_country);

		lv_order_history = (ListView) findViewById(R.id.lv_order_history);
		lv_order_product = (ListView) findViewById(R.id.lv_order_history_product);

		// When no user is logged in nothing is parsed, and the views keep whatever the layout
		// gives them.
		boolean isLogin = AppController.getInstance().isLogin;
		try {
			if (isLogin) {

				// Parse the order passed as JSON in the intent
				ObjectMapper objectMapper = new ObjectMapper();
				// A missing extra or malformed JSON throws here, which skips every setText below
				// and falls through to the catch block.
				OrderDetails orderData = objectMapper.readValue(getIntent()
						.getStringExtra("strOrder"), OrderDetails.class);

				// Setting Value

				tv_orederId.setText("Order No." + orderData.order_id);
				tv_dateAdded.setText("Date Added: " + orderData.order_date);
				tv_paymentMethod.setText("Payment Method: "
						+ orderData.payment_method.title);

				tv_shippingMethod.setText("Shipping Method: "
						+ orderData.shipping_method.title);

				tv_payment_companyName.setText(orderData.billing_address.company);
				tv_payment_Name.setText(orderData.billing_address.firstname
						+ " " + orderData.billing_address.lastname);
				tv_payment_address1
						.setText(orderData.billing_address.address1);
				// An empty second address line removes the row entirely instead of leaving a blank
				// line; a null value would throw here and end the fill at the catch block.
				if (!orderData.billing_address.address2.equals(""))
					tv_payment_address2
							.setText(orderData.billing_address.address2);
				else
					tv_payment_address2.setVisibility(View.GONE);
				tv_payment_city.setText(orderData.billing_address.postcode
						+ ", " + orderData.billing_address.city);

				tv_payment_country.setText(orderData.billing_address.state
						+ ", " + orderData.billing_address.country_name);

				tv_shipping_companyName
						.setText(orderData.shipping_address.company);
				tv_shipping_Name.setText(orderData.shipping_address.firstname
						+ " " + orderData.shipping_address.lastname);
				tv_shipping_address1
						.setText(orderData.shipping_address.address1);
				if (!orderData.shipping_address.address2.equals(""))
					tv_shipping_address2
							.setText(orderData.shipping_address.address2);
				else
					tv_shipping_address2.setVisibility(View.GONE);
				tv_shipping_city.setText(orderData.shipping_address.postcode
						+ ", " + orderData.shipping_address.city);

				tv_shipping_country.setText(orderData.shipping_address.state
						+ ", " + orderData.shipping_address.country_name);

				OrderHistoryProductAdapter adapterProduct = new OrderHistoryProductAdapter(
						this, orderData.order_items, orderData.price_infos);
				lv_order_product.setAdapter(adapterProduct);
				// The row count is items plus totals, matching
				// OrderHistoryProductAdapter.getCount, so every row is measured.
				getListViewSize(lv_order_product, orderData.order_items.size()
						+ orderData.price_infos.size());

				OrderHistoryAdapter adapterhistories = new OrderHistoryAdapter(
						this, orderData.order_status);
				lv_order_history.setAdapter(adapterhistories);

				// Set ListView Size
				getListViewSize(lv_order_history,
						orderData.order_status.size() + 1);

			}

		} catch (Exception e) {
			// Any failure while parsing or filling lands here; views set before the failing line
			// keep their values.
			new ErrorParser(this).showTextError("This order could not be shown.");
		}
	}

	/**
	 * Dismissing before super.onDestroy releases the dialog window while the activity is still
	 * attached.
	 */
	@Override
	protected void onDestroy() {
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Builds each of the first size rows through the adapter with no recycled view, measures it,
	 * and adds up the heights plus one divider between each pair of rows. For example, three 40 px
	 * rows with a 2 px divider give 120 + 2 × 2 = 124 px. A list with no adapter is left
	 * unchanged.
	 */
	public static void getListViewSize(ListView myListView, int size) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter != null) {
			// set height to 0
			int totalHeight = 0;
			// set listAdapter in loop to get individual items
			for (int i = 0; i < size; i++) {
				// measure(0, 0) passes an unspecified spec of size 0, so each row reports the
				// height it wants for its content.
				View listItem = myListAdapter.getView(i, null, myListView);
				// get children size
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Change Height of ListView
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight
					+ (myListView.getDividerHeight() * (size - 1));
			myListView.setLayoutParams(params);
		}
	}

	// -----------OptionMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "oncreateMEnu");
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.menu_user, menu);
		this.menu = menu;
		// The search widget takes its searchable configuration from this activity's own component.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		if (AppController.getInstance().isLogin)
			menu.findItem(R.id.mnLogIn).setTitle("Logout");
		// Called here because the menu field has only just been assigned, and getCartItems needs
		// it.
		getCartItems();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The checks are separate ifs on distinct ids, so at most one branch runs; true is
		// returned even for items not handled here.
		if (item.getItemId() == R.id.mnPreference)
			startActivity(new Intent(getBaseContext(), Preference.class));
		if (item.getItemId() == R.id.mnAbout)
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		if (item.getItemId() == R.id.mnContactUs)
			startActivity(new Intent(getBaseContext(), ContactUsActivity.class));

		if (item.getItemId() == R.id.mnCart) {
			Intent i = new Intent(this, NavigationDrawer.class);
			i.putExtra("ACTIVITY_CODE", 15);
			startActivity(i);
		}
		if (item.getItemId() == R.id.mnLogIn) {
			if (!AppController.getInstance().isLogin)
				startActivity(new Intent(getBaseContext(), Login.class));
			else {
				UserOperation userOperation = new UserOperation(this);
				userOperation.doLogout();
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Replace the search view's default icon
		MenuItem searchViewMenuItem = menu.findItem(R.id.mnSearch);
		SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
		// Looks up the platform's internal search button by resource name so that its image can be
		// replaced with the app's search drawable.
		int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.search);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The checks run in sequence, so a later match overrides an earlier one. For 7 items only the
	 * "more than 5" icon applies; for 12 the "more than 5" icon is set and then replaced by the
	 * "more than 10" icon. A negative count leaves the icon unchanged.
	 */
	public void getCartItems() {
		AppController appController = AppController.getInstance();
		int m_cartItems = appController.cartItem;
		Log.d(TAG, "Cart Item:: " + m_cartItems);
		MenuItem mnCart = menu.findItem(R.id.mnCart);
		if (m_cartItems == 0)
			mnCart.setIcon(R.drawable.cart0);
		if (m_cartItems == 1)
			mnCart.setIcon(R.drawable.cart1);
		if (m_cartItems == 2)
			mnCart.setIcon(R.drawable.cart2);
		if (m_cartItems == 3)
			mnCart.setIcon(R.drawable.cart3);
		if (m_cartItems == 4)
			mnCart.setIcon(R.drawable.cart4);
		if (m_cartItems == 5)
			mnCart.setIcon(R.drawable.cart5);
		if (m_cartItems > 5)
			mnCart.setIcon(R.drawable.cart5plus);
		if (m_cartItems > 10)
			mnCart.setIcon(R.drawable.cart10plus);
	}

	/**
	 * Positions below cartItems.size() are order items and the rest are totals. For example, 2
	 * items and 3 totals give 5 rows, and position 3 maps to total index 1.
	 */
	public class OrderHistoryProductAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<OrderItems> cartItems;
		private ArrayList<Total> cartTotal;

		public OrderHistoryProductAdapter(Context c,
				ArrayList<OrderItems> cartItems, ArrayList<Total> cartTotal) {
			context = c;
			this.cartItems = cartItems;
			this.cartTotal = cartTotal;
		}

		@Override
		public int getCount() {

			return (cartItems.size() + cartTotal.size());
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
		public View getView(final int position, View view, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v;
			// The position alone picks the layout; no view is recycled, so a fresh row is inflated
			// on every call.
			if (position < cartItems.size()) {
				v = inflater.inflate(R.layout.single_cart, null, false);
				TextView tvName = (TextView) v
						.findViewById(R.id.tvCartItem_name);
				TextView tvOptions = (TextView) v
						.findViewById(R.id.tvCartItem_Options);
				TextView tvPrice = (TextView) v
						.findViewById(R.id.tvCartItem_Price);
				TextView tvUnitPrice = (TextView) v
						.findViewById(R.id.tvCartItem_unitPrice);
				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
				ImageView ivmenu = (ImageView) v.findViewById(R.id.option_menu);

				ivmenu.setVisibility(View.VISIBLE);
				// The title is trimmed and then cut to a single line with an ellipsis so that long
				// names do not push the price columns aside.
				tvName.setText(cartItems.get(position).item_title.trim());
				tvName.setSingleLine(true);
				tvName.setEllipsize(TextUtils.TruncateAt.END);

				tvOptions.setText(cartItems.get(position).display_attributes.trim());
				tvUnitPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartItems.get(position).price)));
				// The line total is unit price times quantity, formatted with Const.format after
				// the currency string and passed through Html.fromHtml, so an HTML entity in the
				// currency string shows as a symbol.
				tvPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartItems.get(position).price
								* cartItems.get(position).qty)));
				tvQty.setText(String.valueOf(cartItems.get(position).qty));

				ivmenu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is anchored to the tapped menu icon, not to the whole row.
						PopupMenu pm = new PopupMenu(singleOrderHistory.this, v);
						pm.inflate(R.menu.main);
						pm.show();

						pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {

								switch (item.getItemId()) {
								case R.id.product_Reorder:
									// --Add a new Cart Item
									doReorder(cartItems.get(position));
									break;
								default:
									break;
								}

								// Returning false reports the click as not handled, after any
								// reorder has already been started.
								return false;
							}
						});
					}
				});

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG,
								"Product ID"
										+ cartItems.get(position).item_id);
						Intent i = new Intent(context,
								SingleProductDrawerActivity.class);
						// item_id is a string in the model and is parsed to an int for the product
						// screen; a non-numeric id throws inside this click handler.
						i.putExtra("item_id", Integer
								.parseInt(cartItems.get(position).item_id));
						i.putExtra("item_name",
								cartItems.get(position).item_title);
						startActivity(i);
					}
				});
			} else {
				int temp_pos = position - cartItems.size();
				v = inflater.inflate(R.layout.single_total_view, null, false);
				TextView tvName = (TextView) v.findViewById(R.id.tvLabel);
				TextView tvValue = (TextView) v.findViewById(R.id.tvLabel_value);

				tvValue.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartTotal.get(temp_pos).price)));
				tvName.setText(cartTotal.get(temp_pos).title.trim());

			}

			return v;
		}

	}

	/**
	 * Position 0 is a header row that keeps the layout's own text but made bold; position n shows
	 * history entry n − 1.
	 */
	private class OrderHistoryAdapter extends BaseAdapter {
		Context context;
		ArrayList<Order_historie> histories;

		public OrderHistoryAdapter(Context c,
				ArrayList<Order_historie> histories) {
			context = c;
			this.histories = histories;
		}

		@Override
		public int getCount() {

			// One extra row for the header
			return (histories.size() + 1);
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
		public View getView(int position, View view, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_histories_view, null,
					false);
			TextView tv_date = (TextView) v.findViewById(R.id.tv_history_date);
			TextView tv_status = (TextView) v
					.findViewById(R.id.tv_history_status);
			if (position == 0) {
				tv_status.setTypeface(null, Typeface.BOLD);
				tv_date.setTypeface(null, Typeface.BOLD);
			} else {
				tv_date.setText(histories.get(position - 1).date_added);
				tv_status.setText(histories.get(position - 1).status_name);
			}
			return v;

		}

	}

	// Reorder
	private void doReorder(final OrderItems item) {

		// Merge values of skus sharing the same sku_id
		String skuJson = "";
		// Merges sku entries that share a sku_id into one entry whose values are joined with
		// commas, the newer value first. For example, [{sku_id:4,value:"a"},{sku_id:4,value:"b"}]
		// becomes [{sku_id:4,value:"b,a"}]. Kept entries always have distinct ids, so at most one
		// matches in the inner loop.
		try {
			JSONArray FilterJarray = new JSONArray();
			JSONArray mainJarray = new JSONArray(item.skus);
			for (int i = 0; i < mainJarray.length(); i++) {
				JSONObject jobj = mainJarray.getJSONObject(i);
				boolean flag = true;

				int skuId = jobj.getInt("sku_id");

				String strvalue = jobj.getString("value");
				for (int j = 0; j < FilterJarray.length(); j++) {

					JSONObject Oppjonj = FilterJarray.getJSONObject(j);
					int OppskuId = Oppjonj.getInt("sku_id");
					if (skuId == OppskuId) {
						flag = false;
						Log.d(TAG, "if true");
						String newValue = strvalue + ","
								+ Oppjonj.getString("value");
						Oppjonj.put("value", newValue);

					}
				}
				if (flag)
					FilterJarray.put(jobj);
			}
			Log.d(TAG, "After : " + FilterJarray.toString());
			skuJson = FilterJarray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Add");

		// The session key is added only for a logged-in user; otherwise the add request carries no
		// session.
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.sessionKey);
		}
		params.put("item_id", item.item_id + "");
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		// The original order quantity is sent, so a reorder adds the same amount that was bought.
		params.put("qty", item.qty);
		params.put("skus", skuJson);

		// The handler is created on the UI thread, so its callbacks can show the dialog, toasts
		// and menu changes directly.
		AppController.getInstance().client.post(
				"https://api.example/demo/prestashop/prestaapp/kancart/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						pDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						String res;
						try {
							res = new String(response);
							JSONObject jobj = new JSONObject(res);
							Log.d(TAG, "Response : " + res);

							// On "success" the "info" object is parsed as a cart so the new item
							// count can be read from it.
							if (jobj.getString("result").equals("success")) {
								Toast.makeText(
										singleOrderHistory.this,
										item.item_title + " added in cart",
										Toast.LENGTH_LONG).show();
								jobj = jobj.getJSONObject("info");
								CartGetter cartgetter = new CartGetter();

								Cart c = cartgetter.getCartItems(jobj
										.toString());
								// The shared count is stored in AppController first, because
								// getCartItems reads it from there to pick the icon.
								AppController.getInstance().cartItem = c.cart_items_count;
								getCartItems();
							} else {

								// Any other result is expected to carry its message in
								// info.err_msg, which the error dialog then shows.
								jobj = jobj.getJSONObject("info");
								ErrorParser errorParser = new ErrorParser(
										singleOrderHistory.this);
								errorParser.showTextError(jobj
										.getString("err_msg"));
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

					}

					// Network and HTTP failures show nothing to the user; onFinish still runs and
					// hides the dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}

					@Override
					public void onFinish() {

						// hide rather than dismiss keeps the dialog for the next reorder;
						// onDestroy dismisses it for good.
						pDialog.hide();
					}
				});

	}
}
