/*
 * Builds a NewsListFragment for one tab by putting the tab number under ARG_TAB; without
 * ARG_SERVICE_ID the list fetches tab news.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;

/**
 * tab 0: latest news, tab 1: most viewed
 */
public class TabFragmentFactory {

    public static NewsListFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt(NewsListFragment.ARG_TAB, tab);

        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
