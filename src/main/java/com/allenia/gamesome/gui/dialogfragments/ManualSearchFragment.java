/*
 * Lets the user search a game's metadata by name and pick one result. The dialog pre-fills the
 * SearchView with the ROM file name minus its extension. Submitting starts SearchService with the
 * query and the platform slug, and the reply arrives as a broadcast that searchResultReceiver
 * loads into the adapter while the fragment is resumed. Choosing a row reaches onGameChosen, which
 * starts the service again with the chosen id and the ROM's details and then dismisses. The query,
 * results and selection are saved and restored across recreation.
 */
package com.allenia.gamesome.gui.dialogfragments;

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
import com.allenia.gamesome.core.services.SearchService;
import com.allenia.gamesome.core.utils.FragmentCallbacks.FragmentRestartListener;
import com.allenia.gamesome.core.utils.FragmentCallbacks.GameChosenListener;
import com.allenia.gamesome.gui.adapters.SearchGameDataAdapter;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class ManualSearchFragment extends AppCompatDialogFragment implements SearchView.OnQueryTextListener, GameChosenListener {
    @Bind(R.id.game_name_edittext)
    SearchView searchView;
    @Bind(R.id.dialog_recycler_view)
    RecyclerView recyclerView;
    /**
     * Kept so onDestroyView can drop it together with the bound views.
     */
    View dialogView;

    /**
     * Map taken from the GAME_DATA argument, read for its "path", "system" and "_id" entries. It
     * is null without that argument, and then submitting and choosing start nothing.
     */
    HashMap<String, String> gameData;
    private FragmentRestartListener restartListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement FragmentRestartListener makes attach fail with an
        // exception.
        if (!(activity instanceof FragmentRestartListener)) {
            restartListener = (FragmentRestartListener) getActivity();
            throw new ClassCastException(activity.toString() + " must implement OnFragmentRestart");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.Builder.setView below attaches it.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.metadata_search_layout, null);

        ButterKnife.bind(this, dialogView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), null));
        // The adapter gets this fragment as its GameChosenListener, so choosing a row calls
        // onGameChosen.
        recyclerView.setAdapter(new SearchGameDataAdapter(getActivity(), this));

        if (getArguments() != null && getArguments().containsKey("GAME_DATA")) {
            gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
            // A fresh dialog seeds the query from the file name; for example, ".../roms/Space
            // Quest.smc" gives "Space Quest". A recreated dialog restores the saved query, results
            // and selection instead.
            if (savedInstanceState == null) {
                // Passing false only fills the field and submits no search.
                searchView.setQuery(FilenameUtils.removeExtension(new File(gameData.get("path")).getName()), false);
            } else {
                searchView.setQuery(savedInstanceState.getString("query_text"), false);
                ((SearchGameDataAdapter)recyclerView.getAdapter()).setItems((ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("results"));

                ((SearchGameDataAdapter)recyclerView.getAdapter()).setSelectedPosition(savedInstanceState.getInt("selectedItem", 0));
            }
        } else {
            // Without game data the field shows an error text and is disabled, so no search can be
            // typed or started.
            searchView.setQuery(getResources().getString(R.string.error_nosearch), false);
            searchView.setEnabled(false);
        }

        searchView.setOnQueryTextListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.manual_search_metadata)
                .setView(dialogView)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // searchView is null once onDestroyView has unbound the views, so state is written only
        // while the views exist.
        if (searchView != null) {
            outState.putSerializable("results", ((SearchGameDataAdapter)recyclerView.getAdapter()).getItems());
            outState.putString("query_text", searchView.getQuery().toString());
            outState.putInt("selectedItem", ((SearchGameDataAdapter)recyclerView.getAdapter()).getSelectedPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("Query", "submit");
        // An empty query shows a toast and returns false, leaving the submit unhandled. Any other
        // query returns true, even when gameData is null and no service is started.
        if (query == null || query.isEmpty()) {
            Toast.makeText(getActivity(), R.string.invalid_search_string, Toast.LENGTH_LONG).show();
        } else {
            if (gameData != null) {
                // The service gets the platform slug from "system", the raw query and task 10. Its
                // reply comes back through searchResultReceiver.
                String slug = gameData.get("system");
                Intent search = new Intent(getContext(), SearchService.class);
                search.putExtra("slug", slug);
                search.putExtra("query", query);
                search.putExtra("task", 10);
                getActivity().startService(search);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * id_db is the chosen result's id from the adapter. It is sent with the slug, the ROM file
     * name and the ROM "_id" under task 11, and then the dialog closes.
     */
    @Override
    public void onGameChosen(String id_db) {
        if (gameData != null) {
            String slug = gameData.get("system");
            String file_name = new File(gameData.get("path")).getName();
            String rom_id = gameData.get("_id");

            Intent search = new Intent(getContext(), SearchService.class);
            search.putExtra("slug", slug);
            search.putExtra("file_name", file_name);

            // getArguments() is non-null here because gameData is set only from it. A Parcelable
            // "receiver" argument, when present, is passed on unchanged to the service.
            if (getArguments().containsKey("receiver")) {
                Log.e("Receiver", "Setting receiver");
                search.putExtra("receiver", (Parcelable) getArguments().getParcelable("receiver"));
            }
            search.putExtra("game_id", id_db);
            search.putExtra("rom_id", rom_id);
            search.putExtra("task", 11);
            getActivity().startService(search);

            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("Clear", "destroy manualsearchfragment");
        super.onDestroyView();
        // Unbinding after super nulls searchView and recyclerView, which is what the null check in
        // onSaveInstanceState relies on.
        ButterKnife.unbind(this);
        dialogView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired. Broadcasts
        // that arrive while the fragment is paused are not received.
        getActivity().registerReceiver(searchResultReceiver, new IntentFilter(SearchService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(searchResultReceiver);
    }

    private BroadcastReceiver searchResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded() skips broadcasts that arrive once the fragment is detached, when
            // getActivity() would be null.
            if (isAdded() && intent.hasExtra("resultCode")) {
                // -2 is also the fallback when resultCode is not stored as an int.
                switch (intent.getIntExtra("resultCode", -2)) {
                    case -2:
                        Toast.makeText(getActivity(), "Error: please report game, platform and scraper!", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(getActivity(), R.string.search_not_supported, Toast.LENGTH_LONG).show();
                        break;
                    // Code 1 carries a "results" list. Its size fills the results_found format, so
                    // three results put "3" into the message, and the list replaces the adapter's
                    // items.
                    case 1:
                        Bundle extras = intent.getExtras();
                        ArrayList<HashMap<String, Object>> results = (ArrayList<HashMap<String, Object>>) extras.getSerializable("results");
                        Toast.makeText(getActivity(), String.format(Locale.getDefault(), getString(R.string.results_found), results.size() + ""), Toast.LENGTH_LONG).show();
                        ((SearchGameDataAdapter)recyclerView.getAdapter()).setItems(results);
                        break;
                    // Any other result code is ignored.
                    default:
                        break;
                }
            }
        }
    };
}
