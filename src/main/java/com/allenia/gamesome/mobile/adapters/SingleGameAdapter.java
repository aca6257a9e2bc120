/*
 * Shows a fixed menu of game actions as a selectable RecyclerView list of string resources. The
 * menu is an array of label ids: updateMenuLabels swaps the last two labels between favorite and
 * finished variants from a details map, and bindOption colours the selected row red and the others
 * white. A click moves the selection and passes the row's position to the menu listener.
 */
package com.allenia.gamesome.mobile.adapters;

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
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.gui.adapters.SelectableAdapter;

import java.util.HashMap;

public class SingleGameAdapter extends SelectableAdapter {

	private FragmentCallbacks.GameMenuListener menuListener;
	/**
	 * Order matters: updateMenuLabels rewrites the last two slots by index, so the favorite entry
	 * must stay second to last and the finished entry last.
	 */
	int[] menuItems = {
			R.string.game_menu_launch,
			R.string.game_menu_info,
			R.string.game_menu_edit_genres,
			R.string.game_menu_manual_search,
			R.string.game_menu_rename_game,
			R.string.game_menu_remove,
			R.string.game_menu_add_favorite,
			R.string.game_menu_mark_finished
	};

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindOption((ViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public SingleGameAdapter(Context context, FragmentCallbacks.GameMenuListener  menuListener) {
		this.menuListener = menuListener;
		setSelectionEnabled(true);
	}

	/**
	 * For example, details with favorite "1" and finished "0" put del_favorite at index 6 and
	 * mark_finished at index 7, and only those two rows are refreshed.
	 */
	public void updateMenuLabels(HashMap<String, String> details) {
		if ("1".equals(details.get("favorite"))) {
			menuItems[menuItems.length - 2] = R.string.game_menu_del_favorite;
		} else {
			menuItems[menuItems.length - 2] = R.string.game_menu_add_favorite;
		}
		notifyItemChanged(menuItems.length - 2);

		if ("1".equals(details.get("finished"))) {
			menuItems[menuItems.length - 1] = R.string.game_menu_mark_unfinished;
		} else {
			menuItems[menuItems.length - 1] = R.string.game_menu_mark_finished;
		}
		notifyItemChanged(menuItems.length - 1);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.option_text) TextView option;

		public ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	public ViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.game_details_menu_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return menuItems.length;
	}

	public void bindOption(final ViewHolder holder, final int position) {

		final boolean selected = (position == getSelectedPosition()) ? true : false;

		holder.itemView.setSelected(selected);
		holder.option.setText(menuItems[position]);
		holder.option.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
				selected ? R.color.single_game_red : R.color.white));

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyItemChanged(getSelectedPosition());
				setSelectedPosition(((RecyclerView) holder.itemView.getParent()).
						getChildLayoutPosition(v));
				notifyItemChanged(getSelectedPosition());
				// The listener gets the position captured when this row was bound, which is the
				// index into menuItems.
				menuListener.onMenuItemSelected(position);
			}
		});
	}
}
