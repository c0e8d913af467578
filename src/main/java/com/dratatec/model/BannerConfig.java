/*
 * Jackson-mapped banner entry; ignoreUnknown makes any extra JSON keys skipped rather than failing
 * the parse.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerConfig {
	public String category_id;
	public String image;
	public String status;
}
