/*
 * Shows a billing-address form, fills its country spinner from the country list cached in
 * AppController or fetched from the store, and then restores the last saved address from local
 * NoSQL storage. Choosing a country clears the state spinner and requests that country's states.
 * The reply fills the spinner and reselects the saved state through selectState. Saving reads the
 * form into a Place and stores it under bucket "shipping", entity "Billing"; for a logged-in user
 * it also posts the address and, on success, returns the reply's info object to the caller. The
 * countries, states and savedState fields are shared across these asynchronous callbacks, so their
 * indices must stay in step with the spinners.
 */
package com.dratatec.checkout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrivio.simplenosql.NoSQL;
import com.obrivio.simplenosql.NoSQLEntity;
import com.obrivio.simplenosql.RetrievalCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CountryGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.StateGetter;
import com.dratatec.R;
import com.dratatec.model.Country;
import com.dratatec.model.Place;
import com.dratatec.model.States;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingAdddress extends ActionBarActivity implements
		AdapterView.OnItemSelectedListener {
	static String TAG = BillingAdddress.class.getSimpleName();
	private Spinner spCountry, spState;
	private EditText etFName, etLName, etEmail, etAddress1, etAddress2, etCity,
			etZip, etCompany, etPhoneNumber;

	private Button bSave, bCancel;
	private String[] countryArray;
	private ProgressDialog pDialog;
	/**
	 * Same order as the country spinner: setAdapter copies the names in list order, so spinner
	 * position i always means countries.get(i).
	 */
	private ArrayList<Country> countries;
	/**
	 * Null until the current country's states arrive; index i matches state spinner position i.
	 */
	private ArrayList<States> states;
	/**
	 * State name from the stored address, kept so that whichever finishes last (loadAddress or the
	 * state request) can select it.
	 */
	private String savedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);
		Log.d(TAG, "BillingAdddress");
		// The platform's action bar title view is looked up by resource name and may not exist,
		// hence the null check below.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = ((TextView) findViewById(titleId));
		if (yourTextView != null) yourTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));

		getActionBar().setTitle("Billing Address");
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// Locate the address fields
		etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
		etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
		etEmail = (EditText) findViewById(R.id.etCheckOut_email);
		etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
		// Logged-in users don't see email and phone; doSave still reads and stores them locally,
		// but they are not part of the JSON sent to the store.
		if (AppController.getInstance().isLogin) {
			etEmail.setVisibility(View.GONE);
			etPhoneNumber.setVisibility(View.GONE);
		}
		etCompany = (EditText) findViewById(R.id.etCheckOut_company);
		etAddress1 = (EditText) findViewById(R.id.etCheckOut_address1);
		etAddress2 = (EditText) findViewById(R.id.etCheckOut_address2);
		etCity = (EditText) findViewById(R.id.etCheckOut_city);
		etZip = (EditText) findViewById(R.id.etCheckOut_pin);

		spCountry = (Spinner) findViewById(R.id.spCheckOut_country);
		spState = (Spinner) findViewById(R.id.spCheckOut_state);
		spCountry.setOnItemSelectedListener(this);

		bSave = (Button) findViewById(R.id.bCheckOut_save);
		bCancel = (Button) findViewById(R.id.bCheckOut_cancel);

		// The list is shared through AppController; the first successful load stores it there (see
		// onSuccess), so later openings skip the request.
		countries = AppController.getInstance().countries;

		if (countries == null) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.Country.Get");
			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);
			AppController.getInstance().client.post(
					"http://store.example/demo/prestashop/prestaapp/kancart/index.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] response, Throwable error) {

							new ErrorParser(BillingAdddress.this)
									.showTextError("The country list could not be loaded.");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							String response;
							try {
								response = new String(res);
								countries = new CountryGetter(
										BillingAdddress.this)
										.getCountry(response);
								AppController.getInstance().countries = countries;
								// setAdapter goes on to call loadAddress, so the saved address is
								// only restored once the country list exists to map its
								// country_id.
								setAdapter();

							} catch (Exception e) {

								// A reply that can't be parsed shows the same message as a network
								// failure.
								new ErrorParser(BillingAdddress.this)
										.showTextError("The country list could not be loaded.");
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

		} else {
			Log.d(TAG, "country array not null");
			setAdapter();

		}

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				doSave();

			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only "yes" closes the activity; "no" just dismisses the dialog and keeps the
				// edits.
				new AlertDialog.Builder(BillingAdddress.this)
						.setMessage(
								"Are you sure you want to discard an changes?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										BillingAdddress.this.finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}
		});
	}

	/**
	 * Builds the country spinner's names from countries, then restores the saved address. Setting
	 * a non-empty adapter selects position 0, which reports a selection and starts the state
	 * request for that country.
	 */
	private void setAdapter() {
		Log.d(TAG, countries.size() + " Size");

		countryArray = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			Country c = new Country();
			c = countries.get(i);
			countryArray[i] = c.country_name;

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.textview_for_spinner, countryArray);
		spCountry.setAdapter(adapter);

		// Runs after the adapter is set so that setSelection in loadAddress has positions to
		// select.
		loadAddress();
	}

	/**
	 * Every text field is trimmed before storing, e.g. "  Main St " becomes "Main St".
	 */
	private void doSave() {
		Place place = new Place();

		place.firstname = etFName.getText().toString().trim();
		place.lastname = etLName.getText().toString().trim();
		place.email = etEmail.getText().toString().trim();
		place.telephone = etPhoneNumber.getText().toString().trim();
		place.address1 = etAddress1.getText().toString().trim();
		place.address2 = etAddress2.getText().toString().trim();
		place.postcode = etZip.getText().toString().trim();
		place.city = etCity.getText().toString().trim();
		place.company = etCompany.getText().toString().trim();
		// no country while the country list failed to load
		if (spCountry.getSelectedItemPosition() < 0) {
			new ErrorParser(this)
					.showTextError("The country list could not be loaded.");
			return;
		}
		Log.d(TAG, "cpunty size" + countries.size());
		Log.d(TAG, "cpunty pos" + spCountry.getSelectedItemPosition());
		// The spinner position indexes countries directly because setAdapter built both in the
		// same order.
		place.country_id = countries.get(spCountry.getSelectedItemPosition()).country_id;
		// countries without states leave the state spinner empty
		int statePosition = spState.getSelectedItemPosition();
		// The state is stored by name; while states is null (still loading, or cleared for a new
		// country) an empty string is saved.
		place.state = (states != null && statePosition >= 0) ? states
				.get(statePosition).state_name : "";

		// Uses the same bucket and entity ids that loadAddress reads back.
		NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping",
				"Billing");
		entity.setData(place);
		NoSQL.with(this).using(Place.class).save(entity);
		// Guests only get the local copy and the activity stays open; only a successful server
		// update finishes it.
		if (AppController.getInstance().isLogin) {
			sendPaymentAdderssRegiser(place);
		}
	}

	/**
	 * Reads the stored "Billing" entity; an empty result means nothing was saved and the form
	 * stays as it is.
	 */
	private void loadAddress() {
		NoSQL.with(this).using(Place.class).bucketId("shipping")
				.entityId("Billing").retrieve(new RetrievalCallback<Place>() {
					@Override
					public void retrievedResults(List<NoSQLEntity<Place>> list) {
						if (list.size() > 0) {
							Place tplace = list.get(0).getData();
							etFName.setText(tplace.firstname);
							etLName.setText(tplace.lastname);
							etEmail.setText(tplace.email);
							etPhoneNumber.setText(tplace.telephone);
							etCompany.setText(tplace.company);
							etAddress1.setText(tplace.address1);
							etAddress2.setText(tplace.address2);
							etZip.setText(tplace.postcode);
							etCity.setText(tplace.city);
							// find the position of the saved country
							int j = 0;
							// Linear search by country_id; with no match j ends at
							// countries.size(). Example: ids [4, 8, 21] and saved id 8 give j = 1.
							for (j = 0; j < countries.size(); j++) {
								if (countries.get(j).country_id == tplace.country_id) {
									break;
								}
							}

							// a saved country no longer in the list leaves the spinner as it is
							if (j < countries.size())
								spCountry.setSelection(j);
							// setSelection may change the country and start a new state request;
							// calling selectState here covers the case where the states are
							// already loaded, otherwise the state reply calls it.
							savedState = tplace.state;
							selectState();

						}

					}
				});

	}

	// the saved address's state, once both it and its country's states are loaded
	private void selectState() {
		// Matches by name; with states null nothing happens. There is no break, so the last
		// matching entry is the one left selected.
		for (int j = 0; states != null && j < states.size(); j++)
			if (states.get(j).state_name.equals(savedState))
				spState.setSelection(j);
	}

	/**
	 * Sends the billing address as one JSON string; email and telephone are not included. If
	 * building the JSON throws, the empty string is sent instead.
	 */
	private void sendPaymentAdderssRegiser(Place p) {
		String strBillingAddress = "";
		try {

			JSONObject jobjMain = new JSONObject();
			jobjMain.put("firstname", p.firstname);
			jobjMain.put("lastname", p.lastname);
			jobjMain.put("company", p.company);
			jobjMain.put("postcode", p.postcode);
			jobjMain.put("city", p.city);
			jobjMain.put("address1", p.address1);
			jobjMain.put("address2", p.address2);
			jobjMain.put("state", p.state);
			jobjMain.put("country_id", p.country_id);
			strBillingAddress = jobjMain.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Log.d(TAG, "JSON : " + strBillingAddress);
		params.put("billing_address", strBillingAddress);
		params.put("method", "KanCart.ShoppingCart.Addresses.Update");
		// The session key from AppController ties the update to the logged-in user's cart.
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(
				"https://store.example/demo/prestashop/prestaapp/kancart/index.php",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable error) {
						Log.d(TAG, "onFailure");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res = new String(response);
							Log.d(TAG, "response" + res);

							JSONObject jobj = new JSONObject(res);
							// On "success" the info object goes back to the caller as the
							// "CheckoutJson" extra with RESULT_OK; otherwise its err_msg is shown
							// and the form stays open. Parse errors are only printed.
							if (jobj.getString("result").equals("success")) {
								jobj = jobj.getJSONObject("info");
								Intent intent = new Intent();
								intent.putExtra("CheckoutJson",
										jobj.toString());
								setResult(RESULT_OK, intent);

								finish();
							} else {
								jobj = jobj.getJSONObject("info");
								ErrorParser errorParser = new ErrorParser(
										BillingAdddress.this);
								errorParser.showTextError(jobj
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
	 * Only the country spinner registers this listener; the switch on the view id keeps other
	 * sources out.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "ItemSelected");

		switch (parent.getId()) {
		case R.id.spCheckOut_country:
			// Final so that the reply handler can check whether this country is still the one
			// selected.
			final int countryId = countries.get(spCountry
					.getSelectedItemPosition()).country_id;
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.State.Get");
			params.put("country_id", countryId);
			Log.d(TAG, "countyr ID" + countryId);
			// the previous country's states no longer apply
			states = null;
			spState.setAdapter(null);

			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);
			AppController.getInstance().client.post(
					"http://store.example/demo/prestashop/prestaapp/kancart/index.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] response, Throwable error) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							// a late answer for a country no longer chosen is dropped
							if (countryId != countries.get(spCountry
									.getSelectedItemPosition()).country_id)
								return;
							String response;
							try {
								response = new String(res);
								Log.d(TAG, "dresponse" + response);
								JSONObject jobj = new JSONObject(response);
								if (jobj.getString("result").equals("success")) {
									JSONArray jarray = jobj.getJSONObject(
											"info").getJSONArray("State");
									StateGetter stateGetter = new StateGetter();
									states = stateGetter.getStates(jarray
											.toString());
									// Names are copied in the same order as states, so state
									// spinner position i maps to states.get(i).
									String[] stateArray = new String[states
											.size()];
									for (int i = 0; i < states.size(); i++) {
										States s = new States();
										s = states.get(i);
										stateArray[i] = s.state_name;

									}
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											BillingAdddress.this,
											R.layout.textview_for_spinner,
											stateArray);
									spState.setAdapter(adapter);
									// Now that the list exists, reselect the state from the stored
									// address, if it belongs to this country.
									selectState();
								} else {
									jobj = jobj.getJSONObject("info");
									ErrorParser errorParser = new ErrorParser(
											BillingAdddress.this);
									errorParser.showTextError(jobj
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
	}

	/**
	 * Nothing to do; states and the state spinner keep whatever the last country selection left.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
