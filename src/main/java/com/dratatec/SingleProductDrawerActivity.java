/*
 * Shows one product screen inside a frame, with a right-side drawer that holds the shopping cart
 * list and a coupon panel. onCreate reads the product from the intent, pushes the first product
 * fragment and requests the cart from the server. Every cart response is parsed by CartGetter into
 * the shared cart field, and UpdateCart then rebuilds the drawer list and the cart icon in the
 * menu. Cart edits (remove, quantity, coupon) go through CartOperation, whose listener re-parses
 * the returned cart and calls UpdateCart again. Product and comment screens stack on the fragment
 * back stack, and the activity finishes once that stack is empty.
 */
package com.dratatec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CartGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.checkout.CheckOutActivity;
import com.dratatec.interfaces.ICartOperation;
import com.dratatec.model.Cart;
import com.dratatec.model.CartItems;
import com.dratatec.model.CartOperation;
import com.dratatec.model.Total;
import com.dratatec.model.UserOperation;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SingleProductDrawerActivity extends
		ActionBarActivity implements View.OnClickListener {

	/**
	 * Stays null until the first cart response is parsed; UpdateCart and the adapter dereference
	 * it, so they may only run after it has been assigned.
	 */
	Cart cart;
	private CartItemsAdapter adapter;
	private ListView cartList;
	private View Borderview;
	private RelativeLayout RlayoutCart, RlayoutCoupon;
	private LinearLayout LlayoutMainCoupon;
	private EditText edtCupon, edtVoucher;
	private ErrorParser errrorParser;
	private DrawerLayout mDrawerLayout;
	private FrameLayout flLayout;
	static String TAG = SingleProductDrawerActivity.class.getSimpleName();
	/**
	 * The one manager used for every fragment transaction and for the back-stack listener that
	 * ends the activity.
	 */
	private FragmentManager fragmentManager = getSupportFragmentManager();
	/**
	 * ITEM_ID is the product shown now (each SingleProductActivity sets it when its view is made);
	 * the static title is shared by every instance of this activity.
	 */
	int ITEM_ID = 0;
	/**
	 * Changed both by the intent and by tapping a cart row, and then shown as the title.
	 */
	private static String ITEM_NAME = "";
	private Menu menu;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Its fragments are built from this screen, so a restored screen builds them anew below
		// instead of having the saved ones remade, which their constructors don't allow.
		super.onCreate(null);
		setContentView(R.layout.main_navigation_to_single_product_activity);

		init();

		// Makes the cart tab the selected tab before any cart data exists.
		SelectCart();

		// A missing extra gives 0.
		ITEM_ID = getIntent().getIntExtra("item_id", 0);
		ITEM_NAME = getIntent().getStringExtra("item_name");
		final boolean IsNotification = getIntent().getBooleanExtra(
				"IsNotification", false);

		setTitle(ITEM_NAME);

		// The drawer panel is the screen width less 50 px; for example, 1080 px becomes 1030 px.
		int width = (getResources().getDisplayMetrics().widthPixels - 50);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) flLayout.getLayoutParams();
		params.width = width;

		// Must be assigned before setFragment below, because setFragment closes the drawer through
		// this field.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Assigning the params back makes the changed width take effect.
		flLayout.setLayoutParams(params);

		Button bCheckOut = (Button) findViewById(R.id.bCartSideBar_checkout);
		bCheckOut.setOnClickListener(this);

		// The first fragment is also added to the back stack, so one Back press pops it, empties
		// the stack and triggers the listener below.
		setFragment(new SingleProductActivity(SingleProductDrawerActivity.this,
				ITEM_ID));
		// when the back stack is empty, open the main screen if started from a
		// notification, and close this activity.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// An empty back stack means the last fragment was popped. A notification launch
				// then opens NavigationDrawer first; either way this activity finishes.
				if (fragmentManager.getBackStackEntryCount() == 0) {
					if (IsNotification == true) {
						Log.d(TAG, "true");
						Intent intent = new Intent(
								SingleProductDrawerActivity.this,
								NavigationDrawer.class);
						startActivity(intent);
						SingleProductDrawerActivity.this.finish();
					} else {
						Log.d(TAG, "false");
						SingleProductDrawerActivity.this.finish();
					}
				}

			}
		});

		// Runs asynchronously; the drawer stays on its empty list until the response arrives.
		getCart();

	}

	/**
	 * Replaces the frame's content and records the change on the back stack, so Back returns to
	 * the previous product. It then closes the drawer so the new screen is visible. A null
	 * fragment is only logged.
	 */
	public void setFragment(Fragment fragment) {

		if (fragment != null) {

			Log.d(TAG, "here");

			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment)
					.addToBackStack(null).commit();

			mDrawerLayout.closeDrawer(flLayout);

		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Popping the last entry empties the stack, which finishes the activity through the listener
	 * in onCreate.
	 */
	public void finishCurrentFragment() {
		fragmentManager.popBackStack();
	}

	/**
	 * Initiate values to objects.
	 */
	private void init() {

		// Looks up the platform's action bar title id by name; if no such view exists,
		// findViewById gives null, which the next line guards against.
		int actionBarTitle = getResources().getIdentifier("action_bar_title",
				"id", "android");

		TextView yourTextView = (TextView) findViewById(actionBarTitle);

		if (yourTextView != null) yourTextView.setTextColor(Color.parseColor("#4E6A9F"));

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));

		// One dialog is shared by both network requests. It cannot be cancelled, so the user waits
		// until onFinish hides it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		errrorParser = new ErrorParser(SingleProductDrawerActivity.this);

		cartList = (ListView) findViewById(R.id.lvMainNav_lvCart);
		LlayoutMainCoupon = (LinearLayout) findViewById(R.id.layout_coupon);
		flLayout = (FrameLayout) findViewById(R.id.flCartSide_layout);

		RlayoutCart = (RelativeLayout) findViewById(R.id.ll_cart);
		RlayoutCoupon = (RelativeLayout) findViewById(R.id.ll_coupon);

		edtCupon = (EditText) findViewById(R.id.edt_cupon_code);
		edtVoucher = (EditText) findViewById(R.id.edt_voucher_code);

		RlayoutCart.setOnClickListener(this);
		RlayoutCoupon.setOnClickListener(this);
		findViewById(R.id.btn_apply_coupon).setOnClickListener(this);
		findViewById(R.id.btn_apply_voucher).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A single listener serves the two drawer tabs, the apply buttons and the checkout button.
		switch (v.getId()) {
		case R.id.ll_cart:
			SelectCart();
			break;
		case R.id.ll_coupon:
			SelectCoupon();
			break;
		case R.id.btn_apply_coupon:
			String str = edtCupon.getText().toString();
			// An empty field shows a warning and sends no request.
			if (!str.equals("")) {
				applyCode(str);
			} else {
				errrorParser
						.showTextError("Warning: Please enter a coupon code!");
			}
			break;
		case R.id.bCartSideBar_checkout:

			// Checkout needs a parsed cart with an item list. A logged-out user is sent to Login
			// with request code 14, whose result carries the updated cart back here.
			if (cart != null && cart.cart_items != null) {
				if (AppController.getInstance().isLogin) {
					Intent CheckoutIntent = new Intent(
							SingleProductDrawerActivity.this,
							CheckOutActivity.class);
					startActivity(CheckoutIntent);
				} else {
					Intent CheckoutIntent = new Intent(
							SingleProductDrawerActivity.this, Login.class);
					startActivityForResult(CheckoutIntent, 14);
				}
			} else {
				errrorParser
						.showTextError("There are no products in the cart,"
								+ " no stock for 1 or more product(s) or the minimum"
								+ " quantity requirement of a product is not met.");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK from request 14 is handled; its "strCart" extra is parsed as a full
		// cart.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 14:
				Log.d(TAG, "here");

				try {
					// If parsing throws, the exception is printed and the previous cart is kept
					// unchanged.
					cart = new CartGetter().getCartItems(data
							.getStringExtra("strCart"));
					UpdateCart();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Select Cart Layout.
	 */
	private void SelectCart() {

		// The selected tab's border is 9 px tall and the other tab's is 3 px; SelectCoupon swaps
		// the two heights.
		Borderview = findViewById(R.id.cart_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 9));

		Borderview = findViewById(R.id.coupon_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 3));

		cartList.setVisibility(View.VISIBLE);
		LlayoutMainCoupon.setVisibility(View.GONE);

	}

	/**
	 * Select Coupon Layout.
	 */
	private void SelectCoupon() {
		Log.d(TAG, "coupon Border");

		Borderview = findViewById(R.id.cart_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 3));

		Borderview = findViewById(R.id.coupon_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 9));

		cartList.setVisibility(View.GONE);
		LlayoutMainCoupon.setVisibility(View.VISIBLE);

	}

	/**
	 * Apply a coupon code to the cart.
	 */
	private void applyCode(String str_code) {

		// Sends the coupon to the cart service. The session is added only when a user is logged
		// in.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Coupons.Update");

		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.getInstance().sessionKey);
			Log.d(TAG, "Session Key: "
					+ AppController.getInstance().sessionKey);
		}

		params.put("coupon_code", str_code);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post("https://shop.example/kancart/index.php",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {

								try {

									String res = new String(responseBody);
									Log.d(TAG, "response " + res);
									JSONObject jobj = new JSONObject(res);
									// On success the message is read from the first element of the
									// "info" array and shown in a toast.
									if (jobj.getString("result").equals(
											"success")) {
										String msg = jobj.getJSONArray("info")
												.getJSONObject(0)
												.getString("message");
										Toast.makeText(
												SingleProductDrawerActivity.this,
												msg, 2000).show();
										// The cart is reloaded only when the message matches this
										// exact text; any other success message just shows the
										// toast.
										if (msg.equals("Coupon code apply sucessfully")) {
											CartOperation cart_operation = new CartOperation(
													SingleProductDrawerActivity.this);
											cart_operation.getCart();
											cart_operation
													.setCartListener(new ICartOperation() {

														@Override
														public void onCartChanged(
																String strCart) {
															try {

																// The reloaded cart replaces the field, and both
																// code fields are cleared once the drawer is
																// refreshed.
																cart = new CartGetter()
																		.getCartItems(strCart);
																UpdateCart();
																edtCupon.setText("");
																edtVoucher
																		.setText("");

															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
										}

									} else {
										// On failure "info" is an object carrying "err_msg",
										// unlike the array used on success.
										jobj = jobj.getJSONObject("info");
										new ErrorParser(
												SingleProductDrawerActivity.this)
												.showTextError(jobj.getString("err_msg"));

									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onStart() {
								// onStart and onFinish bracket the request, so the progress dialog
								// covers exactly one call.
								pDialog.show();
							}

							@Override
							public void onFinish() {
								pDialog.hide();
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {

							}
						});

	}

	/**
	 * Get Cart items.
	 */
	private void getCart() {

		RequestParams params = new RequestParams();
		// Asks for the whole cart; the session is sent only when logged in, so the server decides
		// which cart to return.
		params.put("method", "KanCart.ShoppingCart.Get");
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.getInstance().sessionKey);
		}
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post("https://shop.example/kancart/index.php",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {

									String res = new String(responseBody);
									JSONObject jobj = new JSONObject(res);
									Log.d(TAG, "Response: " + res);
									if (jobj.getString("result").equals(
											"success")) {
										// Only the "info" object is passed on, serialized back to
										// text, because CartGetter parses a cart from a string.
										jobj = jobj.getJSONObject("info");
										cart = new CartGetter()
												.getCartItems(jobj.toString());
										UpdateCart();
									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(
												SingleProductDrawerActivity.this)
												.showTextError(jobj.getString("err_msg"));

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

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {

							}
						});

	}

	/**
	 * update cart according to the items into the cart.
	 */
	public void UpdateCart() {
		// The item count is published on the AppController singleton, because setMenu reads it
		// from there.
		AppController.getInstance().cartItem = cart.cart_items_count;
		setMenu();
		// With a count of 0 the list loses its adapter and shows nothing; otherwise a new adapter
		// is built over the current cart.
		if (cart.cart_items_count != 0) {
			// Captured when the adapter is built; rows at or after this index are the header and
			// total rows, which ignore taps.
			final int size = cart.cart_items.size();

			adapter = new CartItemsAdapter(SingleProductDrawerActivity.this);
			cartList.setAdapter(adapter);

			cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					if (pos < size) {
						ITEM_NAME = cart.cart_items.get(pos).item_title;
						setTitle(ITEM_NAME);
						// Opens the tapped item's product screen. The item id must be a decimal
						// integer, or parseInt throws.
						setFragment(new SingleProductActivity(
								SingleProductDrawerActivity.this, Integer
										.parseInt(cart.cart_items.get(pos).item_id)));
					}
				}
			});

		} else {

			cartList.setAdapter(null);
		}

		// After any update the drawer switches back to the cart tab.
		SelectCart();
	}

	// set the cart menu icon according to the number of items in the cart
	private void setMenu() {
		// The checks run in order and a later match overrides an earlier one: 7 gives the 5-plus
		// icon, 10 also gives the 5-plus icon, and 12 first gets 5-plus and then 10-plus. A
		// negative count leaves the icon unchanged.
		int size = AppController.getInstance().cartItem;

		// Before onCreateOptionsMenu has run, menu is null and nothing happens;
		// onCreateOptionsMenu calls this again to catch up.
		if (menu != null) {
			MenuItem cartMenuItem = menu.findItem(R.id.mnCart);

			if (size == 0)
				cartMenuItem.setIcon(R.drawable.cart0);

			if (size == 1)
				cartMenuItem.setIcon(R.drawable.cart1);

			if (size == 2)
				cartMenuItem.setIcon(R.drawable.cart2);

			if (size == 3)
				cartMenuItem.setIcon(R.drawable.cart3);

			if (size == 4)
				cartMenuItem.setIcon(R.drawable.cart4);

			if (size == 5)
				cartMenuItem.setIcon(R.drawable.cart5);

			if (size > 5)
				cartMenuItem.setIcon(R.drawable.cart5plus);

			if (size > 10)
				cartMenuItem.setIcon(R.drawable.cart10plus);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_single_product, menu);

		// Associate searchable configuration with the SearchView
		this.menu = menu;
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		// When logged in, the login entry becomes Logout and the user entry shows the user name.
		if (AppController.getInstance().isLogin) {
			menu.findItem(R.id.mnLogIn1).setTitle("Logout");
			MenuItem mnUser = menu.findItem(R.id.mnUser);
			mnUser.setTitle(AppController.getInstance().UNAME);
			mnUser.setVisible(true);
		}
		setMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An open drawer is closed whatever item was chosen. The cart item opens the drawer only
		// if it was closed, so that item toggles the drawer.
		final boolean drawerOpen = mDrawerLayout.isDrawerOpen(flLayout);

		if (drawerOpen) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		}
		if (item.getItemId() == R.id.mnCart) {
			if (!drawerOpen) {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
		}
		if (item.getItemId() == R.id.mnAddComment) {
			setFragment(new LeaveACommentActivity(
					SingleProductDrawerActivity.this, ITEM_ID));
		}
		if (item.getItemId() == R.id.mnUser) {
			startActivity(new Intent(getBaseContext(), UserAccount.class));
		}
		if (item.getItemId() == R.id.mnPreference) {
			startActivity(new Intent(getBaseContext(), Preference.class));
		}
		if (item.getItemId() == R.id.mnAbout) {
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		}
		if (item.getItemId() == R.id.mnContactUs) {
			startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
		}
		if (item.getItemId() == R.id.mnLogIn1) {
			if (!AppController.getInstance().isLogin)

				startActivity(new Intent(getBaseContext(), Login.class));
			else {
				new UserOperation(SingleProductDrawerActivity.this).doLogout();
			}
		}
		// Returns true for every item, so none is passed on to the superclass.
		return true;
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "restart");
		// Rebuilds the menu on return so that login changes made in other activities show up.
		invalidateOptionsMenu();
		super.onRestart();
	}

	/*
	 * Set SearchIcon On menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchViewMenuItem = menu.findItem(R.id.mnSearch);
		SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
		// Finds the platform search button by resource name and gives it this app's icon each time
		// the menu is prepared.
		int searchImgId = getResources().getIdentifier(
				"android:id/search_button", null, null);
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.search);
		return super.onPrepareOptionsMenu(menu);
	}

	// adapter

	public class CartItemsAdapter extends BaseAdapter {

		Context context;
		ArrayList<CartItems> cartItems;
		ArrayList<Total> cartTotal;
		Typeface font;
		Typeface font_light;

		public CartItemsAdapter(Context c) {
			context = c;
			// The lists are read once here; UpdateCart builds a new adapter after each cart
			// change.
			cartItems = cart.cart_items;
			cartTotal = cart.price_infos;

			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");

		}

		@Override
		public int getCount() {
			// The +1 is the header row between the items and the totals.
			return cartItems.size() + cartTotal.size() + 1;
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
			// convertView is not reused; every row is inflated fresh.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (position < cartItems.size()) {
				v = inflater
						.inflate(R.layout.single_cart_item, null, false);

				TextView tvName = (TextView) v
						.findViewById(R.id.tvCartItem_name);
				TextView tvOptions = (TextView) v
						.findViewById(R.id.tvCartItem_Options);
				TextView tvPrice = (TextView) v
						.findViewById(R.id.tvCartItem_Price);
				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
				ImageView ivThumb = (ImageView) v
						.findViewById(R.id.ivCartItem_thumbnail);

				String img = cartItems.get(position).thumbnail_pic_url;
				// Items without a thumbnail URL keep the layout's default image. Loading skips
				// reading and writing the memory cache, and the logo is shown while loading.
				if (img != null) {
					AppController.getInstance()
							.picasso
							.load(img)
							.fit()
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE)
							.placeholder(R.drawable.logo1).into(ivThumb);
				}

				tvName.setText(Html.fromHtml("<font color=#717171>"
						+ cartItems.get(position).item_title.trim() + "</font>"));
				tvOptions.setText(cartItems.get(position).display_attributes);

				// Html.fromHtml renders the currency prefix together with the formatted price.
				tvPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartItems.get(position).item_price)));
				tvQty.setText(String.valueOf(cartItems.get(position).qty));

				LinearLayout llQty = (LinearLayout) v
						.findViewById(R.id.llCartItem_Qty);

				llQty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the row position, which is also the item's index in the cart.
						displayQtyPopUp(position);

					}
				});
				v.findViewById(R.id.img_delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The item is looked up in the current cart when the tap happens,
								// not in the adapter's copy of the list.
								String key = cart.cart_items.get(position).cart_item_id;
								Log.d(TAG, "KEY : " + key);

								final CartOperation cart_operation = new CartOperation(
										context);
								cart_operation.RemoveCart(key);
								cart_operation
										.setCartListener(new ICartOperation() {

											@Override
											public void onCartChanged(
													String strCart) {
												// If parsing fails, the exception is dropped and the
												// drawer keeps the old cart.
												try {
													cart = new CartGetter()
															.getCartItems(strCart);
													UpdateCart();
												} catch (Exception e) {

												}
											}
										});
							}
						});
			} else {
				if (position == cartItems.size()) {
					v = inflater.inflate(R.layout.cart_header, null, false);
				} else {
					// Subtracts the item rows and the header row; for example, with 3 items, row 5
					// maps to total index 1.
					int temp_pos = position - cartItems.size() - 1;

					v = inflater.inflate(R.layout.cart1, null, false);

					TextView tvName = (TextView) v.findViewById(R.id.tv_label);
					TextView tvValue = (TextView) v
							.findViewById(R.id.tv_label_value);
					tvValue.setText(Html.fromHtml(Const.strCurrency
							+ Const.format.format(cartTotal.get(temp_pos).price)));
					tvName.setText(cartTotal.get(temp_pos).title.trim());
				}
			}
			return v;
		}

	}

	public void displayQtyPopUp(final int pos) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		// Offers quantities 1 to 20.
		for (int i = 1; i <= 20; i++) {
			arrayAdapter.add(i + " " + getResources().getString(R.string.items));
		}

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						CartItems cartItem = cart.cart_items.get(pos);

						String key = cartItem.cart_item_id;
						Log.d(TAG, "KEY : " + key);

						CartOperation cart_operation = new CartOperation(
								SingleProductDrawerActivity.this);
						// The chosen index starts at 0, so the third entry (index 2) sets a
						// quantity of 3.
						cart_operation.doChangeQuantity(key, which + 1);

						cart_operation
								.setCartListener(new ICartOperation() {

									@Override
									public void onCartChanged(String strCart) {
										try {
											cart = new CartGetter()
													.getCartItems(strCart);
											UpdateCart();

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					}
				});
		builderSingle.show();

	}

}
