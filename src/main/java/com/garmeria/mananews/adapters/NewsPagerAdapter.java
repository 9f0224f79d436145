package com.garmeria.mananews.adapters;

import android.os.Parcelable;
import android.support.v4.app.s;

import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.model.NewsModel;

import java.util.List;

/**
 * Each page is a NewsDetailFragment built from the item at the same index, so the page order
 * follows the list order.
 */
public class NewsPagerAdapter extends s {

    private List<NewsModel> newsList;

    public NewsPagerAdapter(android.support.v4.app.n fm, List<NewsModel> newsList) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public android.support.v4.app.i a(int position) {
        return NewsDetailFragment.newInstance(newsList.get(position));
    }

    @Override
    public int b() {
        return newsList.size();
    }

    @Override
    public Parcelable a() {
        return null;
    }
}
