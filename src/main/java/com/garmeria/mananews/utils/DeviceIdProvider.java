/*
 * Returns the device's ANDROID_ID from secure settings.
 */
package com.garmeria.mananews.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdProvider {

    private Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When no ANDROID_ID is available a random UUID is returned, which differs on every call
        // since nothing stores it.
        return id != null ? id : UUID.randomUUID().toString();
    }
}
