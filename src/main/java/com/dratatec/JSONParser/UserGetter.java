/*
 * Converts server JSON into the app's model objects through one shared Jackson mapper. Methods
 * taking a JSONObject pull out a named array or object, write it back to text and let Jackson bind
 * it. Methods taking a String bind the raw text directly. Failure handling differs: the wishlist,
 * address-list and single-address getters return their empty default, while the others return
 * null.
 */
package com.dratatec.JSONParser;

import android.util.Log;

import com.dratatec.model.CartItems;
import com.dratatec.model.Currency;
import com.dratatec.model.Language;
import com.dratatec.model.OrderDetails;
import com.dratatec.model.PaymentMethodModel;
import com.dratatec.model.Place;
import com.dratatec.model.ShippingMethod;
import com.dratatec.model.Total;
import com.dratatec.model.user;
import com.dratatec.model.wishlist;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserGetter {
	private String TAG = "UserGetter";
	/**
	 * One Jackson mapper is reused by every method; each call names its target model class, so no
	 * other state carries between calls.
	 */
	ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Only the first element of the "Customer" array is mapped: for {"Customer":[a,b]} the result
	 * is built from a alone. A missing key, an empty array or a field Jackson cannot bind ends in
	 * the catch and yields null.
	 */
	public user getUser(JSONObject jobj) {
		user userobj;
		try {
			JSONArray jarray = jobj.getJSONArray("Customer");
			JSONObject jo = jarray.getJSONObject(0);
			Log.d(TAG, "load");
			userobj = new user();
			userobj = objectMapper.readValue(jo.toString(), user.class);
		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
			userobj = null;
		}
		return userobj;
	}

	/**
	 * The org.json array is written back to text so Jackson can bind it as a list of wishlist. On
	 * any failure the empty list created first is returned, never null.
	 */
	public ArrayList<wishlist> getWishlist(JSONObject jobj) {
		ArrayList<wishlist> ar_list = new ArrayList<wishlist>();
		try {
			JSONArray jarray = jobj.getJSONArray("Wishlist_Product");
			ar_list = objectMapper.readValue(jarray.toString(), objectMapper.getTypeFactory()
					.constructCollectionType(List.class, wishlist.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ar_list;
	}

	/**
	 * Takes the same path as getWishlist for the "addresses" array, and failure likewise returns
	 * an empty list.
	 */
	public ArrayList<Place> getPlaces(JSONObject jobj) {
		ArrayList<Place> ar_list = new ArrayList<Place>();
		try {
			JSONArray jarray = jobj.getJSONArray("addresses");
			ar_list = objectMapper.readValue(jarray.toString(), objectMapper.getTypeFactory()
					.constructCollectionType(List.class, Place.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ar_list;
	}

	/**
	 * Binds the nested "address" object; on failure a blank Place from the default constructor is
	 * returned rather than null.
	 */
	public Place getPlace(JSONObject jobj) {
		Place ar_list = new Place();
		try {
			JSONObject jobjAddress = jobj.getJSONObject("address");
			ar_list = objectMapper.readValue(jobjAddress.toString(), Place.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ar_list;
	}

	/**
	 * Binds the whole object as a Place, for input that is already the address itself; failures
	 * return a blank Place.
	 */
	public Place getPlace1(JSONObject jobj) {
		Place ar_list = new Place();
		try {
			ar_list = objectMapper.readValue(jobj.toString(), Place.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ar_list;
	}

	/**
	 * Reads the "orders" array; unlike the wishlist and address getters, any failure returns null,
	 * so callers must check before iterating.
	 */
	public ArrayList<OrderDetails> GetOrders(JSONObject jobj) {

		ArrayList<OrderDetails> ordersObject = null;
		JSONArray jarrray;
		try {
			ordersObject = new ArrayList<OrderDetails>();
			jarrray = jobj.getJSONArray("orders");
			ordersObject = objectMapper.readValue(
					jarrray.toString(),
					objectMapper.getTypeFactory().constructCollectionType(List.class,
							OrderDetails.class));
		} catch (Exception e) {
			e.printStackTrace();
			ordersObject = null;
		}
		return ordersObject;
	}

	/**
	 * From here on the String getters expect the text to be a top-level JSON array with no
	 * envelope; a parse or binding error logs and returns null, while "[]" returns an empty list.
	 */
	public ArrayList<ShippingMethod> getShippingMethods(String data) {
		ArrayList<ShippingMethod> shippingarray;
		try {
			shippingarray = new ArrayList<ShippingMethod>();
			shippingarray = objectMapper.readValue(data, objectMapper.getTypeFactory()
					.constructCollectionType(List.class, ShippingMethod.class));

		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
			shippingarray = null;
		}
		return shippingarray;
	}

	public ArrayList<PaymentMethodModel> getPaymentMethods(String data) {

		ArrayList<PaymentMethodModel> paymentmodel;
		try {
			paymentmodel = new ArrayList<PaymentMethodModel>();
			paymentmodel = objectMapper.readValue(data, objectMapper.getTypeFactory()
					.constructCollectionType(List.class, PaymentMethodModel.class));

		} catch (Exception e) {

			Log.d(TAG, "Error" + e.toString());
			paymentmodel = null;
		}
		return paymentmodel;

	}
	
	/**
	 * Binds a single object rather than a list, and returns null on failure.
	 */
	public PaymentMethodModel getPaymentMethod(String data) {

		PaymentMethodModel paymentmodel;
		try {
			paymentmodel = new PaymentMethodModel();
			paymentmodel = objectMapper.readValue(data,PaymentMethodModel.class);

		} catch (Exception e) {

			Log.d(TAG, "Error" + e.toString());
			paymentmodel = null;
		}
		return paymentmodel;

	}

	public ArrayList<CartItems> getCartItems(String data) {

		ArrayList<CartItems> cartmodel;
		try {
			cartmodel = new ArrayList<CartItems>();
			cartmodel = objectMapper.readValue(data, objectMapper.getTypeFactory()
					.constructCollectionType(List.class, CartItems.class));

		} catch (Exception e) {

			Log.d(TAG, "Error" + e.toString());
			cartmodel = null;
		}

		return cartmodel;

	}
	public ArrayList<Total> getCartTotal(String data) {

		ArrayList<Total> cartmodel;
		try {
			cartmodel = new ArrayList<Total>();
			cartmodel = objectMapper.readValue(data, objectMapper.getTypeFactory()
					.constructCollectionType(List.class, Total.class));

		} catch (Exception e) {

			Log.d(TAG, "Error" + e.toString());
			cartmodel = null;
		}

		return cartmodel;

	}

	public ArrayList<Language> getLanguages(String data) {

		ArrayList<Language> langList;
		try {
			Log.d(TAG, "load");
			langList = new ArrayList<Language>();
			langList = objectMapper.readValue(data, objectMapper.getTypeFactory()
					.constructCollectionType(List.class, Language.class));

		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
			langList = null;
		}
		return langList;
	}

	public ArrayList<Currency> getCurrency(String data) {
		ArrayList<Currency> currencyList;
		try {
			Log.d(TAG, "load");
			currencyList = new ArrayList<Currency>();
			currencyList = objectMapper.readValue(data, objectMapper.getTypeFactory()
					.constructCollectionType(List.class, Currency.class));

		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
			currencyList = null;
		}
		return currencyList;

	}
}
