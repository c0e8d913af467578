/*
 * Binds addresses from responses with Jackson in three shapes: the first entry of an "addresses"
 * array in a parsed object, the whole array from raw text, or a single "address" object from raw
 * text. Each returns null on any parse or binding error.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.util.Log;

import com.dratatec.model.Place;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceGetter {
	private String TAG = "PlaceGetter";
	Context context;
	public PlaceGetter(Context c){
		this.context=c;
	}
	
	/**
	 * Returns only the first address; an empty array also gives null, so callers cannot tell "no
	 * addresses" from a failure.
	 */
	public Place getPlace(JSONObject jobj)
	{
		ArrayList<Place> ar_list;
		try {			
			
				JSONArray jarry = jobj.getJSONArray("addresses");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				ar_list = new ArrayList<Place>();
				ar_list = objectMapper.readValue(
						jarry.toString(), objectMapper.getTypeFactory()
								.constructCollectionType(List.class, Place.class));				
				if(ar_list.size() >0)
					return ar_list.get(0);
				
		} catch (Exception e) {
			Log.d(TAG, "Error"+e.toString());
			return null;
		}
		return null;
	}
	/**
	 * Unlike getPlace, an empty addresses array yields an empty list rather than null.
	 */
	public ArrayList<Place> getPlaces(String joRes)
	{
		ArrayList<Place> ar_list;
		try {						
				JSONObject jobj = new JSONObject(joRes);
				JSONArray jarry = jobj.getJSONArray("addresses");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				ar_list = new ArrayList<Place>();
				ar_list = objectMapper.readValue(
						jarry.toString(), objectMapper.getTypeFactory()
								.constructCollectionType(List.class, Place.class));				
		} catch (Exception e) {
			Log.d(TAG, "Error"+e.toString());
			return null;
		}
		return ar_list;
	}
	/**
	 * Reads the singular "address" key, not the "addresses" array used by the other two methods.
	 */
	public Place getPlaceusingID(String joRes)
	{
		Place ar_list;
		try {						
				JSONObject jobj = new JSONObject(joRes);
				jobj = jobj.getJSONObject("address");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				ar_list = new Place();
				ar_list =  objectMapper.readValue(
						jobj.toString(), new Place().getClass());		
				
		} catch (Exception e) {
			Log.d(TAG, "Error"+e.toString());
			return null;
		}
		return ar_list;
	}
}
