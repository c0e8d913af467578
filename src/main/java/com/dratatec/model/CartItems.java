/*
 * Jackson-mapped line of a cart, holding the ids, title, prices, quantity, image and attribute
 * text of one entry.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartItems {

	/**
	 * CartOperation sends its key argument under this same name, cart_item_id, when removing or
	 * updating a line.
	 */
	public String cart_item_id;
	public String item_id;
	public String item_title;
	public String currency;

	/**
	 * Kept beside item_price so a view can show both the original and the charged amount; both are
	 * doubles parsed from JSON numbers.
	 */
	public double item_original_price;

	public double item_price;
	/**
	 * Quantity as an int; CartOperation.doChangeQuantity sends a new value for it as text.
	 */
	public int qty;
	public String thumbnail_pic_url;
	public String cart_item_key;
	public String display_attributes;
	
}
