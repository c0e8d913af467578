/*
 * Maps the JSON array under "info" onto a list of Country objects with Jackson, from either an
 * already parsed JSONObject or raw text. Only the String overload checks that "result" equals
 * "success". Both return null on any failure, and the Context constructor keeps nothing.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.util.Log;

import com.dratatec.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CountryGetter {

	private String TAG = "CountryGetter";

	public CountryGetter() {
	}

	public CountryGetter(Context c) {
	}

	/**
	 * The caller passes the envelope object itself; the org.json array is written back to text so
	 * Jackson can bind it.
	 */
	public ArrayList<Country> getCountry(JSONObject jobj) {
		ArrayList<Country> ar_list;
		try {
			JSONArray jarry = jobj.getJSONArray("info");
			ObjectMapper objectMapper = new ObjectMapper();
			Log.d(TAG, "load");
			ar_list = new ArrayList<Country>();
			ar_list = objectMapper.readValue(
					jarry.toString(), objectMapper.getTypeFactory()
							.constructCollectionType(List.class, Country.class));

		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
			return null;
		}
		return ar_list;
	}
	
	public ArrayList<Country> getCountry(String jobj) {
		ArrayList<Country> ar_list;
		try {
			JSONObject joobj = new JSONObject(jobj);
			// A result other than "success" gives null, the same as a parse error, so callers
			// cannot tell the two apart.
			if(joobj.getString("result").equals("success"))
			{
				JSONArray jarry = joobj.getJSONArray("info");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				ar_list = new ArrayList<Country>();
				ar_list = objectMapper.readValue(
						jarry.toString(), objectMapper.getTypeFactory()
								.constructCollectionType(List.class, Country.class));
				
			}
			else {
				return null;
			}

		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
			return null;
		}
		return ar_list;
	}
}
