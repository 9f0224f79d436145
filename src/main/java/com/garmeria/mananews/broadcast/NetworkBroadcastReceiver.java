/*
 * Keeps notification polling and the offline flag in step with connectivity on Wi-Fi state
 * changes, connectivity changes and boot. When NetworkUtil reports a connection, it starts
 * NotificationService if notifications are enabled and the service is not already running, then
 * marks the app online. Otherwise it stops the service if it is running and marks the app offline.
 * The mode is written both to NetworkState.mode and through MainActivity.setOfflineMode, so the
 * two always change together here.
 */
package com.garmeria.mananews.broadcast;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.garmeria.mananews.API.NetworkState;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.utils.NetworkUtil;
import com.garmeria.mananews.utils.PrefUtil;
import com.garmeria.mananews.notification.NotificationService;

import java.util.List;

/**
 * start service when wifi or mobile network is up
 */

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction())
        {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case Intent.ACTION_BOOT_COMPLETED:

                if (NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED)
                {
                    // The running check avoids sending a second start request to a service that is
                    // already up.
                    if (PrefUtil.isNotificationEnabled(context) && !isServiceRunning(NotificationService.class, context))
                        context.startService(new Intent(context, NotificationService.class));

                    NetworkState.mode = 1;
                    MainActivity.setOfflineMode(false);
                }
                else
                {
                    if(isServiceRunning(NotificationService.class, context))
                        context.stopService(new Intent(context, NotificationService.class));

                    NetworkState.mode = 0;
                    MainActivity.setOfflineMode(true);
                }
                break;
        }
    }

    /**
     * Scans all running services the ActivityManager reports and matches by fully qualified class
     * name; the first match ends the loop.
     */
    private boolean isServiceRunning(Class<? extends Service> service, Context context)
    {

        boolean running = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services)
        {
            if (service.getName().equals(runningServiceInfo.service.getClassName()))
            {
                running = true;
                break;
            }
        }

        return running;
    }
}
