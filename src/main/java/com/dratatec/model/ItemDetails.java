/*
 * Jackson-mapped full product record with descriptions, images, selectable attributes, related
 * items and prices.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemDetails {
	public String item_id;
	public String item_status;
	public int rating_count;
	public float ratingScore;
	public String item_title;
	public String detail_description;
	public String short_description;
	public String discount;
	public String thumbnail_pic_url;
	public String main_pic_url;
	/**
	 * Options the buyer picks from, each listing its OptionValue choices.
	 */
	public ArrayList<Option> attributes;
	public ArrayList<String> Other_Images;
	/**
	 * Reuses the summary Item type, so related products carry no full details.
	 */
	public ArrayList<Item> related_items;
	public ProductPrice prices;
    public String currency;
    public String item_type;
	/**
	 * Stock quantity arrives as text, unlike the int qty in cart and order lines.
	 */
	public String qty;
	/**
	 * An int flag from the server; reading it as boolean means comparing with a number.
	 */
	public int allow_add_to_cart;
}
