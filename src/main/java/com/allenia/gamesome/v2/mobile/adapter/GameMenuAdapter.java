/*
 * Backs a game-details menu list whose rows are string resource ids held in menuItems, so a row's
 * position is its index into that array. setGameState picks the row set and sets the labels of the
 * last two rows from the game's state map. bindHolder paints each row and marks the selected one,
 * and a click moves the selection before handing the chosen string id to the listener.
 */
package com.allenia.gamesome.v2.mobile.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.GameDetailsMenuItemBinding;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.util.HashMap;

public class GameMenuAdapter extends KeyNavAdapter {

    private Callbacks.IndexListener listener;
    /**
     * By default there are eight rows, with the favorite toggle at index 6 and the finished toggle
     * at index 7; setGameState finds these by counting back from the end.
     */
    int []menuItems= {R.string.game_menu_launch,
            R.string.game_menu_info,
            R.string.game_menu_edit_genres,
            R.string.game_menu_manual_search,
            R.string.game_menu_rename_game,
            R.string.game_menu_remove,
            R.string.game_menu_add_favorite,
            R.string.game_menu_mark_finished
    };
    public GameMenuAdapter(Context context, Callbacks.IndexListener listener) {
        this.listener= listener;
        setNavDisabled(true);
    }

    /**
     * Reads the keys "system", "favorite" and "finished". A missing key keeps the default list and
     * the add/mark labels, because equals on a null value is false.
     */
    public void setGameState(HashMap<String, String> gameState)
    {
        if("android".equals(gameState.get("system")))
        {
            // Android games get a six-row list without the info and manual-search rows, which
            // moves the toggles to indices 4 and 5. The length-based indexing below works for
            // either list.
            menuItems=new int[]{R.string.game_menu_launch,R.string.game_menu_edit_genres,R.string.game_menu_rename_game,R.string.game_menu_remove,R.string.game_menu_add_favorite,R.string.game_menu_mark_finished};
            notifyDataSetChanged();
        }
        // The last two entries toggle the favorite and finished states
        String favorite = gameState.get("favorite");
        // Only the exact string "1" counts as set; "0", "true" or null all give the add label.
        if("1".equals(favorite)){
            menuItems[menuItems.length-2]= R.string.game_menu_del_favorite;
        }else{
            menuItems[menuItems.length-2]= R.string.game_menu_add_favorite;
        }
        notifyItemChanged(menuItems.length-2);

        String finished = gameState.get("finished");
        if("1".equals(finished)){
            menuItems[menuItems.length-1]= R.string.game_menu_mark_unfinished;
        }else{
            menuItems[menuItems.length-1]= R.string.game_menu_mark_finished;
        }
        notifyItemChanged(menuItems.length-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((GameMenuViewHolder) holder, position);
    }

    public GameMenuViewHolder createHolder(ViewGroup parent, int viewType) {
        GameDetailsMenuItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.game_details_menu_item, parent, false);
        return new GameMenuViewHolder(binding);


    }

    @Override
    public int getItemCount() {
        return menuItems.length;
    }

    public void bindHolder(final GameMenuViewHolder holder, final int position) {

        // The selected row is drawn red and every other row white, so changing the selection needs
        // both the old row and the new row rebound.
        boolean isSelected= (position == getSelectedPosition());
        holder.itemView.setSelected(isSelected);
        holder.binding.optionText.setText(menuItems[position]);
        holder.binding.optionText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),isSelected ? R.color.single_game_red:R.color.white));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is rebound before setSelectedPosition and the new row after it,
                // which repaints both. The new selection comes from the clicked view's layout
                // position, while the reported string id comes from the position captured at bind
                // time.
                notifyItemChanged(getSelectedPosition());
                int indexOFSelectedView=((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(v);
                setSelectedPosition(indexOFSelectedView);
                notifyItemChanged(getSelectedPosition());
                listener.onMenuItemChosen(menuItems[position]);
            }
        });
    }
    public class GameMenuViewHolder extends
            RecyclerView.ViewHolder{

        GameDetailsMenuItemBinding binding;
        public GameMenuViewHolder(GameDetailsMenuItemBinding binding) {
            super(binding.getRoot());
            this.binding=binding;
        }

    }
}
