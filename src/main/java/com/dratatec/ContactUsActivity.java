package com.dratatec;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the shop's contact details, which the layout takes from res/values/contact.xml.
 */
public class ContactUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
	}
}
