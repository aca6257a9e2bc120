/*
 * Shows a checkable list of one game's genres inside a dialog. onCreateView inflates the shared
 * picker layout and hides its toolbar and buttons. It then reads the game's "_id" from the
 * "GAME_DATA" argument map and restarts a loader whose callbacks get the RecyclerView and that id.
 * The adapter's selected position is written in onSaveInstanceState and restored in
 * onActivityCreated, which runs after onCreateView, so the adapter is already in place.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.GenreLoaderCallbacks;
import com.allenia.gamesome.gui.adapters.GenresPickerAdapter;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;

import java.io.File;
import java.util.HashMap;

public class GenreSelectorDialogFragment extends AppCompatDialogFragment {
    @Bind(R.id.dialog_recycler_view)
    RecyclerView recyclerView;
    private File externalStorageDir = new File(Environment.getExternalStorageDirectory().getPath());
    /**
     * Built anew in each onCreateView from the recycler and the game id, and handed to the loader
     * manager, which delivers load events through it.
     */
    GenreLoaderCallbacks genreLoaderCallbacks;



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
        View view = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        // The fragment must be shown as a dialog, because getDialog() returns null when it is
        // embedded as a plain fragment.
        getDialog().setTitle(R.string.dialog_genre_select_title);

        // The shared picker layout has a toolbar and choose and cancel buttons that this dialog
        // does not use, so they are set to GONE and take no space.
        view.findViewById(R.id.dialog_toolbar).setVisibility(View.GONE);

        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), null));

        // Without arguments no adapter or loader is set up, and the list stays empty.
        if (getArguments() != null) {
            // GAME_DATA must hold an "_id" entry of decimal digits, such as "42" giving 42L; a
            // missing key or a non-numeric value makes parseLong throw.
            HashMap<String, String> gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
            Long game_id = Long.parseLong(gameData.get("_id"));
            genreLoaderCallbacks = new GenreLoaderCallbacks(recyclerView, game_id);
            // The adapter is attached and made checkable before the loader is restarted, so it
            // exists by the time the loader reports back.
            recyclerView.setAdapter(new GenresPickerAdapter(getActivity(), null, game_id));
            ((GenresPickerAdapter)recyclerView.getAdapter()).setCheckable(true);
            // restartLoader drops any earlier loader with this id and its data, so the current
            // game id takes effect each time the view is created.
            getLoaderManager().restartLoader(7, null, genreLoaderCallbacks);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position is saved only when the adapter exists, which happens only when arguments
        // were supplied.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof GenresPickerAdapter) {
            outState.putInt("MyAdapter.mSelectedItem", ((GenresPickerAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && recyclerView.getAdapter() instanceof GenresPickerAdapter) {
            final GenresPickerAdapter adapter = (GenresPickerAdapter)recyclerView.getAdapter();

            // The old row is redrawn first so it loses its highlight, then the restored position
            // is set and that row is redrawn. For example, moving from 0 to 5 refreshes rows 0 and
            // 5.
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // The default 0 is used when the saved state has no entry under this key.
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // The scroll is posted so it runs after the pending layout pass, when rows exist to
            // scroll to. An offset of 0 puts the selected row at the top.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }
}
