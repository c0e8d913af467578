/*
 * Jackson-mapped wrapper holding a status, a label and a list of ExclusivesBanner entries.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialBannerlist {

	public String status;
	public String label;
	public ArrayList<ExclusivesBanner> exclusives;
}
