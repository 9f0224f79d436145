/*
 * Drives a paged news feed in a RecyclerView with three kinds of row: a large featured row for the
 * first item, regular rows for the rest, and a trailing footer that loads the next page.
 * getItemViewType picks the kind, onCreateViewHolder inflates the layouts, createHolder wraps the
 * chosen one with a click listener, and onBindViewHolder fills it from newsList. Tapping a news
 * row opens a NewsPageFactory pager over the whole list at that index; tapping the footer asks the
 * NewsListFragment for the next page. appendNews and prependNews grow the list and notify only the
 * inserted range, while setEnded turns the footer into a final label.
 */
package com.garmeria.mananews.adapters;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.garmeria.mananews.R;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.fragments.NewsListFragment;
import com.garmeria.mananews.fragments.NewsPageFactory;
import com.garmeria.mananews.utils.DateFormatter;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.CategoryModel;
import com.garmeria.mananews.model.NewsModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<NewsModel> newsList;
    /**
     * Loaded once in the constructor, so getCategoryTitle does not see categories stored later.
     */
    protected List<CategoryModel> categories;
    private final NewsListFragment loader;
    private Context context;
    private boolean ended = false;

    /**
     * The list is cast without a check and kept by reference, so appendNews adds to the caller's
     * own list until prependNews swaps in a new list.
     */
    public NewsAdapter(NewsListFragment fragment, List<? extends NewsModel> newsList) {
        this.newsList = (List<NewsModel>) newsList;
        this.loader = fragment;
        categories = BaseModel.newListAll(CategoryModel.class);
    }

    public interface NewsItemListener {
        public void onItemClick(View v, int position);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        RelativeLayout container;
        TextView title;
        TextView time;
        TextView supertitle;

        NewsItemListener listener;

        public NewsViewHolder(View v, NewsItemListener listener) {
            super(v);
            this.listener = listener;
            image = (ImageView) v.findViewById(R.id.news_list_image);
            container = (RelativeLayout) v.findViewById(R.id.news_list_container);
            title = (TextView) v.findViewById(R.id.news_list_title);
            time = (TextView) v.findViewById(R.id.news_list_time);
            supertitle = (TextView) v.findViewById(R.id.news_list_supertitle);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }

    }

    public class FirstNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView background;
        TextView title;
        TextView subtitle;
        NewsItemListener listener;

        public FirstNewsViewHolder(View v, NewsItemListener listener) {
            super(v);
            title = (TextView) v.findViewById(R.id.news_list_first_title);
            subtitle = (TextView) v.findViewById(R.id.news_list_first_subtitle);
            background = (ImageView) v.findViewById(R.id.news_list_first_background);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    public interface ReloadListener {
        public void onReload(View v, NewsListFragment loader, int position);
    }

    public class ReloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ContentLoadingProgressBar progress;
        TextView placeholder;
        /**
         * Copied from the adapter so that onReload receives the fragment that owns this feed.
         */
        final NewsListFragment loader;

        ReloadListener listener;

        public ReloadViewHolder(View v, ReloadListener listener) {
            super(v);
            progress = (ContentLoadingProgressBar) v.findViewById(R.id.news_list_reload_progress);
            placeholder = (TextView) v.findViewById(R.id.news_list_reload_placeholder);
            loader = NewsAdapter.this.loader;
            this.listener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onReload(v, loader, getLayoutPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All three layouts are inflated on each call, and createHolder keeps the one that matches
        // viewType.
        View newsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list_item, parent, false);
        View reloadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list_reload, parent, false);
        View firstView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list_first, parent, false);
        context = parent.getContext();
        return createHolder(viewType, newsView, reloadView, firstView);
    }

    public RecyclerView.ViewHolder createHolder(int viewType, View newsView, View reloadView, View firstView) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // View type 0 lands here. Java matches case labels regardless of where they appear, so
            // default only catches values other than 1 and 2.
            default:
                holder = new NewsViewHolder(newsView, new NewsItemListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                        // Position indexes newsList directly: the featured row is item 0 and the
                        // footer never uses this listener, so no offset is needed.
                        MainActivity.showFragment(NewsPageFactory.newInstance(newsList, position), "خبر", true);
                    }
                });
                break;
            case 1:
                holder = new ReloadViewHolder(reloadView, new ReloadListener() {
                    @Override
                    public void onReload(View v, NewsListFragment loader, int position) {
                        // Swapping the label for the spinner shows that a request is running;
                        // onBindViewHolder puts the label back when the footer is rebound.
                        v.findViewById(R.id.news_list_reload_placeholder).setVisibility(View.GONE);
                        v.findViewById(R.id.news_list_reload_progress).setVisibility(View.VISIBLE);
                        // Advances the page before loading, for example from 1 to 2, so loadNews
                        // fetches the next page.
                        loader.setPage(loader.getPage() + 1);
                        loader.loadNews();
                    }
                });
                break;
            case 2:
                holder = new FirstNewsViewHolder(firstView, new NewsItemListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        MainActivity.showFragment(NewsPageFactory.newInstance(newsList, position), "خبر", true);
                    }
                });
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if(h instanceof NewsViewHolder) {
            NewsViewHolder holder = (NewsViewHolder) h;
            NewsModel news = newsList.get(position);
            holder.title.setText(news.getTitle());
            // Holders are recycled, so both branches reset the title's layout rules. With a
            // supertitle the title sits below it; without one the title aligns with the image top,
            // and the rule left over from the other case is removed.
            if(!news.getRutitr().equals("")) {
                holder.supertitle.setText(news.getRutitr());
                holder.supertitle.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.addRule(RelativeLayout.BELOW, R.id.news_list_supertitle);
                holder.title.setLayoutParams(params);
            } else {
                holder.supertitle.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.news_list_image);
                holder.title.setLayoutParams(params);
            }
            // The line reads as the formatted date, then " | ", then the category title; it ends
            // after the bar when no category matches.
            holder.time.setText(String.format("%s | %s", DateFormatter.formatDate(news.getPdate()), getCategoryTitle(news)));

            // Both image loads skip reading from and writing to the HTTP disk cache. Real images
            // are tagged with their service id so that requests can be grouped by that tag.
            if(news.getNvimg() != null && !news.getNvimg().equals(""))
                Picasso.with(MainActivity.instance.getBaseContext()).load(news.getNvimg())
                        .resizeDimen(R.dimen.news_list_image_width, R.dimen.news_list_image_height)
                        .networkPolicy(NetworkPolicy.NO_STORE, new NetworkPolicy[]{NetworkPolicy.NO_CACHE})
                        .tag("IMAGELIST " + news.getService_id())
                        .into(holder.image);
            else
                Picasso.with(MainActivity.instance.getBaseContext()).load(R.drawable.placeholder)
                        .resizeDimen(R.dimen.news_list_image_width, R.dimen.news_list_image_height)
                        .networkPolicy(NetworkPolicy.NO_STORE, new NetworkPolicy[]{NetworkPolicy.NO_CACHE})
                        .into(holder.image);

        } else if (h instanceof FirstNewsViewHolder) {
            FirstNewsViewHolder holder = (FirstNewsViewHolder) h;
            NewsModel news = newsList.get(position);
            holder.title.setText(news.getTitle());
            holder.subtitle.setText(String.format("%s | %s",
                    DateFormatter.formatDate(news.getPdate()),
                    getCategoryTitle(news)));
            // fit() sizes the image to the background view, unlike the fixed list dimensions used
            // for regular rows.
            if(news.getNvimg() != null && !news.getNvimg().equals(""))
                Picasso.with(MainActivity.instance.getBaseContext()).load(news.getNvimg())
                        .fit().placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .networkPolicy(NetworkPolicy.NO_STORE, new NetworkPolicy[]{NetworkPolicy.NO_CACHE})
                        .tag("IMAGELIST " + news.getService_id())
                        .into(holder.background);
            else
                Picasso.with(MainActivity.instance.getBaseContext()).load(R.drawable.placeholder)
                        .networkPolicy(NetworkPolicy.NO_STORE, new NetworkPolicy[]{NetworkPolicy.NO_CACHE})
                        .fit().into(holder.background);
        } else {
            // Any holder that is neither kind of news row is the footer, which only sits at
            // position newsList.size().
            ReloadViewHolder holder = (ReloadViewHolder) h;
            holder.progress.hide();
            holder.placeholder.setVisibility(View.VISIBLE);
            // Once ended, the footer shows the final label and loses its click listener, so it can
            // make no further page requests.
            if(ended) {
                holder.placeholder.setText("اتمام");
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Scans every category and keeps the last one whose rid equals the item's cat_id; with no
     * match it returns an empty string.
     */
    private String getCategoryTitle(NewsModel news) {
        String title = "";
        for(CategoryModel cm : categories) {
            title = (cm.getRid() == news.getCat_id() ? cm.getTitle() : title);
        }
        return title;
    }

    @Override
    public int getItemCount() {
        // One extra row for the reload footer
        return newsList.size() + 1;
    }

    /**
     * Only stored here; the footer shows it the next time onBindViewHolder runs for that row.
     */
    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: regular item, 1: reload footer, 2: first (featured) item
        int itemViewType = 0;
        // The footer test comes first, so with an empty list position 0 is the footer, not a
        // featured row.
        if(newsList.size() == position) {
            itemViewType = 1;
        } else if(position == 0) {
            itemViewType = 2;
        }
        return itemViewType;
    }

    /**
     * Inserts after the current last item, ahead of the footer. For example, with 20 items and 10
     * new ones, rows 20 to 29 are inserted and the footer moves to 30.
     */
    public void appendNews(List<NewsModel> news) {
        int size = newsList.size();
        newsList.addAll(news);
        notifyItemRangeInserted(size, news.size());
    }

    public void prependNews(List<NewsModel> news) {
        int size;
        // Nothing changes when the first rids already match. Otherwise, with the current first
        // item 10 and incoming items 12, 11, 10, 9, the loop keeps 12 and 11 and stops at the item
        // equal to the current first. If no item is equal, every incoming item goes in front.
        if (newsList.get(0).getRid() != news.get(0).getRid()) {
            List<NewsModel> newNewsList = new ArrayList<>();
            NewsModel lastFirst = newsList.get(0);
            Iterator<NewsModel> it = news.iterator();
            NewsModel newItem;
            // Take the new items up to the current first one
            while (it.hasNext()) {
                newItem = it.next();
                if (lastFirst.equals(newItem))
                    break;
                newNewsList.add(newItem);
            }
            newNewsList.addAll(newsList);
            size = newsList.size();
            // Assigns a new list, so the adapter no longer shares its list with the constructor's
            // caller. newsList.size() now reads the new list, so the difference is the count of
            // added items, 2 in the example.
            this.newsList = newNewsList;
            // The new items are inserted above the rows already shown.
            notifyItemRangeInserted(0, newsList.size() - size);
        }
    }
}
