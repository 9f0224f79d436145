/*
 * Lists the stored breaking-news items with a SimpleNewsAdapter. The list is read once when the
 * view is built, so items stored later appear only when the page is opened again.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.mananews.R;
import com.garmeria.mananews.adapters.SimpleNewsAdapter;
import com.garmeria.mananews.model.NewsModel;

import java.util.ArrayList;

/**
 * The stored breaking news, newest first.
 */
public class BreakingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new list is made here, so the adapter does not hold the collection that getAllNotify
        // returned.
        recyclerView.setAdapter(new SimpleNewsAdapter(new ArrayList<NewsModel>(NewsModel.getAllNotify())));
        return recyclerView;
    }
}
