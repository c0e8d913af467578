/*
 * Jackson-mapped price line such as a cart or order total, with currency, numeric price, type and
 * title.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
 public class Total {

	public String currency;
	public double price;
	public String type;
	public String title;
	

}
