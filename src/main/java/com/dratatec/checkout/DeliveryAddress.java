/*
 * Collects a delivery address in a form, stores it locally under one fixed key, and, when the user
 * is logged in, sends it to the store server and returns the server's checkout info to the caller.
 * On create, the country list is taken from the shared application object or fetched from the
 * server, then fed to the country spinner, and only after that is any saved address restored into
 * the form. Choosing a country fetches that country's states into the state spinner. The saved
 * state name is kept in a field, and selectState runs both when the saved address arrives and when
 * a states list arrives, so the state is reselected whichever comes second. One progress dialog is
 * shared by all three server requests.
 */
package com.dratatec.checkout;

import android.app.Activity;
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

public class DeliveryAddress extends ActionBarActivity implements
		AdapterView.OnItemSelectedListener {
	private EditText etFName, etLName, etEmail, etCompany, etAddress1, etAddress2,
			etCity, etZip, etPhoneNumber;
	private Spinner spCountry, spState;
	private Button bSave, bCancel;

	/**
	 * Country names in the same order as countries, so one spinner position indexes both arrays.
	 */
	private String[] countryArray;
	static String TAG = DeliveryAddress.class.getSimpleName();
	/**
	 * States of the currently chosen country. It is set to null when a new country is chosen and
	 * stays null if that country's request fails or is answered with an error.
	 */
	private ArrayList<States> states;
	private ArrayList<Country> countries;
	private ProgressDialog pDialog;
	/**
	 * State name from the restored address, kept until the states of its country arrive.
	 */
	private String savedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.checkout);
		// The title view is looked up by its platform id; when no such view is found, the color
		// step is skipped and only the bar background and title text are set.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		getActionBar().setTitle("Delivery Information");

		// initControl must run first, because countrySpinnerInit and its callbacks use pDialog,
		// spCountry and the countries field that initControl fills.
		initControl();
		countrySpinnerInit();
	}

	private void initControl() {
		pDialog = new ProgressDialog(DeliveryAddress.this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// Inputs
		etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
		etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
		etEmail = (EditText) findViewById(R.id.etCheckOut_email);
		etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
		// Email and phone inputs are hidden, and doSave never reads them.
		etEmail.setVisibility(View.GONE);
		etPhoneNumber.setVisibility(View.GONE);
		etCompany = (EditText) findViewById(R.id.etCheckOut_company);

		etAddress1 = (EditText) findViewById(R.id.etCheckOut_address1);
		etAddress2 = (EditText) findViewById(R.id.etCheckOut_address2);
		etCity = (EditText) findViewById(R.id.etCheckOut_city);
		etZip = (EditText) findViewById(R.id.etCheckOut_pin);

		spCountry = (Spinner) findViewById(R.id.spCheckOut_country);
		spState = (Spinner) findViewById(R.id.spCheckOut_state);
		// Spinner Event
		spCountry.setOnItemSelectedListener(this);
		// Button
		bSave = (Button) findViewById(R.id.bCheckOut_save);
		bCancel = (Button) findViewById(R.id.bCheckOut_cancel);
		// get country array
		countries = AppController.getInstance().countries;
		bSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel asks first: only the positive answer closes the activity, and the
				// negative answer leaves the form as it is.
				new AlertDialog.Builder(DeliveryAddress.this)
						.setMessage("Are you sure you want to discard an changes?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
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

	private void countrySpinnerInit() {

		// With no cached list the countries are requested from the server; otherwise the spinner
		// is filled at once.
		if (countries == null) {
			// Load countries from server
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.Country.Get");
			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(
					"https://store.example/prestashop/kancart/index.php", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							new ErrorParser(DeliveryAddress.this)
									.showTextError("The country list could not be loaded.");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {

							try {
								String response = new String(res);
								CountryGetter countryGetter = new CountryGetter(
										DeliveryAddress.this);
								countries = countryGetter
										.getCountry(response);
								// Storing the parsed list on the application object lets later
								// openings of this screen skip the request.
								AppController.getInstance().countries = countries;
								setAdapter();

							} catch (Exception e) {
								// A parse failure anywhere in this block shows the same message as
								// a failed request, and the spinner stays empty.
								new ErrorParser(DeliveryAddress.this)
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
	}

	private void setAdapter() {
		// Copies each country's name into countryArray at the same index, so spinner position i
		// names countries.get(i).
		countryArray = new String[countries.size()];
		Log.d(TAG, "country size " + countries.size());
		for (int i = 0; i < countries.size(); i++) {
			Country c = new Country();
			c = countries.get(i);
			countryArray[i] = c.country_name;
		}
		// load spinner adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.textview_for_spinner, countryArray);
		// loadAddress runs only after the adapter is set, because it selects a spinner position
		// that must already exist.
		spCountry.setAdapter(adapter);
		// load address from nosql
		loadAddress();
	}

	private void doSave() {
		// save to nosql
		Place place = new Place();
		// Every text field is trimmed, so "  Main St " is stored as "Main St".
		place.firstname = etFName.getText().toString().trim();
		place.lastname = etLName.getText().toString().trim();
		place.address1 = etAddress1.getText().toString().trim();
		place.address2 = etAddress2.getText().toString().trim();
		place.postcode = etZip.getText().toString().trim();
		place.city = etCity.getText().toString().trim();
		place.company = etCompany.getText().toString().trim();
		// no country while the country list failed to load
		if (spCountry.getSelectedItemPosition() < 0) {
			new ErrorParser(this).showTextError("The country list could not be loaded.");
			return;
		}
		// The spinner position doubles as an index into countries, which holds because
		// countryArray was built from it in the same order.
		place.country_id = countries.get(spCountry.getSelectedItemPosition()).country_id;
		// a country may have no states, or they may not be loaded yet
		int statePosition = spState.getSelectedItemPosition();
		// With no states list, or no valid selection, place.state is left unset instead of
		// failing; for example a null states list or a position of -1 skips this step.
		if (states != null && statePosition >= 0 && statePosition < states.size()) {
			place.state = states.get(statePosition).state_name;
		}
		// Bucket "shipping" and id "Delivery" are the same keys loadAddress reads, so each save
		// replaces the one stored address.
		NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping",
				"Delivery");
		entity.setData(place);
		NoSQL.with(this).using(Place.class).save(entity);
		// Only a logged-in user's address goes to the server; otherwise it is saved locally only
		// and the activity stays open, since only a successful server reply finishes it.
		if(AppController.getInstance().isLogin){
		sendPaymentAdderssRegiser(place);}
	}

	/**
	 * Restores the saved address into the form. Selecting its country fires onItemSelected, which
	 * fetches that country's states again; the saved state is reselected once they are loaded.
	 */
	private void loadAddress() {
		// Load object from NoSQL using the bucketId and entityId
		NoSQL.with(this).using(Place.class).bucketId("shipping")
				.entityId("Delivery")
				.retrieve(new RetrievalCallback<Place>() {
					@Override
					public void retrievedResults(List<NoSQLEntity<Place>> entities) {
						// An empty result means no address was ever saved, and the form stays
						// blank.
						if (entities.size() > 0) {
							Place tplace = entities.get(0).getData();
							etFName.setText(tplace.firstname);
							etLName.setText(tplace.lastname);
							etCompany.setText(tplace.company);
							etAddress1.setText(tplace.address1);
							etAddress2.setText(tplace.address2);
							etZip.setText(tplace.postcode);
							etCity.setText(tplace.city);
							int j;
							// Linear search by country_id: if the saved id sits at index 3, the
							// loop breaks with j = 3; with no match j ends equal to
							// countries.size().
							for (j = 0; j < countries.size(); j++) {
								if (countries.get(j).country_id == tplace.country_id) {
									break;
								}

							}
							// a saved country no longer in the list leaves the spinner as it is
							if (j < countries.size())
								spCountry.setSelection(j);
							// savedState is set before selectState so that a states list arriving
							// later can still pick it up.
							savedState = tplace.state;
							selectState();
						}
					}
				});
	}

	// the saved address's state, once both it and its country's states are loaded
	private void selectState() {
		// Does nothing while states is null; if several states share the name, the last match wins
		// because the loop does not stop early.
		for (int j = 0; states != null && j < states.size(); j++)
			if (states.get(j).state_name.equals(savedState))
				spState.setSelection(j);
	}

	private void sendPaymentAdderssRegiser(Place p) {
		// If building the JSON fails, this empty string is what gets sent as shipping_address.
		String strShippingAddress = "";
		try {
			JSONObject jobjMain = new JSONObject();
			jobjMain.put("firstname", p.firstname);
			jobjMain.put("lastname", p.lastname);
			jobjMain.put("company",p.company);
			jobjMain.put("postcode", p.postcode);
			jobjMain.put("city", p.city);
			jobjMain.put("address1", p.address1);
			jobjMain.put("address2",p.address2);
			jobjMain.put("state", p.state);
			jobjMain.put("country_id", p.country_id);
		strShippingAddress =  jobjMain.toString();
		} catch (Exception e) {
			e.printStackTrace();
			}
		
		// request parameters
		RequestParams params = new RequestParams();
		Log.d(TAG, "JSON : "+strShippingAddress);
		// The whole address travels as one JSON string parameter next to the session key.
		params.put("shipping_address", strShippingAddress);
		params.put("method", "KanCart.ShoppingCart.Addresses.Update");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		

		AppController.getInstance().client.post(
				"https://store.example/prestashop/kancart/index.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.d(TAG, "onFailure");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res = new String(response);
							JSONObject jobj = new JSONObject(res);
							// On "success" the reply's "info" object goes back to the caller as
							// the CheckoutJson extra with RESULT_OK and the activity closes;
							// otherwise the err_msg inside "info" is shown and the form stays
							// open.
							if(jobj.getString("result").equals("success")){
								jobj = jobj.getJSONObject("info");
								Intent intent = new Intent();
								intent.putExtra("CheckoutJson", jobj.toString());
								setResult(Activity.RESULT_OK, intent);
								finish();
							}else{
								jobj = jobj.getJSONObject("info");
								new ErrorParser(DeliveryAddress.this).showTextError(jobj.getString("err_msg"));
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
	

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// Load state (WebService)
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the country spinner uses this listener, so the switch handles a single id.
		switch (parent.getId()) {
		case R.id.spCheckOut_country:
			// Get selected
			int countryId = countries.get(spCountry.getSelectedItemPosition()).country_id;
			// Load state array
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.State.Get");
			params.put("country_id", countryId);
			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);
			Log.d(TAG, "countyr ID" + countryId);
			// the previous country's states no longer apply
			states = null;
			spState.setAdapter(null);
			AppController.getInstance().client.post(
					"https://store.example/prestashop/kancart/index.php", params,
					new AsyncHttpResponseHandler() {

						// A failed request leaves states null and the state spinner empty.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							// a late answer for a country no longer chosen is dropped
							if (countryId != countries.get(spCountry
									.getSelectedItemPosition()).country_id)
								return;
							try {
								String response = new String(res);
								Log.d(TAG, "dresponse" + response);
								JSONObject jobj = new JSONObject(response);
								if (jobj.getString("result")
										.equals("success")) {
									jobj = jobj.getJSONObject("info");
									JSONArray jarray = jobj.getJSONArray("State");
									StateGetter st = new StateGetter();
									// The parsed list replaces states, and stateArray is built in
									// the same order, so a state spinner position indexes states.
									states = st.getStates(jarray.toString());
									String[] stateArray = new String[states.size()];
									for (int i = 0; i < states.size(); i++) {
										States s = new States();
										s = states.get(i);
										stateArray[i] = s.state_name;
									}
									// set state adapter
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											DeliveryAddress.this,
											R.layout.textview_for_spinner,
											stateArray);
									spState.setAdapter(adapter);
									// Reselects the restored state if it is in this list; for
									// example if savedState equals the name at index 5, the state
									// spinner selects 5.
									selectState();
								} else {
									// An error reply shows the server's err_msg and leaves the
									// state spinner empty.
									jobj = jobj.getJSONObject("info");
									ErrorParser errorParser = new ErrorParser(
											DeliveryAddress.this);
									errorParser.showTextError(jobj.getString("err_msg"));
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
			break;
		}
	}
}
