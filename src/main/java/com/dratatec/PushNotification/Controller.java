/*
 * Checks connectivity and uploads a GCM registration id to the shop server. The upload posts a
 * form with the method name and the URL-encoded id, then reads the whole reply as one string. It
 * marks the device as registered on the server through GCMRegistrar only when the JSON "result" is
 * "success". Any error, including a reply that is not JSON, is only logged and leaves that flag
 * unchanged.
 */
package com.dratatec.PushNotification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class Controller {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "Controller";

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false, and so does one that is not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * Sends the GCM registration id to the shop server. Blocking: call it off the UI thread.
	 */
	public static void register(Context context, String regId) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					"http://store.example/kancart/index.php").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("method=KanCart.Push.Register&regId="
					+ URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			String res = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			if (new JSONObject(res).getString("result").equals("success")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception e) {
			Log.d(TAG, "Error" + e.toString());
		}
	}
}
