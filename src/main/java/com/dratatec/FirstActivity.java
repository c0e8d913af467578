/*
 * Startup screen that sets up language, currency and session state, then hands off to the next
 * screen. If a language is saved in preferences, it restores language and currency into Const.
 * Otherwise it first fetches them from the store server and saves them. With saved email and
 * password it runs a chain of requests: login, user, cart, then wishlist, each started from the
 * previous request's onFinish, with callNextActivity at the end. Without credentials, or when
 * login is rejected or fails, it sets the cart count to zero and moves on at once.
 */
package com.dratatec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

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

public class FirstActivity extends Activity
{
	private String TAG = FirstActivity.class.getSimpleName();
	private String UEmail;
	private String UPass;
	/**
	 * Preferences holding the language, currency and login fields; read in onCreate and written by
	 * getCurrency.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_activity);
		Log.d(TAG, "onCreate");

		sp = getSharedPreferences(getResources().getString(R.string.login_Preference), MODE_PRIVATE);
		String strLanguage = sp.getString(getResources().getString(R.string.pre_language), "");
		String strCurrency = sp.getString(getResources().getString(R.string.pre_currency), "");
		String strCurrencyCode = sp.getString(getResources().getString(R.string.pre_currency_code), "");
		Log.d(TAG, "strLanguage " + strLanguage);
		Log.d(TAG, "strCurrency " + strCurrency);
		// A saved language is taken to mean the currency values are saved too, because getCurrency
		// writes all three together.
		if (!(strLanguage.equals("")))
		{
			Const.strLanguage = strLanguage;
			Const.strCurrency = strCurrency;
			Const.strCurrencyCode = strCurrencyCode;
			UEmail = sp.getString(getResources().getString(R.string.pre_email), "");
			UPass = sp.getString(getResources().getString(R.string.pre_pass), "");
			// Both credentials must be non-empty before an automatic login is tried.
			if (!(UEmail.equals("")) && !(UPass.equals("")))
			{
				doLogin(UEmail, UPass);
			}
			else
			{
				// The cart count is reset to zero on each path that skips the cart fetch, so the
				// next screen starts from a known value.
				AppController.getInstance().cartItem = 0;
				callNextActivity();
			}
		}
		else
		{
			// When no language is saved yet, this request decides whether the app goes on at all.
			getCurrency();
		}

	}

	private void getCurrency()
	{
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Store.LanguageCurrency.Get");
		// The server method is sent as a form field named method; the JSON reply is judged by its
		// result field.
		AppController.getInstance().client.post("http://store.example/kancart/index.php", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// Initiated the request
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success"))
					{
						jobj = jobj.getJSONObject("info");
						// Keys inside info contain spaces. Language and currency code are both
						// read from iso_code, and the currency symbol from sign.
						String strLanguage = jobj.getJSONObject("Default Language").getString("iso_code");
						String strCurrency = jobj.getJSONObject("Default Currency").getString("sign");
						String strCurrencyCode = jobj.getJSONObject("Default Currency").getString("iso_code");

						Log.d(TAG, "strCurrency : " + strCurrency);
						Log.d(TAG, "strLanguage : " + strLanguage);
						Const.strLanguage = strLanguage;
						Const.strCurrency = strCurrency;
						Const.strCurrencyCode = strCurrencyCode;
						// Save all data
						SharedPreferences.Editor ed = FirstActivity.this.sp.edit();
						ed.putString(getResources().getString(R.string.pre_currency), strCurrency);
						ed.putString(getResources().getString(R.string.pre_language), strLanguage);
						ed.putString(getResources().getString(R.string.pre_currency_code), strCurrencyCode);
						// commit writes synchronously, so the values are stored before the next
						// screen starts.
						ed.commit();
						AppController.getInstance().cartItem = 0;
						callNextActivity();
					}
					else
					{
						jobj = jobj.getJSONObject("info");
						// A server-side error only shows its message; no next screen is started,
						// so the user stays here.
						new ErrorParser(FirstActivity.this).showTextError(jobj.getString("err_msg"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
			{
				// A network failure ends this activity without starting any other screen.
				FirstActivity.this.finish();
			}

			@Override
			public void onFinish()
			{
				// Completed the request (either success or failure)
			}
		});
	}
	/**
	 * ActivityCode "1" opens the product screen with ACTIVITY_CODE 17, the ID extra parsed to an
	 * int item_id, and IsNotification set. ActivityCode "2" opens the drawer with ACTIVITY_CODE 16
	 * and the ID as CategoryID. Any other code, no ActivityCode, or no extras opens the drawer
	 * with nothing added. For example, code "1" with ID "42" sends item_id 42. finish then removes
	 * this screen from the back stack.
	 */
	private void callNextActivity()
	{
		Intent intent;
		Intent GetIntent = getIntent();
		if (GetIntent.getExtras() != null)
		{
			if (GetIntent.hasExtra("ActivityCode"))
			{
				String ActivityCode = GetIntent.getExtras().getString("ActivityCode");
				Log.d(TAG, "ActivityCode" + ActivityCode);
				Log.d(TAG, "true");
				if (ActivityCode.equals("1"))
				{
					Log.d(TAG, "Onactivity");
					intent = new Intent(this, SingleProductDrawerActivity.class);
					intent.putExtra("ACTIVITY_CODE", 17);
					// Integer.parseInt throws NumberFormatException if the ID extra is not a
					// decimal integer.
					intent.putExtra("item_id", Integer.parseInt(GetIntent.getExtras().getString("ID")));
					intent.putExtra("item_name", getResources().getString(R.string.app_name));
					intent.putExtra("IsNotification", true);

				}
				else if (ActivityCode.equals("2"))
				{
					Log.d(TAG, "OnCategory");
					intent = new Intent(this, NavigationDrawer.class);
					intent.putExtra("ACTIVITY_CODE", 16);
					intent.putExtra("CategoryID", GetIntent.getExtras().getString("ID"));

				}
				else
				{
					intent = new Intent(this, NavigationDrawer.class);
				}

			}
			else
			{
				Log.d(TAG, "false");
				intent = new Intent(this, NavigationDrawer.class);
			}
		}
		else
		{
			Log.d(TAG, "false");
			intent = new Intent(this, NavigationDrawer.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * On success it stores the session key, sets isLogin, saves the credentials again and
	 * continues with UserGet. A rejected login or a network failure skips every later fetch and
	 * goes straight to the next screen with a zero cart count.
	 */
	private void doLogin(final String email, final String password)
	{
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Login");
		params.put("uname", email);
		params.put("pwd", password);
		// Language and currency code must already be in Const; onCreate sets them before it calls
		// this.
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post("https://store.example/kancart/index.php", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// Initiated the request
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success"))
					{
						jobj = jobj.getJSONObject("info");
						// getCart and getwishlist read isLogin and sessionKey to decide whether to
						// send a session.
						AppController.getInstance().isLogin = true;
						AppController.getInstance().sessionKey = jobj.getString("sessionkey");
						SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putString(getResources().getString(R.string.pre_email), email);
						ed.putString(getResources().getString(R.string.pre_pass), password);
						ed.commit();
						UserGet(email);
					}
					else
					{
						AppController.getInstance().cartItem = 0;
						callNextActivity();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
			{
				AppController.getInstance().cartItem = 0;
				callNextActivity();
			}

			@Override
			public void onFinish()
			{
				// Completed the request (either success or failure)
			}
		});
	}

	/**
	 * Fetches the profile for the logged-in email. On success it sets CustomerID and UNAME and
	 * saves the user in the NoSQL store, in bucket User, keyed by the customer id. getCart starts
	 * from onFinish, so the chain goes on after success, an error reply or a network failure
	 * alike.
	 */
	private void UserGet(final String email)
	{
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Get");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("email", email);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post("https://store.example/kancart/index.php", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// Initiated the request
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response);
					Log.d(TAG, res);
					JSONObject jobj = new JSONObject(res.trim());
					if (jobj.getString("result").equals("success"))
					{
						jobj = jobj.getJSONObject("info");
						user u = new UserGetter().getUser(jobj);
						AppController.getInstance().CustomerID = u.id_customer;
						AppController.getInstance().UNAME = u.firstname;
						// Appending "" turns the numeric customer id into the string key the
						// entity takes.
						final NoSQLEntity<user> entity = new NoSQLEntity<user>("User", u.id_customer + "");
						entity.setData(u);
						NoSQL.with(FirstActivity.this).using(user.class).save(entity);
					}
					else
					{
						jobj = jobj.getJSONObject("info");
						new ErrorParser(FirstActivity.this).showTextError(jobj.getString("err_msg"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
			{
			}

			@Override
			public void onFinish()
			{
				// Completed the request (either success or failure)
				getCart();
			}
		});
	}

	/**
	 * The session is sent only when logged in. On success cartItem is set from the parsed count;
	 * on any other outcome it keeps its earlier value. onFinish always continues with getwishlist.
	 */
	private void getCart()
	{
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Get");
		if (AppController.getInstance().isLogin)
		{
			params.put("session", AppController.getInstance().sessionKey);
		}
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post("https://store.example/kancart/index.php", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// Initiated the request
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response);

					Log.d(TAG, "cart res" + res);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success"))
					{
						jobj = jobj.getJSONObject("info");
						// CartGetter takes the info object as text, so it is serialized back to a
						// string here.
						Cart cart = new CartGetter().getCartItems(jobj.toString());

						AppController.getInstance().cartItem = cart.cart_items_count;

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
			{
			}

			@Override
			public void onFinish()
			{
				// Completed the request (either success or failure)
				getwishlist();
			}
		});
	}

	/**
	 * Fetches wishlist products for CustomerID and stores their product ids as an int list under
	 * love_ids through TinyDB. onFinish ends the chain by calling callNextActivity whatever the
	 * outcome.
	 */
	private void getwishlist()
	{
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Wishlist.Product");
		if (AppController.getInstance().isLogin)
		{
			params.put("session", AppController.getInstance().sessionKey);
		}
		params.put("customer_id", AppController.getInstance().CustomerID);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post("https://store.example/kancart/index.php", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// Initiated the request
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success"))
					{
						jobj = jobj.getJSONObject("info");
						ArrayList<wishlist> wishlist = new UserGetter().getWishlist(jobj);
						TinyDB tinydb = new TinyDB(FirstActivity.this);
						ArrayList<Integer> loveArray = new ArrayList<Integer>();
						for (wishlist wishlist2 : wishlist)
						{
							// Each id_product string is parsed to an int. One non-numeric id
							// throws, the catch skips the save, and love_ids keeps its earlier
							// contents.
							loveArray.add(Integer.parseInt(wishlist2.id_product));
						}
						tinydb.putListInt("love_ids", loveArray, FirstActivity.this);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error)
			{
			}

			@Override
			public void onFinish()
			{
				// Completed the request (either success or failure)
				callNextActivity();
			}
		});
	}
}
