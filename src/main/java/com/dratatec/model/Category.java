/*
 * Jackson-mapped category node; a node nests its children, so one parse yields a whole category
 * tree.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {

	/**
	 * Recursive list of the same type, so child categories keep their own nested children; it
	 * stays null when the JSON omits the key.
	 */
	public ArrayList<Category> categories;
	public String id_category;
	public String id_parent;
	public String name;
	public String thumb_image;
	public String description;
}
