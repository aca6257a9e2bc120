/*
 * Shows each row of a cursor that has a games_path column as a folder entry. Each entry shows the
 * path's absolute form and a three-letter permission summary. CursorRecyclerAdapter moves the
 * cursor to each row and calls bindCursor. A tap moves the highlighted selection. A long press
 * opens a DeletePathDialog for that path in the hosting activity. One tinted folder drawable,
 * loaded in the constructor, is reused as every row's icon.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;
import com.allenia.gamesome.v2.gui.dialogs.DeletePathDialog;

import java.io.File;

public class PathsAdapter extends CursorRecyclerAdapter<PathsAdapter.ViewHolder> {

    /**
     * Loaded once per adapter and set on every row's icon view.
     */
    private Drawable folderIcon;

    public PathsAdapter(Context context, Cursor cursor) {
        super(cursor);
        loadFolderIcon(context);
        setNavDisabled(true);
    }

    /**
     * Loads the folder drawable and applies a white tint through the DrawableCompat wrapper, which
     * carries tinting back to older API levels.
     */
    private void loadFolderIcon(Context context) {
        folderIcon = ContextCompat.getDrawable(context, R.drawable.ic_folder_white_24dp);
        Drawable drawable = DrawableCompat.wrap(folderIcon);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.white));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_layout, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void bindCursor(final ViewHolder viewHolder, final Cursor cursor) {
        // The cursor arrives positioned at the row being bound, so its position is the adapter
        // position to compare with the tracked selection.
        final boolean selected = (cursor.getPosition() == getSelectedPosition());

        viewHolder.itemView.setSelected(selected);
        ColorDrawable colorDrawable = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);

        // setBackground exists from API 16; earlier releases fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.itemView.setBackground(colorDrawable);
        } else {
            viewHolder.itemView.setBackgroundDrawable(colorDrawable);
        }

        // The cursor must include a games_path column; the stored string becomes a File so both
        // its absolute path and its permissions can be read.
        final File file = new File(cursor.getString(cursor.getColumnIndex("games_path")));

        viewHolder.title.setText(file.getAbsolutePath());

        viewHolder.details.setText(describePermissions(file));

        final Context context = viewHolder.itemView.getContext();

        // The icon view's background must be a GradientDrawable, since it is cast and recolored to
        // the primary color on every bind.
        GradientDrawable gradientDrawable = (GradientDrawable) viewHolder.icon.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.primary));
        viewHolder.icon.setImageDrawable(folderIcon);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinds the previous selection without highlight, stores the clicked row's
                // layout position, then rebinds that row highlighted.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) viewHolder.itemView.getParent()).getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Passes the absolute path to DeletePathDialog under the key PATH. The row's
                // context must be an AppCompatActivity for the cast to its support fragment
                // manager.
                DeletePathDialog deletePathDialog = new DeletePathDialog();
                Bundle bundle = new Bundle();
                bundle.putString("PATH", file.getAbsolutePath());
                deletePathDialog.setArguments(bundle);
                deletePathDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DELETE_PATH");

                // Returning true consumes the long press, so the click listener does not also run.
                return true;
            }
        });
    }

    /**
     * Builds three characters: d for a directory, otherwise x or - for executable; then r or -,
     * then w or -. A readable, writable directory gives "drw". A read-only, non-executable file
     * gives "-r-". A path that does not exist gives "---", because every File check returns false
     * for it.
     */
    private static String describePermissions(File file) {

        final StringBuilder stringBuilder = new StringBuilder("");

        if (file.isDirectory()) {
            stringBuilder.append("d");
        } else {
            if (file.canExecute()) {
                stringBuilder.append("x");
            } else {
                stringBuilder.append("-");
            }
        }

        if (file.canRead()) {
            stringBuilder.append("r");
        } else {
            stringBuilder.append("-");
        }

        if (file.canWrite()) {
            stringBuilder.append("w");
        } else {
            stringBuilder.append("-");
        }

        return stringBuilder.toString();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.list_item_icon)
        ImageView icon;

        @Bind(R.id.list_item_title)
        TextView title;

        @Bind(R.id.list_item_detail)
        TextView details;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
