/*
 * Handles Firebase Cloud Messaging callbacks. For a message that has a notification part, it shows
 * a system notification whose tap opens LoginActivity when Util.UserID is "0", forwarding the data
 * payload's "action" value, and NotificationActivity otherwise. onNewToken stores each refreshed
 * registration token in private shared preferences, under a key name taken from string resources.
 */
package com.galretra.s3k;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galretra.s3k.Activity.LoginActivity;
import com.galretra.s3k.Activity.NotificationActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Rebuilt for every incoming message, so nothing from a previous message carries over.
     */
    Intent intent = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification part, so no title or body to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        String title = remoteMessage.getNotification().getTitle();
        String messageBody = remoteMessage.getNotification().getBody();
        // Log.d throws on a null message, and a notification may come without a title or body.
        Log.d("Notification title", "" + title);
        Log.d("Notification msg", "" + messageBody);

        // The value "0" selects the login route; any other value goes to NotificationActivity,
        // which gets no extras.
        if (Util.UserID.equals("0")) {
            intent = new Intent(this, LoginActivity.class);
            if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("action")) {
                intent.putExtra("action", remoteMessage.getData().get("action"));
            }
        } else {
            intent = new Intent(this, NotificationActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, and request code 0 is the same
        // for every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setLargeIcon(bm);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one already shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());

    }

    @Override
    public void onNewToken(String token) {
        // apply() writes to disk in the background; readers of the same preference file see the
        // new token in memory right away.
        getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE).edit().putString(getString(R.string.FCM_TOKEN), token).apply();
    }
}
