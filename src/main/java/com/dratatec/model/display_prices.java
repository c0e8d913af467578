/*
 * Jackson-mapped price line with price text, title and a style string.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
 public class display_prices {
	public String price;
    public String title;
    public String style;
	
}
