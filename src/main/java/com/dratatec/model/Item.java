/*
 * Jackson-mapped product summary for lists, with id, image, status, title, discount, rating and
 * nested prices.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
	public int item_id;
	public String thumbnail_pic_url;
	public String item_status;
	public String item_title;
	public String discount;
	public float ratingScore;
	/**
	 * Uses ProductPrice, so its display_prices are InnerPrice entries without a style field.
	 */
	public ProductPrice prices;
    public String currency;
	
}
