/*
 * Jackson-mapped price block whose display_prices entries are InnerPrice, without a style field.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductPrice {
	public String currency;
	public ArrayList<InnerPrice> display_prices;
}
