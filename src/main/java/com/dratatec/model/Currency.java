/*
 * Jackson-mapped currency with symbol, code and description.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)  
public class Currency {
    public String currency_symbol;
    public String currency_code;
    public String description;
    
}
