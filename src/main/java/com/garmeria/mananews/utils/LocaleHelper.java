/*
 * Switches resources to the app's chosen language.
 */
package com.garmeria.mananews.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.garmeria.mananews.language.AppLanguage;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Applies AppLanguage.language to the context's resources and returns a context of that locale.
     */
    public static Context applyLocale(Context context) {
        Locale locale = new Locale(AppLanguage.language);
        // Also changes the process-wide default locale, so later formatting without an explicit
        // locale follows the app language.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language mirrors the layouts.
        config.setLayoutDirection(locale);
        // The existing resources are updated as well, so the passed context and the returned one
        // agree.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        return context.createConfigurationContext(config);
    }
}
