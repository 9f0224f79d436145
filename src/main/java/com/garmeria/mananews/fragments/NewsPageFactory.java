/*
 * Hosts a NewsPagerAdapter in a ViewPager over a list handed in by newInstance, opening at the
 * given index. The adapter is built on the child fragment manager, so its detail pages are kept
 * and restored inside this fragment rather than in the activity's manager.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.mananews.R;
import com.garmeria.mananews.adapters.NewsPagerAdapter;
import com.garmeria.mananews.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe pager of detail pages. The list is kept in a field: the models lose their record id and
 * language when serialized.
 */
public class NewsPageFactory extends Fragment {

    /**
     * Empty by default, so a fragment recreated without newInstance shows no pages instead of
     * failing.
     */
    private List<NewsModel> newsList = new ArrayList<>();
    /**
     * Index of the page to open, from 0 to the list size minus one.
     */
    private int position;
    private ViewPager pager;

    public static NewsPageFactory newInstance(List<NewsModel> list, int position) {
        NewsPageFactory fragment = new NewsPageFactory();
        fragment.newsList = list;
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = (ViewPager) inflater.inflate(R.layout.fragment_news_page, container, false);
        pager.setAdapter(new NewsPagerAdapter(getChildFragmentManager(), newsList));
        // Called after setAdapter, since the pager has no pages to move to before it has an
        // adapter.
        pager.setCurrentItem(position);
        return pager;
    }

    @Override
    public void onDestroyView() {
        // reopen at the page last shown
        position = pager.getCurrentItem();
        super.onDestroyView();
    }
}
