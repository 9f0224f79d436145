/*
 * Static holder that MainActivity sets from DownloadManager.enqueue.
 */
package com.garmeria.mananews.utils;

/**
 * The id of the app update that DownloadManager is fetching; 0 while none is.
 */
public class DownloadKeys {
    public static long downloadId = 0;
}
