/*
 * Jackson-mapped price line with price text and title, used by ProductPrice.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
 public class InnerPrice {
	public String price;
    public String title;
   
    
	
}
