/*
 * Shows genre rows from a cursor, each with a checkbox telling whether that genre is linked to
 * `gameId`. A row counts as linked when its `game_id` column is non-null. Tapping a row moves the
 * highlight and toggles the link by deleting or inserting a row at
 * `RomsContentProvider.gameGenresUri`. The click never changes the checkbox itself: its state
 * comes only from the cursor on the next bind.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;

import java.util.HashMap;

public class GenresPickerAdapter extends CursorRecyclerAdapter {

    private HashMap<Integer, Boolean> checkedGenres = new HashMap<>();
    /**
     * The game whose genre links this list edits. It is written into every insert and delete.
     */
    final long gameId;

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Casts the holder to this adapter's type and calls the typed overload below.
        bindCursor((ViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public GenresPickerAdapter(Context context, Cursor cursor, long gameId) {
        super(cursor);

        this.gameId = gameId;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checkbox_genre_layout, parent, false);
        return new ViewHolder(v);
    }

    public void bindCursor(final ViewHolder holder, Cursor cursor) {
        // The row is highlighted when the cursor's current position matches the adapter's selected
        // position.
        final boolean selected = cursor.getPosition() == getSelectedPosition();
        // The row's `_id` is used as the `genre_id` when inserting or deleting a link.
        final String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));

        holder.itemView.setSelected(selected);
        Drawable background = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(background);
        } else {
            holder.itemView.setBackgroundDrawable(background);
        }
        holder.description.setText(cursor.getString(cursor.getColumnIndex("genre")));

        // The cursor must have `_id`, `genre` and `game_id` columns. A non-null `game_id` marks
        // the genre as already linked.
        if(!cursor.isNull(cursor.getColumnIndex("game_id")))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        final Context context = holder.itemView.getContext();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old row is notified, the selection moves to the clicked view's layout
                // position, and the new row is notified.
                GenresPickerAdapter.this.notifyItemChanged(getSelectedPosition());
                GenresPickerAdapter.this.setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(view));
                GenresPickerAdapter.this.notifyItemChanged(getSelectedPosition());

                // The current checkbox state decides the action. A checked box deletes the link
                // matching both `gameId` and the genre id, and an unchecked box inserts one.
                if(holder.checkBox.isChecked()) {
                    // Delete entries
                    context.getContentResolver().delete(
                            RomsContentProvider.gameGenresUri,
                            "game_id = ? AND genre_id = ?",
                            new String[]{"" + gameId, id}
                    );

                } else {
                    ContentValues values = new ContentValues();

                    values.put("game_id", gameId);
                    values.put("genre_id", id);

                    context.getContentResolver().insert(RomsContentProvider.gameGenresUri, values);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_checkbox)
        AppCompatCheckBox checkBox;
        @Bind(R.id.item_description)
        TextView description;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
