/*
 * Jackson-mapped choice for an Option with its own price text and a default flag.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionValue 
{
	public String title;
	public String option_id;
	public String price;
	public boolean is_default;

}
