/*
 * Shows a list of emulators as rows with single, radio-style selection and reports taps to an
 * EmulatorPickerDialog. onCreateViewHolder inflates a data-bound row, and onBindViewHolder fills
 * it from the emulator at that index. The click handler moves the selection kept by KeyNavAdapter,
 * rebinds the old and new rows, and then notifies the dialog.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.EmulatorItemBinding;
import com.allenia.gamesome.v2.core.mvvm.model.Emulator;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.dialogs.EmulatorPickerDialog;

import java.util.ArrayList;
import java.util.Locale;

public class EmulatorAdapter extends KeyNavAdapter {
    /**
     * Held by reference, so the row count and contents follow the caller's list once a notify call
     * is made.
     */
    ArrayList<Emulator> emulators;
    EmulatorPickerDialog listener;
    Drawable placeholderIcon;



    private int selectedPosition2 = 0;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmulator(((EmulatorViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Loads the help icon once and tints the wrapped drawable white, so every row without a
     * resolvable app icon shares it. Key navigation is switched off through setNavDisabled.
     */
    public EmulatorAdapter(Context context, ArrayList<Emulator> emulators, EmulatorPickerDialog listener) {
        this.emulators = emulators;
        this.listener = listener;
        placeholderIcon = context.getResources().getDrawable(R.drawable.ic_help_black_24dp);
        placeholderIcon = DrawableCompat.wrap(placeholderIcon);
        DrawableCompat.setTint(placeholderIcon, ContextCompat.getColor(context, R.color.white));
        setNavDisabled(true);
    }

    public EmulatorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        EmulatorItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_emulator_layout, parent, false);
        return new EmulatorViewHolder(binding);
    }

    /**
     * A row counts as selected when its index equals the adapter's selected position. It then gets
     * a themeColor background; other rows get a transparent one, so a recycled holder loses an old
     * highlight.
     */
    public void bindEmulator(final EmulatorViewHolder holder, final int position) {
        boolean selected = false;
        if (position == getSelectedPosition()) {
            selected = true;
        }
        ColorDrawable cd = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        // setBackground exists only from API 16 (JELLY_BEAN); older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        } else {
            holder.itemView.setBackgroundDrawable(cd);
        }
        holder.itemView.setSelected(selected);
        // Both branches set the radio button explicitly, so a recycled holder never keeps a stale
        // checked state.
        if (selected) {
            holder.binding.itemRadio.setChecked(true);
        } else {
            holder.binding.itemRadio.setChecked(false);
        }
        Emulator e = emulators.get(position);
        // For a null entry, the text, icon and click listener stay as the recycled holder last had
        // them.
        if (e != null) {
            Context context = holder.itemView.getContext();
            holder.binding.detail.setText(e.name);
            // The title shows the installed version formatted into emu_version, or not_installed
            // when the package is missing; the detail line shows the emulator's name.
            holder.binding.title.setText(AppUtils.isPackageInstalled(e.packageName, context) ? String.format(Locale.getDefault(), context.getResources().getString(R.string.emu_version), AppUtils.getAppVersion(e.packageName, context)) : context.getResources().getString(R.string.not_installed));
            Drawable icon = AppUtils.getAppIcon(e.packageName, context);
            // Uses the shared placeholder when getAppIcon returns null.
            holder.binding.icon.setImageDrawable(icon == null ? placeholderIcon : icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds the previously selected row first, then stores the tapped row's
                    // layout position and rebinds that row, so only the old and new rows redraw.
                    // For example, with row 2 selected, a tap on row 5 rebinds rows 2 and 5.
                    notifyItemChanged(getSelectedPosition());
                    setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                    notifyItemChanged(getSelectedPosition());
                    if (listener != null) {
                        // Reports the position captured at bind time, while the selection uses the
                        // layout position read at click time.
                        listener.onEmulatorSelected(position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return emulators.size();
    }

    /**
     * Keeps the generated binding so bindEmulator can reach the row's radio, title, detail and
     * icon views.
     */
    class EmulatorViewHolder extends RecyclerView.ViewHolder {
        EmulatorItemBinding binding;

        public EmulatorViewHolder(EmulatorItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
