package com.dratatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Keeps lists in a SharedPreferences file of its own; a list of Integer is stored as one
 * comma-separated string.
 */
public class TinyDB {

	private SharedPreferences preferences;

	public TinyDB(Context context) {
		preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
	}

	public void putListInt(String key, ArrayList<Integer> list, Context context) {
		preferences.edit().putString(key, TextUtils.join(",", list)).apply();
	}

	public ArrayList<Integer> getListInt(String key, Context context) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String s : TextUtils.split(preferences.getString(key, ""), ",")) {
			list.add(Integer.parseInt(s));
		}
		return list;
	}

	public void clear() {
		preferences.edit().clear().apply();
	}
}
