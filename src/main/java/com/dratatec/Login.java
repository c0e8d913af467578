/*
 * Signs a user in and preloads their account data by chaining four POST requests to the store
 * backend: login, user profile, shopping cart and wishlist. Each request is started only from the
 * success branch of the one before it, so the shared AppController fields (isLogin, sessionKey,
 * CustomerID, UNAME, cartItem) are filled in before later requests read them. Along the way the
 * credentials go to shared preferences, the user record to the NoSQL store, and the wishlist
 * product ids to TinyDB. When the wishlist request finishes, the cart JSON is returned to the
 * caller as the result extra "strCart" and the activity closes. A non-success result shows the
 * server's err_msg through ErrorParser.
 */
package com.dratatec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivio.simplenosql.NoSQL;
import com.obrivio.simplenosql.NoSQLEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CartGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.model.Cart;
import com.dratatec.model.user;
import com.dratatec.model.wishlist;
import com.dratatec.utils.TinyDB;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {

	EditText et_email, et_pass;
	Button btnlogin, btnsignup;
	TextView tv_forgetpass;
	String TAG = Login.class.getSimpleName();

	/**
	 * One dialog is shared by all four requests: each onStart shows it and each onFinish dismisses
	 * or hides it, so it reappears for every step of the chain.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Made non-cancelable here and, further down, not dismissable by an outside touch, so the
		// user cannot close it while a request runs.
		pDialog = new ProgressDialog(Login.this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		tv_forgetpass = (TextView) findViewById(R.id.textview_forgot_password);
		btnlogin = (Button) findViewById(R.id.button_login);
		btnsignup = (Button) findViewById(R.id.button_sign_up);
		et_email = (EditText) findViewById(R.id.edittext_email);
		et_pass = (EditText) findViewById(R.id.edittext_password);
		btnlogin.setOnClickListener(Login.this);
		btnsignup.setOnClickListener(Login.this);
		tv_forgetpass.setOnClickListener(Login.this);

		pDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_forgot_password:
			// Forgot-password opens on top of this screen and keeps Login on the back stack.
			Intent i1 = new Intent(Login.this, ForgetPassword.class);
			startActivity(i1);
			break;
		case R.id.button_sign_up:
			Intent i = new Intent(Login.this, SignUp.class);
			startActivity(i);
			// Sign-up replaces this screen, so pressing back from SignUp does not return to Login.
			finish();
			break;
		case R.id.button_login:
			String strEmail = et_email.getText().toString();
			String strPass = et_pass.getText().toString();

			// Only an empty email is caught here; an empty password is still sent to the server.
			if (!strEmail.equals("")) {
				doLogin(strEmail, strPass);
			} else {
				new ErrorParser(Login.this)
						.showTextError("Warning: No match for E-Mail Address and/or Password.");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * First step of the chain; the server's method name is passed as a form field together with
	 * the credentials and the global language and currency.
	 */
	private void doLogin(String email, String password) {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Login");
		params.put("uname", email);
		params.put("pwd", password);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		// Make RESTFul webservice call using AsyncHttpClient object
		AppController.getInstance().client.post(
				"https://store-backend.example/kancart/index.php",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							// The bytes are decoded with the platform default charset; a parse
							// error or missing key goes to the catch below, which only prints the
							// trace and so ends the chain without a message.
							String res = new String(response);
							JSONObject jobj = new JSONObject(res.trim());
							// Every reply has the shape {"result": ..., "info": {...}}; on success
							// info carries "sessionkey", otherwise it carries "err_msg".
							if (jobj.getString("result").equals("success")) {
								jobj = jobj.getJSONObject("info");

								// These must be set before UserGet runs: it sends sessionKey, and
								// getCart and getwishlist add the session only when isLogin is
								// true.
								AppController.getInstance().isLogin = true;
								AppController.getInstance().sessionKey = jobj
										.getString("sessionkey");

								// Preference file and key names come from string resources; commit
								// writes synchronously, before the next request starts.
								SharedPreferences sp = Login.this
										.getSharedPreferences(
												getResources()
														.getString(
																R.string.login_Preference),
												MODE_PRIVATE);
								SharedPreferences.Editor ed = sp.edit();

								ed.putString(
										getResources().getString(
												R.string.pre_email), email);
								ed.putString(
										getResources().getString(
												R.string.pre_pass), password);
								ed.commit();
								UserGet(email);
							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(Login.this).showTextError(jobj
										.getString("err_msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// When the response returned by REST has Http response code
					// other than '200'

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					// Hook to know when the task of AsyncHttpClient has
					// started.
					@Override
					public void onStart() {
						// Show Progress Dialog
						pDialog.show();
					}

					// Hook to know when the task of AsyncHttpClient has
					// finished.
					@Override
					public void onFinish() {
						// Dismiss the progress bar!
						pDialog.dismiss();
					}
				});
	}

	/**
	 * Second step, authenticated with the session key that doLogin stored on AppController.
	 */
	private void UserGet(String email) {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Get");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("email", email);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		// Make RESTFul webservice call using AsyncHttpClient object
		AppController.getInstance().client.post(
				"https://store-backend.example/kancart/index.php",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res = new String(response);
							Log.d(TAG, res);
							JSONObject jobj = new JSONObject(res.trim());
							if (jobj.getString("result").equals("success")) {
								jobj = jobj.getJSONObject("info");

								// CustomerID set here is later sent by getwishlist as customer_id,
								// which is why getCart is started only after this assignment.
								user u = new UserGetter().getUser(jobj);
								AppController.getInstance().CustomerID = u.id_customer;
								AppController.getInstance().UNAME = u.firstname;
								// Saved in the "User" bucket with the customer id as its key, so a
								// later login as the same customer uses the same entity id.
								NoSQLEntity<user> entity = new NoSQLEntity<user>(
										"User",
										String.valueOf(u.id_customer));
								entity.setData(u);
								NoSQL.with((Login.this)).using(user.class)
										.save(entity);
								getCart();
							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(Login.this).showTextError(jobj
										.getString("err_msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// When the response returned by REST has Http response code
					// other than '200'

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					// Hook to know when the task of AsyncHttpClient has
					// started.
					@Override
					public void onStart() {
						// Show Progress Dialog
						pDialog.show();
					}

					// Hook to know when the task of AsyncHttpClient has
					// finished.
					@Override
					public void onFinish() {
						// Dismiss the progress bar!
						pDialog.dismiss();
					}
				});
	}

	/**
	 * Third step; it reads only the session from shared state.
	 */
	private void getCart() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Get");
		// When reached through this chain, doLogin has already set isLogin, so the session is
		// included.
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		// Make RESTFul webservice call using AsyncHttpClient object
		AppController.getInstance().client.post(
				"https://store-backend.example/kancart/index.php",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res = new String(response);
							// Unlike the first two handlers, the response is parsed without
							// trimming.
							JSONObject jobj = new JSONObject(res);
							if (jobj.getString("result").equals("success")) {
								jobj = jobj.getJSONObject("info");
								Cart cart;

								// The info object is turned back into a string for CartGetter, and
								// that same string is passed on so the last step can return it to
								// the caller.
								cart = new CartGetter().getCartItems(jobj.toString());
								AppController.getInstance().cartItem = cart.cart_items_count;
								
								getwishlist(jobj.toString());

							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(Login.this).showTextError(jobj
										.getString("err_msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// When the response returned by REST has Http response code
					// other than '200'

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					// Hook to know when the task of AsyncHttpClient has
					// started.
					@Override
					public void onStart() {
						// Show Progress Dialog
						pDialog.show();
					}

					// Hook to know when the task of AsyncHttpClient has
					// finished.
					@Override
					public void onFinish() {
						// Hide the progress dialog
						pDialog.hide();
					}
				});
	}
	
	/**
	 * Last step; strCart is final so the anonymous handler can read it in onFinish.
	 */
	private void getwishlist(final String strCart) {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Wishlist.Product");
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.getInstance().sessionKey);
		// Customer id comes from the profile that UserGet loaded.
		params.put("customer_id", AppController.getInstance().CustomerID);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		// Make RESTFul webservice call using AsyncHttpClient object
		AppController.getInstance().client.post(
				"https://store-backend.example/kancart/index.php",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res = new String(response);
							JSONObject jobj = new JSONObject(res);
							Log.d(TAG, "wishlist  Res: " + res);
							if (jobj.getString("result").equals("success")) {
								jobj = jobj.getJSONObject("info");
								// Each wishlist entry carries its product id as a string.
								ArrayList<wishlist> wishlist = new UserGetter().getWishlist(jobj);

								TinyDB tinydb = new TinyDB(Login.this);
								ArrayList<Integer> loveArray = new ArrayList<Integer>();
								for (wishlist wishlist2 : wishlist) {
									// For example, an id of "42" becomes 42; a non-numeric id
									// throws NumberFormatException, which the catch below absorbs,
									// so no ids are saved.
									loveArray.add(Integer.parseInt(wishlist2.id_product));
								}
								// Stored under the key love_ids for other screens to read.
								tinydb.putListInt("love_ids", loveArray, Login.this);

							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(Login.this).showTextError(jobj
										.getString("err_msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// When the response returned by REST has Http response code
					// other than '200'

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					// Hook to know when the task of AsyncHttpClient has
					// started.
					@Override
					public void onStart() {
						// Show Progress Dialog
						pDialog.show();
					}

					// Hook to know when the task of AsyncHttpClient has
					// finished.
					@Override
					public void onFinish() {
						// Dismiss the progress bar!
						pDialog.dismiss();
						
						// onFinish runs after this request ends, whether it succeeded or failed,
						// so the activity returns RESULT_OK with the cart JSON and closes in
						// either case.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("strCart",strCart);
						setResult(RESULT_OK,returnIntent);  
						finish();
					}
				});
	}
	

}
