/*
 * Handles the cancel action of an upload notification. For notification ID 54892 it removes that
 * notification and sends UploadService an intent with the action "UploadService.Cancel"; other IDs
 * are ignored.
 */
package com.garmeria.mananews.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmeria.mananews.notification.UploadService;

public class UploadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing notificationId extra reads as 0 and matches no case.
        switch (intent.getExtras().getInt("notificationId")) {

            case 54892:

                // Obtain NotificationManager reference
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Cancel the notification
                manager.cancel(54892);

                // Send the cancel action to the upload service
                Intent serviceIntent = new Intent(context, UploadService.class);
                serviceIntent.setAction("UploadService.Cancel");
                context.startService(serviceIntent);

                break;
        }
    }
}
