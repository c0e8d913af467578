/*
 * Jackson-mapped row of an order list with numeric id, product count, status, total text, date and
 * name.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderList {


    public int order_id;
    public int products;
    public String status;
    public String total;
    public String date_added;
    public String name;
	

}
