/*
 * Sends the logout request through the shared HTTP client and, when the server reports success,
 * clears all local login state before restarting the navigation screen as a fresh task. A modal
 * progress dialog is shown for the request and dismissed in onFinish. Network errors and bad
 * replies show a generic message through ErrorParser.
 */
package com.dratatec.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obrivio.simplenosql.NoSQL;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.NavigationDrawer;
import com.dratatec.R;
import com.dratatec.utils.TinyDB;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserOperation {
	Context context;
	private ProgressDialog pDialog;
	SharedPreferences sp;
	private String TAG = "Logout";

	/**
	 * Loads the login preferences file here, so the file named by R.string.login_Preference must
	 * be the one the login code writes.
	 */
	public UserOperation(Context ctx) {
		this.context = ctx;
		pDialog = new ProgressDialog(ctx);
		pDialog.setMessage(ctx.getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// MODE_PRIVATE keeps the file readable only by this app; later edits remove keys from this
		// same file.
		sp = context.getSharedPreferences(context.getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);

	}

	/**
	 * The session key is read before any local state is reset, so the server is told which session
	 * to end.
	 */
	public void doLogout() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Logout");
		// If already logged out, the request goes without a session and the success branch still
		// clears local state.
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.sessionKey);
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
					// Any result other than "success" is ignored: no message is shown, local state
					// is kept, and only the dialog is closed.
					if (jobj.getString("result").equals("success")) {

						Toast.makeText(context, "Sussesfully logout", 2000).show();
						// Deletes the stored user record from the "User" bucket so it is not
						// restored on the next launch.
						NoSQL.with(context).using(user.class).bucketId("User").delete();
						// Resets the in-memory cart count and login flag on the shared
						// AppController, so later requests from anywhere go without a session.
						AppController.getInstance().cartItem = 0;
						AppController.getInstance().isLogin = false;

						// Removes the saved email and password keys; other keys in the login
						// preferences file stay.
						SharedPreferences.Editor ed = sp.edit();
						ed.remove(context.getString(R.string.pre_email)).remove(context.getString(R.string.pre_pass));
						// commit writes synchronously and returns only after the change is on
						// disk.
						ed.commit();
						TinyDB tinydb = new TinyDB(context);
						tinydb.clear();

						Intent i = new Intent(context, NavigationDrawer.class);
						// NEW_TASK lets a non-Activity Context start the screen, and CLEAR_TASK
						// drops all existing screens so none can be reached with the back button
						// after logout.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(i);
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

			// dismiss, not hide, since this dialog is not reused after logout.
			@Override
			public void onFinish() {
				// called when request is finished
				pDialog.dismiss();
			}
		});
	}

}
