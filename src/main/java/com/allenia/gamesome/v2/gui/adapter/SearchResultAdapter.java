/*
 * Shows search results as selectable rows of name and release date, where each result is a map of
 * strings. setResults replaces the adapter's own list and redraws every row. Clicking a row
 * highlights it and passes the result's "id" to the TextListener given at construction.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.SearchResultBinding;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends KeyNavAdapter {
    private Callbacks.TextListener resultListener;
    /**
     * Owned list that setResults copies into, rather than adopting the caller's list.
     */
    private ArrayList<HashMap<String,String>> results = new ArrayList<>();

    public SearchResultAdapter(Context context, Callbacks.TextListener resultListener) {
        setNavDisabled(true);
        this.resultListener = resultListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {
        bindHolder((SearchResultHolder) hold, position);
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchResultHolder createHolder(ViewGroup parent,
                                           int viewType) {
        SearchResultBinding binding =  DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.list_searchresult_layout, parent, false);
        return new SearchResultHolder(binding);
    }

    public void bindHolder(SearchResultHolder hold, int position) {

        boolean selected = position == getSelectedPosition();
        // The result is fetched at bind time and captured, so the click sends this row's id.
        final HashMap<String, String> result = results.get(position);
        final SearchResultHolder holder = hold;
        holder.itemView.setSelected(selected);
        ColorDrawable cd = new ColorDrawable((selected) ? AppUtils.themeColor : Color.TRANSPARENT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        } else {
            holder.itemView.setBackgroundDrawable(cd);
        }

        // Rows read the "name" and "release_date" keys of each result map.
        holder.binding.title.setText( result.get("name") );
        holder.binding.detail.setText(result.get("release_date") );

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraw the old selected row before the position changes and the new one after,
                // so only the clicked row stays highlighted.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(
                        ((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(view));
                notifyItemChanged(getSelectedPosition());
                String gameId = result.get("id");
                // The listener is called without a null check, so the constructor must be given a
                // non-null one.
                resultListener.onTextEntered(gameId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void setResults(ArrayList<HashMap<String,String>> newRes){
        // Because getResults returns this same list, passing that list back here clears it before
        // the copy and leaves the adapter empty.
        results.clear();
        results.addAll(newRes);
        notifyDataSetChanged();
    }
    /**
     * Returns the live internal list; changing it changes the adapter's data, with no redraw until
     * a notify call.
     */
    public ArrayList<HashMap<String,String>>getResults(){
        return results;
    }

    public class SearchResultHolder extends RecyclerView.ViewHolder{
        SearchResultBinding binding;
        public SearchResultHolder(SearchResultBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
