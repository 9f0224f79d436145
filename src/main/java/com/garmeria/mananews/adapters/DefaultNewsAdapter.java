/*
 * A NewsAdapter with no changes; it passes the fragment and list straight to the parent
 * constructor.
 */
package com.garmeria.mananews.adapters;

import com.garmeria.mananews.fragments.NewsListFragment;
import com.garmeria.mananews.model.NewsModel;

import java.util.List;

public class DefaultNewsAdapter extends NewsAdapter {

    public DefaultNewsAdapter(NewsListFragment fragment, List<NewsModel> newsList) {
        super(fragment, newsList);
    }
}
