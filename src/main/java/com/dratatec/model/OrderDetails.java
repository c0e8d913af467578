/*
 * Jackson-mapped order record with items, addresses, shipping and payment methods, status history
 * and totals.
 */
package com.dratatec.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
 public class OrderDetails {
	
    public String order_id;
    public String display_id;
    public String order_date;
    public ArrayList<OrderItems> order_items;
    public String last_status_id;
    public String currency;
    /**
     * Uses the Serializable Place type, so both addresses can be passed whole between screens.
     */
    public Place billing_address;
    public Method shipping_method;
    public Method payment_method;
    public Place shipping_address;
    public ArrayList<Order_historie> order_status;
    public ArrayList<Total> price_infos;
	
    /**
     * Inner holder for method titles, shared by shipping_method and payment_method.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Method {
        
        public String title;
    }
}
