/*
 * Builds a category tree from a server response. The public method checks the result flag and
 * walks down to the children of the first item_cats entry. A private recursive helper then turns
 * each nested children object into a Category list. A top-level failure yields null, while a
 * failure inside the helper yields the categories gathered so far.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.util.Log;

import com.dratatec.model.Category;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryGetter {
	
	private  String TAG = "CategoryGetter";
	Context context;
	
	public CategoryGetter(Context c) {
		this.context = c;
	}

	/**
	 * Returns null when result is not "success" or the envelope is malformed; only element 0 of
	 * item_cats is read, so any later root entries are never visited.
	 */
	public ArrayList<Category> getCategories(String categories)
	{
		try {
			JSONObject jobj = new JSONObject(categories);
			String result = jobj.getString("result");
			if(result.equals("success"))
			{
				jobj = jobj.getJSONObject("info");
				JSONArray  jarry = jobj.getJSONArray("item_cats");
				jobj = jarry.getJSONObject(0);
				jobj = jobj.getJSONObject("children");
				return getCategory(jobj);
			}
			
		} catch (Exception e) {
			Log.d(TAG, "Error"+e.toString());
		}
		return null;
	}

	private ArrayList<Category> getCategory(JSONObject data) {
		ArrayList<Category> ar_list = new ArrayList<Category>();
		try {
			Iterator<String> iter = data.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				Category cat = new Category();
				JSONObject jobj = data.getJSONObject(key);
				cat.id_category = jobj.getString("id_category");
				cat.name = jobj.getString("name");
				cat.description = jobj.getString("description");
				cat.id_parent = jobj.getString("id_parent");
				if (jobj.has("children")) {
					Log.d(TAG, "true " + jobj.getString("name"));
					JSONObject jobjChildCategory = jobj.getJSONObject("children");
					// Each level recurses on its own children object; a category missing any of
					// the four string fields ends that level's loop and returns the siblings
					// parsed before it.
					cat.categories = getCategory(jobjChildCategory);
					Log.d(TAG, "Child Cate" + cat.categories.size());
				}
				ar_list.add(cat);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ar_list;
	}	

}
