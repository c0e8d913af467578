/*
 * Jackson-mapped language with a code and a display name.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)  
public class Language {
	
    public String language_code;
    
    public String language_name;

   
}
