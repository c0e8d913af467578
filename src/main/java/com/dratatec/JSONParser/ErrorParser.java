/*
 * Shows a message as a long-duration toast built from a custom layout, using the Context given to
 * the constructor; it reads no JSON.
 */
package com.dratatec.JSONParser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.R;

public class ErrorParser {
   

    String TAG = ErrorParser.class.getSimpleName();
   
    Context context;
  
    public ErrorParser(Context c) {    
        this.context = c;
    }
    
	public void showTextError(final String data)
	{
		LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	    // Inflated with no parent; the layout must contain a TextView with id tv_error_msg for
	    // setText to work.
	    View layout = inflater.inflate(R.layout.toast_error_msg, null);    
	    Toast customtoast = new Toast(context);    
	    customtoast.setView(layout);    
	    TextView tv_msg = (TextView) layout.findViewById(R.id.tv_error_msg);  
	    tv_msg.setText(data);
	    customtoast.setDuration(Toast.LENGTH_LONG);    
	    customtoast.show(); 
	}
	
			
}
