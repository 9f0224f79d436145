package com.garmeria.mananews.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ab;
import android.support.v4.app.ae;

import com.garmeria.mananews.R;
import com.garmeria.mananews.broadcast.UploadBroadcastReceiver;

public class UploadNotification {

    private ab.b_2 builder;
    private ae manager;

    public UploadNotification(Context context) {
        builder = new ab.b_2(context);
        manager = ae.a(context);
    }

    public void showStart(Context context) {
        Intent intent = new Intent(context, UploadBroadcastReceiver.class);
        intent.putExtra("notificationId", 54892);

        PendingIntent broadcast = PendingIntent.getBroadcast(context, 301, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = builder
                .a(R.drawable.upload_anim)
                .b(2)
                .a((CharSequence) "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 ...")
                .a(true)
                .a(new ab.a_2(R.drawable.ic_cross, "\u0644\u063a\u0648 \u0639\u0645\u0644\u06cc\u0627\u062a", broadcast))
                .a(100, 0, false)
                .b((CharSequence) "%0")
                .c("\u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0628\u0647 \u062e\u0628\u0631\u06af\u0632\u0627\u0631\u06cc ...")
                .a();

        manager.a(54892, notification);
    }

    public void showProgress(int progress) {
        Notification notification = builder
                .a(100, progress, false)
                .b((CharSequence) ("%" + String.valueOf(progress)))
                .a();

        manager.a(54892, notification);
    }

    public void showSuccess() {
        builder.b.clear();
        Notification notification = builder
                .a(R.mipmap.ic_launcher)
                .b(2)
                .a(false)
                .a((CharSequence) "\u0627\u0631\u0633\u0627\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f")
                .a(0, 0, false)
                .b((CharSequence) "%100")
                .c("\u0627\u0631\u0633\u0627\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f")
                .a();

        manager.a(54892);
        manager.a(54892, notification);
    }

    public void showError(String message) {
        builder.b.clear();

        Notification notification = builder
                .a(R.mipmap.ic_launcher)
                .b(2)
                .a(false)
                .a((CharSequence) "\u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f")
                .b((CharSequence) message)
                .a(0, 0, false)
                .c("\u0627\u0631\u0633\u0627\u0644 \u062e\u0628\u0631 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f")
                .a();

        manager.a(54892);
        manager.a(54892, notification);
    }
}
