/*
 * Shows the game details menu as a list of string resource ids, one row per option. updateMenu
 * rewrites the list for a given game: android games lose two entries, and the last two slots
 * switch between adding or removing a favourite and marking finished or unfinished. Clicking a row
 * moves the selection and passes the chosen option's string resource id to the listener, which
 * therefore identifies the action by that id rather than by position.
 */
package com.allenia.gamesome.v2.mobile.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.util.HashMap;

/**
 * RecyclerView.Adapter backing the game details menu
 */
public class SingleGameAdapter extends KeyNavAdapter {

    private Callbacks.IndexListener menuListener;
    /**
     * The favourite option must stay second to last and the finished option last, because
     * updateMenu writes those two slots by index from the end.
     */
    int[] menuOptions = {R.string.game_menu_launch, R.string.game_menu_info,
            R.string.game_menu_edit_genres, R.string.game_menu_manual_search,
            R.string.game_menu_rename_game, R.string.game_menu_remove,
            R.string.game_menu_add_favorite, R.string.game_menu_mark_finished};

    public SingleGameAdapter(Context context, Callbacks.IndexListener listener) {
        this.menuListener = listener;
        setNavDisabled(true);
    }

    /**
     * For an android game the array is replaced by the shorter six-entry one, without info and
     * manual search, and the whole list is redrawn.
     */
    public void updateMenu(HashMap<String, String> gameData) {
        if ("android".equals(gameData.get("system"))) {
            this.menuOptions = new int[] {R.string.game_menu_launch, R.string.game_menu_edit_genres,
                    R.string.game_menu_rename_game,R.string.game_menu_remove,
                    R.string.game_menu_add_favorite, R.string.game_menu_mark_finished};
            notifyDataSetChanged();
        }
        if ("1".equals(gameData.get("favorite"))) {
            // With eight options this is index 6, with the android six it is index 4; only that
            // row is redrawn.
            this.menuOptions[menuOptions.length-2] = R.string.game_menu_del_favorite;
        } else {
            this.menuOptions[menuOptions.length-2] = R.string.game_menu_add_favorite;
        }
        notifyItemChanged(menuOptions.length-2);

        if ("1".equals(gameData.get("finished"))) {
            this.menuOptions[menuOptions.length-1] = R.string.game_menu_mark_unfinished;
        } else {
            this.menuOptions[menuOptions.length-1] = R.string.game_menu_mark_finished;
        }
        notifyItemChanged(menuOptions.length-1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.option_text) TextView option;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return menuOptions.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((ViewHolder) holder, position);
    }

    public ViewHolder createOptionHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_details_menu_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindOption(final ViewHolder holder, final int position) {
        // The selected row gets red text and every other row white.
        boolean isSelected = position == getSelectedPosition();
        holder.itemView.setSelected(isSelected);
        holder.option.setText(menuOptions[position]);
        holder.option.setTextColor(ContextCompat
                .getColor(holder.itemView.getContext(),
                        (isSelected ? R.color.single_game_red : R.color.white)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old and new selected rows are both redrawn before the listener gets the option's
                // resource id, e.g. game_menu_launch for the first row.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holder.itemView.getParent())
                        .getChildLayoutPosition(view));
                notifyItemChanged(getSelectedPosition());

                menuListener.onMenuItemChosen(menuOptions[position]);
            }
        });
    }
}
