/*
 * Shows the logged-in customer's wishlist and lets them open or remove each product. onCreateView
 * calls WishlistOperation with the load method. On success, UserGetter parses the "info" object
 * into the wishlist field, a fresh WishListAdapter is bound, and the product ids are written to
 * the TinyDB list "love_ids". Each row's remove label calls WishlistOperation again with the
 * remove method, the product id and the row's index in wishlist. On success that id is dropped
 * from "love_ids", the entry is removed from wishlist, and the adapter is rebuilt over the same
 * list. A non-cancelable progress dialog covers each request from start to finish.
 */
package com.dratatec.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.UserGetter;
import com.dratatec.R;
import com.dratatec.SingleProductDrawerActivity;
import com.dratatec.model.wishlist;
import com.dratatec.utils.TinyDB;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangeWishlist extends Fragment{
	private ListView lv_history;
	private WishListAdapter adapter;
	private String TAG = ChangeWishlist.class.getSimpleName();
	/**
	 * Last loaded list, shared by reference with the current adapter and the click handlers; it
	 * stays null until the first load succeeds.
	 */
	private ArrayList<wishlist> wishlist;
	private ProgressDialog pDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_history, container,false);


		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Not cancelable, so the user cannot close it while a request is running.
		pDialog.setCancelable(false);


		lv_history = (ListView)v.findViewById(R.id.lv_order_list);
		// The empty view shows while no adapter is set or the adapter has zero rows, which covers
		// the logged-out case where no request is made.
		lv_history.setEmptyView(v.findViewById(R.id.empty));

		// productID and index are only read by the remove branch, so zeros are passed here.
		if(AppController.getInstance().isLogin)
			WishlistOperation("KanCart.Wishlist.Product",0,0);

		return  v;
	}

	// Loads the wishlist or removes one product from it, depending on the method
	private void WishlistOperation(final String method, final int productID, final int index) {
		RequestParams params = new RequestParams();
		params.put("method",method );
		// Only the remove call sends item_id; session, customer id, language and currency go with
		// both calls.
		if(method.equals("KanCart.Wishlist.Remove"))
			params.put("item_id",productID );

		params.put("session",AppController.sessionKey );

		params.put("customer_id",AppController.getInstance().CustomerID);
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);


		AppController.getInstance().client.post("https://shop-api.example/kancart/index.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				try {
					String res=new String(response);
					JSONObject jobj=new JSONObject(res);

					if(jobj.getString("result").equals("success")){
						TinyDB tinydb=new TinyDB(getActivity());

						// Any method other than the load string falls into the remove branch
						// below.
						if(method.equals("KanCart.Wishlist.Product")){
							jobj=jobj.getJSONObject("info");
							UserGetter user=new UserGetter();
							wishlist=user.getWishlist(jobj);
							adapter = new WishListAdapter(getActivity(), wishlist);
							lv_history.setAdapter(adapter);

							lv_history.setAdapter(adapter);
							lv_history.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int pos,
										long rowId) {
									Intent intent = new Intent(getActivity(),SingleProductDrawerActivity.class);

									// id_product is held as a string and parsed here, so it must
									// be numeric.
									intent.putExtra("item_id",Integer.parseInt(wishlist.get(pos).id_product));
									intent.putExtra("item_name", wishlist.get(pos).name);
									startActivity(intent);
								}
							});
							// love_ids is rebuilt from the server list on every load. If any id
							// fails to parse, the exception is caught below and the stored list
							// keeps its old contents, although the adapter is already bound.
							ArrayList<Integer> loveArray=new ArrayList<Integer>();
							for(wishlist product:wishlist){

								loveArray.add(Integer.parseInt(product.id_product));
							}
							
							tinydb.putListInt("love_ids",loveArray, getActivity());
							
							
						}else{
							
							Toast.makeText(getActivity(), "Product are removed in wishlist",2000).show();
							ArrayList<Integer> loveArray=tinydb.getListInt("love_ids", getActivity());
							
							// Boxing matters here: remove(Object) drops the value, not a position,
							// so productID 42 removes the entry 42 rather than the element at
							// index 42.
							loveArray.remove(new Integer(productID));

							
							tinydb.putListInt("love_ids",loveArray, getActivity());
							
							
							
							// index was looked up when the remove label was clicked. The adapter
							// shares this list, so the new adapter shows the shortened list.
							wishlist.remove(index);

							adapter = new WishListAdapter(getActivity(), wishlist);
							
							
							
							lv_history.setAdapter(adapter);
						}

					}else{
						jobj=jobj.getJSONObject("info");
						new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

			}

			@Override
			public void onStart() {
				pDialog.show();
			}

			@Override
			public void onFinish() {
				pDialog.dismiss();
			}
		});

	}

	/**
	 * Row positions are the only key, since getItem returns null and getItemId returns 0.
	 */
	private class WishListAdapter extends BaseAdapter{

		Context context;
		ArrayList<wishlist> items;
		public WishListAdapter(Context context, ArrayList<wishlist> ar_list) {
			this.context = context;
			this.items = ar_list;

		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so no row state
			// carries over between positions.
			View v = inflater.inflate(R.layout.single_wishlist_item, null, false);

			TextView tvName=(TextView) v.findViewById(R.id.tv_wishlist_name);

			TextView tvStock=(TextView) v.findViewById(R.id.tv_wishlist_stock);
			TextView tvPrice=(TextView) v.findViewById(R.id.tv_wishlist_price);

			ImageView ivThumImg=(ImageView)v.findViewById(R.id.iv_wishlist_img);

			tvName.setText(items.get(position).name);
			tvStock.setText(items.get(position).quantity+" Units in Stock");
			// The currency text and the formatted price go through Html.fromHtml, so any HTML
			// entities in them render as characters.
			tvPrice.setText(Html.fromHtml(Const.strCurrency+Const.format.format(items.get(position).price)));
			
			
			// Memory caching is off for both reading and storing, so every draw loads the image
			// again; the logo shows until it arrives.
			AppController.getInstance().picasso.load(items.get(position).product_image)
			.fit()
			.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
			.placeholder(R.drawable.logo1)
			.into(ivThumImg);
			
			TextView tvRemove=(TextView) v.findViewById(R.id.tv_remove_address);
			final int id=Integer.parseInt(items.get(position).id_product);
			tvRemove.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// The index is taken from the fragment's wishlist at click time, not from
					// position.
					WishlistOperation("KanCart.Wishlist.Remove", id,wishlist.indexOf(items.get(position)));
				}
			});
			
			return v;
		}

	}

	

}
