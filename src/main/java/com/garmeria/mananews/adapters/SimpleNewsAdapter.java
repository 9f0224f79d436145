/*
 * Shows a plain list of news rows with a title, an optional subtitle and a date, without images or
 * a footer. Each SimpleNewsViewHolder passes its layout position to a listener created in
 * onCreateViewHolder. That listener opens a NewsDetailFragment for the item, passing an empty
 * title to showFragment.
 */
package com.garmeria.mananews.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.mananews.R;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.utils.DateFormatter;
import com.garmeria.mananews.model.NewsModel;

import java.util.List;

public class SimpleNewsAdapter extends RecyclerView.Adapter<SimpleNewsAdapter.SimpleNewsViewHolder> {

    /**
     * Kept by reference, so getItemCount follows changes the caller makes to this list once the
     * adapter is notified.
     */
    private List<NewsModel> newsList;

    public interface SimpleNewsItemListener {
        public void onItemClick(View v, int position);
    }

    public class SimpleNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subtitle;
        TextView info;
        SimpleNewsItemListener listener;

        public SimpleNewsViewHolder(View v, SimpleNewsItemListener listener) {
            super(v);
            title = (TextView) v.findViewById(R.id.search_list_title);
            subtitle = (TextView) v.findViewById(R.id.search_list_subtitle);
            info = (TextView) v.findViewById(R.id.search_list_info);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes newsList directly, because this adapter has no header or
            // footer rows.
            listener.onItemClick(v, getLayoutPosition());
        }

    }

    public SimpleNewsAdapter(List<NewsModel> newsList) {
        this.newsList = newsList;
    }

    @Override
    public SimpleNewsAdapter.SimpleNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_simple_news_item, parent, false);
        return new SimpleNewsViewHolder(v, new SimpleNewsItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                MainActivity.showFragment(NewsDetailFragment.newInstance(newsList.get(position)), "", true);
            }
        });
    }

    @Override
    public void onBindViewHolder(SimpleNewsAdapter.SimpleNewsViewHolder holder, int position) {
        NewsModel news = newsList.get(position);
        holder.title.setText(news.getTitle());
        // Recycled holders may keep an earlier visibility, so both branches set it; an empty
        // subtitle hides the view rather than leave a blank line.
        if(!news.getSubtitle().equals("")) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(news.getSubtitle());
        } else
            holder.subtitle.setVisibility(View.GONE);
        // Only the formatted date is shown here; the "%s" format adds nothing to it, unlike the
        // date and category line in NewsAdapter.
        holder.info.setText(String.format("%s", DateFormatter.formatDate(news.getPdate())));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

}
