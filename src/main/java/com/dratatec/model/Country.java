/*
 * Jackson-mapped country with a display name and numeric id.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {
	public String country_name;
	/**
	 * An int, so the JSON value must be numeric or a numeric string for Jackson to map it.
	 */
	public int country_id;
}
