/*
 * Jackson-mapped popular-category block with one label and two Offer lists, one for list layout
 * and one for grid layout.
 */
package com.dratatec.model;

import com.dratatec.JSONParser.Offer;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopularCategory {
	public String label;
	public ArrayList<Offer> popular_categories_list;
	public ArrayList<Offer> popular_categories_grid;
}
