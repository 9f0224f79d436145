/*
 * Drives one upload notification through its lifecycle under a fixed id. showStart posts an
 * ongoing notification with a progress bar and a cancel action that broadcasts to
 * UploadBroadcastReceiver. showProgress moves the bar, and showSuccess or showError turn it into a
 * final, dismissible notification. A single builder is reused across calls, so every earlier
 * setting carries over unless overwritten; showProgress therefore relies on showStart having run
 * on the same instance.
 */
package com.garmeria.mananews.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.garmeria.mananews.R;
import com.garmeria.mananews.broadcast.UploadBroadcastReceiver;

public class UploadNotification {

    private NotificationCompat.Builder builder;
    private NotificationManagerCompat manager;

    public UploadNotification(Context context) {
        builder = new NotificationCompat.Builder(context);
        manager = NotificationManagerCompat.from(context);
    }

    public void showStart(Context context) {
        Intent intent = new Intent(context, UploadBroadcastReceiver.class);
        // The broadcast carries the same id the notification is posted under below.
        intent.putExtra("notificationId", 54892);

        // FLAG_CANCEL_CURRENT cancels any earlier cancel PendingIntent with request code 301, so
        // only the latest one is live.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 301, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = builder
                .setSmallIcon(R.drawable.upload_anim)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle("\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 ...")
                .setOngoing(true)
                .addAction(new NotificationCompat.Action(R.drawable.ic_cross, "\u0644\u063a\u0648 \u0639\u0645\u0644\u06cc\u0627\u062a", broadcast))
                .setProgress(100, 0, false)
                .setContentText("%0")
                .setTicker("\u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0628\u0647 \u062e\u0628\u0631\u06af\u0632\u0627\u0631\u06cc ...")
                .build();

        manager.notify(54892, notification);
    }

    public void showProgress(int progress) {
        // Only progress and text change; the title, icon, ongoing state and cancel action remain
        // from showStart.
        Notification notification = builder
                .setProgress(100, progress, false)
                .setContentText("%" + progress)
                .build();

        manager.notify(54892, notification);
    }

    public void showSuccess() {
        // Removes the cancel action added in showStart; because the builder is reused, its actions
        // would otherwise stay on the final notification.
        builder.mActions.clear();
        // setProgress(0, 0, false) removes the bar, and setOngoing(false) lets the user dismiss
        // the notification.
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(false)
                .setContentTitle("\u0627\u0631\u0633\u0627\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f")
                .setProgress(0, 0, false)
                .setContentText("%100")
                .setTicker("\u0627\u0631\u0633\u0627\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f")
                .build();

        // Cancel-then-notify posts the final state afresh under id 54892 instead of updating the
        // ongoing notification in place.
        manager.cancel(54892);
        manager.notify(54892, notification);
    }

    public void showError(String message) {
        // Also works on a fresh instance with no prior showStart, as cancelUpload in UploadService
        // uses it.
        builder.mActions.clear();

        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(false)
                .setContentTitle("\u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f")
                .setContentText(message)
                .setProgress(0, 0, false)
                .setTicker("\u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f")
                .build();

        manager.cancel(54892);
        manager.notify(54892, notification);
    }
}
