/*
 * Lists storage directories as selectable radio rows in a RecyclerView, one row per File in the
 * list given at construction. Binding highlights the row at the adapter's selected position with
 * the theme color and a checked radio. Each row is labelled with its absolute path and a note
 * saying whether it is the app's default data directory, on an SD card, or internal storage.
 * Clicking a row moves the selection, redraws the old and new rows, and reports the row's path to
 * the optional PathListener, which can be set at any time because it is read only at click time.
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
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.files.storage.StorageUtils;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;

import java.io.File;
import java.util.ArrayList;

public class EmulatorAdapter2 extends KeyNavAdapter{
    /**
     * Backing list, held by reference as given; the item count and row contents follow it, so
     * changes to it need a notify call before they show.
     */
    ArrayList<File> files;
    Drawable helpIcon;
    Callbacks.PathListener pathListener;

    public void setPathListener(Callbacks.PathListener pathListener){
        this.pathListener = pathListener;
    }

    public EmulatorAdapter2(Context mContext, ArrayList<File> files){
        this.files = files;
        helpIcon = mContext.getResources().getDrawable(R.drawable.ic_help_black_24dp);
        // Wrapping lets DrawableCompat apply the tint on older API levels as well as newer ones.
        helpIcon  = DrawableCompat.wrap(helpIcon);
        DrawableCompat.setTint(helpIcon, ContextCompat.getColor(mContext, R.color.white));
        this.setNavDisabled(true);
    }

    @Override
    public EmulatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EmulatorItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_emulator_layout, parent, false);
        return new EmulatorHolder(binding) ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {
        // Selection state is recomputed from the shared selected position on every bind, so a
        // recycled view never keeps another row's highlight or radio check.
        boolean selected = position == getSelectedPosition();
        final RecyclerView.ViewHolder holder = hold;
        ColorDrawable cd = new ColorDrawable((selected)? AppUtils.themeColor : Color.TRANSPARENT);
        // setBackground exists only from API 16 (Jelly Bean); older devices fall back to the
        // deprecated setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        }else{
            holder.itemView.setBackgroundDrawable(cd);
        }
        holder.itemView.setSelected(selected);

        if(selected){
            ((EmulatorHolder)holder).binding.itemRadio.setChecked(true);
        }
        else{
            ((EmulatorHolder)holder).binding.itemRadio.setChecked(false);
        }

        // Labels and the click listener are set only for non-null entries.
        File file = files.get(position);
        if(file != null){
            // The detail string is chosen in order: a path equal to the default data directory
            // reads as default_data_path even if it is on an SD card; otherwise StorageUtils
            // decides between storage_external and storage_internal.
            String detail = ((EmulatorHolder)holder).binding.getRoot().getContext().getResources().getString(
                    (file.getAbsolutePath().equals(PathsManager.getGamesomeDir().getAbsolutePath()))?
                            R.string.default_data_path:
                                    (StorageUtils.isOnSdCard(file,
                                            ((EmulatorHolder)holder).binding.getRoot().getContext() ) )?
                                            R.string.storage_external :
                                                    R.string.storage_internal);

            ((EmulatorHolder)holder).binding.detail.setText(detail);
            ((EmulatorHolder)holder).binding.title.setText(file.getAbsolutePath());
            ((EmulatorHolder)holder).binding.icon.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraw the previously selected row before changing the position so it loses
                    // its highlight, then redraw the newly selected row so it gains it.
                    notifyItemChanged(getSelectedPosition());
                    // The new selection comes from the clicked view's layout position in the
                    // parent RecyclerView, while the reported path uses the position captured at
                    // bind time.
                    setSelectedPosition(((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(view));
                    notifyItemChanged(getSelectedPosition());
                    if(pathListener !=null)
                        pathListener.onPathSelected(files.get(position).getAbsolutePath());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Keeps the inflated binding so each bind reaches the row's radio, title, detail and icon
     * views without view lookups.
     */
    class EmulatorHolder extends RecyclerView.ViewHolder{
        EmulatorItemBinding binding;
        public EmulatorHolder(EmulatorItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
