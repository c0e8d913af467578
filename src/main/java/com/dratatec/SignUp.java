/*
 * Runs a sign-up screen that collects personal, address and password fields and checks them. If
 * they pass, it chains POST requests to the shop endpoint in a fixed order: register, log in, add
 * the address, then fetch the customer and finish with RESULT_OK. Each step starts only from the
 * previous step's onSuccess, and a non-"success" result shows the server's err_msg and ends the
 * chain. The country list comes from the AppController cache, or is fetched and stored there.
 * Picking a country loads its states into the state spinner. Every request handler except the
 * final user fetch shows the shared progress dialog in onStart and hides it in onFinish.
 */
package com.dratatec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.obrivio.simplenosql.NoSQL;
import com.obrivio.simplenosql.NoSQLEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CountryGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.StateGetter;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.model.Country;
import com.dratatec.model.States;
import com.dratatec.model.user;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the three section labels and both buttons, which
 * doInitControl wires up and onClick dispatches by view id.
 */
public class SignUp extends Activity implements View.OnClickListener {
	private TextView lable1, lable2, lable3;
	private Button btnCancel, btnSubmit;
	private EditText editTextFname, editTextLName, editTextEmail,
			editTextTelphone, editTextFax, editTextpass1, editTextpass2,
			editTextAdd1, editTextAdd2, editTextCity, editTextPinCode,
			editTextCompany;

	/**
	 * Spinner positions index straight into countries and states, because each adapter is built
	 * from its list in the same order.
	 */
	private Spinner spCountry, spState;

	private String TAG = SignUp.class.getSimpleName();
	/**
	 * Stays null until the first successful state fetch and is replaced by each later one;
	 * AddAddress checks it for null before use.
	 */
	private ArrayList<States> states;
	/**
	 * Shared with AppController.getInstance().countries, so a list fetched once is reused by later
	 * sign-up screens without another request.
	 */
	private ArrayList<Country> countries;

	private LinearLayout lv_address, lv_pass;
	private String[] countryArray;
	/**
	 * One non-cancelable dialog serves every request this screen makes.
	 */
	private ProgressDialog pDialog;
	private Switch swNewsLetter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);

		doInitControl();
		// The dialog is built before any request can start, since both the country fetch and the
		// spinner listener show it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		// A null cache means no list has been fetched yet; a non-null list, even an empty one, is
		// used as is.
		countries = AppController.getInstance().countries;

		if (countries == null) {

			Log.d(TAG, "country array null");

			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.Country.Get");
			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(
					"http://shop.example/demo/prestashop/prestaapp/kancart/index.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							try {
								String response = new String(res);

								// The parsed list is written back to the shared cache before the
								// spinner is filled; a parse exception only prints, leaving
								// countries null.
								countries = new CountryGetter()
										.getCountry(response);
								AppController.getInstance().countries = countries;
								setAdapter();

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
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

					});
		} else {
			Log.d(TAG, "country array not null");
			setAdapter();
		}
	}

	/**
	 * Copies each country_name into countryArray at the same index, e.g. countries [A, B] gives
	 * {"A", "B"}, so spinner position p maps back to countries.get(p). Giving the spinner an
	 * adapter selects position 0, which triggers the country listener and the state fetch for that
	 * country.
	 */
	private void setAdapter() {

		countryArray = new String[countries.size()];

		for (int i = 0; i < countries.size(); i++) {
			Country c = new Country();

			c = countries.get(i);
			countryArray[i] = c.country_name;
		}

		// adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.textview_for_spinner, countryArray);
		spCountry.setAdapter(adapter);
	}

	/**
	 * Each label toggles its section between GONE and VISIBLE. Cancel finishes with no result set,
	 * and sign up starts validation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_label1:
			// The personal section is looked up on every click instead of being held in a field
			// like the other two sections.
			LinearLayout lv_Personal = (LinearLayout) findViewById(R.id.lv_personal);
			// isShown is also false while an ancestor is hidden, in which case the click sets the
			// section VISIBLE.
			if (lv_Personal.isShown()) {
				lv_Personal.setVisibility(View.GONE);
			} else {
				lv_Personal.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.tv_label2:

			if (lv_address.isShown()) {
				lv_address.setVisibility(View.GONE);
			} else {
				lv_address.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_label3:

			if (lv_pass.isShown()) {
				lv_pass.setVisibility(View.GONE);
			} else {
				lv_pass.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_signup:

			doRegistration();

			break;

		default:
			break;
		}

	}

	/**
	 * Every required field is checked before deciding, so all empty ones are marked at once rather
	 * than only the first. Fax, the second address line and company are optional.
	 */
	private void doRegistration() {

		boolean validation_flag = true;

		// Values are trimmed, so a field holding only spaces counts as empty. They are final
		// because the response handler captures them and passes them on to dologin.
		final String FNAME = editTextFname.getText().toString().trim();
		final String LNAME = editTextLName.getText().toString().trim();
		final String EMAIL = editTextEmail.getText().toString().trim();
		final String TELEPHONE = editTextTelphone.getText().toString().trim();
		final String FAX = editTextFax.getText().toString().trim();

		final String PASSWORD1 = editTextpass1.getText().toString().trim();
		final String PASSWORD2 = editTextpass2.getText().toString().trim();

		final String ADDRESS1 = editTextAdd1.getText().toString().trim();
		final String ADDRESS2 = editTextAdd2.getText().toString().trim();
		final String CITY = editTextCity.getText().toString().trim();
		final String POSTAL_CODE = editTextPinCode.getText().toString().trim();
		final String COMPANY = editTextCompany.getText().toString().trim();

		if (FNAME.equals("")) {
			appayValidation(editTextFname);
			validation_flag = false;
		}
		if (LNAME.equals("")) {
			appayValidation(editTextLName);
			validation_flag = false;
		}
		if (EMAIL.equals("")) {
			appayValidation(editTextEmail);
			validation_flag = false;
		}
		if (TELEPHONE.equals("")) {
			appayValidation(editTextTelphone);
			validation_flag = false;
		}

		if (ADDRESS1.equals("")) {
			// Opening the section ensures a marked field is visible even if the user had collapsed
			// it; the password checks do the same for their section.
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextAdd1);
			validation_flag = false;
		}
		if (CITY.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextCity);
			validation_flag = false;
		}
		if (POSTAL_CODE.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextPinCode);
			validation_flag = false;
		}

		if (PASSWORD1.equals("")) {
			lv_pass.setVisibility(View.VISIBLE);

			appayValidation(editTextpass1);
			validation_flag = false;
		}
		if (PASSWORD2.equals("")) {
			lv_pass.setVisibility(View.VISIBLE);
			appayValidation(editTextpass2);
			validation_flag = false;
		}

		// Passwords are compared only when every field is filled. For example, "abc" and "abd"
		// show the mismatch message and return with no request, while an empty field shows the
		// generic message instead.
		if (validation_flag == true) {
			if (!PASSWORD1.equals(PASSWORD2)) {

				new ErrorParser(this)
						.showTextError("Password confirmation does not match password!");
				return;
			}

		}
		if (!validation_flag) {
			new ErrorParser(this)
					.showTextError("* A required field was not filled ! ");
		} else if (validation_flag) {

			// Only the name, email, password and newsletter choice are sent here. The address
			// needs a session, so AddAddress sends it after login.
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.User.Register");
			params.put("email", EMAIL);
			params.put("pwd", PASSWORD1);
			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);
			params.put("firstname", FNAME);
			params.put("lastname", LNAME);
			if (swNewsLetter.isChecked()) {

				// The switch state is sent as "1" when checked and "0" otherwise.
				params.put("newsletter", "1");
			} else {
				params.put("newsletter", "0");
			}

			AppController.getInstance().client.post(
					"https://shop.example/demo/prestashop/prestaapp/kancart/index.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							try {
								String response = new String(res);
								Log.d("sign up", response);

								// A parse error or a missing "result" key only prints the trace;
								// onFinish still hides the dialog and the chain stops.
								JSONObject jobj = new JSONObject(response);

								if (jobj.getString("result").equals("success")) {

									// After registration the same email and password log the new
									// account in, and the address fields are carried along for
									// AddAddress.
									dologin(EMAIL, PASSWORD1, FNAME, LNAME,
											COMPANY, FAX, TELEPHONE,
											POSTAL_CODE, CITY, ADDRESS1,
											ADDRESS2);

								} else {

									jobj = jobj.getJSONObject("info");
									new ErrorParser(SignUp.this)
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
							pDialog.hide();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

					});

		}
	}

	/**
	 * Logs in with the email as uname. On success it sets the login flag and the static session
	 * key, saves the credentials, then adds the address. Any exception here is caught and printed,
	 * so the chain ends without a message.
	 */
	private void dologin(final String email, final String password, final String Fname,
			final String Lname, final String company, final String fax, final String telephone,
			final String postcode, final String city, final String address1, final String address2) {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Login");
		params.put("uname", email);
		params.put("pwd", password);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(
				"https://shop.example/demo/prestashop/prestaapp/kancart/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							String response = new String(res);
							JSONObject jobj = new JSONObject(response);

							if (jobj.getString("result").equals("success")) {

								jobj = jobj.getJSONObject("info");
								// The session key set next is the one that AddAddress and UserGet
								// send with their requests.
								AppController.getInstance().isLogin = true;
								// store logged-in session
								AppController.sessionKey = jobj
										.getString("sessionkey");

								// The email and password go into the private preferences file
								// named by login_Preference, under the pre_email and pre_pass
								// keys.
								SharedPreferences sp = getSharedPreferences(
										getResources().getString(
												R.string.login_Preference), MODE_PRIVATE);
								SharedPreferences.Editor ed = sp.edit();
								ed.putString(
										getResources().getString(
												R.string.pre_email), email);
								ed.putString(
										getResources().getString(
												R.string.pre_pass), password);
								// commit writes synchronously, so the preferences are stored
								// before the address request begins.
								ed.commit();

								AddAddress(Fname, Lname, company, fax,
										telephone, postcode, city, address1,
										address2);

							} else {

								jobj = jobj.getJSONObject("info");
								new ErrorParser(SignUp.this).showTextError(jobj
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

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

				});

	}

	/**
	 * Sends the address to the account through the session key that dologin stored, and fetches
	 * the user only when the server reports success.
	 */
	private void AddAddress(String Fname, String Lname, String company,
			String fax, String telephone, String postcode, String city,
			String address1, String address2) {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Address.Add");

		params.put("session", AppController.sessionKey);
		// Suffix and gender are sent as the fixed values "mr" and "m", not taken from any field.
		params.put("suffix", "mr");
		params.put("gender", "m");
		params.put("firstname", Fname);
		params.put("lastname", Lname);
		params.put("company", company);
		params.put("telephone", telephone);
		params.put("postcode", postcode);
		params.put("city", city);
		params.put("address1", address1);
		params.put("address2", address2);
		// no state when the state list didn't load or the country has none
		int statePosition = spState.getSelectedItemPosition();
		String state = (states != null && statePosition >= 0) ? states
				.get(statePosition).state_id : "";
		Log.d("state", state);
		// The country id comes from the spinner position used as an index into countries, matching
		// the order setAdapter built.
		Log.d("country_id",
				countries.get(spCountry.getSelectedItemPosition()).country_id
						+ "");
		params.put("state", state);
		params.put("country_id",
				countries.get(spCountry.getSelectedItemPosition()).country_id
						+ "");
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(
				"https://shop.example/demo/prestashop/prestaapp/kancart/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							String response = new String(res);
							JSONObject jobj = new JSONObject(response);
							Log.d("Add Address", response);
							if (jobj.getString("result").equals("success")) {

								// The customer is fetched only after the address is stored, so the
								// saved record includes the new account's data.
								UserGet();

							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(SignUp.this).showTextError(jobj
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
						pDialog.hide();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

				});
	}

	// as Login does after its login: the customer for the menu and the account screens, then finish
	private void UserGet() {
		// Fetches the customer by session and the email still in the field. It sets the customer
		// id and first name on AppController and saves the user in the NoSQL "User" bucket, keyed
		// by customer id. This handler has no onStart or onFinish, so the dialog does not show for
		// this call.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Get");
		params.put("session", AppController.sessionKey);
		params.put("email", editTextEmail.getText().toString().trim());
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(
				"https://shop.example/demo/prestashop/prestaapp/kancart/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							user u = new UserGetter().getUser(new JSONObject(new String(res)).getJSONObject("info"));
							AppController.getInstance().CustomerID = u.id_customer;
							AppController.getInstance().UNAME = u.firstname;
							NoSQLEntity<user> entity = new NoSQLEntity<user>("User", u.id_customer);
							entity.setData(u);
							NoSQL.with(SignUp.this).using(user.class).save(entity);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The result is set outside the try, so the caller gets RESULT_OK even if
						// parsing or saving the user fails, since the account and login already
						// succeeded.
						Intent returnIntent = new Intent();
						setResult(RESULT_OK, returnIntent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

				});
	}

	/**
	 * Clearing the text makes the hint show, now in red, as the field's error marker, which also
	 * wipes a value made only of spaces.
	 */
	private void appayValidation(EditText editText) {
		editText.setText("");
		editText.setHintTextColor(Color.RED);
		// setFocusable only makes the field focusable; it does not move focus to it.
		editText.setFocusable(true);
	}

	/**
	 * Must run after setContentView, since every view is looked up in the sign_up layout. It also
	 * binds this activity as the listener for the labels and buttons.
	 */
	private void doInitControl() {

		lv_address = (LinearLayout) findViewById(R.id.lv_address);
		lv_pass = (LinearLayout) findViewById(R.id.lv_password);

		lable1 = (TextView) findViewById(R.id.tv_label1);
		lable1.setOnClickListener(this);
		lable2 = (TextView) findViewById(R.id.tv_label2);
		lable2.setOnClickListener(this);
		lable3 = (TextView) findViewById(R.id.tv_label3);
		lable3.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSubmit = (Button) findViewById(R.id.btn_signup);

		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		editTextFname = (EditText) findViewById(R.id.et_fname);
		editTextLName = (EditText) findViewById(R.id.et_lname);
		editTextEmail = (EditText) findViewById(R.id.et_Email);
		editTextTelphone = (EditText) findViewById(R.id.et_tel);
		editTextFax = (EditText) findViewById(R.id.et_fax);

		editTextCompany = (EditText) findViewById(R.id.et_company);
		editTextAdd1 = (EditText) findViewById(R.id.et_address1);
		editTextAdd2 = (EditText) findViewById(R.id.et_Address2);
		editTextCity = (EditText) findViewById(R.id.et_city);
		editTextPinCode = (EditText) findViewById(R.id.et_pin);

		editTextpass1 = (EditText) findViewById(R.id.et_pass1);
		editTextpass2 = (EditText) findViewById(R.id.et_pass2);

		swNewsLetter = (Switch) findViewById(R.id.switch_newsLetter);
		spCountry = (Spinner) findViewById(R.id.sp_country);
		spState = (Spinner) findViewById(R.id.sp_State);

		// load the states of the selected country
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Every selection, including the first one after setAdapter, posts a state request for
			// that country. On success it replaces states and the state spinner's adapter.
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// getSelectedItemPosition equals the position argument here, and it indexes
				// countries in the order setAdapter used.
				final int countryId = countries.get(
						spCountry.getSelectedItemPosition()).country_id;

				Log.d(TAG, "country" + countryId);

				RequestParams params = new RequestParams();
				params.put("method", "KanCart.Store.State.Get");
				params.put("country_id", countryId);
				params.put("language", Const.strLanguage);
				params.put("currency", Const.strCurrencyCode);
				AppController.getInstance().client.post(
						"http://shop.example/demo/prestashop/prestaapp/kancart/index.php",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] res) {
								try {
									String response = new String(res);

									JSONObject jobj = new JSONObject(response);

									if (jobj.getString("result")
											.equals("success")) {
										jobj = jobj.getJSONObject("info");
										// The "State" array inside "info" is turned back into a
										// string for StateGetter to parse into the list.
										states = new StateGetter()
												.getStates(jobj.getJSONArray(
														"State").toString());

										// stateArray mirrors states by index, so AddAddress can
										// read states.get(position).state_id. An empty array gives
										// an empty adapter and a selected position of -1.
										String[] stateArray = new String[states
												.size()];

										for (int i = 0; i < states.size(); i++) {
											States s = new States();
											s = states.get(i);
											stateArray[i] = s.state_name;

										}

										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												SignUp.this,
												R.layout.textview_for_spinner,
												stateArray);
										spState.setAdapter(adapter);

									} else {
										// On a failed result, err_msg is read from the top-level
										// object; a missing key throws JSONException, which is
										// caught below and only printed.
										new ErrorParser(SignUp.this)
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

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
							}

						});

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
}
