/*
 * Lists the customer's saved addresses and lets them add, edit or remove them. When logged in,
 * onCreateView loads the list through AddressOperation. The add icon and each row's edit label
 * open changeUserAddress with request code 11 and an "operation" extra; a RESULT_OK return with
 * that code reloads the whole list. Remove calls AddressOperation with the address id and the
 * row's index in place; on success only that local entry is dropped and the adapter is rebuilt,
 * with no reload. Server errors show err_msg through ErrorParser, and transport or parse failures
 * show a generic retry message.
 */
package com.dratatec.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ListAddressEntries extends Fragment {

	private ListView lv_history;
	Menu menu;
	private ProgressDialog pDialog;
	/**
	 * Current address list, shared by reference with the adapter; remove indexes refer to this
	 * list.
	 */
	ArrayList<Place> place;
	AddressAdapter adapter;
	String TAG = ListAddressEntries.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_history, container,false);
		setHasOptionsMenu(true);


		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		lv_history = (ListView)v.findViewById(R.id.lv_order_list);

		TextView txtEmpty=(TextView) v.findViewById(R.id.empty);
		// The layout is shared with other screens, so the empty text is replaced with an
		// address-specific message.
		txtEmpty.setText(R.string.strNoAddressRecordsFound);
		lv_history.setEmptyView(v.findViewById(R.id.empty));

		if(AppController.getInstance().isLogin)
			AddressOperation("KanCart.User.Addresses.Get", 0, 0);

		ImageView ImgAddAddress = (ImageView) v.findViewById(R.id.img_addAddress);
		ImgAddAddress.setVisibility(View.VISIBLE);

		ImgAddAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), changeUserAddress.class);
				intent.putExtra("operation", "Add");

				// Request code 11 is the only code onActivityResult acts on.
				startActivityForResult(intent, 11);
			}
		});

		return v;
	}


	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// A cancelled or unmatched result leaves the shown list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (reqCode) {
			case 11:

				Log.d(TAG, "return");
				AddressOperation("KanCart.User.Addresses.Get", 0, 0);
				break;
			}
		}
	}

	// Loads the address list or removes one address, depending on the method
	private void AddressOperation(final String method, final int AddressId, final int Index){
		RequestParams params = new RequestParams();
		params.put("method",method );


		// address_book_id is sent only for removal; the load call carries just session, language
		// and currency.
		if(method.equals("KanCart.User.Address.Remove")){
			params.put("address_book_id", AddressId );
			Log.d(TAG, "remove");
		}



		params.put("session",AppController.sessionKey );

		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post("https://shop-api.example/kancart/index.php", params ,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Log.d(TAG, "onsuccess");
				try
				{
					String res=new String(response);
					Log.d(TAG, "response"+res);
					JSONObject jobj=new JSONObject(res);
					// Any result other than success shows err_msg from info. Any parse error is
					// printed and reported as a failed request.
					if(jobj.getString("result").equals("success"))	  {
						// Any method other than the load string is handled as a removal.
						if(method.equals("KanCart.User.Addresses.Get")){
							jobj=jobj.getJSONObject("info");

							UserGetter user = new UserGetter();
							place = user.getPlaces(jobj);

							adapter = new AddressAdapter(getActivity(), place);

							lv_history.setAdapter(adapter);
						}
						else{
							Toast.makeText(getActivity(), "Address are removed", 2000).show();

							// Index comes from indexOf at click time. If the entry is not found it
							// is -1, remove throws, and the catch below shows the generic message.
							place.remove(Index);
							adapter = new AddressAdapter(getActivity(), place);
							lv_history.setAdapter(adapter);
						}
					}else{
						jobj=jobj.getJSONObject("info");
						new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));	  
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					new ErrorParser(getActivity()).showTextError("The request failed. Please try again.");
				}




			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) 
			{
				Log.d(TAG, "onFailure");
				new ErrorParser(getActivity()).showTextError("The request failed. Please try again.");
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
	 * Binds place entries to rows; getItem and getItemId return no real data, so positions are the
	 * only key.
	 */
	public class AddressAdapter extends BaseAdapter{

		Context context;
		ArrayList<Place> items;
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
		public long getItemId(int pos) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated every time, so hiding company or address2 below never needs
			// to be undone for a reused view.
			View v = inflater.inflate(R.layout.single_address_cell, null, false);

			TextView tvName=(TextView) v.findViewById(R.id.tv_Name);
			TextView tvCompany=(TextView) v.findViewById(R.id.tv_Company);
			TextView tvAddress1=(TextView) v.findViewById(R.id.tv_Address1);
			TextView tvAddress2=(TextView) v.findViewById(R.id.tv_Address2);


			TextView tvCity=(TextView) v.findViewById(R.id.tv_City);
			TextView tvZone=(TextView) v.findViewById(R.id.tv_Zone);
			TextView tvCountry=(TextView) v.findViewById(R.id.tv_Country);
			TextView tvRemove=(TextView) v.findViewById(R.id.tv_remove_address);

			// The address id is captured once and used by both the remove and the edit handler.
			final int id=items.get(position).address_book_id;

			tvRemove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					AddressOperation("KanCart.User.Address.Remove", id, place.indexOf(items.get(position)));
				}
			});

			TextView tvEdit=(TextView) v.findViewById(R.id.tv_edit_address);
			tvEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Intent intent = new Intent(getActivity(), changeUserAddress.class);
					// Edit passes the address id with the "Edit" operation; the add icon sends
					// "Add" with no id.
					intent.putExtra("address_id", id);
					intent.putExtra("operation", "Edit");

					startActivityForResult(intent, 11);
				}


			});
			tvName.setText(items.get(position).firstname+" "+items.get(position).lastname);
			// An empty company hides its line; company and address2 must be non-null for equals to
			// be called.
			if(items.get(position).company.equals(""))
				tvCompany.setVisibility(View.GONE);
			else
				tvCompany.setText(items.get(position).company);

			tvAddress1.setText(items.get(position).address1);

			if(items.get(position).address2.equals(""))
				tvAddress2.setVisibility(View.GONE);
			else
				tvAddress2.setText(items.get(position).address2);


			// City and postcode share one line, for example "Paris - 75001".
			tvCity.setText(items.get(position).city+" - "+items.get(position).postcode);
			tvZone.setText(items.get(position).state);
			tvCountry.setText(items.get(position).country);
			return v;
		}

	}

}
