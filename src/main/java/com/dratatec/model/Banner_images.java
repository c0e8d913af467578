/*
 * Jackson-mapped banner image; public field names must match the JSON keys exactly, because
 * Jackson binds them by name.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner_images {
	public String image;
	public String title;
	public String link;
}
