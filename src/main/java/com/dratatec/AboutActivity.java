/*
 * Reads the installed package's version name from the package manager and shows it as "Version
 * <name>". If the lookup or the view fails, the error is only logged and the layout stays as
 * inflated.
 */
package com.dratatec;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the app's name and its version name from the package.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_about_version)).setText("Version " + version);
		} catch (Exception e) {
			Log.d("AboutActivity", e.toString());
		}
	}
}
