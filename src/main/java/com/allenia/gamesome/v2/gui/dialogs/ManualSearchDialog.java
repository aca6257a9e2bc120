/*
 * Lets the user search metadata for one game by typing a query. The game's data arrive in the
 * arguments as a map under "GAME_DATA". Submitting a query starts SearchService with task 10, and
 * the service answers by broadcasting on SearchService.broadcastAction. resultReceiver catches
 * these broadcasts only between onResume and onPause and loads the results into the
 * SearchResultAdapter. The adapter receives this dialog as its Callbacks.TextListener.
 * onTextEntered starts task 11 with the chosen game id and the ROM id, then closes the dialog. The
 * query text, the results and the selected row survive recreation through onSaveInstanceState and
 * onCreateDialog.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.MetadataSearchBinding;
import com.allenia.gamesome.v2.core.services.SearchService;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.SearchResultAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class ManualSearchDialog extends AppCompatDialogFragment implements SearchView.OnQueryTextListener, Callbacks.TextListener{

    /**
     * Set only from the arguments in onCreateDialog. When there are no arguments it stays null,
     * and both submitting and onTextEntered then do nothing.
     */
    HashMap<String, String> gameData;
    MetadataSearchBinding binding;

    private Callbacks.TitleListener restartListener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Attaching to an activity that is not a Callbacks.TitleListener ends in a
        // ClassCastException.
        if (!(context instanceof Callbacks.TitleListener)) {
            restartListener = (Callbacks.TitleListener) getActivity();
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentRestart");
        }
    }


    /**
     * The view is inflated without a parent because the AlertDialog hosts it through setView.
     * Creating binding here is what the save logic and the broadcast handler depend on.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //INIT VIEW
        binding = DataBindingUtil.inflate(
                (LayoutInflater.from(getContext())),
                R.layout.metadata_search_layout, null, false);

        //SETUP RECYCLER VIEW
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The vertical list shows search results, each row separated by a divider.
        binding.recyclerView.setLayoutManager(layoutManager);

        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), this);
        binding.recyclerView.setAdapter(adapter);





        //SETUP SEARCHVIEW
        if(getArguments() != null && getArguments().containsKey("GAME_DATA")) {
            // Unchecked cast: the caller must put a HashMap of strings under "GAME_DATA".
            gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
            //init search view
            if (savedInstanceState == null) {
                // The starting query depends on the system. For "android" it is the stored title.
                // Otherwise it is the file name from "path" with its extension removed, so
                // "/roms/snes/Game (U).smc" gives "Game (U)". Because "android".equals(system) is
                // called on the literal, a missing system falls into the file-name branch instead
                // of failing.
                final String system = gameData.get("system");
                String query = "android".equals(system) ? gameData.get("title") : FilenameUtils.removeExtension(new File(gameData.get("path")).getName());
                // Passing false fills in the query without submitting it, so no search starts
                // until the user submits.
                binding.searchView.setQuery(query, false);
            }else {
                // On recreation the query, results and selection come from the saved state, so no
                // new search is needed to rebuild the list.
                binding.searchView.setQuery(savedInstanceState.getString("query_text"), false);
                ((SearchResultAdapter)binding.recyclerView.getAdapter()).setResults((ArrayList) savedInstanceState.getSerializable("results"));
                ((SearchResultAdapter) binding.recyclerView.getAdapter()).setSelectedPosition(savedInstanceState.getInt("selectedItem", 0));
            }
        }else{
            // Without game data the search view shows an error text and is disabled.
            binding.searchView.setQuery(getResources().getString(R.string.error_nosearch), false);
            binding.searchView.setEnabled(false);
        }
        //set listener
        binding.searchView.setOnQueryTextListener(this);


        //BUILD DIALOG
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.manual_search_metadata)
                .setView(binding.getRoot())
                .create();
    }

    /**
     * These three keys must match the ones read back in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        //save search state on configuration change
        if(binding.searchView != null){
            //Game/Search Data
            outState.putSerializable("results", ((SearchResultAdapter)binding.recyclerView.getAdapter()).getResults());
            outState.putString("query_text", binding.searchView.getQuery().toString());
            outState.putInt("selectedItem", ((SearchResultAdapter) binding.recyclerView.getAdapter()).getSelectedPosition());
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("Query", "submit");
        // An empty or null query shows a toast and returns false. A non-empty query returns true
        // even when gameData is null, which marks the submit as handled without starting any
        // search.
        if(query != null && !query.isEmpty()){
            if(gameData != null) {
                String system = gameData.get("system");

                // The extras are the system under "slug", the query text and task 10. The outcome
                // arrives later as a broadcast that resultReceiver handles.
                Intent intent = new Intent(getContext(), SearchService.class);
                intent.putExtra("slug", system);
                intent.putExtra("query", query);
                intent.putExtra("task", 10);
                getActivity().startService(intent);
            }
            return true;
        }else{
            Toast.makeText(getActivity(), R.string.invalid_search_string, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returning false leaves typing to the SearchView's default handling. Searches start only on
     * submit, never while the user types.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    /**
     * Called with the chosen game id. It sends that id, together with this game's file name and
     * ROM id, to SearchService as task 11.
     */
    @Override
    public void onTextEntered(String gameId) {
        if(gameData != null) {
            //get mandatory information to start search
            String system = gameData.get("system");
            // Only the last path segment is sent, and here it keeps its extension, unlike the
            // initial query.
            String fileName = new File(gameData.get("path")).getName();
            String romId = gameData.get("_id");

            Intent intent = new Intent(getContext(), SearchService.class);
            intent.putExtra("slug", system);
            intent.putExtra("file_name", fileName);
            // getArguments() cannot be null here: gameData is non-null only when the arguments
            // held "GAME_DATA". A caller-supplied "receiver" is forwarded to the service
            // unchanged.
            if(getArguments().containsKey("receiver")){
                Log.e("Receiver", "Setting receiver");
                intent.putExtra("receiver", (Parcelable) getArguments().getParcelable("receiver"));
            }
            intent.putExtra("game_id", gameId);
            intent.putExtra("rom_id", romId);
            intent.putExtra("task", 11);
            getActivity().startService(intent);

            // The dialog closes as soon as the request is sent and does not wait for the service
            // to finish.
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("Clear", "destroy manualsearchfragment");

        super.onDestroyView();
    }





//SEARCH RESULT BROADCAST
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded() skips broadcasts that arrive once the fragment is no longer attached, and
            // intents without "resultCode" are ignored. Codes other than 1, -1 and -2 fall through
            // the switch and have no effect.
            if(isAdded() && intent.hasExtra("resultCode")) {
                switch (intent.getIntExtra("resultCode", -2)) {
                    // Code 1 carries the result list under "results". Its size goes into the toast
                    // text, and the list replaces the adapter's contents.
                    case 1:
                        //get results
                        Bundle bundle = intent.getExtras();
                        ArrayList results = (ArrayList) bundle.getSerializable("results");
                        //feedback to user
                        Toast.makeText(getActivity(), String.format(Locale.getDefault(), getString(R.string.results_found), "" + results.size()), Toast.LENGTH_LONG).show();
                        //update result list
                        ((SearchResultAdapter) binding.recyclerView.getAdapter()).setResults(results);
                        break;

                    // Code -1 tells the user that search is not supported.
                    case -1:
                        Toast.makeText(getActivity(), R.string.search_not_supported, Toast.LENGTH_LONG).show();
                        break;

                    case -2:
                        Toast.makeText(getActivity(), "Error: please report game, platform and scraper!", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };


    @Override
    public void onResume() {
        // The receiver is registered in onResume and unregistered in onPause, so the two calls
        // stay paired. Results broadcast while the dialog is paused are missed.
        super.onResume();
        getActivity().registerReceiver(resultReceiver, new IntentFilter(SearchService.broadcastAction));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resultReceiver);
    }




}
