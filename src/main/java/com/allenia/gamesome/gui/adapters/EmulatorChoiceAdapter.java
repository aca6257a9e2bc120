/*
 * Shows emulators as selectable RecyclerView rows. Each row has a radio button, an icon, a name,
 * and either the installed version or a not-installed note. onCreateViewHolder inflates a row and
 * onBindViewHolder fills it from the emulator at that position, drawing the selected row in the
 * selection color. A tap moves the selection held by the base SelectableAdapter, redraws the old
 * and new rows, and reports a position to the dialog fragment when one was given.
 */
package com.allenia.gamesome.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.mvvm.model.Emulator;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.gui.dialogfragments.EmulatorSelectorDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public class EmulatorChoiceAdapter extends SelectableAdapter {
    private int selectedPosition = 0;
    ArrayList<Emulator> emulators;

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_radio)
        AppCompatRadioButton radioButton;
        @Bind(R.id.list_item_icon)
        ImageView icon;
        @Bind(R.id.list_item_title)
        TextView titleText;
        @Bind(R.id.list_item_detail)
        TextView detailsText;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    EmulatorSelectorDialogFragment dialogFragment;
    Drawable defaultIcon;


    public EmulatorChoiceAdapter(Context context, ArrayList<Emulator> emulators, EmulatorSelectorDialogFragment dialogFragment) {
        this.emulators = emulators;
        this.dialogFragment = dialogFragment;
        // The fallback icon is wrapped before tinting so that DrawableCompat can apply the white
        // tint on older platform versions. Rows whose package yields no icon use it.
        defaultIcon = context.getResources().getDrawable(R.drawable.ic_help_black_24dp);
        defaultIcon = DrawableCompat.wrap(defaultIcon);
        DrawableCompat.setTint(defaultIcon, ContextCompat.getColor(context, R.color.white));
        setSelectionEnabled(true);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emulator_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        // Bunun seçili öğe mi olduğunu kontrol et
        final boolean isSelected = position == getSelectedPosition();
        final ColorDrawable currentBackground = new ColorDrawable(isSelected ? AppUtils.selectionColor : Color.TRANSPARENT);
        // setBackground exists only from API 16, so older versions get the same drawable through
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(currentBackground);
        } else {
            holder.itemView.setBackgroundDrawable(currentBackground);
        }
        holder.itemView.setSelected(isSelected);

        if (isSelected) holder.radioButton.setChecked(true);
        else {
            holder.radioButton.setChecked(false);
        }

        // A null entry gets its highlight and radio state set, but its text, icon and click
        // listener stay as they were from the holder's previous use.
        Emulator current = emulators.get(position);

        if (current != null) {
            Context context = holder.itemView.getContext();
            holder.titleText.setText(current.name);
            boolean isInstalled = AppUtils.isPackageInstalled(current.packageName, context);
            // For an installed package, the version string is formatted into the emu_version
            // resource with the default locale. Otherwise the not_installed text is shown.
            String description = isInstalled ? String.format(Locale.getDefault(), context.getResources().getString(R.string.emu_version), AppUtils.getPackageVersion(current.packageName, context)) : context.getResources().getString(R.string.not_installed);
            holder.detailsText.setText(description);
            Drawable icon = AppUtils.getPackageIcon(current.packageName, context);
            holder.icon.setImageDrawable(icon == null ? defaultIcon : icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row is notified before the selection changes and the new row after,
                    // so both rebind with the right highlight and radio state. The new position is
                    // the tapped view's layout position in the parent RecyclerView.
                    EmulatorChoiceAdapter.this.notifyItemChanged(getSelectedPosition());
                    setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                    EmulatorChoiceAdapter.this.notifyItemChanged(getSelectedPosition());
                    if (dialogFragment != null) {
                        // This passes the position captured when the row was bound, not the layout
                        // position read above.
                        dialogFragment.returnSelection(position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return emulators.size();
    }


}
