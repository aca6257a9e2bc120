/*
 * Shows search results as a selectable list in which each row is a map of strings, with "name"
 * filling the title and "release_date" the detail line. setItems replaces the rows and refreshes
 * the whole list. onBindViewHolder hands each row to populateViewHolder, which paints the selected
 * row with AppUtils.themeColor and every other row transparent. A tap moves the selection held by
 * KeyNavAdapter, redraws the old and new rows, and passes the row's "id" value to the TextListener
 * given at construction.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGameDataAdapter extends KeyNavAdapter {

    /**
     * Receives the "id" of each tapped row. It is set only in the constructor and called without a
     * null check, so a null listener throws on the first tap.
     */
    private Callbacks.TextListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.list_item_title) TextView title;
        @Bind(R.id.list_item_detail) TextView details;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * setItems copies rows into this list rather than keeping the caller's list, but getItems
     * hands out this same list, so edits made through it need their own notify call.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<>();

    public SearchGameDataAdapter(Context context, Callbacks.TextListener listener) {
        // Enable item selection on this adapter.
        setNavDisabled(true);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView adds the row to itself.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_searchresult_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        populateViewHolder(holder, position);
    }

    public void populateViewHolder(final ViewHolder holder, final int position) {

        // Selection is read from KeyNavAdapter on every bind, so a row redrawn by
        // notifyItemChanged picks up the new highlight.
        boolean isSelected = (position == getSelectedPosition());
        final HashMap<String,String> item = items.get(position);

        holder.itemView.setSelected(isSelected);
        // Selected and unselected rows both get a fresh drawable, so a recycled holder never keeps
        // a highlight from its previous position.
        ColorDrawable colorDrawable = new ColorDrawable(isSelected?AppUtils.themeColor:Color.TRANSPARENT);

        // setBackground only exists from API 16 (JELLY_BEAN). Older devices use the deprecated
        // setBackgroundDrawable, which does the same thing.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(colorDrawable);
        } else {
            holder.itemView.setBackgroundDrawable(colorDrawable);
        }

        // A missing key gives null from HashMap.get, and TextView shows null as empty text.
        holder.title.setText(item.get("name"));
        holder.details.setText(item.get("release_date"));
        // The clicked index is read from the parent RecyclerView when the click happens, not from
        // the position captured at bind. The id sent to the listener comes from the item captured
        // at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update old selected item
                notifyItemChanged(getSelectedPosition());
                // Get reference to new selected item and assign current position
                SearchGameDataAdapter.this.setSelectedPosition(((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(v));
                // Update new selected item
                notifyItemChanged(getSelectedPosition());

                // Notify listener
                listener.onTextEntered(item.get("id"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears first, so passing getItems() itself leaves the adapter empty. A null list throws from
     * addAll after the old rows are already gone.
     */
    public void setItems(ArrayList<HashMap<String, String>> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the list backing this adapter.
     */
    public ArrayList<HashMap<String, String>> getItems() {
        return items;
    }
}
