/*
 * Jackson-mapped wrapper of a status and a list of deal products.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotDeal {

	public String status;
	public ArrayList<HoteDealItem> products;
}
