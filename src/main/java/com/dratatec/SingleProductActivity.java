/*
 * Shows one product inside a fragment hosted by SingleProductDrawerActivity. onCreateView sets up
 * the layout and nested-scroll touch handling, then posts an item-details request; its success
 * handler fills the image pager, thumbnail strip, prices, rating, description and icons, and
 * starts GetComment and BuildOptionLayout. Tapping an option row opens showPopUp, whose picks go
 * through addOptionInSelectedList into selectOption, which AddtoCart later turns into the cart
 * request's attributes. The heart icon calls WishListOperation, which mirrors the server result in
 * a TinyDB id list. Fields such as item, lvComments, colorThumbsAdapter, loveArray and tinydb are
 * assigned in that details handler, so the listeners that use them are only attached there.
 */
package com.dratatec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.CartGetter;
import com.dratatec.JSONParser.ErrorParser;
import com.dratatec.JSONParser.ItemsDetailsGetter;
import com.dratatec.model.Cart;
import com.dratatec.model.Comment;
import com.dratatec.model.ItemDetails;
import com.dratatec.model.Option;
import com.dratatec.model.OptionValue;
import com.dratatec.utils.TinyDB;
import com.dratatec.views.HorizontalListView;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity and product id come in through the constructor rather than fragment arguments,
 * and every request and adapter below reads them from fields.
 */
public class SingleProductActivity extends Fragment {
	private static String TAG = SingleProductActivity.class.getSimpleName();
	private ScrollView svInfo;
	private TextView tvInfo, tvRating, tvName, tvPrice, tvStatus;
	private ImageView ivThumbnail;
	private RatingBar rbRating;
	/**
	 * Records which of the three panes (image pager, info scroll, comments list) is showing. The
	 * info and comment icon handlers set and reset both flags, so at most one is true.
	 */
	private Button bSimilar, bAddToCart;
	private Boolean infoVisible = false, commentVisible = false;
	
	private ListView lvComments;
	/**
	 * Holds the user's choices, one Option per attribute_id, each carrying only the picked values.
	 * addOptionInSelectedList writes it; AddtoCart and getSelectedValueTitle read it.
	 */
	private ArrayList<Option> selectOption = new ArrayList<Option>();
	
	/**
	 * Product id sent as item_id by the details, reviews and wishlist requests, and looked up in
	 * loveArray to colour the heart icon.
	 */
	private int id = 0;

	private ColorThumbsAdapter colorThumbsAdapter;
	private ColorItemsAdapter colorItemAdapter;
	
	private ImageView ivLove;
	/**
	 * Wishlisted product ids loaded from TinyDB under "love_ids"; WishListOperation adds or
	 * removes id and writes the list back under the same key.
	 */
	private ArrayList <Integer> loveArray;
	
	/**
	 * Starts empty and is replaced by the parsed details response; AddtoCart sends item.item_id,
	 * so a cart request before that response would carry the empty object's id.
	 */
	private ItemDetails item = new ItemDetails();
	
	/**
	 * Used both as a Context and as the host that receives ITEM_ID, the title, the cart and
	 * fragment switches.
	 */
	private SingleProductDrawerActivity context;
	/**
	 * One dialog shared by every request here: each handler's onStart shows it and onFinish hides
	 * or dismisses it.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Kept so BuildOptionLayout and the popup's dismiss listener can reach the option container
	 * after onCreateView has returned.
	 */
	private View v;
	
	private GiloAdapter mAdapter;
	
	private TinyDB tinydb;

	public SingleProductActivity(SingleProductDrawerActivity context, int id) {
		this.context = context;
		this.id = id;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.view_product, container, false);

		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Not cancelable, so the user cannot close the spinner with back while a request is
		// running.
		pDialog.setCancelable(false);
		
		showProgressDialog();
		
		
	    final ViewPager mPager = (ViewPager)v.findViewById(R.id.pager);
	    
	    svInfo = (ScrollView)v.findViewById(R.id.svView_product_scroll_info);
	    tvInfo = (TextView)v.findViewById(R.id.tvView_product_info);
	    
	    tvRating = (TextView)v.findViewById(R.id.tvView_Rating);
	    tvName = (TextView)v.findViewById(R.id.tvView_product_name);
	    tvPrice = (TextView)v.findViewById(R.id.tvView_product_price);
	    tvStatus = (TextView)v.findViewById(R.id.tvView_product_status);
		rbRating = (RatingBar)v.findViewById(R.id.rbView_product_rating);
		
		ivThumbnail = (ImageView)v.findViewById(R.id.ivView_product_thumbnail);
		
		bSimilar = (Button)v.findViewById(R.id.bView_product_similar);
		
		bAddToCart = (Button)v.findViewById(R.id.bView_product_add_to_cart);
		
		// A 2500 ms display time applies to every Crouton built with style, the cart and
		// favourites messages below.
		Configuration croutonConfiguration = new Configuration.Builder()
			    .setDuration(2500).build();
		
		style = new Style.Builder()
		        .setBackgroundColorValue(Color.parseColor("#6a89ae")).setGravity(Gravity.CENTER_HORIZONTAL)
		        .setPaddingInPixels(30)
		        .setConfiguration(croutonConfiguration).setTextSize(16).build();
		
		ScrollView sc_main = (ScrollView)v.findViewById(R.id.sc_main);
		
		// A touch on the outer scroll view lets the parents of the comments list and info pane
		// intercept touches again, undoing what their own listeners requested. Returning false
		// leaves normal scrolling untouched.
		sc_main.setOnTouchListener(new View.OnTouchListener() {        
            public boolean onTouch(View v, MotionEvent event) {
    			v.findViewById(R.id.lvView_product_comments).getParent()
    		    .requestDisallowInterceptTouchEvent(false);
    			
    			v.findViewById(R.id.svView_product_scroll_info).getParent()
			    .requestDisallowInterceptTouchEvent(false);
    			
    			return false;
            }
        });  
		
		ListView lvCommentList = (ListView)v.findViewById(R.id.lvView_product_comments);
		// Touching the comments list stops its parent from taking over the gesture, so the list
		// scrolls itself instead of the outer ScrollView; returning false keeps the list's own
		// touch handling.
		lvCommentList.setOnTouchListener(new View.OnTouchListener() {      
            public boolean onTouch(View v, MotionEvent event) {
            	v.getParent()
			    .requestDisallowInterceptTouchEvent(true);
            	
    			return false;
            }
        });  
		
		ScrollView sc_info = (ScrollView)v.findViewById(R.id.svView_product_scroll_info);
		// Same arrangement as the comments list, for the inner description scroll view.
		sc_info.setOnTouchListener(new View.OnTouchListener() {      
            public boolean onTouch(View v, MotionEvent event) {
            	
            	v.getParent()
			    .requestDisallowInterceptTouchEvent(true);
            	
    			return false;
            }
        });  
		
		Log.d(TAG, "Current Product ID::"+id);
		// Publishes the shown product's id to the host activity.
		context.ITEM_ID = id;
		
		RequestParams params = new RequestParams();
		params.put("item_id", id + "");
		params.put("method", "KanCart.Item.Get");
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		
		AppController.getInstance().client.post("https://api.example/kancart/index.php", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response);
		            JSONObject jobj=new JSONObject(res);
		            // Only a "success" result is parsed; any other result shows info.err_msg
		            // through ErrorParser and leaves the screen unfilled.
		            if(jobj.getString("result").equals("success")){
		            	jobj = jobj.getJSONObject("info").getJSONObject("item");
		            	item = new ItemsDetailsGetter().getItems1(jobj.toString());
		     
		            	// Starts the reviews request as soon as the details have parsed; its reply
		            	// arrives later in its own handler.
		            	GetComment();
						
						// Must run after item is assigned because it builds one row per entry in
						// item.attributes.
						BuildOptionLayout();
						
						context.setTitle(item.item_title);
						
						// The pager shows one page per URL in Other_Images. The same list feeds
						// the thumbnail strip, so page index and thumbnail index match.
						mAdapter = new GiloAdapter(item.Other_Images);
						
						
						mPager.setAdapter(mAdapter);
						
						// Keeps the thumbnail highlight on the page that was swiped to.
						mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					        @Override
					        public void onPageScrolled(int arg0, float arg1, int arg2) {

					        }

					        @Override
					        public void onPageSelected(int pos) {
					        	colorThumbsAdapter.setSelectedItem(pos);
					        	colorThumbsAdapter.notifyDataSetChanged();
					        }

					        @Override
					        public void onPageScrollStateChanged(int arg0) {

					        }
					    });		
						
						bSimilar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								context.setFragment(new SimilarActivity(context,item));
							}
						});
								
						HorizontalListView lvColorOptions = (HorizontalListView)v.findViewById(R.id.lvView_product_color_options);
	        			// Without extra images the strip is hidden and colorThumbsAdapter stays
	        			// null.
	        			if(item.Other_Images!=null){
	        				colorThumbsAdapter = new ColorThumbsAdapter(context,item.Other_Images);
	        				colorThumbsAdapter.setSelectedItem(0);
	        				lvColorOptions.setAdapter(colorThumbsAdapter);
	        			}
	        			else{
	        				lvColorOptions.setVisibility(View.GONE);
	        			}
						
	        			// Tapping a thumbnail moves both the highlight and the pager to that
	        			// index.
	        			lvColorOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
							colorThumbsAdapter.setSelectedItem(pos);
			        		colorThumbsAdapter.notifyDataSetChanged();
			        		
			        		mPager.setCurrentItem(pos);
						}
	        				
	        			});						
						
						
						String image_name = item.thumbnail_pic_url;
						// NO_CACHE skips the memory-cache lookup and NO_STORE keeps the bitmap out
						// of it, so each load fetches again; fit() scales to the view and logo1
						// shows until the image arrives.
						AppController.getInstance().picasso.load(image_name)
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
						.fit()
						.placeholder(R.drawable.logo1)
						.into(ivThumbnail);
						
						rbRating.setRating(item.ratingScore);
						
						// The description is HTML and is rendered through Html.fromHtml; a null
						// description leaves the layout's default text.
						if(item.detail_description != null)
		            	tvInfo.setText(Html.fromHtml(item.detail_description));
						
						// Concatenating with an empty string gives setText a CharSequence.
						tvRating.setText(item.rating_count +"");
					  	
						tvName.setText(item.item_title);
					  	
						tvStatus.setText(item.item_status);
	        			
						// The first entry of display_prices is the main price, prefixed with the
						// currency symbol and passed through Html.fromHtml so markup or entities
						// in the symbol are rendered.
						String Price1 = Const.strCurrency+""+item.prices.display_prices.get(0).price;
						tvPrice.setText(Html.fromHtml(Price1));
						
						// With a discount present, the second price entry is shown struck through
						// in a separate view that is otherwise hidden; this branch reads index 1
						// of display_prices.
						if(item.discount!=null)
						{
							TextView tvPriceSpecial = (TextView)v.findViewById(R.id.tvView_product_price_special);
							// OR-ing in the strike-through flag keeps whatever paint flags the
							// view already had.
							tvPriceSpecial.setPaintFlags(tvPriceSpecial.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							tvPriceSpecial.setVisibility(View.VISIBLE);							
							
							String SpecialPrice1 = Const.strCurrency+""+item.prices.display_prices.get(1).price;
							tvPriceSpecial.setText(Html.fromHtml(SpecialPrice1));
						}

						lvComments = (ListView)v.findViewById(R.id.lvView_product_comments);						
						
						final ImageView ivInfo = (ImageView)v.findViewById(R.id.ivView_product_info);
				        final ImageView ivComment = (ImageView)v.findViewById(R.id.ivView_product_comment);
				        ivLove = (ImageView)v.findViewById(R.id.ivView_product_love);
						
			        	// The first tap shows the description pane and highlights the icon; the
			        	// next tap returns to the image pager. Opening it always clears
			        	// commentVisible, so the two panes swap cleanly.
			        	ivInfo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(!infoVisible){
									mPager.setVisibility(v.GONE);
									svInfo.setVisibility(v.VISIBLE);
									lvComments.setVisibility(v.GONE);
									
									commentVisible = false;
									infoVisible = true;
									
									ivInfo.setBackgroundColor(Color.parseColor("#E9ECFA"));
									ivComment.setBackgroundColor(Color.parseColor("#ffffff"));
								}
								else {
									mPager.setVisibility(v.VISIBLE);
									svInfo.setVisibility(v.GONE);
									
									commentVisible = false;
									infoVisible = false;
									
									ivInfo.setBackgroundColor(Color.parseColor("#ffffff"));
									ivComment.setBackgroundColor(Color.parseColor("#ffffff"));
								}
							}
						});
			        	
			        	// Mirror of the info icon for the reviews list: the first tap shows the
			        	// list, the next returns to the pager.
			        	ivComment.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(!commentVisible){
									mPager.setVisibility(v.GONE);
									svInfo.setVisibility(v.GONE);
									lvComments.setVisibility(v.VISIBLE);
									
									infoVisible = false;
									commentVisible = true;
									
									ivInfo.setBackgroundColor(Color.parseColor("#ffffff"));
									ivComment.setBackgroundColor(Color.parseColor("#E9ECFA"));
								}
								else {
									mPager.setVisibility(v.VISIBLE);
									lvComments.setVisibility(v.GONE);
									commentVisible = false;
									infoVisible = false;
									
									ivInfo.setBackgroundColor(Color.parseColor("#ffffff"));
									ivComment.setBackgroundColor(Color.parseColor("#ffffff"));
								}
							}
						});
			        	
			        	tinydb = new TinyDB(context);
			        	
			        	// Reads the stored wishlist ids once per details load; later changes go
			        	// through this same list object.
			        	loveArray = tinydb.getListInt("love_ids", context);
			        	
			        	Log.d(TAG, "love array size"+loveArray.size());
			        	
			        	for(int h=0;h<loveArray.size();h++){
			        		Log.d(TAG, "love array "+h+" "+loveArray.get(h));
			        	}
			        	
			        	// id is autoboxed to Integer, so contains compares by value against the
			        	// stored ids.
			        	if(loveArray.contains(id)){
			        		ivLove.setImageResource(R.drawable.love_red);
						}
			            
						ivLove.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Not logged in: Login is opened, and the second check reads the
								// flag again at click time, so a request is only sent when isLogin
								// is true at that moment.
								if(!AppController.getInstance().isLogin){
									Intent i = new Intent(context, Login.class);
									startActivity(i);
								}
								
								if(AppController.getInstance().isLogin){
									// Membership in the local list decides between the remove and
									// add calls, so the icon acts as a toggle.
									if(loveArray.contains(id)){
										WishListOperation("KanCart.Wishlist.Remove");
									}
									else
									{
										WishListOperation("KanCart.Wishlist.Add");
									}
								}
							}
						});
				        
						bAddToCart.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								AddtoCart();
							}
						});
		            }else{
		            	jobj = jobj.getJSONObject("info");
		            	new ErrorParser(context).showTextError(jobj.getString("err_msg"));
		            }
				} catch (Exception e) { e.printStackTrace(); }
			}
			
			@Override
			public void onStart() {
				pDialog.show();
    		}
			
			@Override
		    public void onFinish() {
		        pDialog.hide();
		    }
			
			// Network failures do nothing here; onFinish still runs afterwards and hides the
			// dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				
			}
		});
		
		return v;
	}
	
	/**
	 * In this Method Httprequest Get Comments against given Item ID.
	 **/
	
	private void GetComment()
	{
		// Same request shape as the details call with a reviews method name; item_id comes from
		// the id field, not from the parsed item.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Reviews.Get");
		params.put("item_id", id + "");
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		
		AppController.getInstance().client.post("https://api.example/kancart/index.php", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response);
		            JSONObject jobj=new JSONObject(res);
		            Log.d(TAG, "res:" + res);
		            // Reviews come from info.Reviews; if the parser returns null the list keeps no
		            // adapter and shows nothing.
		            if(jobj.getString("result").equals("success")){
		            	jobj = jobj.getJSONObject("info");
		            	ArrayList<Comment> comment = new ItemsDetailsGetter().getReview(jobj.getJSONArray("Reviews").toString());
		            	
		            	if(comment!=null){
		            		lvComments.setAdapter(new CommentsItemsAdapter(comment));
						}
		            }
				} catch (Exception e) { e.printStackTrace(); }
			}
			
			@Override
			public void onStart() {
				pDialog.show();
			}
			
			@Override
		    public void onFinish() {
		        pDialog.hide();
		    }
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
		
			}
		});
	}
	
	/**
	 * In this Method Httprequest Add the selected item in cart with respected required parameters.
	 **/
	
	public void AddtoCart(){
		
		// The session key is added only when logged in; otherwise the add is sent without one.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Add");
		
		if(AppController.getInstance().isLogin){
			params.put("session", AppController.getInstance().sessionKey);
		}
		
		params.put("item_id", item.item_id+"");
		// Each tap adds exactly one unit.
		params.put("qty", "1");
		
		JSONArray jarrayMain = new JSONArray();
		
		try {
			// Builds one JSON object per chosen option with attribute_id, title, input and value.
			for(Option option : selectOption){
				JSONObject jobj = new JSONObject();
				jobj.put("attribute_id", option.attribute_id);
				jobj.put("title", option.title);
				jobj.put("input", option.input);
				
				// only the first selected value is sent
				for(OptionValue ov : option.options){
					jobj.put("value", ov.option_id);
					break;
				}
				// An option whose value list was emptied by deselecting is still sent, just
				// without a value key.
				jarrayMain.put(jobj);
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		Log.d(TAG, "attributes: "+jarrayMain.toString());
		
		// The attributes go as a single JSON string parameter rather than separate fields.
		params.put("attributes", jarrayMain.toString());
		
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		
		AppController.getInstance().client.post("https://api.example/kancart/index.php",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response);
		            Log.d(TAG, "res "+res);
		            JSONObject jobj=new JSONObject(res);
		            if(jobj.getString("result").equals("success")){
		            	// Cancelling the previous Crouton keeps repeated taps from queueing a
		            	// stack of messages.
		            	if(msg!=null)msg.cancel();
		            	
		            	msg = Crouton.makeText(context, item.item_title+" has been added to your shopping cart", style);
		                msg.show();
		            	
		            	jobj = jobj.getJSONObject("info");
		            	// The reply's info is parsed as the whole cart, stored on the host and
		            	// shown through UpdateCart.
		            	Cart c = new CartGetter().getCartItems(jobj.toString());
		            	
		            	context.cart = c;
		            	
		            	context.UpdateCart();
		            }else{
		            	jobj = jobj.getJSONObject("info");
		            	new ErrorParser(context).showTextError(jobj.getString("err_msg"));
		            }
				} catch (Exception e) { e.printStackTrace(); }
			}
			
			@Override
			public void onStart() {
				pDialog.show();
    		}
			
			@Override
		    public void onFinish() {
		        pDialog.hide();
		    }
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				
			}
		});
	}
		
	/** when thread is in progress then show it **/
	
	private void showProgressDialog() {
		// Shows the dialog only if it is not already up, used once before the details request
		// starts.
		if (!pDialog.isShowing())
			pDialog.show();
	}
	
	/**
	 * Pager adapter that builds one full-size image page per URL and opens the zoom screen on tap.
	 */
	private class GiloAdapter extends PagerAdapter {
		
		ArrayList<String> images = new ArrayList<String>();

	    public GiloAdapter(ArrayList<String> images) { this.images = images; }
	    
	    @Override
	    public int getCount() { return images.size(); }

	    @Override
	    public int getItemPosition(Object object) { return POSITION_NONE; }

	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) { return arg0.equals(arg1); }

	    @Override
	    public CharSequence getPageTitle(int position) { return ""; }

	    @Override
	    public Object instantiateItem(View collection, final int position) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        // Inflated without a parent because the pager adds the view itself below.
	        View v = inflater.inflate(R.layout.intro_single_slide, null, false);
	      
	        ImageView image = (ImageView)v.findViewById(R.id.ivImageSlide);
	        
	        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        
	        String image_name = images.get(position);
	        
	        AppController.getInstance().picasso.load(image_name)
			.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
			.fit()
			.placeholder(R.drawable.logo1)
			.into(image);
			
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the zoom screen the whole URL list under "imgs" and the tapped index
					// under "Pos", so it can open at the same image.
					Intent intent = new Intent(context, ZoomInActivity.class);
					intent.putStringArrayListExtra("imgs", images);
					intent.putExtra("Pos", position);
					startActivity(intent);
				}
			});
			
	        ((ViewPager) collection).addView(v, 0);
	        
	        return v;
	    }

	    @Override
	    public void destroyItem(View arg0, int arg1, Object arg2) { ((ViewPager) arg0).removeView((View) arg2); }

	    @Override
	    public void finishUpdate(View arg0) { }

	    @Override
	    public void restoreState(Parcelable arg0, ClassLoader arg1) { }

	    @Override
	    public Parcelable saveState() { return null; }

	    @Override
	    public void startUpdate(View arg0) { }
	}
	
	/**
	 * In this Adapter We load Images From ArrayList and show It in list view
	 **/
	
	public class ColorThumbsAdapter extends BaseAdapter{
		Context context;
		ArrayList<String> imgs = new ArrayList<String>();
		/**
		 * Index of the highlighted thumbnail; set to 0 when the adapter is created and updated
		 * from both the pager and strip taps.
		 */
		private int selectedItem;
		
		public ColorThumbsAdapter(Context c, ArrayList<String> imgs){
			context = c;
			this.imgs = imgs;
		}
		
		public void setSelectedItem(int position){
			this.selectedItem = position;
		}
		
		@Override
		public int getCount() { return imgs.size(); }

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public long getItemId(int position) { return 0; }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v= mInflater.inflate(R.layout.single_thumbnail_color_item, null, false);
			
			ImageView image = (ImageView)v.findViewById(R.id.ivSingleThumbNail_image);
			
			String image_name = imgs.get(position);
			
			AppController.getInstance().picasso.load(image_name)
			.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
			.fit()
			.placeholder(R.drawable.logo1)
			.into(image);
			
			// Only the selected index gets the selector background; because getView inflates a new
			// view on every call, the other thumbnails come back without it after
			// notifyDataSetChanged.
			if(position==selectedItem){
				image.setBackgroundResource(R.drawable.list_selector_thumbnail);
			}
			
			return v;
		}
		
	}
	
	/**
	 * Adapter for the values of a product option shown in the selection dialog.
	 **/

	private class ColorItemsAdapter extends BaseAdapter{
		/**
		 * The attribute whose values the popup lists; one row per entry in options.options.
		 */
		private Option options;
		
		public ColorItemsAdapter(Option options){
			this.options = options;
		}
		
		@Override
		public int getCount() { return options.options.size();}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v= mInflater.inflate(R.layout.single_option_text_item, null, false);
			
			TextView option_name = (TextView)v.findViewById(R.id.tvSingleColor_color_name);
			option_name.setText((options.options.get(position).title));
			
			return v;
		}
		
	}
	
	/**
	 * Lists reviews with author, date, title, content and a star rating.
	 */
	private class CommentsItemsAdapter extends BaseAdapter{
		private ArrayList<Comment> comment;
		
		public CommentsItemsAdapter(ArrayList<Comment> comment){
			this.comment = comment;
		}
		
		@Override
		public int getCount() { return comment.size();}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v= mInflater.inflate(R.layout.single_comment_item, null, false);
			
			TextView tvAuthorName = (TextView)v.findViewById(R.id.tvAuthorName);
			tvAuthorName.setText(comment.get(position).customer_name);
			
			TextView tvDate = (TextView)v.findViewById(R.id.tvDate);
			tvDate.setText(comment.get(position).date_add);
			
			TextView tvCommentContent = (TextView)v.findViewById(R.id.tvCommentContent);
			tvCommentContent.setText(comment.get(position).content);
			
			TextView tvCommentTitle = (TextView)v.findViewById(R.id.tvCommentTitle);
			tvCommentTitle.setText(comment.get(position).title);
			
			// grade is text parsed to a float, so "4" shows four stars; a non-numeric grade throws
			// NumberFormatException from getView.
			float rating = Float.parseFloat(comment.get(position).grade);
			RatingBar rb = (RatingBar)v.findViewById(R.id.rbCommnetRating);
			rb.setRating(rating);
			
			return v;
		}		
	}
	
	/**
	 * Built in onCreateView; must exist before any Crouton is made by the cart or wishlist
	 * handlers.
	 */
	private Style style;
	/**
	 * The last Crouton shown, kept so the next one can cancel it first.
	 */
	private Crouton msg;
	
	/**In following method we design the option rows dynamically, three options per row **/
	
	private void BuildOptionLayout() {	
		
		// Copied into a final list so the row click listeners can reach the attribute by position.
		final ArrayList<Option> temp = new ArrayList<Option>();
		
		int rowCount,lastRowCellCount;
		
		for(int i=0;i<item.attributes.size();i++)
		{
			temp.add(item.attributes.get(i));
		}
	
		// Splits the attributes into rows of three. For 7 attributes, lastRowCellCount = 1 and
		// rowCount = 3, so the rows hold 3, 3 and 1. For 6 the remainder is 0, so rowCount = 2 and
		// the last row is full with lastRowCellCount = 3. With no attributes rowCount is 0 and no
		// rows are added.
		lastRowCellCount = temp.size() % 3;
		if (lastRowCellCount == 0) {
				rowCount = temp.size() / 3;
				lastRowCellCount=3;
		} else rowCount = (temp.size() / 3) + 1;
	
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.lvoption);  // main layout in this layout rows will be added.
		int cellCount=0;
		
		for (int i = 0; i < rowCount; i++){
			
				// Only the last row uses the remainder count; every earlier row has three cells.
				if ((i + 1) == rowCount)
					cellCount = lastRowCellCount;
				else
					cellCount = 3;
					
				// inner layout holds one row of up to three cells.
				LinearLayout lv_inner= new LinearLayout(context);
				LinearLayout.LayoutParams lp_inner= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
				lv_inner.setOrientation(LinearLayout.HORIZONTAL);
				lv_inner.setLayoutParams(lp_inner);
		
				for (int j = 0; j < cellCount; j++){  
						 // Maps a cell back to its attribute: row i = 1, cell j = 0 gives index 3,
						 // the fourth attribute.
						 final int position = (i * 3) + (j);
						 // A one-pixel-wide divider drawn beside each cell; this local hides the
						 // fragment's root view field inside the loop.
						 View v=new View(context);
						 ViewGroup.LayoutParams lpView=new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
						 v.setBackgroundColor(getResources().getColor(R.color.vertical_divider_welcome));
						 v.setLayoutParams(lpView);
						
						 LinearLayout row= new LinearLayout(context);
						 // Weight 1.0 on every cell makes the cells of a row share its width
						 // equally.
						 LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						 row.setOrientation(LinearLayout.VERTICAL);
						 row.setPadding(0, 5, 0, 0);
						 row.setLayoutParams(params);
						 row.setGravity(Gravity.CENTER);
						   
						 ViewGroup.LayoutParams lpTView=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						 TextView tv_value= new TextView(context);
						 // tv_value is the visible label, later rewritten with the chosen value's
						 // title.
						 tv_value.setText(temp.get(position).title);
						 tv_value.setTextColor(Color.parseColor("#717171"));
						 tv_value.setTextSize(18);
						 tv_value.setLayoutParams(lpTView);
						 row.addView(tv_value);
						 
						 ViewGroup.LayoutParams lpTView1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						 TextView tv_name= new TextView(context);
						 // tv_name stays hidden and keeps the attribute title, which the popup's
						 // dismiss listener matches to find this row again.
						 tv_name.setText(temp.get(position).title);
						 tv_name.setTextColor(Color.parseColor("#a3a3a3"));
						 tv_name.setTextSize(14);
						 tv_name.setLayoutParams(lpTView1);
						 tv_name.setVisibility(View.GONE);
						 row.addView(tv_name);
						
						 
						 LinearLayout.LayoutParams lpimg= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
						 lpimg.gravity=Gravity.RIGHT;
						 lpimg.setMargins(0,0,5,5);
						 ImageView imgView=new ImageView(context);
						 imgView.setImageResource(R.drawable.drop_down_indicator);
						 imgView.setLayoutParams(lpimg);
						 row.addView(imgView);
						 
						 // Each cell is inserted at index 0 and its divider at 1, so after three
						 // cells the children are row2, div2, row1, div1, row0, div0: cells run in
						 // reverse order and rows sit at even indexes.
						 lv_inner.addView(row,0);
						 lv_inner.addView(v,1);
						 
						 row.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Attributes without a value list only log on tap and open no
								// popup.
								if (temp.get(position).options != null) {
									showPopUp(temp.get(position),position,v);
								}else{
									Log.d(TAG, "NULL");
								}
							}
						});					 
				}
				
				layout.addView(lv_inner);
				
		}		
   }
	
	
	/** In following method a Dialog will appear which shows the option under certain product Option. **/
	
	private void showPopUp(final Option options,final int pos, View viewItem){

		// The dialog window gets a transparent background drawable, so only the layout's own
		// content is drawn.
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
		dialog.setContentView(R.layout.view_product_color_popup);
		
		ListView lvColor = (ListView)dialog.findViewById(R.id.lvColorPopup_color);
		
		// Kept in a field, but the list below is all that uses it.
		colorItemAdapter = new ColorItemsAdapter(options);
		lvColor.setAdapter(colorItemAdapter);
		
		lvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id){
				
				// Here pos is the tapped value's index in the option's list, hiding the method's
				// attribute position. The pick is recorded first, and closing the dialog then runs
				// the dismiss listener.
				addOptionInSelectedList(options,pos);
				dialog.dismiss();
			}
		});
		
		// Runs on every dismissal, including back or an outside tap, and rewrites the matching
		// row's label from the current selection.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				final LinearLayout layout = (LinearLayout) v.findViewById(R.id.lvoption);  // main layout in this layout rows will be added.
				
				boolean flag = false;
				/** For search option after selecting option **/
				Log.d(TAG, "Position "+pos+" size "+ layout.getChildCount());
				
				for(int i=0;i<layout.getChildCount();i++){
					LinearLayout lv_inner = (LinearLayout) layout.getChildAt(i);
					// Steps by two because rows and dividers alternate, with rows at even indexes.
					for(int j=0;j<lv_inner.getChildCount();j+=2){
						LinearLayout row = (LinearLayout) lv_inner.getChildAt(j);
						TextView tv_value = (TextView)row.getChildAt(0);
						TextView tv_name = (TextView)row.getChildAt(1);
						String name = tv_name.getText().toString();
						
						Log.d(TAG, "Name "+name + " i "+i );
						
						// Rows are matched by the hidden attribute title; if none has a selected
						// value, the label goes back to the title.
						if(options.title.equals(name))
						{
							if(getSelectedValueTitle(options)!=""){
								tv_value.setText(getSelectedValueTitle(options));
							}
							else{
								tv_value.setText(name);
							}
							// Stops both loops at the first matching row, so with two attributes
							// of the same title only the first label changes.
							flag = true;
						}
						
						if(flag) break;
					}
					
					if(flag) break;
				}
			}
		});		
			
		
		dialog.setCancelable(true); 	
		dialog.show();
		
		Log.d("Selection Size", ""+selectOption.size());
	}
	
	
	
	/** In this Method take two variables which one used for add Option or Remove option **/
	private void addOptionInSelectedList(Option options,int position){		
		
		// Merges one tapped value into selectOption, using attribute_id to find an existing entry.
		boolean add_Flag = true;
		for(Option selected :  selectOption){		
			
			if(selected.attribute_id==options.attribute_id){					
				add_Flag = false;
							
				// matches needs the whole string, so input must be exactly "radio" or "select";
				// those keep a single value and replace any earlier pick.
				if(options.input.matches("radio|select")){
					ArrayList<OptionValue> op_value = new ArrayList<OptionValue>();
					op_value.add(options.options.get(position));
					
					selected.options = op_value;
				}
				else
				{
					// Other input types toggle: tapping values A, B, then A again leaves just [B].
					if(!selected.options.contains(options.options.get(position)))
					{
						// Builds a new list from the old values instead of changing the existing
						// list in place.
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>(selected.options);
						op_value.add(options.options.get(position));
						
						selected.options = op_value;
					}
					else
					{
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>(selected.options);
						op_value.remove(options.options.get(position));
						selected.options = op_value;
					}
				}
				break;
			}
			else{
				// Reset for each entry that doesn't match; the loop breaks on a match, so the flag
				// ends false only when the attribute is already present.
				add_Flag = true;
			}
		}
		
		// First pick for this attribute: a new Option copies its id, title and input and holds
		// only the tapped value.
		if(add_Flag){
			Option op = new Option();
			op.attribute_id = options.attribute_id;
			op.title = options.title;
			op.input = options.input;
			
			ArrayList<OptionValue> op_value = new ArrayList<OptionValue>();
			op_value.add(options.options.get(position));
			
			op.options = op_value;
			
			selectOption.add(op);
		}
		
		// selectOption is never empty here, since the attribute was either found or just added.
		Log.d("Selection Size", ""+selectOption.size()+" option size "+selectOption.get(0).options.size());
	}
	
	
	
	/** Returns the title of the first value selected for the given option, or an empty string. **/
	private String getSelectedValueTitle(Option options){
	// Matches by title rather than attribute_id. If the matching entry has no values the loop
	// breaks and an empty string is returned.
	for(Option selected : selectOption)
	{
		if(selected.title.equals(options.title))
		{
			if(selected.options.size()!=0)
			{
				String s=null;
				for(OptionValue OpVal : selected.options)
				{
					s=OpVal.title;
					break;
				}
				return s;
			}
			break;
		}
	}
	return "";
	}
	
	/**
	 * In this Method Httprequest For add Item In wishlist as well as remove it on the basis of input parameter.
	 **/
	
	private void WishListOperation(final String method){
		
		RequestParams params = new RequestParams();
		params.put("method", method);
		// The product id from the field is sent along with the session key and the customer id.
		params.put("item_id", id);
		params.put("session", AppController.getInstance().sessionKey);
		params.put("customer_id", AppController.getInstance().CustomerID);
		
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		
		AppController.getInstance().client.post("https://api.example/kancart/index.php", params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response);
		            JSONObject jobj=new JSONObject(res);
		            if(jobj.getString("result").equals("success"))
		            {
		            	// The method name decides which local update follows; only these two names
		            	// change the icon and the stored list.
		            	if(method.equals("KanCart.Wishlist.Add")){
							ivLove.setImageResource(R.drawable.love_red);
							
							// The local list and TinyDB are updated only after the server reports
							// success, so the icon and stored ids follow the server.
							loveArray.add(id);
			        		
			        		tinydb.putListInt("love_ids", loveArray, context);
			        		
			        		if(msg!=null)msg.cancel();
			            	
			            	msg = Crouton.makeText(context, item.item_title+" has been added to your Favorites", style);
			                msg.show();
							
							Toast.makeText(context, "Successfully added in wishlist", 2000).show();
		            	}
		            	else if(method.equals("KanCart.Wishlist.Remove")){
							ivLove.setImageResource(R.drawable.love);
							
							// Boxing id makes this remove(Object), removing that value rather than
							// the element at index id.
							loveArray.remove(new Integer(id));
			        		
			        		tinydb.putListInt("love_ids", loveArray, context);
							
			        		if(msg!=null)msg.cancel();
			            	
			            	msg = Crouton.makeText(context, item.item_title+" has been removed from your Favorites", style);
			                msg.show();
		            	}
		            }
		            else{
		            	jobj = jobj.getJSONObject("info");
		    			// Errors here are shown through getActivity(), while the other requests
		    			// pass the stored context.
		    			new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
					}
				} catch (Exception e) { e.printStackTrace(); }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
			}

			@Override
			public void onStart() { pDialog.show(); }
			
			// Unlike the other requests this one dismisses the shared dialog rather than hiding
			// it.
			@Override
		    public void onFinish() { pDialog.dismiss(); }
		});
	}
}
