/*
 * Builds a NewsListFragment for one service by putting its id under ARG_SERVICE_ID, which makes
 * the list treat itself as a service page.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;

public class ServiceFragmentFactory {

    public static NewsListFragment newInstance(int serviceId) {
        Bundle args = new Bundle();
        args.putInt(NewsListFragment.ARG_SERVICE_ID, serviceId);

        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
