/*
 * Offers the candidate matches from one scraper as a single-choice radio list. Each row is one key
 * of the details map, sorted, shown as its label; each key's value is a map read for name and id.
 * A tap makes that row the only selection, and so the only checked radio. It then passes the
 * scraper name with that entry's name and id to the MatchListener, when one was given.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks.MatchListener;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ScraperChoiceAdapter extends KeyNavAdapter<ScraperChoiceAdapter.ViewHolder> {

	MatchListener listener;
	/**
	 * Set true in the constructor when details has at least one key; getItemCount reports zero
	 * otherwise.
	 */
	boolean hasItems = false;
	/**
	 * Sorted in natural String order, which sets the row order; uppercase sorts first, so key "B"
	 * comes before "a".
	 */
	ArrayList<String> keys;
	HashMap<String, HashMap<String, String>> details;
	String scraperName;

	public ScraperChoiceAdapter(Context context, String scraperName, HashMap<String, HashMap<String, String>> details, MatchListener listener) {
		this.scraperName = scraperName;
		this.listener = listener;
		this.details = details;
		keys = new ArrayList<>();
		keys.addAll(details.keySet());
		Collections.sort(keys);
		if ((keys != null) && (keys.size() > 0)) {
			hasItems = true;
		}
		setNavDisabled(true);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.radio_item_layout, parent, false);
		return new ViewHolder(itemLayoutView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		final boolean selected = (position == getSelectedPosition());

		ColorDrawable colorDrawable = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.itemView.setBackground(colorDrawable);
		} else {
			holder.itemView.setBackgroundDrawable(colorDrawable);
		}
		holder.itemView.setSelected(selected);
		// The radio mirrors the selection, so only the selected row is shown checked.
		if (selected) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		// A null key gives an empty label.
		String description = "";

		if (keys.get(position) != null) {
			description += keys.get(position);
		}

		holder.textView.setText(description);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyItemChanged(getSelectedPosition());
				setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
				notifyItemChanged(getSelectedPosition());
				// The listener is called even when name and id stay null because the key is null.
				if (listener != null) {
					String name = null;
					String id = null;
					if (keys.get(position) != null) {
						// position was captured when the row was bound; it picks that row's key,
						// whose map supplies both name and id.
						name = details.get(keys.get(position)).get("name");
						id = details.get(keys.get(position)).get("id");
					}
					listener.onMatched(scraperName, name, id);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return hasItems ? keys.size() : 0;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.item_description)
		TextView textView;

		@Bind(R.id.item_radio)
		AppCompatRadioButton radioButton;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
