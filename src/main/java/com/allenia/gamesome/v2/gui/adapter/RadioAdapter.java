/*
 * Presents the keys of a map of option groups as single-choice radio rows. On a click it reports
 * the chosen option's name and id to a MatchListener, together with the group key given at
 * construction. The constructor copies the map's keys into a sorted list with any null key first,
 * and that list sets the row order. The map itself is looked up at click time for the row's "name"
 * and "id" entries. A null key shows as a blank row and reports a null name and id.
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
import com.allenia.gamesome.databinding.RadioItemLayoutBinding;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RadioAdapter extends KeyNavAdapter {
    Callbacks.MatchListener optionListener;
    /**
     * Passed back unchanged in every callback to identify which setting the choice belongs to.
     */
    String groupKey;
    /**
     * Maps each row key to its option fields; a click reads the "name" and "id" entries of the
     * clicked row's map.
     */
    HashMap<String , HashMap<String ,String>> optionsByGroup;
    /**
     * Snapshot of the map's keys taken in the constructor; it fixes both the row order and the
     * item count.
     */
    ArrayList<String> groupKeys;
    /**
     * True once at least one key exists; getItemCount returns 0 while it is false.
     */
    boolean hasItems = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {
        bindHolder((RadioHolder)hold,position);
    }

    public RadioAdapter(Context context, String groupKey,
                        HashMap<String, HashMap<String, String>> optionsByGroup,
                        Callbacks.MatchListener optionListener){
        this.groupKey = groupKey;
        this.optionListener = optionListener;
        this.optionsByGroup = optionsByGroup;
        this.groupKeys = new ArrayList<>();
        this.groupKeys.addAll(optionsByGroup.keySet());
        // The null key is taken out before sorting because Collections.sort compares elements with
        // compareTo and would throw on null; a key set holds at most one null. Keys {"b", null,
        // "a"} become [null, "a", "b"].
        boolean hasNullKey = this.groupKeys.remove(null);
        Collections.sort(this.groupKeys);
        if (hasNullKey) {
            this.groupKeys.add(0, null);
        }
        if (this.groupKeys!=null && this.groupKeys.size()>0){
            this.hasItems = true;
        }
        setNavDisabled(true);
    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public RadioHolder createHolder(ViewGroup parent, int viewType){
        RadioItemLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.radio_item_layout,parent,false);
        return new RadioHolder(binding) ;
    }

    public void bindHolder(RadioHolder hold,
                           final int position) {
        // Both the highlight and the radio check follow the shared selected position, so only one
        // row is checked after the old and new rows redraw.
        boolean selected = position == getSelectedPosition();
        final RadioHolder holder = hold;
        ColorDrawable cd = new ColorDrawable((selected)? AppUtils.themeColor : Color.TRANSPARENT);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        }else{
            holder.itemView.setBackgroundDrawable(cd);
        }
        holder.itemView.setSelected(selected);
        if(selected){
            holder.binding.itemRadio.setChecked(true);
        }
        else{
            holder.binding.itemRadio.setChecked(false);
        }
        String description = "";

        // A null key leaves the description empty.
        if(groupKeys.get(position)!=null){
            description+= groupKeys.get(position);
        }
        holder.binding.itemDescription.setText(description);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraw the old selected row before the position changes and the new one after,
                // so only the clicked row stays highlighted and checked.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(view));
                notifyItemChanged(getSelectedPosition());

                if(optionListener !=null){
                    String value = null;
                    String id = null;
                    // For the null-key row, value and id stay null and are sent to the listener as
                    // null.
                    if(groupKeys.get(position)!=null){
                        value  = optionsByGroup.get(groupKeys.get(position)).get("name") ;
                        id  = optionsByGroup.get(groupKeys.get(position)).get("id") ;

                    }
                    optionListener.onMatched(groupKey, value, id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hasItems? groupKeys.size() : 0;
    }

    class RadioHolder extends RecyclerView.ViewHolder{
        RadioItemLayoutBinding binding;
        public RadioHolder(RadioItemLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
