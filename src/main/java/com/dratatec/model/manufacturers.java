/*
 * One manufacturer's id, name and image, all kept as strings.
 */
package com.dratatec.model;

public class manufacturers {
	public String id_manufacturer;
	public String name;
	public String image;
}
