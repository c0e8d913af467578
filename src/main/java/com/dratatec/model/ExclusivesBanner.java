/*
 * Jackson-mapped banner linking an image to a category id.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExclusivesBanner {
	public String id;
	public String category_id;
	public String image;
	
	
}
