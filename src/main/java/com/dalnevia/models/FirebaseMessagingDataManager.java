package com.dalnevia.models;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnevia.R;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.utils.VoxLog;

import java.io.IOException;
import java.net.URL;

// Builds and shows a notification for each incoming FCM message
public class FirebaseMessagingDataManager extends FirebaseMessagingService {


    /**
     * The image is downloaded synchronously here, so a slow URL delays the notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData() != null) {

            String title = null;

            String body = null;

            Bitmap imageBitmap = null;

            try {
                // An unreadable image URL or a failed download leaves imageBitmap null, and the
                // notification is shown without a picture.
                if (remoteMessage.getData().get("imageUrl") != null) {

                // A malformed URL raises MalformedURLException, which is an IOException and so is
                // caught below.
                URL imageUrl = new URL(remoteMessage.getData().get("imageUrl"));

                    imageBitmap = BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream());
                }

            } catch (IOException e) {
                VoxLog.exceptionLog(e);
            }

            // Check if there is a notification payload. If there is use the parameters therein as precedence, otherwise check
            // within the "data" for any "title" or "body" fields
            if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getTitle()))
                title = remoteMessage.getNotification().getTitle();
            else if (remoteMessage.getData().get("title") != null)
                title = remoteMessage.getData().get("title");

            // Same rule as for the title: a non-empty notification body wins, otherwise the data
            // "body" is used.
            if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getBody()))
                body = remoteMessage.getNotification().getBody();
            else if (remoteMessage.getData().get("body") != null)
                body = remoteMessage.getData().get("body");

            // Intent that opens MainActivity with the tracking URL passed as an extra
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front rather than stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("notification_opened", remoteMessage.getData().get("trackingURL"));

            // Request code 0 and notification id 0 are constant, so each new message replaces the
            // previous notification and, through FLAG_UPDATE_CURRENT, its pending intent's extras.
            PendingIntent pending =
                    PendingIntent.getActivity(
                            this,
                            0,
                            intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Default")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(imageBitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(imageBitmap));


            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id of the channel.
            String id = "Default";
            // The user-visible name of the channel.
            CharSequence name = "Default channel";
            int importance;
            // Channels exist only from Android O on. Creating a channel whose id already exists
            // does not create a duplicate, so it is safe to repeat on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                mNotificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(id);
            }

            // Reusing id 0 means only the latest message is ever visible.
            mNotificationManager.notify(0, builder.build());
        }
    }

}
