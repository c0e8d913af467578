/*
 * Shows the shopping cart from the shop's remote endpoint and lets the user switch between the
 * cart list and a coupon panel, change quantities, remove items, apply a coupon and go to
 * checkout. On success, the initial load in onStart, a coupon apply, a quantity change, a removal
 * and the login result all parse a cart JSON string with CartGetter into the shared cart field and
 * call UpdateCart. UpdateCart builds a new list adapter and switches back to the cart tab. The
 * HTTP handlers show and hide the ProgressDialog in onStart and onFinish, so onCreateView has to
 * create it before any request begins. The inner adapter lays out product rows first, then one
 * header row, then the price total rows.
 */
package com.dratatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class CartView extends Fragment implements View.OnClickListener {
	private static String TAG = CartView.class.getSimpleName();
	private ListView cartList;
	private CartItemsAdapter adapter;
	/**
	 * The most recently parsed cart. It is null until the first successful load or login result,
	 * and the checkout button checks for that.
	 */
	private Cart cart;
	private LinearLayout LlayoutMainCoupon;
	private RelativeLayout RlayoutCart;
	private RelativeLayout RlayoutCoupon;
	private EditText edtCupon;
	private ProgressDialog pDialog;
	private ErrorParser errrorParser;
	public NavigationDrawer context;
	private View v;

	/**
	 * Sets the drawer's title to the app name when the fragment is constructed, before any view
	 * exists.
	 */
	public CartView(NavigationDrawer context) {

		this.context = context;
		context.setTitle(context.getResources().getString(R.string.app_name));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		v = inflater.inflate(R.layout.cart_view, container, false);
		// The dialog cannot be cancelled, so it stays up until a request handler's onFinish hides
		// it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		cartList = (ListView) v.findViewById(R.id.lvMainNav_lvCart);
		LlayoutMainCoupon = (LinearLayout)v.findViewById(R.id.layout_coupon);
		RlayoutCart = (RelativeLayout)v.findViewById(R.id.ll_cart);
		RlayoutCoupon = (RelativeLayout)v.findViewById(R.id.ll_coupon);
		edtCupon=(EditText)v.findViewById(R.id.edt_cupon_code);
		errrorParser = new ErrorParser(context);
		
		// Both tab areas, the apply button and the checkout button all go to this fragment's
		// onClick.
		RlayoutCart.setOnClickListener(this);
		RlayoutCoupon.setOnClickListener(this);
		v.findViewById(R.id.btn_apply_coupon).setOnClickListener(this);
	    Button bCheckOut = (Button)v.findViewById(R.id.bCartSideBar_checkout);	    
	    bCheckOut.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
			// Reloads the cart each time the fragment starts, so changes made elsewhere show up.
			// The result arrives asynchronously after super.onStart has returned.
			getCartItems();
		super.onStart();
	}
public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_cart:
			SelectCart();
			break;
			
		case R.id.ll_coupon:
			SelectCoupon();
			break;

		case R.id.bCartSideBar_checkout:			
			// Checkout needs a cart that has been loaded and has an item list. Otherwise the fixed
			// no-products message is shown.
			if (cart != null && cart.cart_items != null) {
				if(AppController.getInstance().isLogin){
					Intent CheckoutIntent = new Intent(context,CheckOutActivity.class);
					startActivity(CheckoutIntent);
				}else{
					// Login first; the result carries the updated cart
					Intent CheckoutIntent = new Intent(context,Login.class);
					// Guests are sent to Login with request code 14, and onActivityResult reads
					// the cart it returns.
					startActivityForResult(CheckoutIntent,14);
				}

			} else {
			errrorParser.showTextError("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");
			}
			break;
			
		case  R.id.btn_apply_coupon:
			String str =edtCupon.getText().toString();
			// Only an exact empty string is rejected, so a code made of spaces is still sent.
			if(!str.equals(""))
			{applyCode(str);
			}else{
				errrorParser.showTextError("Warning: Please enter a coupon code!");
				}
			break;
		}
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	// Any other result leaves the cart as it is.
	if(resultCode == Activity.RESULT_OK){
		// Code 14 is the login started from checkout. The "strCart" extra holds the cart JSON, and
		// a parse failure is logged while the current cart stays unchanged.
		switch(requestCode) {
		case 14:
			Log.d(TAG, "here");				
				try {
					cart = new CartGetter().getCartItems(data.getStringExtra("strCart"));
					UpdateCart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}
	}
	super.onActivityResult(requestCode, resultCode, data);
}
private View Borderview;
/**
 * Marks the cart tab as active by giving its border a height of 9 and the coupon border a height
 * of 3. It then shows the list and hides the coupon panel; SelectCoupon does the reverse.
 */
private void SelectCart()
{
	
	Borderview=v.findViewById(R.id.cart_border);
	Borderview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 9));
	Borderview=v.findViewById(R.id.coupon_border);
	Borderview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 3));
	cartList.setVisibility(View.VISIBLE);
	LlayoutMainCoupon.setVisibility(View.GONE);
}
private void SelectCoupon()
{
	Log.d(TAG, "coupon Border");
	Borderview=v.findViewById(R.id.cart_border);
	Borderview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 3));
	Borderview=v.findViewById(R.id.coupon_border);
	
	Borderview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 9));
	
	cartList.setVisibility(View.GONE);
	LlayoutMainCoupon.setVisibility(View.VISIBLE);

}


private void applyCode(String value) {
	
	RequestParams params = new RequestParams();
	params.put("method", "KanCart.ShoppingCart.Coupons.Update");
	// The session key is added only for a logged-in user. Language and currency come from Const
	// for every request.
	if(AppController.getInstance().isLogin)
	{
		params.put("session", AppController.getInstance().sessionKey);
		Log.d(TAG, "Session Key: set");
	}
	Log.d(TAG,"Code: "+value);
	params.put("coupon_code", value);
	params.put("language", Const.strLanguage);
	params.put("currency", Const.strCurrencyCode);
	
	AppController.getInstance().client.post("https://shop.example/demo/prestashop/prestaapp/kancart/index.php", params, new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String res = new String(response);
				Log.d(TAG,"response "+res);
				JSONObject jobj = new JSONObject(res);
				// A "success" result alone does not refresh the cart. The cart is fetched again
				// only when the message text exactly matches the applied string, and any other
				// message is just toasted.
				if(jobj.getString("result").equals("success")){
					String msg=jobj.getJSONArray("info").getJSONObject(0).getString("message");
					Toast.makeText(context, msg, 2000).show();
					if(msg.equals("Coupon code apply sucessfully"))
					{
	
					// Fetches the cart again so the totals reflect the coupon. The listener parses
					// the returned cart, redraws it and clears the coupon field.
					CartOperation cart_operation=new CartOperation(context);
					cart_operation.getCart();
					
					cart_operation.setCartListener(new ICartOperation() {					
						public void onCartChanged(String strCart) {
							try {
								cart = new CartGetter().getCartItems(strCart);
								UpdateCart();
								edtCupon.setText("");
							} catch (Exception e) {
									e.printStackTrace();
								}							
							}
					});
					
				}
			}else {
				// On an error, info is an object carrying err_msg, while on success it is an array
				// of messages.
				jobj = jobj.getJSONObject("info");
				new ErrorParser(context).showTextError(jobj.getString("err_msg"));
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
public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

}

@Override
public void onFinish() {
	// onFinish runs after success and after failure, so the dialog is hidden in both cases.
	pDialog.hide();
}
});

}


	public void getCartItems() {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Get");
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.getInstance().sessionKey);
		}
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post("https://shop.example/demo/prestashop/prestaapp/kancart/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res = new String(response);
							JSONObject jobj = new JSONObject(res);
							Log.d(TAG,"response: " + res);
							if (jobj.getString("result").equals("success")) {

								// Here the cart sits directly in the info object, which is turned
								// back into a string for CartGetter.
								jobj = jobj.getJSONObject("info");
								cart = new CartGetter().getCartItems(jobj
										.toString());
								UpdateCart();

							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(context).showTextError(jobj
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
	
	public void UpdateCart() {
		// Publishes the item count through AppController.cartItem, and setMenu lets the drawer's
		// menu show it.
		AppController.cartItem = cart.cart_items_count;
		context.setMenu();
		
		if (cart.cart_items_count != 0) {
			// The item count is captured when the listener is built. With 3 items, rows 0 to 2
			// open products, while row 3 (the header) and the total rows after it do nothing.
			final int size = cart.cart_items.size();
			adapter = new CartItemsAdapter();
			cartList.setAdapter(adapter);
			cartList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {
							// Only product rows open a product; header and totals are ignored
							if ((pos < size)) {
								
								Intent intent=new Intent(context,SingleProductDrawerActivity.class);
								
								// item_id is stored as a string and is parsed here, because the
								// product screen expects an int extra.
								intent.putExtra("item_id", Integer.parseInt(cart.cart_items.get(pos).item_id));
						        intent.putExtra("item_name", cart.cart_items.get(pos).item_title);
								
								startActivity(intent);
							}

						}
					});
		} else {
			// With a zero count the adapter is removed, so neither the header nor the totals are
			// shown.
			cartList.setAdapter(null);
		}
		// Always ends on the cart tab, which also hides the coupon panel after a coupon has been
		// applied.
		SelectCart();
	}

	public void displayQtyPopUp(final int pos) {

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context,
				android.R.layout.select_dialog_singlechoice);

		// Offers quantities from 1 to 20. The dialog's which index starts at zero, so the quantity
		// sent is which + 1; tapping the third entry sends 3.
		for (int i = 1; i <= 20; i++)
			arrayAdapter.add(i + " " + getResources().getString(R.string.items));

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// pos is fixed when the popup opens, and the item is looked up from the
						// current cart when a choice is made.
						CartItems cartItem = cart.cart_items.get(pos);
						String key = cartItem.cart_item_id;
						Log.d(TAG,"KEY : " + key);
						CartOperation cart_operation=new CartOperation(context);
						cart_operation.doChangeQuantity(key, (which + 1));
						cart_operation.setCartListener(new ICartOperation() {
							public void onCartChanged(String strCart) {

								try {
									
									cart = new CartGetter().getCartItems(strCart);
									UpdateCart();
									
									edtCupon.setText("");

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

					}
				});

		builderSingle.show();
	}
	
	/**
	 * Keeps the item and total lists it read from cart when it was created, so UpdateCart must
	 * build a new adapter after every cart change.
	 */
	public class CartItemsAdapter extends BaseAdapter {
		ArrayList<CartItems> cartItems = cart.cart_items;
		ArrayList<Total> cartTotal = cart.price_infos;
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
		Typeface font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");

		// Product rows, one header row, then the price totals
		@Override
		public int getCount() {
			// Product rows, one header and the totals; for example, 2 items and 3 totals give 6
			// rows.
			return cartItems.size()+1 + cartTotal.size();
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
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View v;
			// The recycled view arg1 is not reused. Each call inflates a new row of whichever of
			// the three types its position needs.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (position < cartItems.size()) {
				v = inflater.inflate(R.layout.single_cart_item, null, false);
				TextView tvName = (TextView) v.findViewById(R.id.tvCartItem_name);
				TextView tvOptions = (TextView) v
						.findViewById(R.id.tvCartItem_Options);
				TextView tvPrice = (TextView) v
						.findViewById(R.id.tvCartItem_Price);
				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
				ImageView ivThumb = (ImageView) v
						.findViewById(R.id.ivCartItem_thumbnail);

				
				// A null thumbnail URL leaves the layout's own image. Otherwise Picasso loads the
				// image without reading or writing its memory cache and shows the placeholder
				// while loading.
				String img = cartItems.get(position).thumbnail_pic_url;
				if (img != null) {
					AppController.getInstance()
							.picasso
							.load(img).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
							.fit()
							.placeholder(R.drawable.logo1)
							.into(ivThumb);
				}
				// The title is trimmed and wrapped in a font tag so that it renders grey.
				tvName.setText(Html.fromHtml("<font color=#717171>"
						+ cartItems.get(position).item_title.trim() + "</font>"));
				tvOptions
						.setText((cartItems.get(position).display_attributes));
				// The currency string goes through Html.fromHtml, so any HTML entities in it are
				// rendered; the price is formatted with Const.format.
				tvPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartItems.get(position).item_price)));
				tvQty.setText(String
						.valueOf((cartItems.get(position).qty)));

				LinearLayout llQty = (LinearLayout) v
						.findViewById(R.id.llCartItem_Qty);
				llQty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						displayQtyPopUp(position);
					}
				});
				
				View imgDelete = v.findViewById(R.id.img_delete);
				imgDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The key is read from the fragment's current cart at click time, not from
						// the adapter's lists.
						String key = cart.cart_items.get(position).cart_item_id;
						Log.d(TAG,"KEY : " + key);
						
						CartOperation cart_operation=new CartOperation(context);
						cart_operation.RemoveCart(key);
						cart_operation.setCartListener(new ICartOperation() {					
							public void onCartChanged(String strCart) {
								try {
									cart = new CartGetter().getCartItems(strCart);
									UpdateCart();

								} catch (Exception e) {
									} 
								}
						});

					}
				});

			}

			else if (position == cartItems.size()) {
				v = inflater.inflate(R.layout.cart_header, null, false);
			}
			else{
				// Maps the position to an index in the totals; with 2 items, position 3 gives 3 -
				// 2 - 1 = 0, the first total.
				int temp_pos = position - cartItems.size() - 1;
				v = inflater.inflate(R.layout.cart1, null, false);
				TextView tvName = (TextView) v.findViewById(R.id.tv_label);
				TextView tvValue = (TextView) v.findViewById(R.id.tv_label_value);
				tvValue.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartTotal.get(temp_pos).price)));
				tvName.setText((cartTotal.get(temp_pos).title).trim());
			}
			return v;
		}
	}

	

}
