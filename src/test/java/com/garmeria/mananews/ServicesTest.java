/*
 * Robolectric tests of the background parts. They cover the connectivity receiver,
 * NotificationService, which receives MQTT messages and posts news notifications, UploadService
 * with its notification and cancel receiver, and the download-complete receiver that opens the
 * update apk. publish sends a JSON array to the broker, waits until the expected NotifyModel rows
 * exist, then waits for an empty task submitted to MainActivity.executor before checking the exact
 * count. Preferences are flipped through PrefUtil between publishes to change how notifications
 * are posted.
 */
package com.garmeria.mananews;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.garmeria.mananews.API.NetworkState;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.broadcast.UploadBroadcastReceiver;
import com.garmeria.mananews.model.NotifyModel;
import com.garmeria.mananews.model.ReportModel;
import com.garmeria.mananews.notification.NotificationService;
import com.garmeria.mananews.notification.UploadService;
import com.garmeria.mananews.start.AppHost;
import com.garmeria.mananews.utils.DownloadKeys;
import com.garmeria.mananews.utils.PrefUtil;
import com.orm.SugarRecord;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Mask of the two default flags whose presence follows the sound and vibrate preferences.
     */
    private static final int SOUND_VIBRATE = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    private Application app;
    private ShadowNotificationManager nm;
    private ServiceController<NotificationService> service;
    private DownloadManager dm;
    private DownloadManager.Request request;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The service started by push is destroyed after each test so it does not outlive that test.
     */
    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
    }

    /**
     * Broadcasts are delivered on the main looper, so it is idled before the receivers' effects
     * are checked.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * commit writes synchronously, so the value is in place before the service reads it.
     */
    private void pref(String key, boolean on) {
        PrefUtil.getPreferences(app).edit().putBoolean(key, on).commit();
    }

    private void push(Intent intent) {
        service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    // publishes items ("101fa": news 101 in fa), waits until `rows` NotifyModel rows are stored and the fetcher is done
    private void publish(long rows, String... items) throws Exception {
        StringBuilder json = new StringBuilder();
        // The first three characters of each item are the news id and the rest is the language, so
        // "102en" becomes {"news_id":102,"lang":"en"}; ids must have exactly three digits.
        for (String item : items)
            json.append(json.length() == 0 ? "[" : ",").append("{\"news_id\":").append(item, 0, 3)
                    .append(",\"lang\":\"").append(item.substring(3)).append("\"}");
        // A new client id per call avoids clashing with earlier connections. The message is sent
        // with QoS 1 and not retained.
        MqttClient client = new MqttClient(AppHost.brokerUrl, "test" + System.nanoTime(), new MemoryPersistence());
        client.setTimeToWait(5000);
        client.connect();
        client.publish("mana/news/all", json.append("]").toString().getBytes("UTF-8"), 1, false);
        client.disconnect();
        client.close();
        AppHost.idleUntil(() -> SugarRecord.count(NotifyModel.class) >= rows);
        MainActivity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Checking equality after the >= wait catches extra rows the wait alone would let through.
        assertEquals(rows, SugarRecord.count(NotifyModel.class));
    }

    @Test
    public void connectivityStartsPushServiceAndNewItemIsNotifiedWithSoundPrefs() throws Exception {
        // With a network present and notifications on by default, the broadcast sets
        // NetworkState.mode to 1 and starts NotificationService; the started intent is then run.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, NetworkState.mode);
        push(shadowOf(app).getNextStartedService());

        publish(1, "101fa");
        // One new item is posted under its news id, with the stored title as text and both default
        // flags set; its tap intent opens the single breaking item.
        Notification n = nm.getNotification(101);
        assertEquals(1, nm.size());
        assertEquals(SugarRecord.first(NotifyModel.class).getTitle(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SOUND_VIBRATE, n.defaults & SOUND_VIBRATE);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("single", tap.getStringExtra("Breaking"));
        assertEquals(101, tap.getIntExtra("itemId", 0));

        pref("vibrate", false);
        pref("sound", false);
        // With both preferences off, the next item gets neither default, and only one notification
        // remains active.
        publish(2, "102fa");
        assertEquals(1, nm.size());
        assertEquals(0, nm.getNotification(102).defaults & SOUND_VIBRATE);

        // With the network gone, the broadcast sets mode 0 and starts no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, NetworkState.mode);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void twoNewItemsAreGroupedAndItemsStoredPerLanguageAreNotFetchedAgain() throws Exception {
        push(new Intent(app, NotificationService.class));
        // One message with the same id in two languages stores two rows and posts one grouped
        // notification, id 10, with two text lines.
        publish(2, "102fa", "102en");
        assertEquals(1, nm.size());
        assertEquals(2, nm.getNotification(10).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // 102en is already stored, so only 104fa is new. The row count rises to 3 and a single
        // notification for 104 is what remains.
        publish(3, "102en", "104fa");
        assertEquals(1, nm.size());
        assertNotNull(nm.getNotification(104));
    }

    @Test
    public void notificationsOffStartsNoServiceAndPostsNothing() throws Exception {
        // With notifications off, the receiver starts nothing. A service started directly still
        // stores the row but posts nothing.
        pref("notification", false);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());

        push(new Intent(app, NotificationService.class));
        publish(1, "105fa");
        assertEquals(0, nm.size());
    }

    /**
     * Sends every form field with a filler value plus the given body, then waits until
     * notification 54892 loses its ongoing flag, which marks the upload finished whether it worked
     * or not.
     */
    private Notification upload(String body) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (String key : new String[]{"title", "fname", "lname", "email", "mobile", "sec_code"})
            params.put(key, key + "1");
        params.put("body", body);
        Robolectric.buildService(UploadService.class, new Intent(app, UploadService.class).setAction("UploadService.Upload")
                .putExtra("params", params).putExtra("session", "s1")).create().startCommand(0, 1);
        AppHost.idleUntil(() -> (nm.getNotification(54892).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        return nm.getNotification(54892);
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void uploadSucceedsAndItsCancelActionCancelsTheNotification() throws Exception {
        // A successful upload sets a success title and stores one ReportModel.
        Notification done = upload("body1");
        assertEquals("ارسال با موفقیت انجام شد", text(done, Notification.EXTRA_TITLE));
        assertEquals(1, SugarRecord.count(ReportModel.class));

        // The cancel receiver removes the notification and starts UploadService with the Cancel
        // action, which stops the service itself.
        broadcast(new Intent(app, UploadBroadcastReceiver.class).putExtra("notificationId", 54892));
        assertNull(nm.getNotification(54892));
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("UploadService.Cancel", cancel.getAction());
        assertTrue(shadowOf(Robolectric.buildService(UploadService.class, cancel).create().startCommand(0, 2).get()).isStoppedBySelf());
    }

    @Test
    public void uploadRefusedOrUnreachableShowsTheError() throws Exception {
        // An empty body ends with the failure title and a required-text message.
        Notification refused = upload("");
        assertEquals("ارسال خبر ناموفق بود", text(refused, Notification.EXTRA_TITLE));
        assertEquals("وارد کردن متن خبر الزامی است.", text(refused, Notification.EXTRA_TEXT));

        // A path the server does not serve yields the general error string, and an unreachable
        // address yields the network error; neither stores a report.
        PrefUtil.putString(app, "server_url", AppHost.server.url() + "missing/");
        assertEquals(app.getString(R.string.error_general), text(upload("body1"), Notification.EXTRA_TEXT));
        PrefUtil.putString(app, "server_url", "http://127.0.0.1:9/");
        assertEquals(app.getString(R.string.error_network), text(upload("body1"), Notification.EXTRA_TEXT));
        assertEquals(0, SugarRecord.count(ReportModel.class));
    }

    private long enqueue() {
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        request = new DownloadManager.Request(Uri.parse(AppHost.server.url() + "apk/mananews.apk"));
        // The id is kept in DownloadKeys so the completion receiver can tell this download from
        // others.
        return DownloadKeys.downloadId = dm.enqueue(request);
    }

    private void downloadComplete(long id) {
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void downloadCompleteInstallsOnlyOurUpdate() {
        long id = enqueue();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion for another id is ignored: no toast and no activity.
        downloadComplete(id + 1);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // For the stored id with a successful status, a toast appears and an ACTION_VIEW intent
        // opens a file URI with the apk MIME type.
        downloadComplete(id);
        assertEquals("دریافت فایل به اتمام رسید", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());

        // Once removed, the download can no longer be found, so a repeat completion starts
        // nothing.
        dm.remove(id);
        downloadComplete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
