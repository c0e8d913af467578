/*
 * Sends cart requests (get, update quantity, remove) as form posts through the shared HTTP client
 * held by AppController, with the language and currency from Const and, when logged in, the
 * session key. Each request shows a modal progress dialog in onStart and hides it in onFinish. A
 * reply whose "result" is "success" has its "info" object passed as text to the static
 * ICartOperation listener. Any other result shows info.err_msg, and a network failure or parse
 * error shows a generic message through ErrorParser. setCartListener must be called before a reply
 * arrives.
 */
package com.dratatec.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.interfaces.ICartOperation;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One instance can issue several requests, and they all share the single progress dialog and the
 * one static listener.
 */
public class CartOperation 
{
	
	
	/**
	 * Built non-cancelable in the constructor, so the user cannot dismiss it while a request is in
	 * flight; onFinish hides it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Static, so setCartListener on any instance replaces the listener for every instance; a reply
	 * goes to whichever listener was set last.
	 */
	static ICartOperation cartListener;
	public  ArrayList<CartItems> cartItems;
	private String TAG = CartOperation.class.getSimpleName();
	boolean flag;
	ArrayList<Option> cartOption;
	/**
	 * Used to build ErrorParser on every failure path, so it must be a Context that can show UI.
	 */
	private Context context;
	
	
	
	/**
	 * The dialog is created here, so the Context must be one that can host a dialog, normally an
	 * Activity.
	 */
	public CartOperation(Context ctx)
	{
		pDialog = new ProgressDialog(ctx);
		// Showing progress dialog before making http request
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		context=ctx;
		
	}
	/**
	 * Writes the static field through this, so the change is seen by all CartOperation objects.
	 */
	public void setCartListener(ICartOperation cartListenr)
	{
		this.cartListener = cartListenr;
	}
	/**
	 * Asks the server to drop one cart line, identified by key; the updated cart arrives
	 * asynchronously through the listener, not as a return value.
	 */
	public void RemoveCart(String key)
	{
		RequestParams params = new RequestParams();
		
		// The "method" parameter selects the server action; the three requests here differ only in
		// this value and their extra fields.
		params.put("method","KanCart.ShoppingCart.Remove");
		// A guest cart is requested without a session; once logged in, the session key ties the
		// request to the user's server-side cart.
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.sessionKey);
		}
		// Sent as given, with no null or empty check; the server decides what an unknown key
		// means.
		params.put("cart_item_id",key);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		// Asynchronous post: this method returns at once, and the handler callbacks below run
		// later in the order onStart, onSuccess or onFailure, then onFinish.
		AppController.getInstance().client.post("https://store.example/demo/prestashop/prestaapp/kancart/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started

				pDialog.show();
			}



			// The body is decoded with the platform default charset. For example
			// {"result":"success","info":{...}} passes the info object to the listener, while
			// {"result":"fail","info":{"err_msg":"X"}} shows X.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// JSON Object
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					// A missing "result" or "info" key throws JSONException, which the catch turns
					// into the generic error message.
					if (jobj.getString("result").equals("success")) {
						jobj = jobj.getJSONObject("info");
						// If no listener was set, this call throws NullPointerException, which is
						// caught below and shown as a failed request.
						cartListener.onCartChanged(jobj.toString());
					}
					else
					{
						// The error path also expects an info object carrying err_msg; a reply
						// without it falls to the catch block.
						jobj = jobj.getJSONObject("info");
						new ErrorParser(context).showTextError(jobj.getString("err_msg"));
					}
				}catch (Exception e) {
					// One catch covers bad JSON, missing keys and a missing listener alike, so the
					// user sees the same text in every case.
					e.printStackTrace();
					new ErrorParser(context).showTextError("The request failed. Please try again.");
				}
			}

			// Runs for transport errors and non-2xx status codes; the body in errorResponse is not
			// read.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				new ErrorParser(context).showTextError("The request failed. Please try again.");
			}

			// Runs after both success and failure, so the dialog is hidden on every path.
			@Override
			public void onFinish() {
				// called when request is finished
				pDialog.hide();
			}
		});
	}

	/**
	 * Posts a new quantity for one cart line; the reply handling is identical to RemoveCart, so
	 * the listener receives the whole updated cart info.
	 */
	public void doChangeQuantity(String key,int quantity) 
	{
		RequestParams params = new RequestParams();
		
		params.put("method","KanCart.ShoppingCart.Update");
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.sessionKey);
		}
		
		params.put("cart_item_id",key);
		// The int is sent as text, for example 3 becomes "3"; zero or negative values are not
		// rejected here and go to the server unchanged.
		params.put("qty",""+quantity);
		
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post("https://store.example/demo/prestashop/prestaapp/kancart/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started

				pDialog.show();
			}



			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// JSON Object
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success")) {
						jobj = jobj.getJSONObject("info");
						cartListener.onCartChanged(jobj.toString());
					}
					else
					{
						jobj = jobj.getJSONObject("info");
						new ErrorParser(context).showTextError(jobj.getString("err_msg"));
					}
				}catch (Exception e) {
					e.printStackTrace();
					new ErrorParser(context).showTextError("The request failed. Please try again.");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				new ErrorParser(context).showTextError("The request failed. Please try again.");
			}

			@Override
			public void onFinish() {
				// called when request is finished
				pDialog.hide();
			}
		});
	}

	/**
	 * Fetches the current cart with no item arguments; logged-in users are identified only by the
	 * session key.
	 */
	public void getCart() 
	{
		RequestParams params = new RequestParams();

		params.put("method","KanCart.ShoppingCart.Get");


		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.sessionKey);
			// Logs only that a session was attached, not the key itself.
			Log.d(TAG, "Session key set");
		}

		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post("https://store.example/demo/prestashop/prestaapp/kancart/index.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started

				pDialog.show();
			}



			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// JSON Object
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					// Logs the full raw reply at debug level, after the JSON has already parsed
					// without error.
					Log.d(TAG, "response: " + res);
					if (jobj.getString("result").equals("success")) {
						jobj = jobj.getJSONObject("info");
						cartListener.onCartChanged(jobj.toString());
					}
					else
					{
						jobj = jobj.getJSONObject("info");
						new ErrorParser(context).showTextError(jobj.getString("err_msg"));
					}
				}catch (Exception e) {
					e.printStackTrace();
					new ErrorParser(context).showTextError("The request failed. Please try again.");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				new ErrorParser(context).showTextError("The request failed. Please try again.");
			}

			@Override
			public void onFinish() {
				// called when request is finished
				pDialog.hide();
			}
		});

	}



	
}
