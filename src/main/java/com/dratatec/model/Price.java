/*
 * Jackson-mapped price block whose display_prices entries carry a style field.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
 public class Price {
	    
        public String currency;
        public ArrayList<display_prices> display_prices;
      
        
       
   
}
