/*
 * Receives Google Cloud Messaging callbacks and turns data messages into a system notification.
 * onRegistered passes the device id to Controller.register. The other lifecycle callbacks only
 * log. onMessage forwards the extras to generateNotification only when a "message" key is present.
 * generateNotification reads the title, message, image URL and two link fields from that bundle.
 * It tries to fetch the image for an expanded picture style, then posts a notification whose tap
 * opens FirstActivity with the link fields as extras.
 */
package com.dratatec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dratatec.PushNotification.Controller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("PrestaShop notification", "onRegistered");
        Log.i(TAG, "Device registered: regId = " + registrationId);
        Log.d(TAG, "Your device registred with GCM");
        Controller.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, getString(R.string.gcm_unregistered));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Messages whose extras lack a "message" key are dropped without a notification or a log
        // line.
        if (intent.getExtras().containsKey("message")){
            generateNotification(context, intent.getExtras());
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        String message = getString(R.string.gcm_deleted, total);
        Log.d(TAG, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        Log.d(TAG, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        Log.d(TAG, getString(R.string.gcm_recoverable_error, errorId));
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */

    private static void generateNotification(Context context, Bundle bundle) {

        int icon = R.drawable.ic_notification;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        String Message = bundle.getString("message");
        String Title = bundle.getString("title");
        String imgUrl = bundle.getString("imageurl");
        // Only spaces are escaped, so "a b.jpg" becomes "a%20b.jpg"; other characters pass through
        // unchanged, and a null URL stays null.
        if (imgUrl != null) {
            imgUrl = imgUrl.replace(" ", "%20");
        }

        String ActivityCode = bundle.getString("link_type");
        String ID = bundle.getString("link");

        Log.d("Title", Title + "");
        Log.d("Message", Message + "");
        Log.d("ActivityCode", ActivityCode + "");
        Log.d("ID", ID + "");
        Log.d("imageurl", imgUrl + "");

        try {

            // Both title and message must be present; if either is missing, nothing is posted and
            // the method returns quietly.
            if (Message != null && Title != null) {

                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setBigContentTitle(Title);

                try {
                    // The image is fetched and decoded in line, blocking until the download ends.
                    // A missing imageurl makes new URL(null) throw MalformedURLException, which is
                    // an IOException, so that case also lands in the plain-text fallback below.
                    InputStream picture = (InputStream) new URL(imgUrl).getContent();
                    Bitmap remote_picture = BitmapFactory.decodeStream(picture);
                    picture.close();
                    notiStyle.bigPicture(remote_picture);
                    notiStyle.setSummaryText(Message);
                    mBuilder.setStyle(notiStyle);
                } catch (IOException e) {
					// When the image cannot be fetched, the expanded view shows the full message
					// text instead of a picture.
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Message));
                    e.printStackTrace();
                }

                NotificationManager mNotificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent gotoIntent = new Intent(context, FirstActivity.class);
                gotoIntent.putExtra("ActivityCode", ActivityCode);
                gotoIntent.putExtra("ID", ID);

                // The request code is (int)(Math.random() * 100), so 0 to 99. Distinct codes give
                // each notification its own PendingIntent, while a repeated code with
                // FLAG_UPDATE_CURRENT overwrites the earlier one's ActivityCode and ID extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        (int) (Math.random() * 100), gotoIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder
                        .setSmallIcon(icon)
                        .setTicker(Title)
                        .setWhen(0);

                mBuilder.setAutoCancel(true);
                mBuilder.setContentTitle(Title);
                mBuilder.setContentText(Message);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_notification));

                Notification notification = mBuilder.build();
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                // With the fixed id below, a push arriving while an earlier one is still shown
                // replaces it without sounding or vibrating again.
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                // Id 0 is used for every notification, so each new message replaces the previous
                // one instead of stacking.
                mNotificationManager.notify(0, notification);

            }
        } catch (Throwable t) {
            // Any failure while building or posting, runtime errors included, is printed and the
            // notification is skipped.
            t.printStackTrace();
        }

    }
}
