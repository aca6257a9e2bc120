/*
 * Shows, in a dialog, the genres linked to one game, read through a CursorLoader from the roms
 * content provider. onCreateView hides the layout's toolbar and buttons and sets up a vertical
 * list. When arguments exist, it also parses the game id from the "GAME_DATA" map, installs a
 * GenresPickerAdapter with no cursor and with navigation disabled, and restarts loader 7.
 * onCreateLoader builds the query filtered on that id, and onLoadFinished and onLoaderReset hand
 * the adapter the new cursor or null. The selected position is saved in onSaveInstanceState and
 * restored in onActivityCreated, which also scrolls to it.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.gui.adapters.GenresPickerAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.util.HashMap;

/**
 * Dialog listing the genres of a game.
 */
public class GenreSelectorDialogFragment extends AppCompatDialogFragment implements LoaderManager.LoaderCallbacks {

    @Bind(R.id.dialog_recycler_view) RecyclerView recyclerView;

    /**
     * Must be set before loader 7 is created, because the query's selection argument is built from
     * it.
     */
    long gameId;

    public GenreSelectorDialogFragment() {
        super();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks use the raw Loader type, so data is cast to Cursor and routed by the
        // loader id.
        setAdapterCursor(loader, (Cursor) data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout, bind views and initialise the adapter.
        View view = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        getDialog().setTitle(R.string.dialog_genre_select_title);
        // The toolbar and both buttons are hidden, which leaves only the title and the list.
        view.findViewById(R.id.dialog_toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);

        // Initialise the recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));

        // Without arguments no adapter is set and no loader starts, so the list stays empty;
        // onActivityCreated checks for a null adapter for this case.
        if(getArguments() != null) {
            //Fetch the game data from the arguments bundle
            HashMap<String, String> game = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
            // A missing or non-numeric "_id" makes parseLong throw NumberFormatException.
            gameId = Long.parseLong(game.get("_id"));
            // The adapter starts with a null cursor and is filled once loader 7 delivers one.
            recyclerView.setAdapter(new GenresPickerAdapter(getActivity(), null, gameId));
            ((GenresPickerAdapter)recyclerView.getAdapter()).setNavDisabled(true);
            // Genres loader
            getLoaderManager().restartLoader(7, null, this);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The instanceof test alone already rules out null; without an adapter, nothing is saved.
        if(recyclerView.getAdapter()!= null && recyclerView.getAdapter() instanceof GenresPickerAdapter)
            outState.putInt("MyAdapter.mSelectedItem", ((GenresPickerAdapter)recyclerView.getAdapter()).getSelectedPosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //This will cause the selection to persist when user leaves/returns the dialog
        if(savedInstanceState != null && recyclerView.getAdapter() != null) {
            // Notifying the old position and then the new one redraws both rows, so the highlight
            // moves. For example, restoring 4 while at 0 refreshes rows 0 and 4.
            final GenresPickerAdapter adapter = (GenresPickerAdapter)recyclerView.getAdapter();
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // The scroll is posted to the view's message queue, so it runs later on the UI thread
            // instead of during this callback; an offset of 0 puts the row at the top.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            // Only id 7 is handled, and any other id returns null. The selection argument is the
            // id as a string, so a gameId of 42 becomes "42".
            case 7:
                // Genres Loader
                loader = new CursorLoader(
                        getActivity(),
                        RomsContentProvider.genresOfGameUri,
                        null,
                        "game_genre.game_id = ?",
                        new String[]{gameId+""},
                        null); // Default sort order
                break;
            default:
                break;
        }
        return loader;
    }

    /**
     * Routes a delivered cursor to the adapter by loader id; other ids are ignored.
     */
    public void setAdapterCursor(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()){
            case 7:
                ((GenresPickerAdapter)recyclerView.getAdapter()).swapCursor(cursor);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoaderReset(Loader loader) {
        // Hands the adapter a null cursor in place of the one being reset.
        switch (loader.getId()){
            case 7:
                ((GenresPickerAdapter)recyclerView.getAdapter()).swapCursor(null);
                break;
            default:
                break;
        }
    }
}
