/*
 * Jackson-mapped address record, also Serializable so it can be put in an Intent or Bundle.
 */
package com.dratatec.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Place implements Serializable{

	public int address_book_id;
	public int country_id;
	public String country_name;
	public int state_id;
	public String state;
	public String firstname;
	public String lastname;
	public String company;
	public String country;
	public String address1;
	public String address2;
	public String city;
	public String postcode;
	public String email;
	public String telephone;
}
