package com.dalnevia.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

import java.util.Date;

/**
 * Schedules deferred notifications through JobScheduler and posts immediate ones on a single
 * shared channel.
 */
public class Notifications {

    private static final NotificationChannel DEFAULT_CHANNEL;

    private static final String DEFAULT_CHANNEL_ID = "vox-internal";
    /**
     * Five minutes in milliseconds: the latest the job may run after its earliest allowed time.
     */
    private static final long SCHEDULER_DEADLINE_VARIANCE = 300000;

    private Notifications() {}

    public static void schedule(DeferredNotification notification) {
        VoxLog.log(String.format("Deferred notification scheduled for %s milliseconds", notification.getTrigger()));
        Context context = Application.getContext();
        // A notification that cannot be serialised is logged and dropped, since the job could not
        // rebuild it.
        if (TextUtils.isEmpty(notification.toJson())) {
            VoxLog.log("Deferred notification could not be converted to JSON");
        }
        else {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString(NotificationJobService.NOTIFICATION_KEY, notification.toJson());
            long start = new Date().getTime();
            // The trigger is absolute, so this converts it to a delay from now; a trigger in the
            // past runs at once (JobInfo rejects a negative latency).
            long latency = Math.max(0, notification.getTrigger() - start);
            ComponentName componentName = new ComponentName(context, NotificationJobService.class);
            // Each job takes a fresh ID from the same counter used for notification IDs, so jobs
            // never replace one another by ID.
            JobInfo.Builder builder = new JobInfo.Builder(nextId(), componentName)
                    .setMinimumLatency(latency)
                    .setOverrideDeadline(latency + SCHEDULER_DEADLINE_VARIANCE)
                    .setPersisted(true)
                    .setExtras(bundle);

            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            scheduler.schedule(builder.build());
        }
    }

    public static void send(@Nullable PushNotification notification) {
        Context context = Application.getContext();
        // Nothing is posted when the user has turned notifications off; this is logged the same
        // way as a null notification.
        if (notification == null || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            VoxLog.log("Push notification attempted, but notification was null or was denied by user");
        }
        else {
            VoxLog.log("Push notification requested");
            // Creating a channel that already exists has no effect, so calling this on every send
            // is harmless.
            createChannel(context);
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    DEFAULT_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            if (notification.hasContentIntent()) {
                builder.setContentIntent(notification.getContentIntent());
            }

            if (notification.hasCustomViews()) {
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(notification.getCustomSmallView())
                        .setCustomBigContentView(notification.getCustomLargeView());
            }
            // A new ID for every post means a notification never replaces an earlier one, even
            // with the same tag.
            manager.notify(String.format("com.dalnevia.%s", notification.getTag().value), nextId(), builder.build());
        }
    }

    /**
     * On Oreo and higher, you need to create a NotificationChannel and pass it to the manager
     * so that it knows how to display the notification (and who manages it). Therefore,
     * the notification needs to have this channel's ID set as part of its metadata too.
     */
    private static void createChannel(Context context) {
        if (DEFAULT_CHANNEL != null) {
            NotificationManager service = context.getSystemService(NotificationManager.class);
            service.createNotificationChannel(DEFAULT_CHANNEL);
        }
    }

    /**
     * Notifications are identified by a tag and an integer ID. The ID is the last stored ID
     * plus one, wrapping back to 0 when it reaches the maximum integer value.
     */
    private static int nextId() {
        int nextId = AppSettings.getLastNotificationId() + 1;
        // The counter goes back to 0 instead of overflowing; for example, a stored value of
        // MAX_VALUE - 1 gives 0.
        if (nextId >= Integer.MAX_VALUE) {
            nextId = 0;
        }
        // The ID is stored before use so every call in the same run gets a different number.
        AppSettings.setLastNotificationId(nextId);
        return nextId;
    }

    static {
        DEFAULT_CHANNEL = new NotificationChannel(
                DEFAULT_CHANNEL_ID,
                "VOX Internal",
                NotificationManager.IMPORTANCE_DEFAULT);
    }
}
