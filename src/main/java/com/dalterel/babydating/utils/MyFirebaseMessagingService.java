package com.dalterel.babydating.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.NotificationActivity;
import com.dalterel.babydating.events.BadgeEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a notification for every incoming FCM message. Also posts the unread count to EventBus
 * listeners.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String title = "";
        String message = "";


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            title= remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }


        // Check if message contains a data payload.
        Map<String, String> data = null;
        // A title or body in the data payload overrides the one from the notification payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            data = remoteMessage.getData();

            if (data.containsKey("title")) {
                title = data.get("title");
            }

            if (data.containsKey("body")) {
                message = data.get("body");
            }
        }


        // build the pending intent
        Intent notificationIntent = new Intent(this, NotificationActivity.class);


        if (data != null) {
            // put all the data from payload into intent
            for (String key : data.keySet()) {
                // Every data entry is copied as a string extra, so NotificationActivity receives
                // the whole payload.
                notificationIntent.putExtra(key, data.get(key));
            }


            // count
            if (data.containsKey("total_unread_count")) {
                // A non-numeric count makes parseInt throw, which ends this call before any
                // notification is shown.
                int unReadMessageCount = Integer.parseInt(data.get("total_unread_count"));
                EventBus.getDefault().post(new BadgeEvent(unReadMessageCount));
            }

        }

        // With notifications turned off in the settings, only the badge above is updated.
        if (!MyApplication.getInstance().getIsNotification()) {
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. Tapping any earlier
        // notification opens with the newest message's extras.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentIntent(notificationPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundNotification))
                .setAutoCancel(true);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id from 0 to 9998 usually gives each message its own notification. Two messages
        // that get the same id replace each other.
        notificationManager.notify((int)(Math.random() * 9999), notificationBuilder.build());
    }


    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }


        return R.drawable.ic_notification;
    }
}
