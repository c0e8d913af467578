/*
 * Jackson-mapped order line with ids, title, attributes, quantity, SKU text, prices and thumbnail.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItems {

	
	public String order_item_id;
	public String order_item_key;
	public String item_id;
	public String item_title;
	public String display_attributes;
	public int qty;
	public String skus;
	public double price;
	/**
	 * Kept beside price as a separate double, so the two can differ on the same line.
	 */
	public double final_price;
	public String thumbnail_pic_url;
	
	
}
