/*
 * Plain holder of a thumbnail and a full image path, with no Jackson annotation.
 */
package com.dratatec.model;

public class ItemImage {
	public String thumb_image;
	public String image;
}
