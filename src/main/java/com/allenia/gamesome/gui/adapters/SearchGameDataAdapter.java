/*
 * Shows search results as a selectable RecyclerView list, one row per map of string fields, with
 * the selected row highlighted. Results enter through setItems. Each row is filled in
 * onBindViewHolder from the map's "name" and "release_date" values. A tap moves the selection kept
 * by SelectableAdapter and hands that row's "id" value to the GameChosenListener given at
 * construction.
 */
package com.allenia.gamesome.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.FragmentCallbacks;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGameDataAdapter extends SelectableAdapter<SearchGameDataAdapter.ViewHolder>{

    /**
     * The adapter's own list: setItems replaces its contents rather than the reference, and
     * getItems returns this same list.
     */
    private ArrayList<HashMap<String, String>> items = new ArrayList<>();
    private FragmentCallbacks.GameChosenListener listener;

    public SearchGameDataAdapter(Context context, FragmentCallbacks.GameChosenListener listener){
        setSelectionEnabled(true);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_searchresult_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ViewHolder holderRef = holder;
        final boolean selected = position == getSelectedPosition();
        final HashMap<String,String> item = items.get(position);

        // The background is set on every bind, for selected and unselected rows alike, because
        // recycled row views would otherwise keep a highlight from an earlier position.
        holderRef.itemView.setSelected(selected);

        Drawable background = new ColorDrawable(selected ? AppUtils.selectedColor : Color.TRANSPARENT);
        // setBackground exists only from Jelly Bean; older versions take the same drawable through
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holderRef.itemView.setBackground(background);
        else
            holderRef.itemView.setBackgroundDrawable(background);

        holderRef.title.setText(item.get("name"));
        holderRef.details.setText(item.get("release_date"));

        holderRef.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding both the previous and the new selected position redraws both rows, so
                // the old row loses its highlight and the new one gains it. The new position is
                // the tapped view's layout position in its parent RecyclerView.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holderRef.itemView.getParent()).getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());
                // The id comes from the map captured when this row was last bound, so it matches
                // what the row shows.
                String id = item.get("id");
                listener.onGameChosen(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<HashMap<String, String>> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ArrayList<HashMap<String, String>> getItems() {
        return this.items;
    }

    /**
     * Its two text views are filled by ButterKnife.bind in the constructor, so they are usable as
     * soon as onCreateViewHolder returns.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.list_item_title) TextView title;
        @Bind(R.id.list_item_detail) TextView details;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
