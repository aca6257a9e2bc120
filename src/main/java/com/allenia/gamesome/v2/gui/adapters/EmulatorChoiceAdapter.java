/*
 * Shows a list of emulators as single-choice rows in a RecyclerView. Each bind styles the row as
 * selected or not by comparing its position with getSelectedPosition. It then fills in the name,
 * the installed version or a not-installed label, and the app icon or a white-tinted fallback. A
 * click moves the selection to the clicked row, rebinds the old and new rows through
 * notifyItemChanged, and reports the bound position to the dialog fragment listener. The emulator
 * list is kept by reference, so later changes to it show on the next bind.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.allenia.gamesome.v2.core.mvvm.model.Emulator;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;
import com.allenia.gamesome.v2.gui.dialogfragments.EmulatorSelectorDialogFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Emulator chooser adapter
 */

public class EmulatorChoiceAdapter extends KeyNavAdapter{

    ArrayList<Emulator> emulators;
    EmulatorSelectorDialogFragment listener;

    private int selectedPosition = 0;
    Drawable defaultIcon;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * arItems must be non-null because getItemCount reads its size; listener may be null.
     */
    public EmulatorChoiceAdapter(Context context,ArrayList<Emulator> arItems, EmulatorSelectorDialogFragment listener){
        this.emulators = arItems;
        this.listener = listener;
        defaultIcon = context.getResources().getDrawable( R.drawable.ic_help_black_24dp);
        // Wrapping lets DrawableCompat tint the icon on older API levels too; this one tinted
        // drawable is reused for every row whose package has no icon.
        defaultIcon = DrawableCompat.wrap(defaultIcon);
        DrawableCompat.setTint(defaultIcon, ContextCompat.getColor(context,R.color.white));


        setNavDisabled(true);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emulator_layout,parent,false));
    }

    public void bindItem(final ViewHolder holder, final int position) {

        // Selection state is worked out again on every bind because rows are recycled; both
        // branches below set background, selected flag and radio, so no earlier row state carries
        // over.
        final boolean isSelected = (position == getSelectedPosition());

        Drawable drawable = new ColorDrawable( isSelected ? AppUtils.themeColor : Color.TRANSPARENT);
        // setBackground needs API 16, so older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackgroundDrawable(drawable);
        }else{
            holder.itemView.setBackground(drawable);
        }
        holder.itemView.setSelected(isSelected);

        if(isSelected) {
            holder.radioButton.setChecked(true);
        }
        else {
            holder.radioButton.setChecked(false);
        }




        final Emulator e = emulators.get(position);
        // A null entry gets only the selection styling above.
        if(e==null)
            return;

        //Set texts
        Context context = holder.itemView.getContext();
        holder.titleText.setText(e.name);
        // Installed packages show their version through the emu_version format string; others show
        // not_installed.
        holder.detailsText.setText(AppUtils.isPackageInstalled(e.packageName, context)? String.format(Locale.getDefault(),context.getResources().getString(R.string.emu_version), AppUtils.getAppVersion(e.packageName, context)): context.getResources().getString(R.string.not_installed));
        Drawable icon= AppUtils.getAppIcon(e.packageName,context);
        // When getAppIcon returns null, the shared tinted fallback is shown.
        holder.icon.setImageDrawable(icon!=null?icon: defaultIcon);



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is refreshed first so it loses its highlight, then the selection
                // moves to the clicked row's current layout position and that row is refreshed.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());

                // The listener gets the position captured when this row was bound, not the layout
                // position used for the selection.
                if(listener!=null)
                listener.onEmulatorSelected(position);
            }
        });
    }

    @Override
    public int getItemCount(){
        // Throws if the list passed to the constructor was null.
        return emulators.size();
    }
    
    /**
     * ButterKnife binds the four views once, when the holder is created for an inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.list_item_icon)
        ImageView icon;
        @Bind(R.id.list_item_title)
        TextView titleText;
        @Bind(R.id.list_item_detail)
        TextView detailsText;
        @Bind(R.id.item_radio)
        AppCompatRadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
