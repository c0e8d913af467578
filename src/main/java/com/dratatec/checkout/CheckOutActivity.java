/*
 * Runs a multi-step checkout screen that loads the session's checkout data from the shop server
 * and lets the user review and change it before placing the order. On creation a logged-in user's
 * details are fetched once and the response's "info" object is kept in jobjCheckout, which fills
 * the billing, delivery and shipping-method steps and only then makes the step headers clickable.
 * Each header opens a sub-screen with its own request code, and onActivityResult either replaces
 * jobjCheckout with the returned JSON or stores the chosen payment method and shows the order
 * review list. Confirming posts the order, and on success the cart is re-read so the global item
 * count is updated before the app restarts at the navigation drawer with a cleared task.
 */
package com.dratatec.checkout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.ForgetPassword;
import com.dratatec.JSONParser.CartGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.NavigationDrawer;
import com.dratatec.R;
import com.dratatec.SignUp;
import com.dratatec.model.Cart;
import com.dratatec.model.CartItems;
import com.dratatec.model.PaymentMethodModel;
import com.dratatec.model.Place;
import com.dratatec.model.Total;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One click handler serves the login dialog's buttons, the step headers and the confirm button,
 * and onClick tells them apart only by view id, so those ids must stay distinct.
 */
public class CheckOutActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Hidden at start for a logged-in user; otherwise checking its register option opens the login
	 * dialog.
	 */
	private RadioGroup rgUser;
	/**
	 * Step bodies showing, in order, the billing address, the delivery address, the shipping
	 * method name and the payment method name.
	 */
	private TextView tv_step2, tv_step3, tv_step4, tv_step5;
	private UserGetter parser;
	/**
	 * Created only when the register option is checked; the img_cancel and btnSingIn cases in
	 * onClick dereference it, and those ids only exist inside this dialog.
	 */
	private Dialog dialog;
	private ProgressDialog pDialog;

	/**
	 * Headers get their click listener only in setCheckoutDetails, so they do nothing until
	 * checkout data has been parsed without error.
	 */
	private LinearLayout lv_step2, lv_step3, lv_step4, lv_step5, lv_step6;
	private ScrollView svMain;
	/**
	 * The "info" object from the detail response, replaced whole by the JSON each address or
	 * shipping sub-screen returns; headers 4 and 5 and conform_Click read from it.
	 */
	private JSONObject jobjCheckout;
	/**
	 * Sent as the "token" parameter of the pay request in SUCCESS.
	 */
	private String Token;
	private static String TAG = CheckOutActivity.class.getSimpleName();
	/**
	 * Set from request code 7; its name is both the step 5 text and the payment_method_id sent on
	 * confirm, and the confirm button is wired only after it is set.
	 */
	private PaymentMethodModel SelectedPaymentMethod;
	private String Comment;
	/**
	 * Review section body, made visible only once a payment method has been chosen.
	 */
	private View lvbody6;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.payment_info);

		parser = new UserGetter();

		pDialog = new ProgressDialog(this);

		pDialog.setMessage(getResources().getString(R.string.loading));

		pDialog.setCancelable(false);

		rgUser = (RadioGroup) findViewById(R.id.rg_userType);
		tv_step2 = (TextView) findViewById(R.id.tv_step2_body);
		tv_step3 = (TextView) findViewById(R.id.tv_step3_body);
		tv_step4 = (TextView) findViewById(R.id.tv_step4_body);
		tv_step5 = (TextView) findViewById(R.id.tv_step5_body);
		lv_step2 = (LinearLayout) findViewById(R.id.step2_header);
		lv_step3 = (LinearLayout) findViewById(R.id.step3_header);
		lv_step4 = (LinearLayout) findViewById(R.id.step4_header);
		lv_step5 = (LinearLayout) findViewById(R.id.step5_header);
		lv_step6 = (LinearLayout) findViewById(R.id.step6_header);
		svMain = (ScrollView) findViewById(R.id.sv_main);
		lvbody6 = findViewById(R.id.step6_body);
		// A logged-in user skips the login choice and gets checkout data at once; for anyone else
		// nothing is fetched here.
		if (AppController.getInstance().isLogin) {
			rgUser.setVisibility(View.GONE);
			getCheckoutDetails();
		}
		// Only the register option reacts; any other checked id falls through the switch and does
		// nothing.
		rgUser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d(TAG, "onCheckdChange");
				switch (checkedId) {
				case R.id.rb_Register:
					// Clears the billing header's listener so it cannot open the address picker
					// while the login dialog is up.
					lv_step2.setOnClickListener(null);
					dialog = new Dialog(CheckOutActivity.this,
							R.style.FullHeightDialog);
					// An alpha of zero makes the window background fully transparent, so only the
					// dialog layout's own drawing shows.
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.parseColor("#00000000")));
					dialog.setContentView(R.layout.login);
					dialog.setTitle("Animation Dialog");

					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.setCanceledOnTouchOutside(false);
					// Each dialog control routes to this activity's onClick, where its id picks
					// the action.
					dialog.findViewById(R.id.btnSingIn).setOnClickListener(
							CheckOutActivity.this);
					dialog.findViewById(R.id.img_cancel).setOnClickListener(
							CheckOutActivity.this);
					dialog.findViewById(R.id.tv_forget_pass)
							.setOnClickListener(CheckOutActivity.this);
					dialog.findViewById(R.id.tv_sign_up).setOnClickListener(
							CheckOutActivity.this);
					dialog.show();
					break;
				}
			}
		});
		// Finds the platform action bar title by resource name; some themes have no such view,
		// which is why the null check follows.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		getActionBar().setIcon(R.drawable.ic_launcher);
		getActionBar().setTitle("Checkout");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_cancel:
			dialog.dismiss();
			break;
		case R.id.tv_forget_pass:
			Intent i1 = new Intent(this, ForgetPassword.class);
			startActivity(i1);
			break;
		case R.id.btnSingIn:
			// Fields are looked up in the dialog, not the activity layout, since they belong to
			// the dialog's login layout.
			EditText ev_email = (EditText) dialog.findViewById(R.id.etEmail);
			EditText ev_pass = (EditText) dialog.findViewById(R.id.etPass);
			String mail = ev_email.getText().toString();
			String pass = ev_pass.getText().toString();
			// Either field empty shows an error dialog and skips the login call.
			if (mail.equals("") || pass.equals("")) {
				new ErrorParser(this)
						.showTextError(" Warning: Your account has exceeded allowed number of login attempts. Please try again in 1 hour");
			} else {
				doLogin(mail, pass);
			}
			break;
		case R.id.tv_sign_up:
			Intent i = new Intent(CheckOutActivity.this, SignUp.class);
			startActivity(i);

			break;
		// Address headers act only when logged in; the "ActivityName" extra tells SelectAddress
		// which address it edits, and request codes 4 and 5 bring the updated checkout JSON back.
		case R.id.step2_header:
			if (AppController.getInstance().isLogin) {
				Intent intent = new Intent(CheckOutActivity.this,
						SelectAddress.class);
				intent.putExtra("ActivityName", "BillingAdddress");
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.step3_header:
			if (AppController.getInstance().isLogin) {
				Intent in = new Intent(CheckOutActivity.this,
						SelectAddress.class);
				in.putExtra("ActivityName", "DeliveryAddress");
				startActivityForResult(in, 5);
			}
			break;
		// Passes the first review order's shipping methods and currently selected method id as
		// strings; a missing key or an unset jobjCheckout lands in the catch and no screen opens.
		case R.id.step4_header:
			Intent intent;
			try {
				intent = new Intent(CheckOutActivity.this, DeliveryMethod.class);
				intent.putExtra(
						"shipping_methods",
						jobjCheckout.getJSONArray("review_orders")
								.getJSONObject(0)
								.getJSONArray("shipping_methods").toString());
				intent.putExtra(
						"selected_shipping_method_id",
						jobjCheckout.getJSONArray("review_orders")
								.getJSONObject(0)
								.getString("selected_shipping_method_id"));
				startActivityForResult(intent, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// The payment method list goes over as a JSON string; the choice returns under request
		// code 7.
		case R.id.step5_header:
			try {
				intent = new Intent(CheckOutActivity.this, PaymentMethod.class);
				intent.putExtra("payment_methods",
						jobjCheckout.getJSONArray("payment_methods").toString());
				startActivityForResult(intent, 7);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// This id only gets a listener in conform_Click, so confirm is reachable only after the
		// review list is shown.
		case R.id.btn_confirm:
			CheckoutConfirm();
			break;
		}
	}

	/**
	 * Sends the pay call with the stored token; it runs when request code 8 returns OK, and a
	 * success response ends the same way as confirm, by reloading the cart and leaving checkout.
	 */
	private void SUCCESS() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.PayPalEC.Pay");
		params.put("session", AppController.sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		params.put("format", "JSON");
		params.put("token", Token);

		AppController
				.getInstance()
				.client
				.post("https://shop.example/prestashop/kancart/index.php", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Log.d(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {
								Log.d(TAG, "onsuccess");
								try {
									String res = new String(response);
									Log.d(TAG, "response" + res);

									JSONObject jobj = new JSONObject(res);

									if (jobj.getString("result").equals(
											"success")) {
										// The returned object is unused, but the call throws when
										// "info" is absent, which skips the toast and getCart.
										jobj.getJSONObject("info");
										Toast.makeText(CheckOutActivity.this,
												"SUCCESSFULLY ORDER CONFIRM",
												2000).show();
										getCart();

									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(CheckOutActivity.this)
												.showTextError(jobj
														.getString("err_msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// The non-cancelable progress dialog blocks input from request start
							// until onFinish.
							@Override
							public void onStart() {
								pDialog.show();
							}

							@Override
							public void onFinish() {
								pDialog.dismiss();
							}
						});
	}

	// Sizes the list view to the full height of its items so it can sit inside the scroll view
	private static void getListViewSize(ListView myListView) {
	    // Each row is built and measured with unspecified size specs (0, 0), so heights are the
	    // rows' natural sizes rather than limits from the parent.
	    ListAdapter myListAdapter = myListView.getAdapter();
	  
	    // With no adapter the list keeps its current height.
	    if (myListAdapter == null) {
	       return;
	    }
	    int totalHeight = 0;
	    for (int size = 0; size < myListAdapter.getCount(); size++) {
	        View listItem = myListAdapter.getView(size, null, myListView);
	        listItem.measure(0, 0);
	        Log.d("view "+size+" size",listItem.getMeasuredHeight()+"");
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    Log.d("height of listItem:", String.valueOf(totalHeight));
	    ViewGroup.LayoutParams params = myListView.getLayoutParams();
	    // Worked example: rows measuring 60, 60 and 40 with a divider of 2 give 160 plus 2
	    // dividers of 2, a height of 164.
	    params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
	    myListView.setLayoutParams(params);
	}
	
	/**
	 * Shows the review section, fills it with the first review order's cart items followed by the
	 * price totals, sizes the list to its full height and scrolls the page to the bottom; any
	 * missing key stops the steps after it.
	 */
	private void conform_Click() {

		try {
			lvbody6.setVisibility(View.VISIBLE);
			ListView lvCartItems = (ListView) findViewById(R.id.lvcart);
			String strItem = jobjCheckout.getJSONArray("review_orders")
					.getJSONObject(0).getString("cart_items");
			String strTotal = jobjCheckout.getJSONArray("price_infos")
					.toString();
			Log.d(TAG, "strItems " + strItem);
			Log.d(TAG, "strTOtal " + strTotal);
			CartItemsAdapter cartItemAdapter = new CartItemsAdapter(this,
					parser.getCartItems(strItem), parser.getCartTotal(strTotal));
			lvCartItems.setAdapter(cartItemAdapter);
			// The confirm button is wired here, after a payment method is known.
			findViewById(R.id.btn_confirm).setOnClickListener(this);
			getListViewSize(lvCartItems);
			// Posting defers the scroll until after the next layout pass, so the new list height
			// is counted when scrolling to the bottom.
			svMain.post(new Runnable() {
				
				@Override
				public void run() {
					 svMain.fullScroll(ScrollView.FOCUS_DOWN);
				
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches checkout details for the current session; a "success" result stores "info" and fills
	 * the steps, any other result shows info's err_msg, and a transport failure is only logged.
	 */
	private void getCheckoutDetails() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Checkout.Detail");
		params.put("session", AppController.sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post("https://shop.example/prestashop/kancart/index.php", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Log.d(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {
								Log.d(TAG, "onsuccess");
								try {
									String res = new String(response);
									Log.d(TAG, "response" + res);

									JSONObject jobj = new JSONObject(res);

									if (jobj.getString("result").equals(
											"success")) {
										jobjCheckout = jobj
												.getJSONObject("info");
										setCheckoutDetails();
									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(CheckOutActivity.this)
												.showTextError(jobj
														.getString("err_msg"));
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
								pDialog.dismiss();
							}
						});
	}

	/**
	 * Billing, then delivery, then shipping method, then listeners; if any key is missing the
	 * exception skips everything after it, including the listener wiring.
	 */
	private void setCheckoutDetails() {
		try {
			Log.d(TAG, "setCheckoutDetails");
			SetAddress(true, jobjCheckout.getJSONObject("billing_address"));
			SetAddress(false, jobjCheckout.getJSONObject("shipping_address"));
			tv_step4.setText(jobjCheckout.getJSONArray("review_orders")
					.getJSONObject(0)
					.getString("selected_shipping_method_name"));

			// Attaching here means headers respond only after valid checkout data is shown, and
			// calling it again on each returned result just resets the same listener.
			lv_step2.setOnClickListener(this);
			lv_step3.setOnClickListener(this);
			lv_step4.setOnClickListener(this);
			lv_step5.setOnClickListener(this);
			lv_step6.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doLogin(final String email, final String password) {

	}

	private void getInitData(boolean flag) {

	}

	/**
	 * Builds the address text line by line: name, address1, an optional address2, "city -
	 * postcode", then email and telephone only when an email is present; address2 must be non-null
	 * because it is compared with equals.
	 */
	private void SetAddress(boolean ForBilling, JSONObject jobjAddress) {
		Place place = parser.getPlace1(jobjAddress);
		String strAddress = "";
		strAddress = strAddress + place.firstname + " " + place.lastname
				+ ", \n";
		strAddress = strAddress + place.address1 + ", \n";
		if (!place.address2.equals(""))
			strAddress = strAddress + place.address2 + ", \n";
		// For example, an empty address2 and an empty email leave three lines, each ending in ", "
		// and a newline, the last being city, " - " and postcode.
		strAddress = strAddress + place.city + " - " + place.postcode + ", \n";
		if (place.email != null && !place.email.equals(""))
			strAddress = strAddress + place.email + " " + place.telephone;
		if (ForBilling) {
			tv_step2.setText(strAddress);
		} else {
			tv_step3.setText(strAddress);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "return Result");

		// Only an OK result is processed, so cancelling a sub-screen keeps the current checkout
		// data and step texts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Codes 4, 5 and 6 all return the full updated checkout under "CheckoutJson" and
			// redisplay it the same way.
			case 4:
				// BILLING ADDRESS
				try {
					jobjCheckout = new JSONObject(
							data.getStringExtra("CheckoutJson"));
					setCheckoutDetails();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 5:
				// DELIVERY ADDRESS
				try {
					jobjCheckout = new JSONObject(
							data.getStringExtra("CheckoutJson"));
					setCheckoutDetails();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// SHIPING_METHOD
				try {
					jobjCheckout = new JSONObject(
							data.getStringExtra("CheckoutJson"));
					setCheckoutDetails();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The payment method arrives as a JSON string and the optional comment alongside;
			// conform_Click then reveals the review list and the confirm button.
			case 7:
				// PAYMENT METHOD
				SelectedPaymentMethod = parser.getPaymentMethod(data
						.getStringExtra("SelectedPaymentMethod"));
				Comment = data.getStringExtra("Comments");
				tv_step5.setText(SelectedPaymentMethod.name);
				conform_Click();
				break;
			// Code 8 marks a finished payment and sends the pay request.
			case 8:
				Toast.makeText(this, "PAY SUCCESSFULLY", 2000).show();
				SUCCESS();
				break;
			}
		}

	}

	/**
	 * Starts the order for the whole cart using the chosen payment method's name and the comment
	 * from the payment screen, which may be absent if that screen sent none.
	 */
	private void CheckoutConfirm() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Checkout.Start");
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		params.put("session", AppController.sessionKey);
		params.put("checkout_type", "cart");
		params.put("payment_method_id", SelectedPaymentMethod.name);
		params.put("comment", Comment);
		Log.d("payment_method", SelectedPaymentMethod.name);

		AppController
				.getInstance()
				.client
				.post("https://shop.example/prestashop/kancart/index.php", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Log.d(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {
								Log.d(TAG, "onsuccess");
								try {
									String res = new String(response);
									Log.d(TAG, "response" + res);

									JSONObject jobj = new JSONObject(res);

									if (jobj.getString("result").equals(
											"success")) {
										// As in SUCCESS, the call only checks that "info" exists;
										// a missing one throws and skips the toast and the cart
										// reload.
										jobj.getJSONObject("info");
										Toast.makeText(CheckOutActivity.this,
												"SUCCESSFULLY ORDER CONFIRM",
												2000).show();
										getCart();

									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(CheckOutActivity.this)
												.showTextError(jobj
														.getString("err_msg"));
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
								pDialog.dismiss();
							}

						});

	}

	/**
	 * Reads the cart again, attaching the session only for a logged-in user, to refresh the global
	 * item count before leaving checkout.
	 */
	private void getCart() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Get");
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post("https://shop.example/prestashop/kancart/index.php", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {

								try {
									String res = new String(response);

									JSONObject jobj = new JSONObject(res);
									Log.d(TAG, "response: " + res);
									if (jobj.getString("result")
											.equals("success")) {
										jobj = jobj.getJSONObject("info");

										Cart cart = new CartGetter()
												.getCartItems(jobj.toString());
										// Stores the cart's item count in the app-wide controller
										// so other screens can show it.
										AppController.cartItem = cart.cart_items_count;
										Intent intent = new Intent(
												CheckOutActivity.this,
												NavigationDrawer.class);
										// Together these flags clear the whole back stack, so Back
										// from the drawer cannot return to this finished checkout.
										intent.setFlags(
												Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										finish();

									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(CheckOutActivity.this)
												.showTextError(jobj
														.getString("err_msg"));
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
	 * Shows cart items and price totals in one list: the first rows are items and the rest are
	 * totals, so the count is their sum.
	 */
	private class CartItemsAdapter extends BaseAdapter {
		Context context;
		ArrayList<CartItems> cartItems = null;
		ArrayList<Total> cartTotal = null;

		public CartItemsAdapter(Context c,
				ArrayList<CartItems> ShoppingCartItems,
				ArrayList<Total> CartTotal) {
			context = c;
			cartItems = ShoppingCartItems;
			cartTotal = CartTotal;
		}

		@Override
		public int getCount() {
			// Worked example: 2 items and 3 totals give 5 rows; position 3 is past the items and
			// maps to totals index 1.
			return cartItems.size() + cartTotal.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and each row is inflated new, which also matches how
			// getListViewSize asks for views with a null convertView.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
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

				tvName.setText(cartItems.get(position).item_title.trim());
				tvName.setSingleLine(true);
				tvName.setEllipsize(TextUtils.TruncateAt.END);
				tvOptions.setText(cartItems.get(position).display_attributes);
				// Line price is unit price times quantity, e.g. 2.50 by 3 gives 7.50, shown after
				// the currency string.
				double total = (cartItems.get(position).item_price * cartItems
						.get(position).qty);
				// Html.fromHtml parses the text as HTML, so the currency string can hold markup or
				// character entities.
				tvPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(total)));
				tvQty.setText(String.valueOf(cartItems.get(position).qty));

				tvUnitPrice
						.setText(Html.fromHtml(Const.strCurrency
								+ Const.format
										.format(cartItems.get(position).item_price)));

			} else {
				// rows after the cart items show the price totals
				int temp_pos = position - cartItems.size();
				// Total rows use their own layout with a label and an amount.
				v = inflater.inflate(R.layout.cart1, null, false);

				TextView tvName = (TextView) v.findViewById(R.id.tv_label);
				TextView tvValue = (TextView) v
						.findViewById(R.id.tv_label_value);
				tvValue.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartTotal.get(temp_pos).price)));
				tvName.setText(cartTotal.get(temp_pos).title.trim());
			}
			return v;
		}

	}
}
