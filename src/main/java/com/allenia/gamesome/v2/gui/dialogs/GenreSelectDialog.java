/*
 * Lists the genres of a single game, identified by the _id entry of the GAME_DATA map argument.
 * onCreateView builds a GenreCursorAdapter with no cursor and navigation turned off, then restarts
 * loader 7. onCreateLoader turns that into a content provider query on genresOfGameUri filtered to
 * the game. onLoadFinished swaps the resulting cursor into the adapter, and onLoaderReset swaps in
 * null. The selected row survives recreation through the saved state.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PickerFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.gui.adapter.GenreCursorAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.util.HashMap;

public class GenreSelectDialog extends AppCompatDialogFragment implements LoaderManager.LoaderCallbacks {
	PickerFragmentLayoutBinding binding;
	long gameId;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.picker_fragment_layout, container, false);
		getDialog().setTitle(R.string.dialog_genre_select_title);
		binding.dialogToolbar.setVisibility(View.GONE);
		binding.dialogButtonCancel.setVisibility(View.GONE);
		binding.dialogButtonChoose.setVisibility(View.GONE);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		binding.dialogRecyclerView.setLayoutManager(linearLayoutManager);
		binding.dialogRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));


		if (getArguments() != null) {
			// GAME_DATA must hold an _id parsable as a long, or Long.parseLong throws
			// NumberFormatException; without arguments no adapter or loader is set up.
			gameId = Long.parseLong(((HashMap<String, String>)getArguments().getSerializable("GAME_DATA")).get("_id"));
			// Starts with a null cursor; rows appear once the loader delivers one.
			binding.dialogRecyclerView.setAdapter(new GenreCursorAdapter(getActivity(), null, gameId));
			((GenreCursorAdapter) binding.dialogRecyclerView.getAdapter()).setNavDisabled(true);
			// loader 7 loads the genres of this game
			getLoaderManager().restartLoader(7, null, this);
		}

		return binding.getRoot();
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (binding.dialogRecyclerView.getAdapter() != null && binding.dialogRecyclerView.getAdapter() instanceof GenreCursorAdapter)
				outState.putInt("MyAdapter.mSelectedItem", ((GenreCursorAdapter) binding.dialogRecyclerView.getAdapter()).getSelectedPosition());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {

			// Restore state
			final GenreCursorAdapter adapter = ((GenreCursorAdapter) binding.dialogRecyclerView.getAdapter());
			// Notifying the old and the new positions rebinds both rows; a missing key restores
			// row 0.
			adapter.notifyItemChanged(adapter.getSelectedPosition());
			adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
			adapter.notifyItemChanged(adapter.getSelectedPosition());

			// Scroll to item after a slight delay
			binding.dialogRecyclerView.post(new Runnable() {
				// Posted so the scroll runs after layout.
				@Override
				public void run() {
					((LinearLayoutManager) binding.dialogRecyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
				}
			});
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor>cl = null;

		switch (id) {
			case 7:
				// The id is bound as a selection argument: gameId 42 runs game_genre.game_id = ?
				// with the string 42.
				String whereClause = "game_genre.game_id = ?";
				cl = new CursorLoader(getActivity(), RomsContentProvider.genresOfGameUri, null, whereClause, new String[] {"" + gameId}, null);
				break;
		}

		// Any id other than 7 yields a null loader.
		return cl;
	}

	/**
	 * The raw LoaderCallbacks type delivers Object, so the loader and data are cast before
	 * delegating.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded((Loader<Cursor>)loader, (Cursor)data);
	}

	/**
	 * Only loader 7 feeds the adapter; other ids are ignored.
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 7:
				((GenreCursorAdapter) binding.dialogRecyclerView.getAdapter()).swapCursor(data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// When loader 7 resets, the adapter is given a null cursor so it stops reading the old
		// one.
		switch (loader.getId()) {
			case 7:
				((GenreCursorAdapter)binding.dialogRecyclerView.getAdapter( )).swapCursor(null);
				break;
		}
	}
}
