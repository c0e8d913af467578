/*
 * A customer record for Jackson binding. Fields in the JSON that are not declared here are
 * skipped.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class user {

	public String id_customer;
	public String firstname;
	public String lastname;
	public String email;
	public String newsletter;
}
