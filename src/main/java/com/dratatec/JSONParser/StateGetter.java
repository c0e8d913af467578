/*
 * Binds a JSON array string directly to a list of States with Jackson and logs the count; the text
 * must be a bare array, not a wrapped response, and any error gives null.
 */
package com.dratatec.JSONParser;

import android.util.Log;

import com.dratatec.model.States;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class StateGetter {

	private String TAG = "StateGetter";

	public ArrayList<States> getStates(String data) {
		ArrayList<States> ar_list=null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			
			ar_list = new ArrayList<States>();
			ar_list = objectMapper
					.readValue(data, objectMapper.getTypeFactory()
									.constructCollectionType(List.class, States.class));
			 Log.d(TAG, ar_list.size()+"");
		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());			
			ar_list = null;
		}
		return ar_list;
	}

}
