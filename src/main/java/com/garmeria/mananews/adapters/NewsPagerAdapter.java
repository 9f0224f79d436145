/*
 * Pages through a list of news items, building a NewsDetailFragment for a position each time the
 * pager asks for one. saveState returns null, so no saved state bundle is produced for these
 * pages.
 */
package com.garmeria.mananews.adapters;

import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.model.NewsModel;

import java.util.List;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so getCount follows the current size of the list.
     */
    private List<NewsModel> newsList;

    public NewsPagerAdapter(android.support.v4.app.FragmentManager fm, List<NewsModel> newsList) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return NewsDetailFragment.newInstance(newsList.get(position));
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
