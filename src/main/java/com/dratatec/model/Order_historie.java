/*
 * Jackson-mapped order status change with status id, name and date.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order_historie {
	
        public String status_id;

        public String status_name;
        public String date_added;

}
