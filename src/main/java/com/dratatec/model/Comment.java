/*
 * Jackson-mapped product review with title, text, grade, author name and date, all kept as
 * strings.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
	public String title;
	public String content;
	public String grade;
	public String customer_name;
	public String date_add;
	

}
