/*
 * Shows news for either a service or a tab, chosen by which argument key is present. A service
 * page first shows its stored rows and a tab page starts empty; then, when online, the requested
 * page is fetched, stored with the current language and merged into the adapter. Page 1 fills an
 * empty list or goes in front of the stored rows, later pages are appended, and an empty page
 * marks the end. page and loadNews are public, so code holding the fragment can set the next page
 * and fetch it.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.mananews.API.ApiClient;
import com.garmeria.mananews.API.NetworkState;
import com.garmeria.mananews.R;
import com.garmeria.mananews.adapters.DefaultNewsAdapter;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * News of one service, or of a tab (0 latest, 1 most viewed): stored rows at once, then the
 * server's pages.
 */
public class NewsListFragment extends Fragment {

    public static final String ARG_SERVICE_ID = "serviceId";
    public static final String ARG_TAB = "tab";

    /**
     * Server page to fetch next; starts at 1 and is reset to 1 whenever the view is rebuilt.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private DefaultNewsAdapter adapter;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Arguments must be set, as both factories do; a bundle without ARG_SERVICE_ID is treated as a
     * tab.
     */
    private boolean isService() {
        return getArguments().containsKey(ARG_SERVICE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        List<NewsModel> list = isService() ?
                NewsModel.ListByService(getArguments().getInt(ARG_SERVICE_ID)) : new ArrayList<NewsModel>();

        recyclerView = (RecyclerView) v.findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DefaultNewsAdapter(this, list);
        recyclerView.setAdapter(adapter);

        // Reset so a rebuilt view starts again from the first page instead of the page last
        // reached.
        page = 1;
        loadNews();

        return v;
    }

    public void loadNews() {
        // Offline: nothing is requested and the stored rows stay as they are.
        if (NetworkState.mode == 0)
            return;

        // Captured now because page may change before the answer arrives, and the merge below
        // depends on the page that was asked for.
        final int requestedPage = page;

        Call<List<NewsModel>> call = isService() ?
                ApiClient.getApi().getServiceNews(AppLanguage.language, getArguments().getInt(ARG_SERVICE_ID), page) :
                ApiClient.getApi().getTabNews(AppLanguage.language, getArguments().getInt(ARG_TAB), page);

        call.enqueue(new Callback<List<NewsModel>>() {
            @Override
            public void onResponse(Call<List<NewsModel>> call, Response<List<NewsModel>> response) {
                // The view is gone, so the answer is dropped before anything is stored.
                if (getView() == null)
                    return;

                List<NewsModel> body = response.body();

                if (response.isSuccessful() && body != null) {
                    // Stamped with the current language before storing, since the models lose it
                    // when serialized.
                    BaseModel.setLangList(body);
                    NewsModel.saveOrUpdateList(body);

                    // An empty page ends the list whichever page it was, and the adapter is marked
                    // as ended.
                    if (body.isEmpty()) {
                        adapter.setEnded(true);
                    } else if (requestedPage == 1) {
                        // only the footer row: nothing shown yet
                        if (adapter.getItemCount() == 1) {
                            // With only the footer there is nothing to merge with, so the page
                            // becomes the whole list: a tab page starts at count 1 and gets a new
                            // adapter holding, say, the 20 fetched items.
                            adapter = new DefaultNewsAdapter(NewsListFragment.this, body);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A service page already shows stored rows, so the first server page
                            // goes in front of them.
                            adapter.prependNews(body);
                        }
                    } else {
                        adapter.appendNews(body);
                    }
                }

                // also rebinds the footer, which hides its progress
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<NewsModel>> call, Throwable t) {
                // A failure leaves the list and page unchanged; the refresh only redraws the
                // footer.
                t.printStackTrace();

                if (getView() != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }
}
