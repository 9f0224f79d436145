/*
 * Builds and posts breaking-news notifications from NotifyModel rows not yet marked as notified.
 * showPendingNotifications reads rows with NOTIFY = 0 and shows either one standalone notification
 * or one inbox-style group. Building either kind marks each item notified and saves it, so this
 * path shows a row at most once. Posting first clears all of the app's current notifications, then
 * applies light, vibration and sound defaults from preferences, and reaches the system only when
 * notifications are enabled.
 */
package com.garmeria.mananews.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.garmeria.mananews.R;
import com.garmeria.mananews.activities.SplashActivity;
import com.garmeria.mananews.utils.PrefUtil;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.NewsModel;
import com.garmeria.mananews.model.NotifyModel;

import java.util.List;

public class NotificationHelper {

    public static void showNotification(Context context, NotifyModel newsModel) {
        Notification notification = buildSingleNotification(context, newsModel);
        notification.contentIntent = singleContentIntent(context, SplashActivity.class, newsModel);

        NotificationManager manager = getNotificationManager(context);
        // Clearing everything first means a new single notification replaces any earlier group or
        // single one instead of stacking with it.
        manager.cancelAll();

        // The item's rid is the notification id, so posting the same item again updates it in
        // place.
        notifyWithFlags(context, newsModel.getRid(), notification);
    }

    private static void showGroupNotification(ContextWrapper context, List<NotifyModel> items) {
        Notification notification = buildGroupNotification(context, items);

        NotificationManager manager = getNotificationManager(context);
        manager.cancelAll();

        // The tap intent carries only the first item's lang, and the group is always posted under
        // id 10.
        notification.contentIntent = groupContentIntent(context, SplashActivity.class, items.get(0).getLang());

        notifyWithManager(context, 10, notification, manager);
    }

    public static void notifyWithFlags(Context context, int id, Notification notification) {
        applyDefaults(context, notification);

        // The item was already marked notified while building, so when notifications are disabled
        // it is consumed and not shown later.
        if (PrefUtil.isNotificationEnabled(context))
            getNotificationManager(context).notify(id, notification);
    }

    public static void notifyWithManager(Context context, int id, Notification notification, NotificationManager manager) {
        applyDefaults(context, notification);

        if (PrefUtil.isNotificationEnabled(context))
            manager.notify(id, notification);
    }

    public static void applyDefaults(Context context, Notification notification) {
        // Flags and defaults are ORed in, so bits already set are kept; auto-cancel removes the
        // notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        if (PrefUtil.isVibrateEnabled(context))
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        if (PrefUtil.isSoundEnabled(context))
            notification.defaults |= Notification.DEFAULT_SOUND;
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Notification buildSingleNotification(Context context, NotifyModel item) {
        // Saving notify=true here takes the item out of the NOTIFY = 0 query in
        // showPendingNotifications.
        item.setNotify(true);
        item.save();

        String notificationText = getNotificationText(item);
        // Any language other than fa goes to the Breaking_en channel.
        String channel = item.getLang().equals("fa") ? "Breaking_fa" : "Breaking_en";

        return newBuilder(context)
                .setContentText(notificationText)
                .setTicker(notificationText)
                .setChannelId(channel)
                .build();
    }

    public static Notification buildGroupNotification(Context context, List<NotifyModel> items) {
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();

        for (int i = 0; i < items.size(); i++) {
            NotifyModel item = items.get(i);
            String notificationText = getNotificationText(item);

            // Lines are numbered from 1; for example, three items give lines starting with 1 - , 2
            // - and 3 - .
            inbox.addLine((i + 1) + " - " + notificationText);

            item.setNotify(true);
            item.save();
        }

        inbox.setBigContentTitle("Example Broadcaster");
        inbox.setSummaryText(items.size() + " \u062e\u0628\u0631 \u062c\u062f\u06cc\u062f");

        // The channel follows the first item only, even when the group mixes languages.
        String channel = items.get(0).getLang().equals("fa") ? "Breaking_fa" : "Breaking_en";

        return newBuilder(context)
                .setStyle(inbox)
                .setContentText(items.size() + " \u062e\u0628\u0631 \u0641\u0648\u0631\u06cc \u062c\u062f\u06cc\u062f")
                .setChannelId(channel)
                .setAutoCancel(true)
                .setTicker("\u0627\u062e\u0628\u0627\u0631 \u0641\u0648\u0631\u06cc")
                .build();

    }

    private static String getNotificationText(NewsModel item) {
        // Uses the short text when it is non-null and non-empty, otherwise the title; for example,
        // snews "" falls back to the title.
        return item.getSnews() != null && !item.getSnews().equals("") ? item.getSnews() : item.getTitle();
    }

    public static NotificationCompat.Builder newBuilder(Context context) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setPriority(NotificationCompat.PRIORITY_MAX);
    }

    private static PendingIntent singleContentIntent(Context context, Class<?> target, NewsModel newsModel) {
        Intent notificationPressIntent = new Intent(context, target);
        notificationPressIntent.putExtra("Breaking", "single");
        notificationPressIntent.putExtra("itemId", newsModel.getRid());
        notificationPressIntent.putExtra("lang", newsModel.getLang());
        notificationPressIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The single and group intents differ only in extras and flags and both use request code
        // 0, so they resolve to the same PendingIntent, and FLAG_UPDATE_CURRENT makes the latest
        // call's extras replace the earlier ones.
        return buildTaskStack(context, notificationPressIntent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static TaskStackBuilder buildTaskStack(Context context, Intent notificationPressIntent) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // The back stack is SplashActivity's declared parent chain followed by the tap intent
        // itself.
        taskStackBuilder.addParentStack(SplashActivity.class);
        taskStackBuilder.addNextIntent(notificationPressIntent);

        return taskStackBuilder;
    }

    private static PendingIntent groupContentIntent(Context context, Class<?> target, String lang) {
        Intent notificationPressIntent = new Intent(context, target);
        notificationPressIntent.putExtra("Breaking", "group");
        notificationPressIntent.putExtra("lang", lang);
        notificationPressIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return buildTaskStack(context, notificationPressIntent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showPendingNotifications(ContextWrapper context) {
        // Selects rows that no build method has marked yet; an empty result posts nothing.
        List<NotifyModel> list = BaseModel.find(NotifyModel.class, "NOTIFY = ?", "0");

        // Exactly one pending row gets a standalone notification with its own item id in the tap
        // intent; two or more rows become one group.
        if (list.size() == 1) {
            showNotification(context, list.get(0));
        } else if (list.size() > 1) {
            showGroupNotification(context, list);
        }
    }
}
