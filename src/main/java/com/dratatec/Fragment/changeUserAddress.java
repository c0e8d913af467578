/*
 * Shows a form where the user of the session held in AppController adds a new address or edits a
 * saved one, and posts it to the KanCart store API. onCreate reads the operation and address id
 * from the intent, then fills the country spinner from the country list cached in AppController,
 * fetching and caching that list first when it is absent. Each country selection fetches that
 * country's states into the state spinner. On Edit, loadAddress fills the fields and selects the
 * saved country, and selectState selects the saved state once the states arrive. Save posts the
 * form with the session key, and a successful reply finishes the activity with RESULT_OK.
 */
package com.dratatec.Fragment;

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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CountryGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.StateGetter;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.R;
import com.dratatec.model.Country;
import com.dratatec.model.Place;
import com.dratatec.model.States;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class changeUserAddress extends ActionBarActivity {
    static String TAG = changeUserAddress.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Holds "Add" or "Edit" from the intent. Any other value, including "null" when the extra is
     * missing, makes doSave send no method parameter and keeps setAdapter from calling
     * loadAddress.
     */
    private String operation;
    /**
     * The address_book_id from the intent, or 0 when absent. It is sent only by the Update request
     * and by loadAddress, which runs only on Edit.
     */
    private int id;

    private EditText etFName, etLName, etEmail, etPhoneNumber, etCompany, etAddress1, etAddress2, etCity,
            etZip;
    private Spinner spCountry, spState;
    private Button bSave, bCancel;
    /**
     * States of the country whose state request last succeeded, in the same order as the state
     * spinner's items. It stays null until the first successful state response.
     */
    private ArrayList<States> states;
    /**
     * The same list object as AppController's cache. Its indexes match the country spinner's
     * positions, which the lookups in doSave and the selection listener rely on.
     */
    private ArrayList<Country> countries;
    private String[] countryArray;
    /**
     * State id of the loaded address as text, set only by loadAddress. While it is null, as on
     * Add, selectState matches nothing.
     */
    private String stateId;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.checkout);

        doInitControl();
        Intent i = getIntent();
        // Concatenating with "" turns a missing extra into the text "null" instead of null, so the
        // later equals calls on operation cannot throw.
        operation = (i.getStringExtra("operation")) + "";
        id = i.getIntExtra("address_id", 0);

        // Finds the platform's action bar title view by resource name in order to recolour it. The
        // lookup can find no view, hence the null check.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) findViewById(titleId);
        if (yourTextView != null) yourTextView.setTextColor(Color.parseColor("#4E6A9F"));
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getActionBar().setTitle((operation + " Address"));
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        // Once one fetch has succeeded, later forms reuse this cached list without a request.
        countries = AppController.getInstance().countries;

        if (countries == null) {
            Log.d(TAG, "country array null");
            RequestParams params = new RequestParams();
            params.put("method", "KanCart.Store.Country.Get");
            params.put("language", Const.strLanguage);
            params.put("currency", Const.strCurrencyCode);
            AppController.getInstance().client.post("https://store-api.example/kancart/index.php", params,
                    new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                    // If parsing throws, neither the field nor the cache is assigned, so the next
                    // form that opens fetches the list again.
                    try {
                        String response = new String(data);
                        countries = new CountryGetter().getCountry(response);
                        AppController.getInstance().countries = countries;
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorParser(changeUserAddress.this).showTextError("The country list could not be loaded.");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    new ErrorParser(changeUserAddress.this).showTextError("The country list could not be loaded.");
                }

                // Every request in this activity shows and hides the same pDialog.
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
                // Answering yes finishes without calling setResult, so the caller receives
                // RESULT_CANCELED.
                new AlertDialog.Builder(changeUserAddress.this).setMessage("Are you sure you want to discard an changes?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    // Answering no only closes the dialog and leaves the form as it is.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            }
        });

    }

    /**
     * Builds country names in the same order as countries, so a spinner position is also an index
     * into countries. Giving the spinner a non-empty adapter makes it select the first item, which
     * fires onItemSelected and the state fetch for that country. An empty list leaves no
     * selection, and doSave's position check catches that case.
     */
    private void setAdapter() {
        countryArray = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            Country c = new Country();
            c = countries.get(i);
            countryArray[i] = c.country_name;
        }
        // SetAdapters to the spinners and start onchange on spinner control

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(changeUserAddress.this,
                R.layout.textview_for_spinner, countryArray);
        spCountry.setAdapter(adapter);

        // loadAddress runs only after the adapter exists, because its response selects the saved
        // country by its position in this adapter.
        if (operation.equals("Edit")) {
            loadAddress();
        }
    }

    /**
     * Sends the trimmed field texts plus a country and a state taken from the spinners. The
     * country is required, while the state may be sent empty.
     */
    private void doSave() {
        RequestParams params = new RequestParams();
        if (operation.equals("Add")) {
            params.put("method", "KanCart.User.Address.Add");
        } else if (operation.equals("Edit")) {
            params.put("method", "KanCart.User.Address.Update");
            // Only Update names the address to change. Add lets the server create a new one.
            params.put("address_book_id", id);
            Log.d(TAG, "id" + id);
        }
        // The session key ties the address to the user. The log on the next line records only
        // whether a key exists, never the key itself.
        params.put("session", AppController.getInstance().sessionKey);
        Log.d(TAG, "Session " + (AppController.getInstance().sessionKey != null ? "present" : "missing"));
        params.put("language", Const.strLanguage);
        params.put("currency", Const.strCurrencyCode);
        params.put("firstname", etFName.getText().toString().trim());
        params.put("lastname", etLName.getText().toString().trim());
        params.put("company", etCompany.getText().toString().trim());
        params.put("telephone", etPhoneNumber.getText().toString().trim());
        params.put("postcode", etZip.getText().toString().trim());
        params.put("city", etCity.getText().toString().trim());
        params.put("address1", etAddress1.getText().toString().trim());
        params.put("address2", etAddress2.getText().toString().trim());
        // no country while the country list failed to load
        if (spCountry.getSelectedItemPosition() < 0) {
            new ErrorParser(this).showTextError("The country list could not be loaded.");
            return;
        }
        // Both lookups go by spinner position, so states and countries must stay in the order of
        // their adapters. states is assigned only after a successful state response; until then,
        // or for a country without states, the state is sent empty.
        int statePosition = spState.getSelectedItemPosition();
        params.put("state", states != null && statePosition >= 0 ? states.get(statePosition).state_name + "" : "");
        // The id is sent as text, so a country_id of 5 goes out as "5".
        params.put("country_id", countries.get(spCountry.getSelectedItemPosition()).country_id + "");
        AppController.getInstance().client.post("https://store-api.example/kancart/index.php", params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                try {
                    String response = new String(data);
                    JSONObject jobj = new JSONObject(response);
                    Log.d(TAG, "response : " + response);
                    // Only a result of "success" finishes the activity. Any other result shows
                    // info.err_msg. A reply that is not JSON or lacks these keys is only printed,
                    // and the form stays open.
                    if (jobj.getString("result").equals("success")) {
                        Toast.makeText(changeUserAddress.this, "Successfully Address Operation Completed",
                                Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        // RESULT_OK tells an activity that started this one for a result that the
                        // save succeeded.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(changeUserAddress.this).showTextError(jobj.getString("err_msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                new ErrorParser(changeUserAddress.this).showTextError("The request failed. Please try again.");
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

    /**
     * Fetches the saved address by id and session and copies it into the form. It is called only
     * from setAdapter on Edit, so countries and the country adapter are already in place.
     */
    private void loadAddress() {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.User.Address.Get");
        params.put("address_book_id", id);
        params.put("session", AppController.getInstance().sessionKey);
        params.put("language", Const.strLanguage);
        params.put("currency", Const.strCurrencyCode);
        AppController.getInstance().client.post("https://store-api.example/kancart/index.php", params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response);
                    Log.d(TAG, "response" + res);
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        Place tplace = new UserGetter().getPlace(jobj);
                        etFName.setText(tplace.firstname);
                        etLName.setText(tplace.lastname);
                        etCompany.setText(tplace.company);
                        etPhoneNumber.setText(tplace.telephone);
                        etAddress1.setText(tplace.address1);
                        etAddress2.setText(tplace.address2);
                        etZip.setText(tplace.postcode);
                        etCity.setText(tplace.city);

                        // Finds the spinner position whose country_id equals the saved one. If
                        // none matches, the spinner keeps its current country.
                        for (int j = 0; j < countries.size(); j++) {
                            if (countries.get(j).country_id == tplace.country_id) {
                                // Moving to a different position fires onItemSelected, which
                                // fetches that country's states and then calls selectState.
                                spCountry.setSelection(j);
                                break;
                            }
                        }
                        // stateId is set before any state response can be handled, because those
                        // responses run later on the main thread. The direct selectState call
                        // covers a country that was already selected, where setSelection fires no
                        // event and states already holds its list.
                        stateId = tplace.state_id + "";
                        selectState();
                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(changeUserAddress.this).showTextError(jobj.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request shows nothing and leaves the fields empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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

    // On Edit, the saved address's state once both it and the country's states are loaded
    private void selectState() {
        // Each match calls setSelection, so with duplicate ids the last match wins. A null states
        // list, or no match, leaves the state spinner unchanged.
        for (int j = 0; states != null && j < states.size(); j++)
            if (states.get(j).state_id.equals(stateId)) spState.setSelection(j);
    }

    /**
     * Must run after setContentView, since findViewById searches the layout set there. onCreate
     * calls it before anything reads the views.
     */
    private void doInitControl() {
        etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
        etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
        etEmail = (EditText) findViewById(R.id.etCheckOut_email);
        etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
        // The email field is hidden, and its text is never sent by doSave.
        etEmail.setVisibility(View.GONE);
        etCompany = (EditText) findViewById(R.id.etCheckOut_company);
        etAddress1 = (EditText) findViewById(R.id.etCheckOut_address1);
        etAddress2 = (EditText) findViewById(R.id.etCheckOut_address2);
        etCity = (EditText) findViewById(R.id.etCheckOut_city);
        etZip = (EditText) findViewById(R.id.etCheckOut_pin);

        spCountry = (Spinner) findViewById(R.id.spCheckOut_country);
        spState = (Spinner) findViewById(R.id.spCheckOut_state);

        bSave = (Button) findViewById(R.id.bCheckOut_save);
        bCancel = (Button) findViewById(R.id.bCheckOut_cancel);

        // Each country selection replaces the state list and the state spinner's adapter with that
        // country's states.
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Reads the spinner's own selected position, which equals position here. countries
                // cannot be null at this point, because the spinner only has items after
                // setAdapter built them from that list.
                int countryId = countries.get(spCountry.getSelectedItemPosition()).country_id;
                Log.d(TAG, "country" + countryId);
                RequestParams params = new RequestParams();
                params.put("method", "KanCart.Store.State.Get");
                params.put("country_id", countryId);
                params.put("language", Const.strLanguage);
                params.put("currency", Const.strCurrencyCode);
                AppController.getInstance().client.post("https://store-api.example/kancart/index.php", params,
                        new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                        try {
                            String response = new String(data);
                            JSONObject jobj = new JSONObject(response);
                            Log.d(TAG, response);
                            if (jobj.getString("result").equals("success")) {
                                jobj = jobj.getJSONObject("info");
                                // The states come from the "State" array inside info. They replace
                                // the previous country's list so that indexes match the adapter
                                // set just below.
                                states = new StateGetter().getStates(jobj.getJSONArray("State").toString());
                                String[] stateArray = new String[states.size()];
                                States s = null;
                                for (int i = 0; i < states.size(); i++) {
                                    s = new States();
                                    s = states.get(i);
                                    stateArray[i] = s.state_name;
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(changeUserAddress.this,
                                        R.layout.textview_for_spinner, stateArray);
                                // The new adapter drops the previous country's states, and the
                                // spinner selects the first new state.
                                spState.setAdapter(adapter);
                                // On Edit this selects the saved state. On Add stateId is null, so
                                // the first state stays selected.
                                selectState();
                            } else {
                                // A non-success reply keeps the previous states and adapter and
                                // shows info.err_msg.
                                new ErrorParser(changeUserAddress.this).showTextError(jobj.getJSONObject("info").getString("err_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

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

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }
}
