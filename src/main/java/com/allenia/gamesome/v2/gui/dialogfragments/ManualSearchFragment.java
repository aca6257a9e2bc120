/*
 * Shows a dialog where the user edits a search query for one game, sends it to SearchService,
 * lists the returned matches and sends the chosen match back to the service. onCreateDialog seeds
 * the query from the GAME_DATA argument, or restores the query, results and selection after
 * recreation. Submitting starts the service with task 10, and its answer arrives as a broadcast
 * handled by resultReceiver while the fragment is resumed. Picking a result reaches onTextEntered,
 * which starts task 11 and closes the dialog.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.services.SearchService;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapters.SearchGameDataAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class ManualSearchFragment extends AppCompatDialogFragment implements SearchView.OnQueryTextListener, Callbacks.TextListener {

    /**
     * Arguments map for the game, read for the keys system, title, path and _id; while it is null,
     * submitting and selecting start no service.
     */
    HashMap<String, String> gameData;
    @Bind(R.id.game_name_edittext) SearchView searchView;
    @Bind(R.id.dialog_recycler_view) RecyclerView recyclerView;
    View dialogView;
    private Callbacks.TitleListener restartListener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host activity must implement TitleListener; otherwise attaching throws
        // ClassCastException.
        if (!(context instanceof Callbacks.TitleListener)) {
            restartListener = (Callbacks.TitleListener) getActivity();
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentRestart");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.metadata_search_layout, null);
        ButterKnife.bind(this, dialogView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        // The adapter gets this fragment as its TextListener, so choosing a result ends in
        // onTextEntered.
        recyclerView.setAdapter(new SearchGameDataAdapter(getActivity(), this));

        if (getArguments() != null && getArguments().containsKey("GAME_DATA")) {
            gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
            // On first creation android games use their title and others use their file name
            // without extension, e.g. path /roms/snes/Zelda.sfc gives Zelda. Passing false to
            // setQuery fills the box without submitting. On recreation the saved results and
            // selection are put back, so the earlier list reappears without a new search.
            if (savedInstanceState == null) {
                searchView.setQuery(("android".equals(gameData.get("system")) ?
                                gameData.get("title") :
                                FilenameUtils.removeExtension(new File(gameData.get("path")).getName())),
                        false);
            } else {
                searchView.setQuery(savedInstanceState.getString("query_text"), false);
                ((SearchGameDataAdapter)recyclerView.getAdapter()).setItems((ArrayList) savedInstanceState.getSerializable("results"));
                ((SearchGameDataAdapter)recyclerView.getAdapter()).setSelectedPosition(savedInstanceState.getInt("selectedItem", 0));
            }
        } else {
            // Without game data the box shows an error text and is disabled.
            searchView.setQuery(getResources().getString(R.string.error_nosearch), false);
            searchView.setEnabled(false);
        }
        // Set after the setQuery calls, so seeding the text never reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.manual_search_metadata)
                .setView(dialogView)
                .create();
    }

    /**
     * Uses the keys that onCreateDialog reads back; the searchView check skips saving once unbind
     * has cleared the views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (searchView != null) {
            outState.putSerializable("results", ((SearchGameDataAdapter) recyclerView.getAdapter()).getItems());
            outState.putString("query_text", searchView.getQuery().toString());
            outState.putInt("selectedItem", ((SearchGameDataAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only for a non-empty query, telling SearchView the submit was handled; null or
     * empty shows a toast and returns false.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("Query", "submit");
        boolean ret = false;
        if (query != null && !query.isEmpty()) {
            ret = true;
            if (gameData != null) {
                String system = gameData.get("system");
                Intent service = new Intent(getContext(), SearchService.class);
                service.putExtra("slug", system);
                service.putExtra("query", query);
                service.putExtra("task", 10);
                getActivity().startService(service);
            }
        } else {
            Toast.makeText(getActivity(), R.string.invalid_search_string, Toast.LENGTH_LONG).show();
        }
        return ret;
    }

    /**
     * Returning false leaves typing to SearchView's default handling; no search runs until submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Receives the chosen result's id from the adapter. getArguments is non-null here because
     * gameData only comes from it, and the caller's receiver is forwarded when present.
     */
    @Override
    public void onTextEntered(String id) {
        if (gameData != null) {
            String system = gameData.get("system");
            String filename = new File(gameData.get("path")).getName();
            String romId = gameData.get("_id");
            Intent service = new Intent(getContext(), SearchService.class);
            service.putExtra("slug", system);
            service.putExtra("file_name", filename);
            if (getArguments().containsKey("receiver")) {
                Log.e("Receiver", "Setting receiver");
                service.putExtra("receiver", (Parcelable) getArguments().getParcelable("receiver"));
            }
            service.putExtra("game_id", id);
            service.putExtra("rom_id", romId);
            service.putExtra("task", 11);
            getActivity().startService(service);

            dismiss();
        }
    }

    /**
     * unbind nulls searchView and recyclerView, which onSaveInstanceState checks before saving.
     */
    @Override
    public void onDestroyView() {
        Log.e("Clear", "destroy manualsearchfragment");
        super.onDestroyView();
        ButterKnife.unbind(this);
        dialogView = null;
    }

    /**
     * Ignores broadcasts unless the fragment is added and resultCode is present. Code 1 shows the
     * result count and puts the list into the adapter, -2 and -1 show error toasts, and other
     * codes do nothing.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && intent.hasExtra("resultCode")) {
                switch (intent.getIntExtra("resultCode", -2)) {
                    case 1: //result
                        ArrayList results = (ArrayList) intent.getExtras().getSerializable("results");
                        Toast.makeText(getActivity(), String.format(Locale.getDefault(), getString(R.string.results_found), results.size() + ""), Toast.LENGTH_LONG).show();
                        ((SearchGameDataAdapter) recyclerView.getAdapter()).setItems(results);
                        break;
                    case -2:
                        Toast.makeText(getActivity(), "Error: please report game, platform and scraper!", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(getActivity(), R.string.search_not_supported, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Registered here and unregistered in onPause, so results sent while paused never reach this
     * fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(resultReceiver, new IntentFilter(SearchService.broadcastAction));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resultReceiver);
    }
}
