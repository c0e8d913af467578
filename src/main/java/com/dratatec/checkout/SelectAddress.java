/*
 * Lets the user pick a saved address for either the billing or the delivery step of checkout,
 * chosen by the "ActivityName" extra. For a logged-in user, onCreate starts an async post of
 * KanCart.User.Addresses.Get and fills a radio list from the response. Continue posts the chosen
 * address's book id as the billing or shipping address through
 * KanCart.ShoppingCart.Addresses.Update and returns the server's "info" JSON as "CheckoutJson".
 * "Use my new address" opens the matching address-entry screen, and onActivityResult relays its
 * "CheckoutJson" unchanged. The fields place and adapter are set only by the load callback and are
 * later read by doSave.
 */
package com.dratatec.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.R;
import com.dratatec.model.Place;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectAddress extends Activity implements View.OnClickListener {

	String TAG = SelectAddress.class.getSimpleName();
	/**
	 * Expected to be "BillingAdddress" or "DeliveryAddress". Any other value makes both buttons
	 * skip the address-specific step.
	 */
	String strActivityName;
	private ProgressDialog pDialog;
	ArrayList<Place> place;
	AddressAdapter adapter;
	String paramName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.select_address_in_checkout);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		// Guests get no list, so Continue only shows the no-records error.
		if (AppController.getInstance().isLogin) {
			loadAddressIFRegister();
		}

		strActivityName = getIntent().getStringExtra("ActivityName");

		findViewById(R.id.btn_use_my_new_address).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes 4 and 5 match the two address-entry screens started in onClick. Either way
		// the child's checkout JSON is passed up and this screen closes, so the caller gets the
		// same result it would get from Continue. Cancelled results leave this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4:
				Intent BillingIntent = new Intent();
				BillingIntent.putExtra("CheckoutJson",
						data.getStringExtra("CheckoutJson"));
				setResult(RESULT_OK, BillingIntent);
				finish();
				break;
			case 5:
				Intent DeliveryIntent = new Intent();
				DeliveryIntent.putExtra("CheckoutJson",
						data.getStringExtra("CheckoutJson"));
				setResult(RESULT_OK, DeliveryIntent);
				finish();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_use_my_new_address) {
			if (strActivityName.equals("BillingAdddress")) {
				Log.d(TAG, "BA");
				Intent intent = new Intent(SelectAddress.this,
						BillingAdddress.class);
				startActivityForResult(intent, 4);
			} else if (strActivityName.equals("DeliveryAddress")) {
				Log.d(TAG, "DA");
				Intent intent = new Intent(SelectAddress.this,
						DeliveryAddress.class);
				startActivityForResult(intent, 5);
			}
		} else if (v.getId() == R.id.btn_continue) {
			doSave();
		}
	}

	// GET ADDRESS FROM SERVER IF USER ALREADY REGISTERED :-
	private void loadAddressIFRegister() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Addresses.Get");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post("https://store.example/prestashop/kancart/index.php", params,
						new AsyncHttpResponseHandler() {

							// The progress dialog is shown for the whole request and dismissed in
							// onFinish, which the library calls after both success and failure.
							public void onStart() {
								pDialog.show();
							}

							public void onFinish() {
								pDialog.dismiss();
							}

							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {
								Log.d(TAG, "onsuccess");
								try {
									String res = new String(response);
									JSONObject jobj = new JSONObject(res);
									// Only a "result" of "success" builds the list. Otherwise the
									// server's "err_msg" from "info" is shown. Parse errors are
									// only printed, which leaves place null.
									if (jobj.getString("result").equals(
											"success")) {
										jobj = jobj.getJSONObject("info");
										place = new UserGetter().getPlaces(jobj);

										ListView lvAddress = (ListView) findViewById(R.id.lv_address_list);
										adapter = new AddressAdapter(
												SelectAddress.this, place);
										lvAddress.setAdapter(adapter);
									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(SelectAddress.this)
												.showTextError(jobj
														.getString("err_msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// A transport failure is only logged; place stays null, so a later
								// Continue reports that no addresses were found.
								Log.d(TAG, "onFailure");
							}
						});

	}

	// PASS ADDRESS DETAILS TO SERVER :-
	private void doSave() {
		RequestParams params = new RequestParams();
		// Needs a successful address load first, because place and adapter are assigned only in
		// that callback, and an address to pick.
		if (place == null || place.isEmpty()) {
			new ErrorParser(this).showTextError(getString(R.string.strNoAddressRecordsFound));
			return;
		}
		// selectRadio defaults to 0, so the first address is sent if the user never taps a row.
		Place temp = place.get(adapter.selectRadio);
		// Only one of the two address ids is sent, depending on which checkout step opened this
		// screen.
		if (strActivityName.equals("BillingAdddress")) {
			Log.d(TAG, "true B");
			params.put("billing_address_book_id",
					String.valueOf(temp.address_book_id));
		} else if (strActivityName.equals("DeliveryAddress")) {
			Log.d(TAG, "true S");
			params.put("shipping_address_book_id",
					String.valueOf(temp.address_book_id));
		}

		params.put("method", "KanCart.ShoppingCart.Addresses.Update");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController
				.getInstance()
				.client
				.post("https://store.example/prestashop/kancart/index.php", params,
						new AsyncHttpResponseHandler() {

							public void onStart() {

								pDialog.show();
							}

							public void onFinish() {

								pDialog.dismiss();
							}

							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {
								try {
									String res = new String(response);
									JSONObject jobj = new JSONObject(res);
									// On success the updated checkout "info" object becomes the
									// activity result, under the same "CheckoutJson" key that
									// onActivityResult relays.
									if (jobj.getString("result").equals(
											"success")) {
										jobj = jobj.getJSONObject("info");
										Intent intent = new Intent();
										intent.putExtra("CheckoutJson",
												jobj.toString());
										setResult(RESULT_OK, intent);
										finish();
									} else {
										jobj = jobj.getJSONObject("info");
										new ErrorParser(SelectAddress.this)
												.showTextError(jobj
														.getString("err_msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Log.d(TAG, "onFailure");
							}
						});
	}

	/**
	 * Renders each Place as a card with a radio button and tracks which index is selected.
	 */
	private class AddressAdapter extends BaseAdapter {

		Context context;
		ArrayList<Place> items;
		/**
		 * Index into items of the checked row; doSave reads it directly, since getItem returns
		 * nothing.
		 */
		int selectRadio = 0;

		public AddressAdapter(Context context, ArrayList<Place> ar_list) {
			this.context = context;
			this.items = ar_list;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_address_cell1, null,
					false);

			RadioButton rdioAddress = (RadioButton) v
					.findViewById(R.id.radio_address);
			// Rows are inflated fresh, so they start unchecked and only the selected index needs
			// setting.
			if (selectRadio == position) {
				Log.d(TAG, "cindition true position :: " + position);
				rdioAddress.setChecked(true);
			}

			TextView tvName = (TextView) v.findViewById(R.id.tv_Name);
			TextView tvCompany = (TextView) v.findViewById(R.id.tv_Company);
			TextView tvAddress1 = (TextView) v.findViewById(R.id.tv_Address1);
			TextView tvAddress2 = (TextView) v.findViewById(R.id.tv_Address2);
			TextView tvCity = (TextView) v.findViewById(R.id.tv_City);
			TextView tvZone = (TextView) v.findViewById(R.id.tv_Zone);

			tvName.setText(items.get(position).firstname + " "
					+ items.get(position).lastname);
			tvCompany.setText(items.get(position).company);
			tvAddress1.setText(items.get(position).address1);
			// An empty second address line hides its view instead of leaving a blank row.
			if (items.get(position).address2.equals("")) {
				tvAddress2.setVisibility(View.GONE);
			} else {
				tvAddress2.setText(items.get(position).address2);
			}
			// Renders as, for example, "Lyon - 69001", and the line below as "Rhône, France".
			tvCity.setText(items.get(position).city + " - "
					+ items.get(position).postcode);
			tvZone.setText(items.get(position).state + ", "
					+ items.get(position).country);

			// Attached after the initial setChecked, so building a checked row doesn't fire it.
			rdioAddress
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							selectRadio = position;
							// Redrawing every row clears the radio that was checked before; the
							// list keeps its scroll position.
							notifyDataSetChanged();
							Log.d(TAG, "selectRadio :: " + selectRadio);
						}
					});

			return v;
		}

	}
}
