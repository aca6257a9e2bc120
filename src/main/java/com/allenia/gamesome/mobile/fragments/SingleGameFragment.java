/*
 * Shows one game's details page: a header with title, file path and a system-colored background
 * with cover art, above a list of actions on that game. The game row is a string map that reaches
 * showGame either from saved state on recreation or after the loader that onActivityCreated starts
 * for the game ID. Every menu action reads that shared map. A selected row launches the game
 * through the activity, opens a dialog fragment carrying the map, or flips the favorite or
 * finished flag in the content provider and reruns loader 5 to refresh. While resumed, a broadcast
 * from the search service asks the activity to restart the fragment.
 */
package com.allenia.gamesome.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.GenreLoaderCallbacks;
import com.allenia.gamesome.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.core.services.SearchService;
import com.allenia.gamesome.core.utils.AppUtils2;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.CoverResolver;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.core.utils.ListDataSource;
import com.allenia.gamesome.core.utils.SystemColorPalette;
import com.allenia.gamesome.gui.dialogfragments.GameDetailsDialogFragment;
import com.allenia.gamesome.gui.dialogfragments.GenreSelectorDialogFragment;
import com.allenia.gamesome.gui.dialogfragments.ManualSearchFragment;
import com.allenia.gamesome.gui.dialogfragments.RemoveGameDialogFragment;
import com.allenia.gamesome.gui.dialogfragments.RenameGameDialogFragment;
import com.allenia.gamesome.mobile.MainActivity;
import com.allenia.gamesome.mobile.adapters.SingleGameAdapter;

import java.io.File;
import java.util.HashMap;

public class SingleGameFragment extends Fragment implements FragmentCallbacks.GameMenuListener {
    /**
     * Palette looked up by the game's system slug in showGame to get the default background color.
     */
    private static final SystemColorPalette logger = SystemColorPalette.forTag(ColumnProjections.LOG_TAG);
    LinearLayoutManager layoutManager;
    GenreLoaderCallbacks loaderCallbacks;
    SingleGameAdapter adapter;
    /**
     * Row of the shown game keyed by column name; _id, title, path, system, favorite and finished
     * are read. It stays null until showGame gets a non-empty map, and onOptionSelected does
     * nothing while it is null.
     */
    HashMap<String, String> gameData;
    View rootView;
    /**
     * Set in onAttach from the host context and called in onCreateView, so a host that does not
     * implement it fails when attached.
     */
    FragmentCallbacks.NavigationListener listener;
    /**
     * Built from the host activity in onCreate and used only to launch the game from menu row 0.
     */
    FragmentCallbacks.GameClickListener gameActions;
    /**
     * Filled in onCreateView and set back to null by the unbind in onDestroyView, so code that can
     * run after the view is gone checks mImageView first.
     */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.game_title) TextView mFragTitle;
    @Bind(R.id.game_path) TextView mFragPath;
    @Bind(R.id.background_view) ImageView mImageView;

    /*
     * This receiver listens for restart broadcasts from the search service
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        // Only receives while the fragment is resumed, because it is registered in onResume and
        // unregistered in onPause.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Broadcast", "Restart Single Game Fragment");

            // ask the activity to restart this fragment, if still attached
            if (getActivity() != null) {
                ((FragmentCallbacks.FragmentRestartListener) getActivity()).restartFragment("singleGameFragment");
            }
        }
    };
    // The game ID for which details page will be shown
    private long gameId = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is the only check that the host implements NavigationListener; a failing cast
        // is rethrown with the host's description.
        try {
            listener = (FragmentCallbacks.NavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentShownListener & OnGameSelectedListener");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // tells the fragment it should call on create options menu at some point
        setHasOptionsMenu(true);

        // only load game data (from cursor) if a game ID has been
        // set so it can be queried
        Bundle args = getArguments();

        // Without arguments gameId stays -1 and no loader callbacks are built here.
        if (args != null) {
            // A missing key gives -1, the same as the field's default.
            gameId = args.getLong("game_id", -1);

            Log.e("SingleGameFragment", "Game id: "+gameId);


            // Existing callbacks are kept. onDestroyView nulls them, and onActivityCreated builds
            // them again before it starts the loader.
            if(loaderCallbacks == null) {
                loaderCallbacks = new GenreLoaderCallbacks(this, gameId);
            }

        }

        // The adapter exists before any view, so a saved selection can be applied to it at once;
        // the fragment is passed in as its GameMenuListener.
        adapter = new SingleGameAdapter(getContext(), this);
        // Casts the host to MainActivity, so any other host activity throws ClassCastException
        // here.
        gameActions = ListDataSource.forActivity((MainActivity) getActivity());

        // Restores the selected row early; onActivityCreated sets it again and redraws the
        // affected rows.
        if (savedInstanceState != null) {
            adapter.setSelectedPosition(savedInstanceState.getInt("SingleGameFragment_SelectedItem", 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener.showScreen("SINGLE_GAME");

        rootView = inflater.inflate(R.layout.game_details_layout, container, false);
        // Fills the four @Bind fields from rootView; they must be set before the recycler view is
        // configured below.
        ButterKnife.bind(this, rootView);

        // Kept in a field so the restore path in onActivityCreated can scroll it to the selected
        // row.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootView = null;
        // Unbinding nulls the view fields, and showGame relies on that in its null checks.
        ButterKnife.unbind(this);
        loaderCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide the action bar while this fragment is shown
        if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        // register the broadcast receiver for restart requests
        getActivity().registerReceiver(restartReceiver, new IntentFilter(SearchService.RESTART_FRAGMENT_ACTION));
    }

    @Override
    public void onPause() {
        // Must mirror the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        super.onPause();
        // unregister the receiver for broadcasts
        getActivity().unregisterReceiver(restartReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // only load game data (from cursor) if a game ID has been
        // set so it can be queried
        Bundle args = getArguments();

        // Only a fresh start queries the database; after recreation the saved map is used instead.
        if (savedInstanceState == null && args != null) {
            // Checked with default 0, so a missing ID or any value of 0 or below starts no loader.
            // For example, game_id 42 starts it and -1 does not.
            if (args.getLong("game_id", 0) > 0) {
                if(loaderCallbacks == null) {
                    loaderCallbacks = new GenreLoaderCallbacks(this, gameId);
                }

                // restartLoader with ID 5 discards any earlier load under that ID; the favorite
                // and finished toggles reuse the same ID to refresh.
                getActivity().getSupportLoaderManager().restartLoader(5, null, loaderCallbacks);
            }
        }

        if (savedInstanceState != null) {
            // retrieve the dataset rather than reloading the cursor
            gameData = (HashMap) savedInstanceState.getSerializable("SingleGameFragment_mGameData");
            // Restored data goes through showGame so title, path, color and cover are redrawn as
            // after a load; a null or empty saved map leaves gameData null.
            showGame(gameData);

            // reselect the previously selected item and scroll to it
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // The old position is redrawn before the change and the new one after it, so both rows
            // update their selected look. For example, moving from row 0 to row 3 redraws rows 0
            // and 3.
            adapter.setSelectedPosition(savedInstanceState.getInt("SingleGameFragment_SelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // Posted to the view's message queue so the scroll runs after the pending layout
            // rather than inside onActivityCreated.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSaveInstanceState (Bundle outState) {
        // Selection is saved only when the adapter exists. gameData is saved even when null, and a
        // null value comes back as null on restore.
        if (adapter != null) {
            outState.putInt("SingleGameFragment_SelectedItem", adapter.getSelectedPosition());
        }

        outState.putSerializable("SingleGameFragment_mGameData", gameData);

        super.onSaveInstanceState(outState);
    }

    /**
     * Takes a game row, stores it and refreshes the menu labels; the header views are updated only
     * while they are bound.
     */
    public void showGame(HashMap<String, String> gameData) {
        // A null or empty map clears gameData, which disables every menu action.
        if (gameData != null && gameData.keySet().size() > 0) {
            this.gameData = gameData;
            adapter.updateMenuLabels(this.gameData);
            // A missing title or path shows as an empty string.
            String title = this.gameData.containsKey("title") ? this.gameData.get("title") : "";
            String path = this.gameData.containsKey("path") ? this.gameData.get("path") : "";
            // system slug used to pick the background color
            String systemSlug = this.gameData.get("system");

            // The palette color is the default. A parsable hex from AppUtils2.systemColorHexes for
            // the same slug replaces it, and an unparsable one leaves the palette color.
            int systemColor = logger.getColor(systemSlug);
            String colorHex = AppUtils2.systemColorHexes.get(systemSlug);

            if (colorHex != null) {
                try {
                    systemColor = Color.parseColor(colorHex);
                } catch (IllegalArgumentException ignored) {
                    // keep the generated color if the hex value can't be parsed
                }
            }

            // mImageView is null while the view is unbound; in that case only gameData and the
            // menu labels change.
            if (mImageView != null) {
                mImageView.setBackgroundColor(systemColor);
                mFragTitle.setText(title);
                mFragPath.setText(path);

                // Deferred to the view's queue; the runnable checks mImageView again because the
                // view may be unbound before it runs.
                mImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mImageView != null) {
                            // set image view to center crop
                            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // Decodes the cover as ARGB_8888 and scales it with
                            // ImageScaleType.EXACTLY.
                            final DisplayImageOptions opt = new DisplayImageOptions.Builder()
                                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .b(false)
                                    .c(true)
                                    .build();

                            // Reads the field rather than the argument, so a later showGame call
                            // made before this runs decides the cover.
                            String path = CoverResolver.resolveCover(SingleGameFragment.this.gameData);

                            // if this is not a local file uri build a scraper URI, otherwise leave it
                            String coverUri = path != null && !path.startsWith("file:///") ?
                                    Uri.parse(path)
                                            .buildUpon()
                                            .appendQueryParameter("gamesomeRomFileName", new File(SingleGameFragment.this.gameData.get("path")).getName())
                                            .appendQueryParameter("gamesomeSlug", SingleGameFragment.this.gameData.get("system"))
                                            .toString() : path;

                            ImageLoader.getInstance().displayImage(coverUri, mImageView, opt);

                        }
                    }
                });
            }
        } else {
            this.gameData = null;
        }
    }

    /**
     * Maps the position of the selected menu row to an action on the shown game; positions outside
     * 0 to 7 do nothing.
     */
    @Override
    public void onOptionSelected(int position) {
        // With no row shown there is no game to act on.
        if (gameData == null) {
            return;
        }
        switch (position) {
            case 0:
                // The _id string must parse as a long, or NumberFormatException is thrown.
                gameActions.onGameClicked(Long.parseLong(gameData.get("_id")));
                break;
            case 1:
                // Rows 1 to 5 each open a dialog fragment with the whole map under GAME_DATA. Rows
                // 1 and 2 use this fragment's manager, and rows 3 to 5 use the activity's support
                // manager.
                GameDetailsDialogFragment detailsFragment = new GameDetailsDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("GAME_DATA", gameData);
                detailsFragment.setArguments(bundle);
                detailsFragment.show(getFragmentManager(), "game_about");

                break;
            case 2:
                final GenreSelectorDialogFragment dialogFragment = new GenreSelectorDialogFragment();
                Bundle dialogBundle = new Bundle();
                dialogBundle.putSerializable("GAME_DATA", gameData);
                dialogFragment.setArguments(dialogBundle);
                dialogFragment.show(getFragmentManager(), "game_genres_picker");

                break;
            case 3:
                final ManualSearchFragment manualSearchFragment = new ManualSearchFragment();
                Bundle manualSearchBundle = new Bundle();
                manualSearchBundle.putSerializable("GAME_DATA", gameData);
                manualSearchFragment.setArguments(manualSearchBundle);
                manualSearchFragment.show(getActivity().getSupportFragmentManager(), "MANUAL_SEARCH_METADATA");
                break;
            case 4:
                // rename dialog
                final RenameGameDialogFragment renameGameDialogFragment = new RenameGameDialogFragment();
                Bundle renamebundle = new Bundle();
                renamebundle.putSerializable("GAME_DATA", gameData);
                renameGameDialogFragment.setArguments(renamebundle);
                renameGameDialogFragment.show(getActivity().getSupportFragmentManager(), "RENAME_GAME_FRAGMENT");
                break;
            case 5:
                // remove dialog
                final RemoveGameDialogFragment removeFragment = new RemoveGameDialogFragment();
                // set game data to pass to data to remove
                Bundle removeBundle = new Bundle();
                removeBundle.putSerializable("GAME_DATA", gameData);
                removeFragment.setArguments(removeBundle);
                removeFragment.show(getActivity().getSupportFragmentManager(), "REMOVE_GAME");

                break;
            case 6:
                // toggle favorite
                ContentValues favoriteValues =
                        new ContentValues();
                favoriteValues.put("_id", gameData.get("_id"));
                // Only "0" becomes "1", and any other value, including a missing one, becomes "0".
                // For example, a favorite of "1" stores "0".
                favoriteValues.put("favorite", "0".equals(gameData.get("favorite")) ? "1" : "0");

                // Updates only the row whose _id matches, through RomsContentProvider.romsUri.
                getContext().getContentResolver().update(RomsContentProvider.romsUri,
                        favoriteValues, "_id = ?", new String[]{ gameData.get("_id") });
                // restart loader to refresh game data at the same time
                getActivity().getSupportLoaderManager().restartLoader(5, null, loaderCallbacks);
                break;
            case 7:
                ContentValues values =
                        new ContentValues();
                values.put("_id", gameData.get("_id"));
                // Same flip as for favorite: "0" becomes "1", and anything else becomes "0".
                values.put("finished", "0".equals(gameData.get("finished")) ? "1" : "0");

                Log.e("Finished", "Setting Finished to " + values.getAsString("finished"));

                // Written before the loader restarts, so the reload reads the new finished value.
                getContext().getContentResolver().update(RomsContentProvider.romsUri,
                        values, "_id = ?", new String[]{ gameData.get("_id") });

                // restart loader to refresh game data at the same time
                getActivity().getSupportLoaderManager().restartLoader(5, null, loaderCallbacks);
                break;
            default:
                break;
        }
    }
}
