/*
 * Jackson-mapped payment option with module id and name.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethodModel {

	public String id_module;
	public String name;
}
