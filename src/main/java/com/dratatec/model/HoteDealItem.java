/*
 * Jackson-mapped deal product with id, name, thumbnail and nested price.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HoteDealItem {
	
	public String product_id;
	public String name;
	public String thumb_image;
	/**
	 * Nested object whose display_prices list uses the display_prices type, which includes a style
	 * field.
	 */
	public Price price;
}
