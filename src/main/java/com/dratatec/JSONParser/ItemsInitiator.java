/*
 * Turns product-listing and search responses into Item lists, and filter blocks into FilterGroup
 * objects. getItems keeps the listing's filter_block as text in StringFilterObject, which a caller
 * can later pass to getFilters. getFilters calls getFilter once per array entry. Rating scores are
 * copied by hand from the first key of each item's rating_score object, while Jackson binds the
 * remaining fields.
 */
package com.dratatec.JSONParser;

import android.util.Log;

import com.dratatec.model.FilterGroup;
import com.dratatec.model.FilterItem;
import com.dratatec.model.Item;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsInitiator {
	
	private String TAG = "ItemsInitiator";
	/**
	 * Starts empty and keeps its previous value when a later response lacks filter_block.
	 */
	public String StringFilterObject = "";
	
	/**
	 * A group of type "price" carries a range instead of a value list, and its selected bounds
	 * start equal to the response bounds, e.g. min "10" and max "99" give selMin "10" and selMax
	 * "99". Other types read each entry under values, using its key as the FilterItem id.
	 */
	public FilterGroup getFilter(String StrFilterGroup)
	{
		try {
			JSONObject jobjItem =  new JSONObject(StrFilterGroup);
			FilterGroup mfilterGroupItem = new FilterGroup();
			mfilterGroupItem.id_key = jobjItem.getString("id_key");
			mfilterGroupItem.name = jobjItem.getString("name");
			mfilterGroupItem.type = jobjItem.getString("type");
			if(!mfilterGroupItem.type.equals("price"))
			{
				JSONObject jobjFilterItems =  jobjItem.getJSONObject("values");
				Iterator<String> iter = jobjFilterItems.keys();
				ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject jobjFiterItem = jobjFilterItems.getJSONObject(key);
					FilterItem filteritem = new FilterItem();
					filteritem.name = jobjFiterItem.getString("name");
					filteritem.nbr = jobjFiterItem.getString("nbr");
					filteritem.id =key;
					 filterItems.add(filteritem);
				}
				 mfilterGroupItem.values = filterItems;	
			}
			else {
				mfilterGroupItem.max =jobjItem.getString("max");
				mfilterGroupItem.min =jobjItem.getString("min");
				mfilterGroupItem.selMax =jobjItem.getString("max");
				mfilterGroupItem.selMin =jobjItem.getString("min");
				mfilterGroupItem.currency =jobjItem.getString("unit");					
			}
						
			return mfilterGroupItem;
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return null;
	}
	
	public ArrayList<FilterGroup>  getFilters(String StrFilterGroup)
	{
		ArrayList<FilterGroup>  mfilterGroups = new ArrayList<FilterGroup>();
		try {
			JSONObject jobjItems =  new JSONObject(StrFilterGroup);			
			JSONArray jarray = jobjItems.getJSONArray("filters");
			for(int i = 0 ; i < jarray.length();i++)
			{
				// A group that fails to parse is added as null rather than skipped; an error in
				// the outer structure returns the groups parsed so far.
				mfilterGroups.add(getFilter(jarray.getString(i)));				
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return mfilterGroups;
	}

	

	/**
	 * Returns null, not a partial list, when result is not "success" or any item fails to bind; an
	 * item without rating_score keeps whatever ratingScore Jackson bound.
	 */
	public ArrayList<Item> getItems(String items) {
		ArrayList<Item> ar_list;
		JSONObject jobj;
		try {
			jobj = new JSONObject(items);
			String result = jobj.getString("result");
			if (result.equals("success")) {
				jobj = jobj.getJSONObject("info");
				JSONArray jarry = jobj.getJSONArray("items");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				ar_list = new ArrayList<Item>();
				for (int i = 0; i < jarry.length(); i++) {
					Item mData = new Item();
					JSONObject jobjChild = jarry.getJSONObject(i);
					mData = objectMapper.readValue(
							jobjChild.toString(), Item.class);
					try {
						JSONObject jobRating = jobjChild.getJSONObject("rating_score");
						Iterator<String> iter = jobRating.keys();
						while (iter.hasNext()) {
							String key = iter.next();						
							mData.ratingScore = Float.parseFloat(jobRating.getString(key).toString());					     
							break;
						}
					} catch (Exception e) {					
					}
					
					ar_list.add(mData);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Runs only after every item parsed; jobj is now the "info" object, so filter_block must
		// sit beside items there.
		try {
			StringFilterObject = jobj.getJSONObject("filter_block").toString();	
		} catch (Exception e) {
			
		}		
		return ar_list;
	}
	
	
	/**
	 * Same per-item handling as getItems, but the items array is "info" itself and no filter block
	 * is read.
	 */
	public ArrayList<Item> getSearchItems(String items) {
		ArrayList<Item> ar_list;
		try {
			JSONObject jobj = new JSONObject(items);
			String result = jobj.getString("result");
			if (result.equals("success")) {
				JSONArray jarry = jobj.getJSONArray("info");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				ar_list = new ArrayList<Item>();
				for (int i = 0; i < jarry.length(); i++) {
					Item mData = new Item();
					JSONObject jobjChild = jarry.getJSONObject(i);
					mData = objectMapper.readValue(
							jobjChild.toString(), Item.class);
					try {
						JSONObject jobRating = jobjChild.getJSONObject("rating_score");
						Iterator<String> iter = jobRating.keys();
						while (iter.hasNext()) {
							String key = iter.next();						
							mData.ratingScore = Float.parseFloat(jobRating.getString(key).toString());					     
							break;
						}
					} catch (Exception e) {					
					}
					
					ar_list.add(mData);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ar_list;
	}
	
}
