package com.dratatec.volley;

import android.app.Application;

import com.dratatec.model.Country;
import com.dratatec.model.FilterGroup;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application object: one shared HTTP client, one Picasso and the session state of the app.
 */
public class AppController extends Application {

	private static AppController mInstance;

	public AsyncHttpClient client = new AsyncHttpClient();
	public Picasso picasso;
	public boolean isLogin = false;
	public static String sessionKey;
	public static int cartItem = 0;
	public String CustomerID;
	public String UNAME;
	public ArrayList<FilterGroup> SelectedFilter = new ArrayList<FilterGroup>();
	// null until KanCart.Store.Country.Get has been loaded once.
	public ArrayList<Country> countries;
	// null until KanCart.Items.Sortby has been loaded once.
	public static HashMap<String, String> SortHashMap;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		picasso = Picasso.with(this);
	}

	public static AppController getInstance() {
		return mInstance;
	}
}
