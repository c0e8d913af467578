/*
 * Lets the customer set a new password. When the view is built, it reads the first cached user
 * from the NoSQL "User" bucket and wires the change button only once that record is found. A tap
 * first checks that both entries match and are at least seven characters long, then posts a
 * KanCart.User.Update request. That request resends the cached name, email and newsletter values
 * along with the new pwd. On success the new password replaces the one saved under pre_pass, which
 * is the value ChangeAccountInformation later sends as pwd.
 */
package com.dratatec.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obrivio.simplenosql.NoSQL;
import com.obrivio.simplenosql.NoSQLEntity;
import com.obrivio.simplenosql.RetrievalCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.R;
import com.dratatec.model.user;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment implements View.OnClickListener {
	private ProgressDialog pDialog;
	private EditText edit_Pass1,edit_Pass2;
	/**
	 * Supplies the name, email and newsletter values for the update; this fragment never changes
	 * them.
	 */
	private user u;
	
	private String TAG=ChangePassword.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.change_password, container,
				false);
		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		
		v.findViewById(R.id.button_cancel).setOnClickListener(this);
		
		edit_Pass1=(EditText)v.findViewById(R.id.edittext_password1);
		edit_Pass2=(EditText)v.findViewById(R.id.edittext_password2);
		NoSQL.with(getActivity()).using(user.class)
		.bucketId("User").retrieve(new RetrievalCallback<user>() {
			@Override
			public void retrievedResults(List<NoSQLEntity<user>> entities) {
				if(entities.size()>0){
				u = entities.get(0).getData();
				// the change sends the stored customer, so it can be asked for once that is read
				v.findViewById(R.id.button_ChangePassword).setOnClickListener(ChangePassword.this);
			}
		}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			getActivity().finish();
			break;
		case R.id.button_ChangePassword:
			// Compared exactly with no trimming, so "secret1" and "secret1 " count as different;
			// the match check runs before the length check.
			if(!edit_Pass1.getText().toString().equals(edit_Pass2.getText().toString())){
				
				new ErrorParser(getActivity()).showTextError("Conform Password not Match!!!");
				return;
			}
			// Seven or more characters pass; six, for example, shows this message and no request
			// is sent.
			if(edit_Pass1.length()<7){
				
				new ErrorParser(getActivity()).showTextError("Password must be between 7 and 20 characters!");
				return;
			}
			
			doChangePassword();
			break;
			

		default:
			break;
		}

	}

	private void doChangePassword() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Update");
		params.put("session",AppController.getInstance().sessionKey);
		params.put("firstname", u.firstname);
		params.put("lastname", u.lastname);
		params.put("email", u.email);
		params.put("customer_id", AppController.getInstance().CustomerID);
		params.put("newsletter", u.newsletter);
		// Sent exactly as typed, untrimmed, and the same text is what gets saved to preferences on
		// success.
		params.put("pwd", edit_Pass1.getText().toString());
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post(
				"https://shop.example/kancart/index.php",
				params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							String response = new String(res);
							JSONObject jobj = new JSONObject(response);
							Log.d(TAG, "res" + response);
							String result = jobj.getString("result");
							if (result.equals("success")) {
								Toast.makeText(getActivity(),"Password was Changed",2000).show();
								// Overwriting pre_pass keeps the saved password in step with the
								// server's, so later account-information updates send the new one.
								SharedPreferences sp=getActivity().getSharedPreferences(getResources().getString(R.string.login_Preference), Activity.MODE_PRIVATE);
								SharedPreferences.Editor ed = sp.edit();
								ed.putString(getResources().getString(R.string.pre_pass), edit_Pass1.getText().toString());
								ed.commit();
							} else {
								// The error text comes from info.err_msg; a missing key falls into
								// the JSONException handler below, which only prints the trace.
								jobj = jobj.getJSONObject("info");
								new ErrorParser(getActivity())
								.showTextError(jobj
										.getString("err_msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						// Shown for the life of the request and not cancelable, so the change
						// cannot be tapped again while it is pending.
						pDialog.show();
					}

					@Override
					public void onFinish() {
						pDialog.hide();
					}
				});
	}
}
