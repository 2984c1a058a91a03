/*
 * Background task that turns one NotificationInfo into a posted system notification. It reads the
 * service's context field, so the service must set that before calling execute. It downloads a
 * large icon when a photo URL is given. It maps the optional fields onto the builder and onto an
 * intent for NotiActivity, then posts under the info's id.
 */
package kr.cysavik.photoping.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import kr.cysavik.photoping.android.module.NotiActivity;

class GenerateNotification extends AsyncTask<NotificationInfo, Void, Void> {

    final GCMIntentService service;

    GenerateNotification(GCMIntentService service) {
        super();
        this.service = service;
    }

    @Override
    protected Void doInBackground(NotificationInfo... params) {
        // Only the first argument is used; the shown callers pass exactly one info.
        final NotificationInfo notificationInfo = params[0];

        NotificationManager notificationManager = (NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        final Intent notificationIntent = new Intent(service.context, NotiActivity.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service.context);
        builder.setContentTitle(notificationInfo.title)
                .setContentText(notificationInfo.message)
                .setSmallIcon(R.drawable.noti_icon)
                .setWhen(when)
                .setAutoCancel(true);

        // The pattern is a zero delay followed by one vibration of the given length in
        // milliseconds, so "500" gives {0, 500}.
        if (notificationInfo.vibration != null) {
            try {
                builder.setVibrate(new long[]{0, Integer.parseInt(notificationInfo.vibration)});
            } catch (NumberFormatException e) {
                // a non-numeric vibration value is ignored
            }
        }

        // Only the exact string "1" adds the default notification sound; any other value, or none,
        // adds no sound.
        if ("1".equals(notificationInfo.sound)) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        // The image download happens here on the background thread. A failed download returns null
        // and leaves the notification without a large icon.
        if (notificationInfo.photoUrl != null) {
            Bitmap bitmapFromURL = GCMIntentService.getBitmapFromURL(service.context, notificationInfo.photoUrl);
            if (bitmapFromURL != null) {
                builder.setLargeIcon(bitmapFromURL);
            }
        }

        if (notificationInfo.ticker != null) {
            builder.setTicker(notificationInfo.ticker);
        }
        // A value such as "3" shows a count of 3 on the notification; a non-numeric value sets no
        // count.
        if (notificationInfo.number != null) {
            try {
                builder.setNumber(Integer.parseInt(notificationInfo.number));
            } catch (NumberFormatException e) {
                // a non-numeric count is ignored
            }
        }

        // Extras are added only when present, so NotiActivity finds the key absent for each
        // missing field.
        if (notificationInfo.uri != null) {
            notificationIntent.putExtra("uri", notificationInfo.uri);
        }
        if (notificationInfo.myFeedId != null) {
            notificationIntent.putExtra("myFeedId", notificationInfo.myFeedId);
        }
        if (notificationInfo.followFeedId != null) {
            notificationIntent.putExtra("followFeedId", notificationInfo.followFeedId);
        }
        if (notificationInfo.messageId != null) {
            notificationIntent.putExtra("messageId", notificationInfo.messageId);
        }

        // The notification id is the request code, so each notification id keeps its own
        // PendingIntent and only a notification with the same id replaces its extras.
        PendingIntent intent = PendingIntent.getActivity(service.context, notificationInfo.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        Notification notification = builder.build();

        // Posting under an id already in use replaces the earlier notification with that id.
        notificationManager.notify(notificationInfo.id, notification);
        return null;
    }
}
