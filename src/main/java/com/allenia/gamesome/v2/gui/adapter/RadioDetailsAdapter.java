/*
 * Shows a single-choice list of names, each looked up through ScraperRegistry to an IdentifierBase
 * whose name and description fill the row. The highlighted position also acts as the checked radio
 * button. A click moves the selection and rebinds the old and new rows, so the radio follows the
 * highlight. The click also reports the row's name to the NameListener. Navigation is list style
 * through KeyNavAdapter.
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
import com.allenia.gamesome.databinding.RadioWithDetailsItemLayoutBinding;
import com.allenia.gamesome.v2.core.domain.ScraperRegistry;
import com.allenia.gamesome.v2.core.identifiers.IdentifierBase;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;

import java.util.ArrayList;

public class RadioDetailsAdapter extends KeyNavAdapter {

    /**
     * Static registry that each constructor reassigns; bind reads it for every row.
     */
    static ScraperRegistry domain = null;
    /**
     * Holds its own copy of the names passed in, so later changes to the caller's list do not show
     * here.
     */
    ArrayList<String> items = new ArrayList<>();
    String selectedIdentifier;
    Callbacks.NameListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRadioViewHolder((RadioDetailsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRadioViewHolder(parent, viewType);
    }


    public RadioDetailsAdapter(Context context, ArrayList<String> items, String selectedIdentifier, Callbacks.NameListener listener) {
        this.items.addAll(items);
        this.selectedIdentifier = selectedIdentifier;
        // When the identifier is absent, indexOf returns -1 and the inherited default of 0 stays,
        // so the first row starts checked.
        int selectedIndex = this.items.indexOf(selectedIdentifier);
        if (selectedIndex >= 0)
            setSelectedPosition(selectedIndex);
        this.listener = listener;
        domain = ScraperRegistry.getInstance(context.getApplicationContext());
        setNavDisabled(true);
    }

    public RadioDetailsViewHolder createRadioViewHolder(ViewGroup parent, int viewType) {
        RadioWithDetailsItemLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.radio_with_details_item_layout, parent, false);
        return new RadioDetailsViewHolder(binding);
    }

    public void bindRadioViewHolder(final RadioDetailsViewHolder holder, final int position) {

        final boolean selected = (position == getSelectedPosition());
        // Each bind looks the name up again in the registry.
        IdentifierBase data = domain.getScraper(items.get(position));

        ColorDrawable background = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.itemView.setBackground(background);
        else
            holder.itemView.setBackgroundDrawable(background);

        holder.itemView.setSelected(selected);
        // The radio is driven only by the highlight, so only the highlighted row is bound as
        // checked.
        if (selected) {
            holder.binding.itemRadio.setChecked(true);
        } else {
            holder.binding.itemRadio.setChecked(false);
        }

        holder.binding.itemTitle.setText(data.getName());
        holder.binding.itemDescription.setText(data.getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView)(holder.itemView)
                        .getParent())
                        .getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());

                if(listener != null) {
                    // Reports the name at the position captured at bind time, while the highlight
                    // uses the layout position taken from the click.
                    listener.onNameChosen(items.get(position));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class RadioDetailsViewHolder extends RecyclerView.ViewHolder {

        RadioWithDetailsItemLayoutBinding binding;
        public RadioDetailsViewHolder(RadioWithDetailsItemLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }
}
