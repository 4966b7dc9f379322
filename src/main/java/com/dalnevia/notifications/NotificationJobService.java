/*
 * Runs when a scheduled job fires. It reads the notification JSON stored under NOTIFICATION_KEY in
 * the job's extras, rebuilds the DeferredNotification and posts it through Notifications.send. If
 * the extras hold a "url" entry, tapping the notification opens MainActivity with that URL as data
 * and the sub-type as an extra; otherwise the notification has no tap action. All work is done
 * synchronously inside onStartJob.
 */
package com.dalnevia.notifications;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;

import com.dalnevia.Application;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.utils.VoxLog;

public class NotificationJobService extends JobService {

    public static final String NOTIFICATION_KEY = "notification";

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String json = bundle.getString(NOTIFICATION_KEY);
        DeferredNotification meta = DeferredNotification.fromJson(json);
        if (meta == null) {
            VoxLog.log("Deferred notification could not be converted from JSON");
        }
        else {
            String url = meta.getUserInfo("url");
            PendingIntent intent = null;
            if (url != null) {
                Intent i = new Intent(Application.getContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setData(Uri.parse(url));
                i.putExtra(DeferredNotification.SUB_TYPE_KEY, meta.getType());
                // The job's own ID as request code gives each notification its own pending
                // intent, even when another one opens the same URL.
                intent = PendingIntent.getActivity(Application.getContext(), params.getJobId(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
            PushNotification notification = PushNotification
                    .create(meta)
                    .contentIntent(intent)
                    .finalise();
            Notifications.send(notification);
        }
        // False tells the scheduler the work is already finished, so no jobFinished call is
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the scheduler to reschedule the job if it is stopped early.
        return true;
    }
}
