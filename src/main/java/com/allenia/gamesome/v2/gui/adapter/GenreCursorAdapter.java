/*
 * Shows genres from a Cursor as checkbox rows for one game, and edits that game's genre links
 * through the content provider. Each row reads the _id, genre and game_id columns, and a non-null
 * game_id checks the box. Clicking a row moves the highlight to it, then deletes or inserts the
 * (gameId, genre _id) pair at genresOfGameUri depending on whether the box is checked. Key
 * navigation and cursor handling come from CursorRecyclerAdapter.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.CheckboxGenreLayoutBinding;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;

import java.util.HashMap;

public class GenreCursorAdapter extends CursorRecyclerAdapter {
    private HashMap<Integer,Boolean> selections = new HashMap<>();
    /**
     * The game whose genre links each click adds or removes.
     */
    final long gameId;

    /**
     * onBindViewHolder calls this with the cursor already on the row. The cast holds because
     * onCreateViewHolder builds only GenreViewHolder instances.
     */
    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindGenreViewHolder((GenreViewHolder) holder,cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGenreViewHolder(parent, viewType);
    }


    public GenreCursorAdapter(Context context, Cursor cursor, long gameId) {
        super(cursor);
        this.gameId = gameId;
    }

    public void bindGenreViewHolder(final GenreViewHolder holder, Cursor cursor) {

        // Here the cursor position equals the adapter position, so it can be compared directly
        // with the highlight index.
        final boolean selected = (cursor.getPosition() == getSelectedPosition());
        // Kept as a string because it goes straight into the selection arguments and the
        // ContentValues.
        final String genreId = cursor.getString(cursor.getColumnIndex("_id"));

        holder.itemView.setSelected(selected);
        ColorDrawable background = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        // View.setBackground exists from API 16 (JELLY_BEAN) on; older releases use the equivalent
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.itemView.setBackground(background);
        else
            holder.itemView.setBackgroundDrawable(background);

        holder.binding.itemDescription.setText(cursor.getString(cursor.getColumnIndex("genre")));

        // The checkbox reflects only whether this row's game_id is null. Clicks never set it; a
        // click changes the link through genresOfGameUri, whose reload binds the row again.
        if(!cursor.isNull(cursor.getColumnIndex("game_id"))) {
            holder.binding.itemCheckbox.setChecked(true);
        } else {
            holder.binding.itemCheckbox.setChecked(false);
        }

        final Context context = holder.itemView.getContext();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(getSelectedPosition());
                // getChildLayoutPosition gives the clicked row's current layout position, not a
                // position captured when the row was bound.
                setSelectedPosition(((RecyclerView)(holder.itemView)
                        .getParent())
                        .getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());

                // Example: with gameId 12 and genre _id "7", a checked row deletes where game_id =
                // "12" and genre_id = "7"; an unchecked row inserts that pair instead.
                if(holder.binding.itemCheckbox.isChecked()){
                    context.getContentResolver().delete(RomsContentProvider.genresOfGameUri,"game_id = ? AND genre_id = ?",new String[]{gameId + "",genreId});
                } else {
                    ContentValues cV = new ContentValues();
                    cV.put("game_id",gameId);
                    cV.put("genre_id",genreId);
                    context.getContentResolver().insert(RomsContentProvider.genresOfGameUri,cV);
                }
            }
        });

    }

    /**
     * Inflates the data-binding layout without attaching it to the parent, as RecyclerView
     * requires. The binding stays on the holder so fields can be reached without lookups.
     */
    public GenreViewHolder createGenreViewHolder(ViewGroup parent, int viewType) {
        CheckboxGenreLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.checkbox_genre_layout, parent, false);
        return new GenreViewHolder(binding);
    }

    class GenreViewHolder extends RecyclerView.ViewHolder {

        CheckboxGenreLayoutBinding binding;
        public GenreViewHolder(CheckboxGenreLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }
}
