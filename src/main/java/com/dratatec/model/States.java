/*
 * Jackson-mapped state or region with name and id, both kept as strings.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class States {
	
	public String state_name;
	public String state_id;

}
