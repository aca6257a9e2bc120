/*
 * Shows saved game-folder paths from a Cursor as selectable rows. Each row has a white folder icon
 * on a primary-colored badge, the path, and a short permission string. The cursor base class
 * drives binding through bindCursor, which passes each holder to bindHolder with the cursor
 * already on that row. A tap moves the highlighted selection. A long press opens a
 * DeletePathDialog for the row's path, which needs the row's context to be an AppCompatActivity.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.FileItemBinding;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.dialogs.DeletePathDialog;

import java.io.File;

public class FileAdapter extends CursorRecyclerAdapter {
    /**
     * One drawable instance, loaded once in the constructor and set on every row's icon view.
     */
    private Drawable folderIcon;

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // bindHolder reads the row at the cursor's current position, so the cursor must already be
        // moved to the row being bound.
        bindHolder((FileHolder) holder, cursor);
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private void loadFolderIcon(Context mContext){
        // The folder icon is tinted white so it stands out on the primary-colored badge set in
        // bindHolder.
        folderIcon = ContextCompat.getDrawable(mContext,
                R.drawable.ic_folder_white_24dp);
        DrawableCompat.setTint(DrawableCompat.wrap(folderIcon),
                ContextCompat.getColor(mContext, R.color.white));
    }

    public FileAdapter(Context ctx, Cursor data) {
        super(data);
        loadFolderIcon(ctx);
        setNavDisabled(true);
    }

    public FileHolder createHolder(ViewGroup parent, int viewType){
        FileItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_file_layout,parent,false);
        return new FileHolder(binding) ;
    }

    public void bindHolder(FileHolder holder,
                           Cursor cursor
    ) {

        // The cursor's current position equals the adapter position being bound, so it is compared
        // directly with the selected position.
        final boolean selected = (cursor.getPosition()== getSelectedPosition());

        holder.itemView.setSelected(selected);
        ColorDrawable cd = new ColorDrawable((selected)? AppUtils.themeColor : Color.TRANSPARENT);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        }else{
            holder.itemView.setBackgroundDrawable(cd);
        }
        // The path is read from the "games_path" column, so the cursor must expose a column with
        // that name.
        final File file = new File(cursor.getString(
                cursor.getColumnIndex("games_path")));

        holder.binding.title.setText(file.getAbsolutePath());
        holder.binding.detail.setText(describePermissions(file));
        final Context mContext = holder.itemView.getContext();
        // The cast requires the icon view's background in the row layout to be a GradientDrawable
        // (a shape drawable); its color is reset to primary on each bind.
        GradientDrawable platformBackground = (GradientDrawable)
                holder.binding.icon.getBackground();
        platformBackground.setColor(ContextCompat.getColor(mContext, R.color.primary));

        holder.binding.icon.setImageDrawable(folderIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraw the old selected row first so its highlight clears, then the new one
                // after the position changes so it gains the highlight.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog gets the path under the "PATH" argument and is shown with tag
                // "DELETE_PATH"; returning true consumes the long press so no click follows it.
                DeletePathDialog deletePathDialog = new DeletePathDialog();
                Bundle args = new Bundle();
                args.putString("PATH", file.getAbsolutePath());
                deletePathDialog.setArguments(args);
                deletePathDialog.show(((AppCompatActivity)mContext).getSupportFragmentManager(),"DELETE_PATH");
                return true;
            }
        });
    }

    /**
     * Builds a three-character string: the first character is d for a directory, x for an
     * executable non-directory, else -; then r or - for readable and w or - for writable. A
     * readable, writable directory gives "drw"; a read-only, non-executable file gives "-r-".
     */
    private static String describePermissions(File file) {
        final StringBuilder info = new StringBuilder("");

        if (file.isDirectory()) info.append("d");
        else if (file.canExecute()) info.append("x");
        else info.append("-");

        if (file.canRead()) info.append("r");
        else info.append("-");

        if (file.canWrite()) info.append("w");
        else info.append("-");

        return info.toString();
    }

    /**
     * Keeps the inflated binding so bindHolder can reach the title, detail and icon views
     * directly.
     */
    public class FileHolder extends RecyclerView.ViewHolder{
        FileItemBinding binding;
        public FileHolder(FileItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
