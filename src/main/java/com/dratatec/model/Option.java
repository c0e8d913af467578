/*
 * Jackson-mapped product attribute with title, input type, current value and the list of allowed
 * values.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Option {
	

public String attribute_id;
public String title;
public String input;
public String value;
/**
 * Choices for this attribute; stays null when the JSON omits the key.
 */
public ArrayList<OptionValue> options;
}
