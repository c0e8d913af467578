/*
 * Holds one offer's fields for Jackson binding; unknown JSON properties are ignored instead of
 * failing.
 */
package com.dratatec.JSONParser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer {
    public String cat_id;
    public String id;
    public String image;
    public String name;
	public String title;

}
