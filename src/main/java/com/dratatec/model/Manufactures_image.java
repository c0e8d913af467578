package com.dratatec.model;

public class Manufactures_image {
	public String id_manufacturer;
	public String name;
	public String image;
}
