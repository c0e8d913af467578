/*
 * Parses the home-screen response once, in the constructor, into seven sections that the getters
 * then hand out. The constructor checks the result flag, descends into "info", and passes each
 * section's JSON text to a private setter that binds it with one shared Jackson mapper. A setter
 * that fails logs and leaves its field unset, and a missing key in the constructor stops every
 * later section, so any getter may return null.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.util.Log;

import com.dratatec.model.BannerConfig;
import com.dratatec.model.Banner_images;
import com.dratatec.model.CategoryOffer;
import com.dratatec.model.HotDeal;
import com.dratatec.model.PopularCategory;
import com.dratatec.model.SpecialBannerlist;
import com.dratatec.model.manufacturers;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class HomePageParser {

	private String TAG = "HomePageParser";
	private ObjectMapper objectMapper;
	private ArrayList<Banner_images> HomeSlider;
	private ArrayList<BannerConfig> BannerConfig;
	private ArrayList<manufacturers> manu;
	private PopularCategory PopularCategoryItems;
	private CategoryOffer Catoffer;
	private SpecialBannerlist Specialbannerlist;
    private HotDeal HotDealProduct;        
    private Context context;

	/**
	 * Section order matters: all lookups share one try block, so if Manufacturers is missing,
	 * slider, catoffer, banner, popularcategories, bannerlist and hotdeals are never read.
	 */
	public HomePageParser(Context c, String strHomeScreen) {		
		objectMapper = new ObjectMapper();
		this.context = c;
		try {
			JSONObject jobj = new JSONObject(strHomeScreen);
			String result = jobj.getString("result");
			// On any result other than "success" nothing is parsed and all seven getters return
			// null.
			if (result.equals("success")) {				
				jobj = jobj.getJSONObject("info");
				setManufactures(jobj.getJSONArray("Manufacturers").toString());				
				setBannerImages(jobj.getJSONArray("slider").toString());
				setCatgoryoffer(jobj.getJSONObject("catoffer").toString());
				setBannerConfig(jobj.getJSONArray("banner").toString());
				setPopularCategories(jobj.getJSONObject("popularcategories").toString());
				setSpecialBannerlist(jobj.getJSONObject("bannerlist").toString());
				// hotdeals is looked up twice, once for the log and once for parsing; a missing
				// key throws at the log line, before setHotDeal runs.
				Log.d("hotdeal", jobj.getJSONObject("hotdeals").toString());
                                setHotDeal(jobj.getJSONObject("hotdeals").toString());				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Getters return the stored references directly, so changes a caller makes to a returned list
	 * are seen by later callers.
	 */
	public ArrayList<Banner_images> getBannerImages() {
		return HomeSlider;
	}	
	
	public CategoryOffer getCatgoryoffer() {
		return Catoffer;
	}

	public ArrayList<BannerConfig> getBannerConfig() {
		return BannerConfig;
	}

	public ArrayList<manufacturers> getManufactures() {
		return manu;
	}

	public PopularCategory getPopularCategories() {
		return PopularCategoryItems;
	}

	public SpecialBannerlist getSpecialBannerlist() {
		return Specialbannerlist;
	}
public HotDeal getHotDeal() {
		
		return HotDealProduct;
	}

	/**
	 * List-valued sections are bound with a collection type built from the element class; on
	 * failure the field keeps its prior value, null on first parse.
	 */
	private void setBannerImages(String data) {
		try {
			ArrayList<Banner_images> ar_list = new ArrayList<Banner_images>();
			ar_list = objectMapper.readValue(data,
					objectMapper.getTypeFactory().constructCollectionType(List.class,
							Banner_images.class));
			this.HomeSlider = ar_list;
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}		
	}	
	
	/**
	 * Object-typed setters call toString on their argument, so any value whose string form is the
	 * section's JSON is accepted.
	 */
	private void setCatgoryoffer(Object data) {
		try {
			CategoryOffer	ar_list = new CategoryOffer();
			ar_list = objectMapper.readValue(data
					.toString(), new CategoryOffer().getClass());
			this.Catoffer = ar_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	private void setBannerConfig(Object data) {
		try {
			ArrayList<BannerConfig> ar_list = new ArrayList<BannerConfig>();
			ar_list = objectMapper
					.readValue(data.toString(), objectMapper.getTypeFactory()
							.constructCollectionType(List.class,
									BannerConfig.class));
			this.BannerConfig = ar_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setManufactures(String data) {
		try {
			ArrayList<manufacturers> ar_list = new ArrayList<manufacturers>();
			ar_list = objectMapper.readValue(data,
					objectMapper.getTypeFactory().constructCollectionType(List.class,
							manufacturers.class));
			this.manu = ar_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setPopularCategories(Object data) {
		try {
			PopularCategory ar_list = new PopularCategory();
			ar_list = objectMapper.readValue(data
					.toString(), new PopularCategory().getClass());
			this.PopularCategoryItems = ar_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	private void setSpecialBannerlist(String data) {
		try {
			SpecialBannerlist ar_list = new SpecialBannerlist();
			ar_list = objectMapper.readValue(data, new SpecialBannerlist().getClass());
			
			this.Specialbannerlist = ar_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setHotDeal(Object object) {		 
		 try {
			 HotDeal ar_list= new HotDeal();
			 ar_list = objectMapper.readValue(object.toString(), new HotDeal().getClass());
			 this.HotDealProduct = ar_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
