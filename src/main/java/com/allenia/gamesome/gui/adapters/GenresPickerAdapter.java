/*
 * Lists genres from a cursor as checkbox rows and toggles whether one game has each genre. A row's
 * box is checked when the cursor's game_id column is non-null for that row. A tap deletes or
 * inserts the game-genre link through the content resolver at the genres-of-game URI, and also
 * moves the highlighted selection kept by the base adapter.
 */
package com.allenia.gamesome.gui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.core.utils.AppUtils;

import java.util.HashMap;

public class GenresPickerAdapter extends CursorRecyclerAdapter {
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * The game whose genre links this adapter reads and writes. It stays the same for the
     * adapter's lifetime.
     */
    final long gameId;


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


    public GenresPickerAdapter(Context context, Cursor cursor, long gameId) {
        super(cursor);
        this.gameId = gameId;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindViewHolder((ViewHolder) holder, cursor);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindViewHolder(final ViewHolder holder, Cursor cursor) {
        // Bunun seçili öğe mi olduğunu kontrol et
        boolean isSelected = cursor.getPosition() == getSelectedPosition();
        // The genre id is read as text so it can go straight into both the delete arguments and
        // the inserted values.
        final String genreId = cursor.getString(cursor.getColumnIndex("_id"));
        // Seçili durumu ayarla
        holder.itemView.setSelected(isSelected);
        ColorDrawable currentBackground = new ColorDrawable(isSelected ? AppUtils.selectionColor : Color.TRANSPARENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(currentBackground);
        } else {
            holder.itemView.setBackgroundDrawable(currentBackground);
        }
        holder.description.setText(cursor.getString(cursor.getColumnIndex("genre")));
        // A non-null game_id marks the genre as linked to a game, so the box starts checked; null
        // leaves it unchecked.
        if (!cursor.isNull(cursor.getColumnIndex("game_id"))) {
            holder.checkBox.setChecked(true);
        } else holder.checkBox.setChecked(false);


        final Context context = holder.itemView.getContext();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenresPickerAdapter.this.notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                GenresPickerAdapter.this.notifyItemChanged(getSelectedPosition());
                // The choice uses the checkbox state from the last bind: checked deletes the link
                // for this game and genre, unchecked inserts one. The box itself is not changed
                // here, so it shows the new state only after the row is bound again from fresh
                // cursor data.
                if (holder.checkBox.isChecked()) {
                    context.getContentResolver().delete(RomsContentProvider.genresOfGameUri,
                            "game_id = ? AND genre_id = ?",
                            new String[]{"" + gameId, genreId});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("game_id", gameId);
                    values.put("genre_id", genreId);
                    context.getContentResolver().insert(RomsContentProvider.genresOfGameUri, values);

                }
            }
        });
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Each holder binds its checkbox and description views once, when it is created.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_genre_layout, parent, false);
        return new ViewHolder(v);
    }


}
