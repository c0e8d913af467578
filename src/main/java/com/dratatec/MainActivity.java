/*
 * Builds the home screen: it fetches a JSON description of the home page from the server, keeps
 * the raw body in a static field, and hands it to HomePageParser, whose sections fill the banner,
 * offer, category, hot-deal, slider and manufacturer views in the inflated root. Later instances
 * reuse the stored body and skip the request. Most sections are shown or hidden by their parsed
 * status, and the vertical lists and the grid are stretched to the full height of their rows.
 * Tapping an entry asks the NavigationDrawer to swap in a shop or product-list fragment, and a
 * Timer advances the image slider every five seconds until the view is destroyed.
 */
package com.dratatec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dratatec.JSONParser.HomePageParser;
import com.dratatec.JSONParser.Offer;
import com.dratatec.adapter.FeaturedProductAdapter;
import com.dratatec.model.BannerConfig;
import com.dratatec.model.Banner_images;
import com.dratatec.model.CategoryOffer;
import com.dratatec.model.ExclusivesBanner;
import com.dratatec.model.HotDeal;
import com.dratatec.model.PopularCategory;
import com.dratatec.model.SpecialBannerlist;
import com.dratatec.model.manufacturers;
import com.dratatec.volley.AppController;
import com.dratatec.volley.Const;
import com.squareup.picasso.MemoryPolicy;
import com.viewpagerindicator.UnderlinePageIndicator;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class MainActivity extends Fragment implements OnClickListener
{
	/**
	 * Root view set in onCreateView; every init method finds its section views through it, so they
	 * can only run after inflation.
	 */
	private View v;
	/**
	 * Status value that turns the configurable banner on.
	 */
	private static final String strEnable="1";
	/**
	 * Built in initHomeScreen from the stored body; each init method reads its own section from
	 * it.
	 */
	private HomePageParser parser;

	// //////////////////////////////////////Slide images////////////////////////////////
	private ViewPager mPager;
	/**
	 * Slide count, set in InitSlider and read by the timer to know when to wrap back to the first
	 * slide.
	 */
	private int NUM_PAGES = 0;
	/**
	 * Slide on screen now, kept current by the pager listener, including manual swipes, so the
	 * timer advances from where the user left it.
	 */
	private int currentPage = 0;
	private Timer swipeTimer;
	private String TAG = MainActivity.class.getSimpleName();
	private HListView hlvManufacturer;
	/**
	 * Raw home-page response, static so it outlives this fragment; null and empty both mean it
	 * still has to be fetched.
	 */
	static String strHomeScreen;
	public NavigationDrawer context;
	/**
	 * Takes the hosting drawer activity, which is later used for inflating rows, reading resources
	 * and switching fragments, and sets its title straight away.
	 */
	public MainActivity(NavigationDrawer context)
	{
		this.context=context;
		context.setTitle(context.getResources().getString(R.string.app_name));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.intro, container, false);
		this.v = v;
		hlvManufacturer=(HListView)v.findViewById(R.id.hlv_manufacturer);
		this.mPager = (ViewPager) v.findViewById(R.id.pager);
		// Either renders at once from the stored body or starts the request and renders when it
		// answers; the view is returned before that answer arrives.
		getHomeScreen();
		return v;
	}
	@Override
	public void onDestroyView()
	{
		// The slider's timer goes with the view it moves; the next onCreateView starts another.
		if (swipeTimer != null)
			swipeTimer.cancel();
		super.onDestroyView();
	}
	@Override
	public void onClick(View v)
	{
	       switch(v.getId())
	       {
		   }
	}
	/**
	 * Renders from strHomeScreen only when it holds text; otherwise it posts the request and
	 * leaves rendering to onSuccess.
	 */
	private void getHomeScreen()
	{
		boolean isNull=false;
		if(strHomeScreen!=null)
		{
			if(strHomeScreen.equals(""))
				isNull=true;
			else
				initHomeScreen();
		}
	  	else
	  		isNull=true;
	  	if(isNull)
	  	{
	  		Log.d(TAG, "strHomeScreen : null");
	  		// The request names the server method, asks for JSON, and passes the current language
	  		// and currency from Const.
	  		RequestParams params = new RequestParams();
			params.put("method", "KanCart.Home.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			AppController.getInstance().client.post("http://demo.example/prestashop/prestaapp/kancart/index.php", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// called when response HTTP status is "200 OK"
					try
					{
						String res=new String(response);
						// Cached before parsing, because initHomeScreen reads it from there. If
						// rendering throws, the body is dropped, so the next instance requests it again.
						strHomeScreen=res;
						initHomeScreen();
					}
					catch(Exception e)
					{
						strHomeScreen=null;
						e.printStackTrace();
					}
				}
				// On failure nothing is stored or shown, so the next getHomeScreen call requests
				// the page again.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					// called when response HTTP status is "4XX" (eg.
					// 401, 403, 404)
				}
				@Override
				public void onFinish() {
				}
			});
	  	}
	  	else
	  		Log.d(TAG, "strHomeScreen : not null");
	}
	/**
	 * The parser must be built first because every step below reads it; an exception in one step
	 * skips all the steps after it, including the slider and its timer.
	 */
	private void initHomeScreen()
	{
		parser=new HomePageParser(context, strHomeScreen);
		initSpecialBanner();
		InitConfigBanner();
		InitCategoryOffer();
		initPopularCategory();
		InitHotDeal();
		InitSlider();
		initManufacturer();
	}
	/**
	 * The block and its label are shown only for status "1"; rows are added only when the
	 * exclusives list exists, and the list is then stretched to fit them all.
	 */
	private void initSpecialBanner() 
	{
		SpecialBannerlist specialBanners = parser.getSpecialBannerlist();
		if (specialBanners.status.equals("1")) 
		{
			v.findViewById(R.id.llSpecialBanner).setVisibility(View.VISIBLE);
			ListView lvBanner = (ListView) v.findViewById(R.id.lvSpecial);
			((TextView) v.findViewById(R.id.special_label)).setText(specialBanners.label);
			if (specialBanners.exclusives != null) 
			{
				SpecialBannerAdapter adapter = new SpecialBannerAdapter(specialBanners.exclusives);
				lvBanner.setAdapter(adapter);
				getListViewSize(lvBanner);
			}
		}
		else
			v.findViewById(R.id.llSpecialBanner).setVisibility(View.GONE);
	}
	/**
	 * Each row inflates a fresh view, loads its image without Picasso's memory cache, and opens
	 * the shop for that banner's category when tapped.
	 */
	private class SpecialBannerAdapter extends BaseAdapter 
	{
		ArrayList<ExclusivesBanner> banners;

		public SpecialBannerAdapter(ArrayList<ExclusivesBanner> banners) 
		{
			this.banners = banners;
		}

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_special_banner, null, false);
			String strImg1 = banners.get(position).image;
			ImageView imgOffer = (ImageView) v.findViewById(R.id.imgSpecialBanner);
			// An empty image string skips the load entirely, so not even the placeholder is set.
			if (!strImg1.equals("")) {
				AppController.getInstance().picasso.load(strImg1).fit()
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.placeholder(R.drawable.logo_first_cat)
				.into(imgOffer);
			}
			v.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					context.setFragment(new ShopActivity(context,banners.get(position).category_id, null, null));
				}
			});
			return v;
		}
	}
	
	/**
	 * Only the first config entry is used: the banner is shown when the list is non-empty and that
	 * entry's status equals strEnable, and hidden otherwise. The list is final so the click
	 * listener can read its category id later.
	 */
	private void InitConfigBanner()
	{
		final ArrayList<BannerConfig> bannerConfig=parser.getBannerConfig();
		if(bannerConfig.size()!=0 && bannerConfig.get(0).status.equals(strEnable))
		{
			v.findViewById(R.id.imgOffer).setVisibility(View.VISIBLE);
			if(bannerConfig.size()!=0)
			{
				ImageView imgBannerConfig=(ImageView)v.findViewById(R.id.imgOffer);
				AppController.getInstance().picasso.load(bannerConfig.get(0).image).fit()
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.placeholder(R.drawable.logo_first_cat)
				.into(imgBannerConfig);
				imgBannerConfig.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						context.setFragment(new ShopActivity(context,bannerConfig.get(0).category_id, null, MainActivity.this.getResources().getString(R.string.app_name)));
					}
				});
			}
		}
		else
		{
			v.findViewById(R.id.imgOffer).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Follows the special-banner pattern: status "1" shows the block and its label, and rows are
	 * added and the list stretched only when categoryoffers is set.
	 */
	private void InitCategoryOffer() 
	{
		CategoryOffer OfferItems = parser.getCatgoryoffer();
		if (OfferItems.status.equals("1")) 
		{
			v.findViewById(R.id.llCategoryOffer).setVisibility(View.VISIBLE);
			ListView lvOffer = (ListView) v.findViewById(R.id.listOffer);
			((TextView) v.findViewById(R.id.label_offer)).setText(OfferItems.label);
			if (OfferItems.categoryoffers != null) 
			{
				OfferAdapter adapter = new OfferAdapter(OfferItems.categoryoffers);
				lvOffer.setAdapter(adapter);
				getListViewSize(lvOffer);
			}
		}
		else
			v.findViewById(R.id.llCategoryOffer).setVisibility(View.GONE);
	}
	/**
	 * No status check here: the label is set unconditionally, and the list and the grid are each
	 * filled and resized only when their own list is present.
	 */
	private void initPopularCategory()
	{
		PopularCategory OfferItems=parser.getPopularCategories();

		ListView lvPopulatCategory = (ListView) v.findViewById(R.id.popoulat_category_list);
		GridView gvpopulatCategory = (GridView) v.findViewById(R.id.popoulat_category_grid);
		((TextView) v.findViewById(R.id.popoulat_category_label)).setText(OfferItems.label);
		if (OfferItems.popular_categories_list != null) 
		{
			PopularCategoryAdapter adapter = new PopularCategoryAdapter(OfferItems.popular_categories_list, false);
			lvPopulatCategory.setAdapter(adapter);
			getListViewSize(lvPopulatCategory);
		}
		if (OfferItems.popular_categories_grid != null) 
		{
			PopularCategoryAdapter adapter = new PopularCategoryAdapter(OfferItems.popular_categories_grid, true);
			gvpopulatCategory.setAdapter(adapter);
			getGridViewSize(gvpopulatCategory);
		}
	}
	
	/**
	 * Status "1" shows the block under a fixed title instead of a parsed label; the horizontal
	 * product list is not resized.
	 */
	private void InitHotDeal() 
	{
		HotDeal HDeal = parser.getHotDeal();
		if (HDeal.status.equals("1")) 
		{
			v.findViewById(R.id.llHotDeal).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.hot_deals_label)).setText("Hot Deals");
			HListView hlvRecent=(HListView)v.findViewById(R.id.list_hot_deals);
			if(HDeal.products!=null)
			{
				hlvRecent.setAdapter(new FeaturedProductAdapter(context, HDeal.products));
			}
		}
		else
			v.findViewById(R.id.llHotDeal).setVisibility(View.GONE);
	}
	
	/**
	 * selectedItem starts at 0, so the first logo carries the selector background until another
	 * one is tapped.
	 */
	public class ManufacturerAdapter extends BaseAdapter
	{
		private int selectedItem;
		ArrayList<manufacturers> item = new ArrayList<manufacturers>();

		public ManufacturerAdapter(ArrayList<manufacturers> imgs)
		{
			this.item = imgs;
		}

		@Override
		public int getCount() 
		{
			return item.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_thumbnail_color_item, null, false);
			ImageView image = (ImageView) v.findViewById(R.id.ivSingleThumbNail_image);
			String image_name = item.get(position).image;
			// A null image path falls back to the launcher icon.
			if (image_name != null) 
			{
				AppController.getInstance().picasso.load(image_name).fit()
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.placeholder(R.drawable.logo1)
					.into(image);
			} 
			else
				image.setImageResource(R.drawable.ic_launcher);
			if (position == selectedItem)
				image.setBackgroundResource(R.drawable.list_selector_thumbnail);
			image.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The tap is stored before navigating away; the highlight only moves when rows
					// are bound again by getView.
					selectedItem = position;
					Fragment frgment= new LatestProductsActivity(context,item.get(position).id_manufacturer,item.get(position).name);
					context.setFragment(frgment);
				}
			});
			return v;
		}
	}

	/**
	 * Serves both popular-category views: isGrid picks the row layout and the placeholder, and
	 * every tap opens the shop for the item's cat_id, passing its name along.
	 */
	private class PopularCategoryAdapter extends BaseAdapter
	{
		private ArrayList<Offer> items;
		private boolean isGrid;
		public PopularCategoryAdapter(ArrayList<Offer> items, boolean isGrid)
		{
			this.isGrid = isGrid;
			this.items = items;
		}
		
		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (isGrid) 
			{
				v = inflater.inflate(R.layout.single_popularcategory_layout_grid, null, false);
			} 
			else 
			{
				v = inflater.inflate(R.layout.single_popularcategory_layout_list, null, false);
			}
			((TextView) v.findViewById(R.id.tv_offer)).setText(items.get(position).name);
			String strImg1 = items.get(position).image;
			ImageView imgOffer = (ImageView) v.findViewById(R.id.img_offer);
			if (!strImg1.equals("")) 
			{
				if (isGrid) 
				{
					AppController.getInstance().picasso.load(strImg1).fit()
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.placeholder(R.drawable.logo1).into(imgOffer);
				} 
				else 
				{
					AppController.getInstance().picasso.load(strImg1).fit()
							.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.logo_first_cat)
							.into(imgOffer);
				}
				// Stretches the picture to fill the view; set only when an image was requested.
				imgOffer.setScaleType(ScaleType.FIT_XY);
			}
			v.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					context.setFragment(new ShopActivity(context,items.get(position).cat_id, null, items.get(position).name));
				}
			});
			return v;
		}
	}

	/**
	 * Category-offer rows show a title and an image; a tap opens the shop for the offer's cat_id,
	 * passing its name along.
	 */
	private class OfferAdapter extends BaseAdapter
	{
		ArrayList<Offer> items;
		public OfferAdapter(ArrayList<Offer> items)
		{
			this.items=items;
		}
		@Override
		public int getCount() 
		{
			return items.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_offer_layout, null, false);
			((TextView)v.findViewById(R.id.tv_offer)).setText(items.get(position).title);
			String strImg=items.get(position).image;
			ImageView imgOffer=(ImageView)v.findViewById(R.id.img_offer);
			if(!strImg.equals(""))
			{
				AppController.getInstance().picasso.load(strImg).fit()
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.placeholder(R.drawable.logo1)
				.into(imgOffer);
			}
			v.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					context.setFragment(new ShopActivity(context,items.get(position).cat_id, null, items.get(position).name));
				}
			});
			return v;
		}
		
	}
	
	/**
	 * Sets the list height to the sum of all row heights plus one divider between each pair of
	 * rows, so the list has room for every row at once. Each row is built through the adapter and
	 * measured with a zero (unspecified) spec. Example: 3 rows of 100 px with a 2 px divider give
	 * 300 + 2 * 2 = 304 px. Without an adapter nothing changes.
	 */
	private static void getListViewSize(ListView myListView) 
	{
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) 
		{
			return;
		}
		// set listAdapter in loop for getting final size
		int totalHeight = 0;
		for (int size = 0; size < myListAdapter.getCount(); size++) 
		{
			View listItem = myListAdapter.getView(size, null, myListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// setting listview item in adapter
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}

	/**
	 * Rows are the item count divided by two and rounded up, and each gap between rows adds 10 px.
	 * Example: 5 items of 120 px match at indices 0, 2 and 4, so there are 3 rows and a height of
	 * 360 + 2 * 10 = 380 px.
	 */
	public void getGridViewSize(GridView myListView)
	{
		ListAdapter myListAdapter = myListView.getAdapter();

		if (myListAdapter != null) 
		{
			Log.i("getGridViewSize", "size : " + myListAdapter.getCount());
			int totalHeight = 0;
			int rowcount = 0;
			// two columns: count the height of the first item of each row
			for (int size = 0; size < myListAdapter.getCount(); size++) 
			{
				View listItem = myListAdapter.getView(size, null, myListView);
				listItem.measure(0, 0);
				if (size % 2 == 0) 
				{
					rowcount++;
					totalHeight += listItem.getMeasuredHeight();
					Log.i("getGridViewSize", "Total Height : " + totalHeight);
				}
			}

			// setting listview item in adapter
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight + ((rowcount - 1) * 10);
			myListView.setLayoutParams(params);
			Log.i("height of GRiditem:", String.valueOf(totalHeight));
		}
	}

	/**
	 * Stores the slide count for the timer and keeps every slide alive off screen, so pages are
	 * not rebuilt while the slider cycles.
	 */
	private void InitSlider()
	{
		ArrayList<Banner_images> SlideShow_Images = parser.getBannerImages();

		GiloAdapter mAdapter = new GiloAdapter(SlideShow_Images);

		NUM_PAGES = SlideShow_Images.size();

		this.mPager.setAdapter(mAdapter);

		this.mPager.setOffscreenPageLimit(SlideShow_Images.size());

		UnderlinePageIndicator mIndicator = (UnderlinePageIndicator) v.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		startTimerForSlides();

		// Pager listener over indicator
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the timer's starting point in step with manual swipes and with its own
				// moves.
				MainActivity.this.currentPage = position;

			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int pos)
			{

			}
		});
	}

	/**
	 * Manufacturers have no status check; the strip shows whatever list the parser returns.
	 */
	private void initManufacturer() 
	{
		ArrayList<manufacturers> manufacturer = parser.getManufactures();
		ManufacturerAdapter adapter=new ManufacturerAdapter(manufacturer);
		hlvManufacturer.setAdapter(adapter);
	}

	/**
	 * The Handler binds to the looper of the calling thread, so the Timer thread only posts
	 * Update, and the pager is moved on the thread that built the views.
	 */
	public void startTimerForSlides()
	{
		final Handler handler = new Handler();

		final Runnable Update = new Runnable()
		{

			@Override
			public void run()
			{

				// Wraps from the last slide to the first, otherwise moves one slide on. Example:
				// with 3 slides, slide 2 goes to 0 and slide 0 goes to 1.
				if (currentPage == NUM_PAGES -1)
				{
					mPager.setCurrentItem(0, true);
				} 
				else
				{
					mPager.setCurrentItem(currentPage + 1, true);
				}
			}
		};

		// A new Timer is started on each call; onDestroyView cancels it.
		swipeTimer = new Timer();
		// The first tick comes after 5 s, then one every 5 s.
		swipeTimer.schedule(new TimerTask()
		{

			@Override
			public void run() 
			{
				handler.post(Update);
			}
		}, 5000, 5000);

	}

	/**
	 * Each slide's root view is also its page key, which is why isViewFromObject compares the view
	 * with the object.
	 */
	private class GiloAdapter extends PagerAdapter 
	{
		ArrayList<Banner_images> banners;
		public GiloAdapter(ArrayList<Banner_images> banners) 
		{
			this.banners=banners;
		}

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view.equals(object);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return "";
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{

			View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.intro_single_slide, null, false);
			ImageView image = (ImageView) v.findViewById(R.id.ivImageSlide);
			String image_name = banners.get(position).image;
			// A slide without an image path gets neither a picture nor a click target.
			if (image_name != null) 
			{
				AppController.getInstance().picasso.load(image_name)
					.fit()
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.placeholder(R.drawable.logo1)
					.into(image);;
				image.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view) 
					{
						// Slides pass the banner's link, not a category id, as the shop's first
						// argument, together with the banner title.
						context.setFragment(new ShopActivity(context, banners.get(position).link, null,banners.get(position).title));
					}
				});
			}
			((ViewPager) container).addView(v, 0);

			// The inflated view is both added to the pager and returned as the key that
			// destroyItem later removes.
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}
}
