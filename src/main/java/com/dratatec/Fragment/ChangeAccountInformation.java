/*
 * Lets a logged-in customer edit their first name, last name, email and newsletter choice. When
 * the view is built, it reads the saved login password from shared preferences and the first
 * cached user record from the NoSQL "User" bucket, fills the fields from that record, and only
 * then wires the save button. Saving posts a KanCart.User.Update request that carries the
 * unchanged password, the session and the customer id. On a "success" result it updates the
 * display name, writes the edited record back to the bucket and stores the new email in
 * preferences; any other result shows the server's err_msg.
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
import android.widget.Switch;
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

public class ChangeAccountInformation extends Fragment implements
		View.OnClickListener {
	/**
	 * Shown from the request's start to its finish; setCancelable(false) keeps the back key from
	 * dismissing it meanwhile.
	 */
	private ProgressDialog pDialog;
	private EditText edit_fname, edit_lname, edit_email;
	private Switch swNewsLetter;
	/**
	 * Stays null until the retrieval callback finds at least one entity, so
	 * doChangeAccountInformation must not run before that.
	 */
	private user u;
	private String TAG=ChangeAccountInformation.class.getSimpleName();
	/**
	 * Sent unchanged as pwd with every update, so the account keeps its current password; it is an
	 * empty string when preferences hold none.
	 */
	private String OldPassword;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.change_account_info, container,
				false);
		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		edit_fname = (EditText) v.findViewById(R.id.et_fname);
		edit_lname = (EditText) v.findViewById(R.id.et_lname);

		edit_email = (EditText) v.findViewById(R.id.et_Email);
		
		swNewsLetter = (Switch) v.findViewById(R.id.switch_newsLetter);
		
		SharedPreferences sp=getActivity().getSharedPreferences(getResources().getString(R.string.login_Preference), Activity.MODE_PRIVATE);
		OldPassword=sp.getString(getResources().getString(R.string.pre_pass),"");
		NoSQL.with(getActivity()).using(user.class)
		.bucketId("User").retrieve(new RetrievalCallback<user>() {
			@Override
			public void retrievedResults(List<NoSQLEntity<user>> entities) {
				// With an empty bucket the fields stay blank and the save button never gets a
				// listener, so tapping it does nothing.
				if(entities.size()>0){
				u = entities.get(0).getData();
				edit_fname.setText(u.firstname);
				edit_lname.setText(u.lastname);
				edit_email.setText(u.email);
				// Only the exact string "1" turns the switch on; "0" or any other value turns it
				// off.
				if(u.newsletter.equals("1")){
					swNewsLetter.setChecked(true);
				}else{
					swNewsLetter.setChecked(false);
				}
				// the save sends and stores this customer, so it can be asked for once that is read
				v.findViewById(R.id.btn_edit_account_info).setOnClickListener(ChangeAccountInformation.this);
			}
		}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			getActivity().finish();
			break;
		case R.id.btn_edit_account_info:
			doChangeAccountInformation();
			break;

		default:
			break;
		}

	}

	/**
	 * The cached user is edited in memory before the request goes out, so after a failed request
	 * it holds the new values without their being saved to the bucket.
	 */
	private void doChangeAccountInformation() {
		RequestParams params = new RequestParams();
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		String Fname = edit_fname.getText().toString().trim();
		String Lname = edit_lname.getText().toString().trim();
		String Email = edit_email.getText().toString().trim();
		
		params.put("method", "KanCart.User.Update");
		params.put("session",AppController.getInstance().sessionKey);
		params.put("firstname", Fname);
		params.put("lastname", Lname);
		params.put("email", Email);
		params.put("pwd", OldPassword);
		params.put("customer_id", AppController.getInstance().CustomerID);
		// The same "1"/"0" value goes into both the request and the cached user, so the record
		// saved on success matches what the server received.
		if (swNewsLetter.isChecked()) {
			params.put("newsletter", "1");
			u.newsletter="1";
		}else{
			params.put("newsletter", "0");
			u.newsletter="0";
		}
		u.firstname=Fname;
		u.lastname=Lname;
		u.email=Email;
		AppController.getInstance().client.post(
				"https://shop.example/kancart/index.php",
				params, new AsyncHttpResponseHandler() {
					String response;
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							response = new String(res);
							JSONObject jobj = new JSONObject(response);
							Log.d(TAG, "res" + response);
							String result = jobj.getString("result");
							if (result.equals("success")) {
								// UNAME is the name that UserAccount shows on its user menu item,
								// so it follows the edit.
								AppController.getInstance().UNAME=edit_fname.getText().toString().trim();
								
								Toast.makeText(getActivity(),"Successfully Changed Data..",2000).show();
								
								
								// Keyed by the customer id as text, for example 42 becomes "42",
								// in the same "User" bucket that onCreateView reads from.
								NoSQLEntity<user> entity = new NoSQLEntity<user>(
										"User", u.id_customer+"");
								entity.setData(u);
								NoSQL.with(getActivity()).using(user.class)
										.save(entity);
								// commit writes synchronously, so the new email is stored in
								// preferences before this callback returns.
								getActivity().getSharedPreferences(getResources().getString(R.string.login_Preference), Activity.MODE_PRIVATE)
										.edit().putString(getResources().getString(R.string.pre_email), u.email).commit();
							} else {
								// A non-success reply must carry info.err_msg; if either key is
								// missing, a JSONException is thrown and only its stack trace is
								// printed.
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
						pDialog.show();
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the dialog is hidden
						// whatever the outcome.
						pDialog.hide();
					}
				});
	}
}
