/*
 * Lists the items saved for later reading, each with an image, title, formatted date and category.
 * Row taps and remove-button taps go through LaterViewHolder.onClick to a LaterItemListener made
 * in onCreateViewHolder. A row tap replaces the main container with a NewsDetailFragment, using
 * the host fragment's manager. A remove tap deletes the stored LaterModel and then drops it from
 * laterItems. The host fragment also supplies the context that Picasso uses when loading images.
 */
package com.garmeria.mananews.adapters;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.mananews.R;
import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.utils.DateFormatter;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.LaterModel;

import java.util.List;

public class LaterAdapter extends RecyclerView.Adapter<LaterAdapter.LaterViewHolder> {
    /**
     * Used both for its fragment manager on row taps and for its context when images load, so it
     * has to be attached while the list is shown.
     */
    private android.support.v4.app.Fragment hostFragment;
    private List<LaterModel> laterItems;

    public interface LaterItemListener {
        public void onItemClick(View v, int position);
        public void onItemRemove(View v, int position);
    }

    public class LaterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView image;
        TextView title;
        TextView time;
        ImageButton removeButton;
        TextView category;

        LaterItemListener listener;

        public LaterViewHolder(View v, LaterItemListener listener) {
            super(v);
            this.listener = listener;
            image = (ImageView) v.findViewById(R.id.later_item_image);
            title = (TextView) v.findViewById(R.id.later_item_title);
            time = (TextView) v.findViewById(R.id.later_item_time);
            removeButton = (ImageButton) v.findViewById(R.id.later_item_remove);
            category = (TextView) v.findViewById(R.id.later_item_category);
            v.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position already counts removals not yet laid out, so it matches the
            // current list; a row being removed has none.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            if (v.getId() == R.id.later_item_remove) {
                listener.onItemRemove(v, position);
            } else {
                listener.onItemClick(v, position);
            }
        }

    }

    public LaterAdapter(android.support.v4.app.Fragment fragment, List<LaterModel> laterItems) {
        this.laterItems = laterItems;
        hostFragment = fragment;
    }

    @Override
    public LaterAdapter.LaterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_later_item, parent, false);
        return new LaterViewHolder(v, new LaterItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                android.support.v4.app.FragmentTransaction ft = hostFragment.getFragmentManager().beginTransaction();
                // Adding the transaction to the back stack lets Back return to this list rather
                // than leave the screen.
                ft.addToBackStack(null);
                ft.replace(R.id.main_container,
                        NewsDetailFragment.newInstance(laterItems.get(position)));
                ft.commit();
            }

            @Override
            public void onItemRemove(View v, int position) {
                // The record is deleted by rid before removeItem changes the indices of the rows
                // that follow.
                BaseModel.newFindById(LaterModel.class, laterItems.get(position).getRid()).delete();
                removeItem(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(LaterAdapter.LaterViewHolder holder, int position) {
        LaterModel later = laterItems.get(position);
        holder.title.setText(later.getTitle());
        holder.time.setText(DateFormatter.formatDate(later.getPdate()));
        holder.category.setText(later.getCatTitle());

        // Null and empty paths both take the placeholder branch. A real path shows the placeholder
        // while loading and again if the download fails. Both branches scale the image to 400 by
        // 250.
        if(later.getNvimg() != null && !later.getNvimg().equals(""))
            com.squareup.picasso.Picasso.with(hostFragment.getContext()).load(later.getNvimg())
                    .resize(400, 250).placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.image);
        else
            com.squareup.picasso.Picasso.with(hostFragment.getContext()).load(R.drawable.placeholder)
                    .resize(400, 250).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return laterItems.size();
    }

    /**
     * Public, so a caller holding the adapter can also drop a row; it edits the same list object
     * the constructor received.
     */
    public void removeItem(int position) {
        laterItems.remove(position);
        notifyItemRemoved(position);
    }
}
