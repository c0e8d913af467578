/*
 * Binds the "orders" array of a response string to a list of OrderList objects with Jackson.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.util.Log;

import com.dratatec.model.OrderList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersGetter {
	String TAG = "OrdersGetter";
	Context c;
	public OrdersGetter(Context c){
		this.c = c;
		
	}
	/**
	 * No result flag is checked, so any response with an orders array is accepted; an empty array
	 * gives an empty list, and errors are not logged.
	 */
	public ArrayList<OrderList> GetOrders(String orders){
		ArrayList<OrderList> _Orders = null ;
		JSONArray jarray ;
		try {
			new ArrayList<OrderList>();
			JSONObject jsonObject = new JSONObject(orders);
			jarray = jsonObject.getJSONArray("orders");
			ObjectMapper objectMapper = new ObjectMapper();
			Log.d(TAG, "load");
			_Orders = objectMapper.readValue(
					jarray.toString(), objectMapper.getTypeFactory()
							.constructCollectionType(List.class, OrderList.class));
			
		} catch (Exception  e) {
			// a parse failure leaves the result null
		}
		
		
		return _Orders;
	}
}
