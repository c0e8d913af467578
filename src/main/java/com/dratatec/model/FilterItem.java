/*
 * Jackson-mapped single choice within a FilterGroup.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterItem
{
	public String id;
	public String name;
	public String nbr;

}
