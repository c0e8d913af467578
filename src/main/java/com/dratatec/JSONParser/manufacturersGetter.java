/*
 * Turns a manufacturers response into a list: it checks the envelope's "result", then binds
 * info.menu_item with Jackson. Null means failure, either a non-success result or any parse error,
 * while an empty menu_item array gives an empty list.
 */
package com.dratatec.JSONParser;

import android.util.Log;

import com.dratatec.model.manufacturers;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class manufacturersGetter {
	private String TAG = manufacturersGetter.class.getSimpleName();

	public ArrayList<manufacturers> getManufacturers(String data) {
		try {
			ArrayList<manufacturers> manufacturersList = new ArrayList<manufacturers>();
			JSONObject jobj = new JSONObject(data);
			// A missing "result" key makes getString throw, so it also ends in the catch and
			// returns null.
			if (jobj.getString("result").equals("success")) {
				jobj = jobj.getJSONObject("info");
				ObjectMapper objectMapper = new ObjectMapper();
				Log.d(TAG, "load");
				manufacturersList = objectMapper.readValue(jobj.getJSONArray(
						"menu_item").toString(), objectMapper.getTypeFactory()
						.constructCollectionType(List.class,manufacturers.class));
				return manufacturersList;
			} else {
				Log.d(TAG, "Error ");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
