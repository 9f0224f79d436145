/*
 * Shows the preference screen from pref_main_page; the preference library writes each change as
 * the user makes it.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.garmeria.mananews.R;

/**
 * Language, notification, vibrate and sound; PrefUtil reads them.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_main_page);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paints the page with the app's background colour so it is opaque inside main_container.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
    }
}
