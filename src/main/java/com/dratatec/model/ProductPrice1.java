package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductPrice1 {
	// name is the JSON key Jackson maps this field from
	public RatingScore b;
	public String currency;
	
	public ArrayList<display_prices> display_prices;

}
