/*
 * Turns a JSON string into a Cart with Jackson, returning null instead of throwing when the text
 * cannot be mapped.
 */
package com.dratatec.JSONParser;

import com.dratatec.model.Cart;

import org.codehaus.jackson.map.ObjectMapper;

public class CartGetter {

	ObjectMapper objectMapper = new ObjectMapper();
		
	public Cart getCartItems(String data)
	{
		Cart cartdata;
		try{	
			
				Cart cart = new Cart();
				cartdata = objectMapper.readValue(data, Cart.class);				
			}
			catch (Exception e) {
				e.printStackTrace();
				cartdata=null;
			}
			return cartdata;
	}
	
}
