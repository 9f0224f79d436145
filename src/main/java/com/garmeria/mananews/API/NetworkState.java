/*
 * Shared connectivity flag that MainActivity and the list fragments read before making network
 * calls.
 */
package com.garmeria.mananews.API;

/**
 * 0: offline, 1: online; set by SplashActivity and NetworkBroadcastReceiver.
 */
public class NetworkState {
    public static int mode = 0;
}
