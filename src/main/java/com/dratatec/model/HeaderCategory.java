/*
 * Plain holder of a category name, product count and id, with no Jackson annotation.
 */
package com.dratatec.model;

public class HeaderCategory {

	public  String name;
	public int total_products;
	public int category_id;
}
