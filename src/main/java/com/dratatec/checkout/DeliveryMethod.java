/*
 * Shows the shipping methods passed in as a JSON string intent extra, lets the user pick one with
 * radio buttons, and sends the chosen method's id to the store server. The adapter holds the
 * selected position, starting at the method whose id matches the preselected-id extra, or at -1
 * when none matches, and each tap on a radio button moves it and redraws the list. The list view's
 * height is set to the summed height of its rows. On a "success" reply the activity returns the
 * reply's info object as CheckoutJson with RESULT_OK and closes; otherwise it shows the server's
 * error message.
 */
package com.dratatec.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.R;
import com.dratatec.model.ShippingMethod;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeliveryMethod extends ActionBarActivity implements View.OnClickListener{
	
        private ListView lv_method;
        private MethodAdapter adapter;
        private static String TAG = DeliveryMethod.class.getSimpleName();
        private ProgressDialog pDialog;
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Log.d(TAG, "load");
                setContentView(R.layout.delivery_method);
                pDialog = new ProgressDialog(DeliveryMethod.this);
    			pDialog.setMessage(getResources().getString(R.string.loading));
    			pDialog.setCancelable(false);
                // The comment area is hidden, and the update request always sends an empty
                // comment.
                findViewById(R.id.shipping_comment).setVisibility(View.GONE);
                initShippingMethod();
        }
        
        private void initShippingMethod(){
            String strMethods = getIntent().getStringExtra("shipping_methods");
            String DefaultSelectedCode = getIntent().getStringExtra("selected_shipping_method_id");
        	UserGetter userGetter = new UserGetter();
        	ArrayList<ShippingMethod> methods = userGetter.getShippingMethods(strMethods);
        	lv_method = (ListView) findViewById(R.id.listview_deliveryMethod);
            // The preselected id may match no method, which leaves the adapter's selection at -1
            // until the user taps a row.
            adapter = new MethodAdapter(this, methods , DefaultSelectedCode);
           lv_method.setAdapter(adapter);
           // Must follow setAdapter, because getListViewSize measures rows through the list view's
           // adapter.
           getListViewSize(lv_method);
           findViewById(R.id.next).setOnClickListener(this);
        }
        
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.next:
				// nothing picked when the preselected id matched no method
				if (adapter.getSelection() < 0) {
					// The message shown is the text already on the screen's comment header view.
					new ErrorParser(this).showTextError(((TextView) findViewById(R.id.tv_commentHeader)).getText().toString());
					break;
				}
				
				// request parameters
				RequestParams params = new RequestParams();
				
				params.put("method", "KanCart.ShoppingCart.ShippingMethods.Update");
				params.put("session", AppController.getInstance().sessionKey);
				params.put("language", Const.strLanguage);
				params.put("currency", Const.strCurrencyCode);
				// The check above ensures a non-negative position, so this lookup finds a method.
				params.put("shipping_method_id", adapter.getSelectionMethodId());
				params.put("comment", "");
				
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
								Log.d(TAG, "onsuccess");
								try {
									String res = new String(response);
									Log.d(TAG, "response"+res);
									JSONObject jobj = new JSONObject(res);
									// Only a "success" result closes the screen; any other result
									// keeps it open so the user can pick again.
									if(jobj.getString("result").equals("success")){
										jobj = jobj.getJSONObject("info");
										Toast.makeText(DeliveryMethod.this, "Successfully ..", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.putExtra("CheckoutJson", jobj.toString());
										setResult(Activity.RESULT_OK, intent);
										finish();
									}else{
										jobj = jobj.getJSONObject("info");
										ErrorParser errorParser = new ErrorParser(DeliveryMethod.this);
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
								pDialog.dismiss();
							}

						});
				
				break;

			default:
				break;
			}
		}

		/**
		 * Builds every row through the adapter, measures it with no size limits, since measure(0,
		 * 0) passes unspecified specs, and sums the measured heights.
		 */
		private static void getListViewSize(ListView myListView) {
            ListAdapter myListAdapter = myListView.getAdapter();
            if (myListAdapter == null) {
                // nothing to measure
                return;
            }
            // sum the heights of all items
            int totalHeight = 0;
            int size = myListAdapter.getCount();
             for (int i = 0; i < size; i++) {
                View listItem = myListAdapter.getView(i, null, myListView);
                listItem.measure(0, 0);
                Log.d("view "+i+" size", ""+listItem.getMeasuredHeight());
                totalHeight += listItem.getMeasuredHeight();
            }
             Log.d("height of listItem:", ""+totalHeight); 
             
             // fit the list view height to its items
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            // Adds one divider between each pair of rows: three rows of 120 px with a 2 px divider
            // give 360 + 2 × 2 = 364 px.
            params.height = totalHeight + (myListView.getDividerHeight() * (size - 1));
            myListView.setLayoutParams(params);
        }
        
        public class MethodAdapter extends BaseAdapter {
                private Context context;
                private ArrayList<ShippingMethod> methods;
                /**
                 * Index into methods of the checked row; -1 means no method is selected.
                 */
                private int selectposition = -1;
                
                public MethodAdapter(Context context, ArrayList<ShippingMethod> methods, String DefaultSelectedCode) {
                        this.context = context;
                        this.methods = methods;
                        // The first method whose sm_id equals the given id is selected, and a null
                        // id matches none.
                        for(int i=0; i< methods.size(); i++){
                        	if(methods.get(i).sm_id.equals(DefaultSelectedCode)){
                        		selectposition = i;
                        		break;
                        	}
                        }
                }
        
                @Override
                public int getCount() {
                        return methods.size();
                }
                public int getSelection(){
                	return selectposition;
                }
                public String getSelectionMethodId(){
                	// Callers must first check that getSelection is not negative, since -1 is not
                	// a valid index into methods.
                	return methods.get(getSelection()).sm_id;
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
                public View getView(final int position, View convertView, ViewGroup parent) {
                	LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                
                    // A fresh row is inflated on every call, so each listener set below belongs to
                    // that row alone.
                    View v = mInflater.inflate(R.layout.single_delivery_method, null, false);
                	TextView mname = (TextView) v.findViewById(R.id.tv_methodName);
                	mname.setVisibility(View.VISIBLE);
                	final RadioButton rbutton = (RadioButton) v.findViewById(R.id.rdo_method);
                	// Only the row at selectposition starts checked, so at most one button appears
                	// checked after each redraw.
                	rbutton.setChecked( (position == selectposition)? true : false );
                	mname.setText(methods.get(position).title);
                	// The label is the title, a dash, then the currency symbol and the price
                	// formatted by Const.format; Html.fromHtml renders any markup in the title.
                	rbutton.setText(Html.fromHtml(methods.get(position).title+" - "+Const.strCurrency + Const.format.format(methods.get(position).price)));
                	// The listener is attached after setChecked, so the initial checked state set
                	// above does not trigger it.
                	rbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Any change on this row's button moves the selection here, and
							// notifyDataSetChanged rebuilds the rows so only this position shows
							// as checked.
							selectposition = position;
							notifyDataSetChanged();
						}
					});
                        return v;
                }


                
        }
}
