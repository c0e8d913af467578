/*
 * Jackson-mapped product filter group whose bounds or selectable values come from the server.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
 public class FilterGroup 
{
	public String id_key;
	 public String name;
	 public String type;
	 /**
	  * Bounds are strings, so any numeric comparison needs parsing; selMin and selMax hold the
	  * chosen range inside them.
	  */
	 public String min;
	 public String max;
	public String selMin;
	public String selMax;
	public String currency;
	/**
	 * Selectable entries of the group, each with id, name and the count text in nbr.
	 */
	public ArrayList<FilterItem> values;
}
