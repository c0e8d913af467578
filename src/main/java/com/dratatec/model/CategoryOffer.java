/*
 * Holder of a labelled list of Offer entries plus a status string, with no Jackson annotation of
 * its own.
 */
package com.dratatec.model;

import com.dratatec.JSONParser.Offer;

import java.util.ArrayList;

public class CategoryOffer {

	public String status;
	public String label;
	public ArrayList<Offer> categoryoffers;
}
