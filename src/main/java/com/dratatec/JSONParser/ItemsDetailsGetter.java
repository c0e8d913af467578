/*
 * Builds item detail objects and review lists from product JSON with Jackson. org.json fills the
 * parts read by hand: extra image URLs and a rating score. Every public method returns null when
 * parsing fails.
 */
package com.dratatec.JSONParser;

import android.util.Log;

import com.dratatec.model.Comment;
import com.dratatec.model.ItemDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsDetailsGetter {
	private String TAG = "ItemsDetailsGetter";
	
	/**
	 * Reads the nested "product" object and leaves Other_Images and ratingScore to whatever
	 * Jackson binds.
	 */
	public ItemDetails getItems(JSONObject jobj)
	{
		ItemDetails mData;
		try {		
			
				jobj = jobj.getJSONObject("product");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");				
				mData = new ItemDetails();
				mData = objectMapper.readValue(
						jobj.toString(), ItemDetails.class);
				Log.d("data",mData.toString());
		} catch (Exception e) {
			Log.d(TAG, "Error"+e.toString());
			return null;
		}
		return mData;
	}
	
	/**
	 * Parses the same text twice, once with Jackson for the bulk and once with org.json for
	 * item_imgs and rating_score. A missing item_imgs array makes the whole result null, while a
	 * missing or non-numeric rating is ignored.
	 */
	public ItemDetails getItems1(String info)
	{
		ItemDetails itmData;
		JSONObject jobj;
		try {			
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");				
				itmData = new ItemDetails();
				itmData = objectMapper.readValue(
						info, ItemDetails.class);
				jobj = new JSONObject(info); 
				itmData.Other_Images =  SetOtherImages(jobj.getJSONArray("item_imgs"));		
				try {
					JSONObject jobRating = jobj.getJSONObject("rating_score");
					// Takes the value of whichever key the iterator yields first and stops, so
					// with several keys the choice depends on key order.
					Iterator<String> iter = jobRating.keys();
					while (iter.hasNext()) {
						String key = iter.next();						
						itmData.ratingScore = Float.parseFloat(jobRating.getString(key).toString());					     
						break;
					}
				} catch (Exception e) {					
				}
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}
		return itmData;
	}
	
	public ArrayList<Comment> getReview(String str) {
		ArrayList<Comment> ar_list;
		try {
			ar_list = new ArrayList<Comment>();
			ObjectMapper objectMapper = new ObjectMapper();
			ar_list = objectMapper
					.readValue(str, objectMapper.getTypeFactory()
									.constructCollectionType(List.class, Comment.class));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ar_list;
	}
	

	   
	/**
	 * A bad entry ends the loop but keeps the URLs collected before it, e.g. three images whose
	 * second lacks img_url give a one-element list.
	 */
	private  ArrayList<String> SetOtherImages(JSONArray jarray){
	  	ArrayList<String> Images = new ArrayList<String>();
	  	try
	  	{
	  		for(int i = 0 ; i < jarray.length();i++){
	  			Images.add(jarray.getJSONObject(i).getString("img_url"));
	  		}
	  	
	  	} catch (Exception e) {
	  			e.printStackTrace();
		
	  	}
	  	return Images;
	  }
}
