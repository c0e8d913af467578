/*
 * Jackson-mapped shopping cart holding the items, checkout flag, server messages, payment method
 * names and price lines of one cart response.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cart {		

	/**
	 * Filled from the JSON count rather than computed from cart_items, so it can differ from
	 * cart_items.size() if the server sends both out of step.
	 */
	public int cart_items_count;
	public ArrayList<CartItems> cart_items;
	/**
	 * Only copies the server's verdict on whether checkout may proceed; nothing here checks it
	 * against the items.
	 */
	public boolean valid_to_checkout;
	public ArrayList<String> messages;
	public ArrayList<String> payment_methods;
	/**
	 * Each Total carries its own title, type and currency, so display order follows the list order
	 * from the server.
	 */
	public ArrayList<Total> price_infos;







}
