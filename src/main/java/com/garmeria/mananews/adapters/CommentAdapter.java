/*
 * Shows the user's stored comments in a RecyclerView and lets each row either open the news item
 * it belongs to or delete the comment. Each CommentViewHolder sends its clicks to a
 * CommentItemListener built in onCreateViewHolder, which reads the shared comments list by adapter
 * position. Opening a row first looks for the news item in local storage and otherwise makes an
 * asynchronous request through openNewsForComment. Removing a row deletes the stored record first
 * and then the list entry. The context field is set when a row is first created, and the failure
 * toasts use it.
 */
package com.garmeria.mananews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeria.mananews.API.ApiClient;
import com.garmeria.mananews.R;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.utils.DateFormatter;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.CommentModel;
import com.garmeria.mananews.model.NewsModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * Held by reference, so removeItem also shortens the list object the caller passed in.
     */
    private List<CommentModel> comments;
    private Context context;

    /**
     * Two callbacks per row, one for the row body and one for its remove button; both receive a
     * position already checked against NO_POSITION.
     */
    public interface CommentItemListener {
        void onItemClick(View v, int position);
        void onItemRemove(View v, int position);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        TextView body;
        TextView date;
        ImageButton removeButton;

        CommentItemListener listener;

        public CommentViewHolder(View v, CommentItemListener listener) {
            super(v);
            this.listener = listener;
            title = (TextView) v.findViewById(R.id.mycomment_item_title);
            body = (TextView) v.findViewById(R.id.mycomment_item_body);
            date = (TextView) v.findViewById(R.id.mycomment_item_date);
            removeButton = (ImageButton) v.findViewById(R.id.mycomment_item_remove);
            v.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position already counts removals not yet laid out; a row being removed
            // has none.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            // The row and its remove button share this handler, so the view id is what tells a
            // delete tap from an open tap.
            if (v.getId() == R.id.mycomment_item_remove) {
                listener.onItemRemove(v, position);
            } else {
                listener.onItemClick(v, position);
            }
        }

    }

    public CommentAdapter(List<CommentModel> comments) {
        this.comments = comments;
    }

    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mycomment_item, parent, false);
        return new CommentViewHolder(v, new CommentItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                CommentModel comment = comments.get(position);
                // Looks for a locally stored news item whose key matches the comment's cid in the
                // current app language; if there are several matches, the first one is shown.
                List<NewsModel> news = BaseModel.find(NewsModel.class,
                        BaseModel.WHERE_CLAUSE_DEFAULT, String.valueOf(comment.getCid()),
                        AppLanguage.language);
                if(!news.isEmpty()) {
                    android.support.v4.app.Fragment fragment = NewsDetailFragment.newInstance(news.get(0));
                    MainActivity.showFragment(fragment, "خبر", true);
                } else {
                  // Not stored locally, fetch it from the server
                  openNewsForComment((int) comment.getCid());
                }
            }

            @Override
            public void onItemRemove(View v, int position) {
                // The stored record is deleted while position still points at this comment;
                // removeItem then shifts the list.
                BaseModel.newFindById(CommentModel.class, comments.get(position).getRid()).delete();
                removeItem(position);
            }
        });
    }

    /**
     * Removing and notifying the same index lets RecyclerView animate only that row instead of
     * rebinding every row.
     */
    private void removeItem(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(CommentAdapter.CommentViewHolder holder, int position) {
        CommentModel comment = comments.get(position);
        holder.title.setText(comment.getNews_title());
        holder.body.setText(comment.getComment_message());
        holder.date.setText(DateFormatter.formatCommentDate(comment.getComment_date()));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void openNewsForComment(int news_id) {
        // The request runs asynchronously: Retrofit delivers the callbacks on the main thread
        // later, so the row click returns at once.
        ApiClient.getApi().getNews(AppLanguage.language, "json", news_id).enqueue(new Callback<NewsModel>() {
            @Override
            public void onResponse(Call<NewsModel> call, Response<NewsModel> response) {
                // A non-successful HTTP reply gets the same toast as a network failure and opens
                // nothing.
                if(response.isSuccessful()) {
                    android.support.v4.app.Fragment fragment = NewsDetailFragment.newInstance(response.body());
                    MainActivity.showFragment(fragment, R.string.nav_comments, true);
                } else {
                    Toast.makeText(context, "خبر مورد نظر در دسترس نیست", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NewsModel> call, Throwable t) {
                Toast.makeText(context, "خبر مورد نظر در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
