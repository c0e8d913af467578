/*
 * Binds the "order" object of a response string to OrderDetails with Jackson. Malformed text, a
 * missing order key or a binding error is logged and returns null.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.util.Log;

import com.dratatec.model.OrderDetails;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class OrderHistoryDetailsGetter {
	String TAG = OrderHistoryDetailsGetter.class.getSimpleName();
	Context context;

	public OrderHistoryDetailsGetter(Context c) {
		this.context = c;
	}

	public OrderDetails getSingleOrderHistory(String data) {
		OrderDetails singleOrderDetails;
		try {	    
			JSONObject jobOrder = new JSONObject (data);			
			jobOrder=jobOrder.getJSONObject("order");
			singleOrderDetails=new OrderDetails();
			ObjectMapper objectMapper = new ObjectMapper();
			Log.d(TAG, "load");
			singleOrderDetails = objectMapper.readValue(jobOrder.toString(), OrderDetails.class);
				
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return null;
		}
		return singleOrderDetails;
	}

}
