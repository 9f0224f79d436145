/*
 * Holds the app-wide language code as shared, mutable static state.
 */
package com.garmeria.mananews.language;

/**
 * 'language' will be initialized in SplashActivity
 */

public class AppLanguage {
    public static String language = "fa";
}
