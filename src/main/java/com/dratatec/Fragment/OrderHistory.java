/*
 * Fetches the logged-in customer's orders and shows one summary row per order. The request is sent
 * directly from onCreateView. On success the raw "orders" JSON array goes to OrderHistoryAdapter,
 * which parses an element into OrderDetails with Jackson each time its row is drawn. Tapping a row
 * hands that element's raw JSON string to singleOrderHistory. Transport failures and JSON errors
 * write a retry message into the empty view. The progress dialog is hidden when a request finishes
 * and dismissed in onDestroy.
 */
package com.dratatec.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.R;
import com.dratatec.model.OrderDetails;
import com.dratatec.model.Order_historie;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends Fragment{

	ListView lv_history;
	Menu menu;
	private ProgressDialog pDialog;
	String TAG = OrderHistory.class.getSimpleName();
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_history, container,false);
		
              pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		TextView txtEmpty=(TextView) v.findViewById(R.id.empty);
		// The layout is shared with other screens, so the empty text is replaced with an
		// order-specific message.
		txtEmpty.setText(R.string.strNoOrderRecordsFound);

		lv_history = (ListView)v.findViewById(R.id.lv_order_list);
		lv_history.setEmptyView(v.findViewById(R.id.empty));
		
		// When logged out nothing is requested and the empty view keeps its no-orders text.
		if(AppController.getInstance().isLogin){
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Orders.Get");

			if(AppController.getInstance().isLogin)
				params.put("session",AppController.sessionKey );

			params.put("language", Const.strLanguage);
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post("https://shop-api.example/kancart/index.php", params,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] res) {
					try
					{
						String response=new String(res);
						JSONObject jobj=new JSONObject(response);
						JSONArray jarrray;
						if(jobj.getString("result").equals("success"))	  {
							jobj=jobj.getJSONObject("info");
							jarrray=jobj.getJSONArray("orders");

							// The array is kept unparsed; each element is parsed only when its row
							// is drawn.
							OrderHistoryAdapter adapter=new OrderHistoryAdapter(getActivity(),jarrray);
							lv_history.setAdapter(adapter);
						}else{
							jobj=jobj.getJSONObject("info");
							new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));	  
						}		
					}
					catch (JSONException e) {
						e.printStackTrace();
						((TextView) lv_history.getEmptyView()).setText("The request failed. Please try again.");
					}	          
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable e) 
				{
					Log.d(TAG, "onFailure");
					((TextView) lv_history.getEmptyView()).setText("The request failed. Please try again.");
				}

				@Override
				public void onStart() {
					pDialog.show();

				}


				@Override
				public void onFinish() {

					// The dialog is hidden rather than dismissed so it stays usable until
					// onDestroy releases it.
					pDialog.hide();
				}
			});

	}
		return v;
}


	@Override
	public void onDestroy() {
		pDialog.dismiss();
		super.onDestroy();
	}


	public class OrderHistoryAdapter extends BaseAdapter{
		/**
		 * Raw order objects as returned by the server; getItem parses them, and the click handler
		 * forwards them unchanged.
		 */
		private JSONArray items;
		private ObjectMapper objectMapper;
		private Context context;

		public OrderHistoryAdapter(Context c, JSONArray ar_list) {
			context = c;
			items = ar_list;
			objectMapper = new ObjectMapper();


		}
		@Override
		public int getCount() {
			return items.length();
		}

		// Parses the order at the given position, or returns null if it cannot be read
		@Override
		public OrderDetails getItem(int pos) {
			OrderDetails detail;
			try {
				// Each call parses the element again from its string form, so nothing parsed is
				// cached between draws.
				detail = objectMapper.readValue(items.getString(pos), OrderDetails.class);
			} catch (Exception e) {
				e.printStackTrace();
				detail = null;
			}
			return detail;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_order_cell, null, false);

			TextView tvOrderNo=(TextView) v.findViewById(R.id.tv_Orderno);
			TextView tvDate=(TextView) v.findViewById(R.id.tv_Date);
			TextView tvStatus=(TextView) v.findViewById(R.id.tv_Status);
			TextView tvTotals=(TextView) v.findViewById(R.id.tv_Total);

			OrderDetails detail = getItem(position);
			// an order that can't be read shows as an empty row
			if (detail == null) return v;

			String OrderNo=detail.order_id+"";
			String Status="";

			// The item count is the number of order_items entries, not the sum of their
			// quantities.
			int ProductSize=detail.order_items.size();

			Order_historie histories;
			// Status stays empty if no history entry's status_id equals last_status_id; the first
			// match wins.
			for(int i=0;i<detail.order_status.size();i++){
				histories=detail.order_status.get(i);

				if(histories.status_id.equals(detail.last_status_id)){
					Status=histories.status_name;
					break;
				}
			}

			// The last price entry holds the order total
			int lastpos=detail.price_infos.size()-1;

			// price_infos must hold at least one entry; with three entries lastpos is 2, so the
			// third price is shown as the total.
			double OrderTotal=detail.price_infos.get(lastpos).price;

			tvOrderNo.setText("Order No. "+detail.order_id);
			tvDate.setText("Date : "+detail.order_date);
			tvStatus.setText("Status : "+Status);
			// Html.fromHtml renders the currency text, and its result is concatenated as plain
			// text into the summary line.
			tvTotals.setText("Total : "+Html.fromHtml(detail.currency+Const.format.format(OrderTotal))+" / "+ProductSize+" items");

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					try {
						Intent intent = new Intent(getActivity(), singleOrderHistory.class);

						// The raw JSON of this order is passed, not the parsed OrderDetails.
						intent.putExtra("strOrder",items.getString(position));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return v;
		}

	}
	

}
