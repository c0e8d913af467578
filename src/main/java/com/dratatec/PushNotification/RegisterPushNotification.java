/*
 * Registers the device for GCM push only when a connection is present, and otherwise shows a short
 * toast. With no stored registration id it asks GCM to register under Controller.SENDER_ID. With
 * an id that is not yet marked as registered on the server, it passes the id to
 * Controller.register in a background AsyncTask.
 */
package com.dratatec.PushNotification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

public class RegisterPushNotification {

	Context context = null;
	AsyncTask<Void, Void, Void> mRegisterTask;

	public RegisterPushNotification(Context context) {
		this.context = context;
	}

	public void doRegistration() {
		try {
			if (Controller.isConnectingToInternet(context)) {
			// checkDevice and checkManifest throw when the device or manifest does not support
			// GCM; the outer catch only logs that.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			final String regId = GCMRegistrar.getRegistrationId(context);

			if (regId.equals("")) {
				Log.d("PrestaShop notification", "SENDER ID"
						+ Controller.SENDER_ID);
				GCMRegistrar.register(context, Controller.SENDER_ID);
			} else {
				if (GCMRegistrar.isRegisteredOnServer(context)) {
					Log.d("PrestaShop notification",
							"Already registered with GCM Server");

				} else {
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Log.d("REG id", "ID" + regId);
							Controller.register(context, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Drops the reference once the background registration has finished.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		} else {Toast.makeText(context, "Please connect to Internet connection",	Toast.LENGTH_SHORT).show();} } catch (Exception e) {
			Log.d("RegisterPushNotification", e.toString());
		}
	}
}
