/*
 * Shows every stored LaterModel row and reloads them whenever they may have changed: on every
 * resume and on every back-stack change of the host's fragment manager. The listener is added when
 * the view is built and removed when the view is destroyed, so it never reloads into a view that
 * is gone.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.mananews.R;
import com.garmeria.mananews.adapters.LaterAdapter;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.LaterModel;

/**
 * The favourites tab: news saved for later reading.
 */
public class HomeFragment extends Fragment {

    private RecyclerView recyclerView;

    // a detail page may save or unsave an item while this tab stays resumed under it
    private final FragmentManager.OnBackStackChangedListener reloader = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getFragmentManager().addOnBackStackChangedListener(reloader);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        // Paired with the add in onCreateView; without it the manager would keep calling reload
        // for this fragment after its view was gone.
        getFragmentManager().removeOnBackStackChangedListener(reloader);
        super.onDestroyView();
    }

    private void reload() {
        // Guards against a call before onCreateView; each reload sets a fresh adapter over the
        // current rows rather than updating the old one.
        if (recyclerView != null)
            recyclerView.setAdapter(new LaterAdapter(this, BaseModel.newListAll(LaterModel.class)));
    }
}
