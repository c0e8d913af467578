/*
 * One wishlist line for Jackson binding. Price is numeric, the rest are strings, and unknown
 * fields are ignored.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class wishlist {

	public String id_product;
	public String name;
	public String quantity;
	public double price;
	public String product_image;
}
