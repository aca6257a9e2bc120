/*
 * Lists scraper identifier names as a single-choice radio list. Each row's title and description
 * come from the ScraperRegistry entry for that name. The constructor copies the names and
 * preselects the given one if it is present. A click moves the adapter's selected position, which
 * drives both the highlight and the radio check on rebind, and then reports the chosen name to the
 * listener.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.ScraperRegistry;
import com.allenia.gamesome.v2.core.identifiers.IdentifierBase;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.util.ArrayList;

public class IdentifierChoiceAdapter extends KeyNavAdapter {

    /**
     * Static and shared across instances. Each constructor overwrites it using the application
     * context.
     */
    static ScraperRegistry repository = null;
    ArrayList<String> identifiers = new ArrayList<>();
    /**
     * Used only in the constructor, to find the initial selected row.
     */
    String selectedIdentifier;
    Callbacks.NameListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public IdentifierChoiceAdapter(Context context, ArrayList<String> identifiers, String selectedIdentifier, Callbacks.NameListener listener) {
        super();

        this.identifiers.addAll(identifiers);
        this.selectedIdentifier = selectedIdentifier;
        // `indexOf` gives -1 when the name is absent. The selection is then left at the adapter's
        // default.
        int selectedIndex = this.identifiers.indexOf(selectedIdentifier);
        if (selectedIndex >= 0)
            setSelectedPosition(selectedIndex);
        this.listener = listener;

        repository = ScraperRegistry.getInstance(context.getApplicationContext());

        setNavDisabled(true);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_with_details_item_layout, parent, false);
        return new ViewHolder(v);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        final boolean selected = position == getSelectedPosition();

        // Looked up on every bind. Each name must resolve to a scraper, because `info` is used
        // without a null check.
        IdentifierBase info = repository.getScraper(identifiers.get(position));

        Drawable background = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(background);
        } else {
            holder.itemView.setBackgroundDrawable(background);
        }
        holder.itemView.setSelected(selected);
        // The radio follows the selected position, so only the highlighted row shows as checked.
        if(selected)
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);

        holder.title.setText(info.getName());
        holder.description.setText(info.getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old row is notified, the selection moves to the clicked view's layout
                // position, and the new row is notified, so the old radio clears and the new one
                // checks.
                IdentifierChoiceAdapter.this.notifyItemChanged(getSelectedPosition());
                IdentifierChoiceAdapter.this.setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(view));
                IdentifierChoiceAdapter.this.notifyItemChanged(getSelectedPosition());

                // The listener is optional. It receives the name for the position captured when
                // this row was bound.
                if(listener != null)
                    listener.onNameChosen(identifiers.get(position));

            }
        });
    }

    @Override
    public int getItemCount() {
        return identifiers.size();
    }

    /**
     * `ButterKnife.bind` fills the annotated fields from `itemView` when the holder is
     * constructed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_radio)
        AppCompatRadioButton radioButton;
        @Bind(R.id.item_description)
        TextView description;
        @Bind(R.id.item_title)
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
