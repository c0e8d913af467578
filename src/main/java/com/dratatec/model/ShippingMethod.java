/*
 * Jackson-mapped shipping option with id, title, description, code, numeric price and currency.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShippingMethod {

	  public String sm_id;
	    public String title;
	    public String description;
	    public String sm_code;
	    public double price;
	    public String currency;
	   
	    
	
}
