/*
 * Lets the user pick the store currency and language from lists fetched from the shop's web
 * endpoint. Tapping a row calls GetCurrency or GetLanguage, which reuse the JSON text cached from
 * an earlier successful response or else post a request and cache its "info" array. initCurrency
 * or initLanguage then parses that text with UserGetter and shows it in a list dialog backed by
 * LanguageAdapter. Choosing an entry writes it to the static Const fields and to
 * SharedPreferences, updates the on-screen label and sets IsUpdateData, which makes the back
 * button restart NavigationDrawer instead of simply closing this screen.
 */
package com.dratatec;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.model.Currency;
import com.dratatec.model.Language;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class Preference extends Activity implements View.OnClickListener {
	private TextView tvCurrency, tvLanguage;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private ProgressDialog pDialog;
	private UserGetter parser;
	static String TAG = Preference.class.getSimpleName();
	/**
	 * Set to true by either selection handler and read only by onBackPressed; it never goes back
	 * to false during this instance.
	 */
	private boolean IsUpdateData = false;

	/**
	 * JSON array text from the last successful response, or null before one arrives; a non-empty
	 * value lets a later tap open the dialog without a new request, but the cache lasts only as
	 * long as this activity instance.
	 */
	private String strCurrency, strLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		parser = new UserGetter();
		pDialog = new ProgressDialog(Preference.this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// One editor is kept and reused by both selection handlers, each of which commits its own
		// writes.
		sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Preference.MODE_PRIVATE);
		ed = sp.edit();

		tvCurrency = (TextView) findViewById(R.id.tv_currency);
		tvLanguage = (TextView) findViewById(R.id.tv_language);

		findViewById(R.id.ll_currency).setOnClickListener(this);
		findViewById(R.id.ll_language).setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// after a change, restart the main screen so it picks up the new settings
		if (IsUpdateData) {
			MainActivity.strHomeScreen = null;
			Intent i = new Intent(Preference.this, NavigationDrawer.class);
			// Clearing the task removes this screen and any older ones beneath it, so after the
			// restart back does not return to screens built with the old settings.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_language:
			GetLanguage();
			break;
		case R.id.ll_currency:
			GetCurrency();
			break;
		default:
			break;
		}

	}

	private void initCurrency() {

		// The list is final so the click listener can index it by the same positions the adapter
		// shows.
		final ArrayList<Currency> currencys = parser.getCurrency(strCurrency);
		// show dialog with list of currencies
		final Dialog dialogCurrency = new Dialog(Preference.this,
				R.style.FullHeightDialog);
		dialogCurrency.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#4184F3")));

		dialogCurrency.setContentView(R.layout.language_dailog_view);
		TextView tvHeader = ((TextView) dialogCurrency
				.findViewById(R.id.tv_dialog_header));
		tvHeader.setText(getResources().getString(R.string.select_currency));
		final ListView listCurrency = (ListView) dialogCurrency
				.findViewById(R.id.list_language);

		listCurrency.setAdapter(new LanguageAdapter(currencys));
		// Touching outside does not close the dialog, so it closes only through a choice or
		// through the platform's default cancel handling.
		dialogCurrency.setCanceledOnTouchOutside(false);
		dialogCurrency.show();
		listCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any pick counts as a change, even picking the currency already in use.
				IsUpdateData = true;
				// Const is updated right away so code reading it during this run sees the new
				// values, while the preference entries keep them for later launches.
				Const.strCurrency = currencys.get(position).currency_symbol;
				Const.strCurrencyCode = currencys.get(position).currency_code;
				ed.putString(getResources().getString(R.string.pre_currency),
						currencys.get(position).currency_symbol);
				ed.putString(
						getResources().getString(R.string.pre_currency_code),
						currencys.get(position).currency_code);
				// commit writes synchronously before the label and dialog change.
				ed.commit();
				// This local variable shadows the field of the same name, so the cached JSON in
				// the field is not overwritten by the display text.
				String strCurrency = currencys.get(position).currency_symbol
						+ " " + currencys.get(position).description;
				// The text goes through Html.fromHtml so markup or entities in the symbol are
				// rendered rather than shown literally.
				tvCurrency.setText(Html.fromHtml(strCurrency));
				dialogCurrency.dismiss();
			}

		});

	}

	/**
	 * A null or empty cache leads to a request; otherwise the dialog opens straight away. For
	 * example, the first tap finds strCurrency null and posts, and the success handler fills it,
	 * so a second tap skips the network.
	 */
	private void GetCurrency() {
		boolean isNull = false;
		if (strCurrency != null) {

			if (strCurrency.equals("")) {
				isNull = true;
			} else {
				initCurrency();
			}

		} else {

			isNull = true;
		}
		if (isNull) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.Currency.Get");
			AppController
					.getInstance()
					.client
					.post("http://shop.example/kancart/index.php", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] response,
										Throwable error) {

								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {

									// Bad JSON or a missing "result", "info" or "err_msg" key ends
									// up here; the trace is printed and no dialog opens.
									try {
										String res = new String(responseBody);
										JSONObject jobj = new JSONObject(res);

										// The server reports outcome in "result": on "success" the
										// "info" key holds the currency array, otherwise "info" is
										// an object whose "err_msg" is shown through ErrorParser.
										if (jobj.getString("result")
												.equals("success")) {
											strCurrency = jobj.getJSONArray(
													"info")
													.toString();
											initCurrency();
										} else {

											jobj = jobj
													.getJSONObject("info");
											new ErrorParser(Preference.this)
													.showTextError(jobj
															.getString("err_msg"));
										}
									} catch (Exception e) {

										e.printStackTrace();
									}

								}

								@Override
								public void onStart() {
									// onStart and onFinish bracket the request, so the progress
									// dialog covers the whole exchange; hide keeps the same dialog
									// instance for the next request.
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
	 * One adapter serves both lists; the constructor chosen decides which list is used, and the
	 * other stays null.
	 */
	private class LanguageAdapter extends BaseAdapter {

		ArrayList<Currency> currencys;
		ArrayList<Language> languages;
		private Context context;
		boolean IsLanguage = true;

		public LanguageAdapter(ArrayList<Currency> currencys) {
			this.currencys = currencys;
			context = Preference.this;
			IsLanguage = false;

		}

		/**
		 * The boolean argument only selects this overload; its value is ignored and IsLanguage is
		 * always set to true.
		 */
		public LanguageAdapter(ArrayList<Language> languages, boolean flag) {
			this.languages = languages;
			context = Preference.this;
			IsLanguage = true;
		}
		
		@Override
		public int getCount() {
			return IsLanguage ? languages.size() : currencys.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not returned through the adapter; the click listeners index their own
			// lists by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on each call; convertView is not reused.
			View v = inflater.inflate(R.layout.single_languge_item, null,
					false);

			TextView tv_name = ((TextView) v.findViewById(R.id.tv_language));

			if (IsLanguage) {
				tv_name.setText(languages.get(position).language_name);
			} else {
				String strCurrency = currencys.get(position).currency_symbol
						+ " " + currencys.get(position).description;
				tv_name.setText(Html.fromHtml(strCurrency));
			}
			return v;
		}

	}

	private void initLanguage() {

		// Same flow as initCurrency, reading the cached language JSON.
		final ArrayList<Language> languages = parser.getLanguages(strLanguage);
		// show dialog with list of languages
		final Dialog dialogLanguage = new Dialog(Preference.this,
				R.style.FullHeightDialog);
		dialogLanguage.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00000000")));

		dialogLanguage.setContentView(R.layout.language_dailog_view);
		TextView tvHeader = ((TextView) dialogLanguage
				.findViewById(R.id.tv_dialog_header));
		tvHeader.setText(getResources().getString(R.string.select_language));
		final ListView listLanguage = (ListView) dialogLanguage
				.findViewById(R.id.list_language);

		listLanguage.setAdapter(new LanguageAdapter(languages, true));
		dialogLanguage.setCanceledOnTouchOutside(false);
		dialogLanguage.show();
		listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				IsUpdateData = true;
				
				// Only the language code is stored; the name is used just for the label.
				Const.strLanguage = languages.get(position).language_code;
				ed.putString(getResources().getString(R.string.pre_language),
						languages.get(position).language_code);
				ed.commit();

				tvLanguage.setText(languages.get(position).language_name);
				dialogLanguage.dismiss();
			}

		});

	}

	/**
	 * Mirrors GetCurrency: a null or empty strLanguage triggers a request, anything else opens the
	 * dialog directly.
	 */
	private void GetLanguage() {

		boolean isNull = false;
		if (strLanguage != null) {

			if (strLanguage.equals("")) {
				isNull = true;
			} else {
				initLanguage();
			}

		} else {

			isNull = true;
		}
		if (isNull) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Store.Languages.Get");
			// The request also sends the current language code and asks for JSON format, unlike
			// the currency request, which sends only the method.
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			AppController
					.getInstance()
					.client
					.post("http://shop.example/kancart/index.php", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] response,
										Throwable error) {

								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {

									try {
										String res = new String(responseBody);
										Log.d(TAG, "lan " + res);
										JSONObject jobj = new JSONObject(res);

										// Same result and info convention as the currency
										// response; on success the array text replaces the cache
										// before the dialog is built from it.
										if (jobj.getString("result")
												.equals("success")) {
											strLanguage = jobj.getJSONArray(
													"info")
													.toString();
											initLanguage();
										} else {

											jobj = jobj
													.getJSONObject("info");
											new ErrorParser(Preference.this)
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

							});
		}

	}

}
