/*
 * Shows one game: a header with title, path, a system-coloured background and artwork, above a
 * RecyclerView menu of actions. The game id comes from the "game_id" argument, and a CursorLoader
 * with id 5 queries that row from RomsContentProvider. handleGameCursor copies the row into a
 * String map, and showGame pushes that map into the header and the SingleGameAdapter. onMenuAction
 * either updates the row and restarts the same loader so the screen refreshes, or opens a dialog
 * that receives the map as "GAME_DATA". The map and the selected menu position survive recreation
 * through the saved state bundle.
 */
package com.allenia.gamesome.v2.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.services.SearchService;
import com.allenia.gamesome.v2.core.utils.AppListeners;
import com.allenia.gamesome.v2.core.utils.ArtworkUrls;
import com.allenia.gamesome.v2.core.utils.ColorResolver;
import com.allenia.gamesome.v2.core.utils.GameConstants;
import com.allenia.gamesome.v2.core.utils.GameControllerFactory;
import com.allenia.gamesome.v2.core.utils.SystemColors;
import com.allenia.gamesome.v2.gui.dialogfragments.GameDetailsDialogFragment;
import com.allenia.gamesome.v2.gui.dialogfragments.GenreSelectorDialogFragment;
import com.allenia.gamesome.v2.gui.dialogfragments.ManualSearchFragment;
import com.allenia.gamesome.v2.gui.dialogfragments.RemoveGameDialogFragment;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.MobileMainActivity;
import com.allenia.gamesome.v2.mobile.adapters.SingleGameAdapter;

import java.io.File;
import java.util.HashMap;

public class SingleGameFragment extends Fragment implements LoaderManager.LoaderCallbacks, AppListeners.GameSelectedListener {

    /**
     * Shared by every instance; supplies the background colour for a system key, which showGame
     * replaces when SystemColors holds a parseable colour for that key.
     */
    private static final ColorResolver colorResolver = ColorResolver.create(GameConstants.COLOR_PALETTE);

    /**
     * Set by the view binder in onCreateView and nulled in onDestroyView, so they are null
     * whenever the fragment has no view; posted runnables below check for that.
     */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.game_title) TextView mFragTitle;
    @Bind(R.id.game_path) TextView mFragPath;
    @Bind(R.id.background_view) ImageView mImageView;

    /**
     * Kept as a field so onActivityCreated can scroll it to the restored selection.
     */
    LinearLayoutManager layoutManager;

    /**
     * The host context cast in onAttach; it is told "SINGLE_GAME" every time the view is created.
     */
    AppListeners.FragmentShownListener listener;
    AppListeners.GameClickListener launcher;
    SingleGameAdapter adapter;

    /**
     * Column name to string value for the shown game, or null after an empty or null map reaches
     * showGame; it is saved with the instance state and handed to every dialog.
     */
    HashMap<String, String> gameData;
    View rootView;

    /**
     * Asks the activity to reload this fragment when the search service broadcasts an update
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Broadcast", "Restart Single Game Fragment");
            // The broadcast can arrive when the fragment is detached and getActivity returns null;
            // the host must implement FragmentNavigator or the cast throws.
            if (getActivity() != null) {
                ((AppListeners.FragmentNavigator) getActivity()).reloadFragment("singleGameFragment");
            }
        }
    };

    /**
     * Stays -1 when no argument is given; onActivityCreated only starts the query for ids above 0.
     */
    private long gameId = -1;


    /**
     * The callbacks are raw-typed, so the loader result is cast to Cursor here.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleGameCursor(loader, (Cursor) data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement FragmentShownListener fails at attach time with a
            // message naming it, instead of later in onCreateView.
            listener = (AppListeners.FragmentShownListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentShownListener & OnGameSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            gameId = args.getLong("game_id", -1);
            Log.e("SingleGameFragment", "Game id: " + gameId);
        }

        // Created before any view exists, so onCreateView and the restore in onActivityCreated can
        // use it; it is given this fragment, which implements the listener interface that
        // onMenuAction belongs to.
        adapter = new SingleGameAdapter(getContext(), this);
        // The host must be a MainActivity or this cast throws.
        launcher = GameControllerFactory.create((MainActivity) getActivity());

        if (savedInstanceState != null) {
            // Restores the menu selection, defaulting to the first row.
            adapter.setSelectedItem((int) savedInstanceState.getInt("SingleGameFragment_SelectedItem", 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listener.onFragmentShown("SINGLE_GAME");

        rootView = inflater.inflate(R.layout.game_details_layout, container, false);

        // Must run before mRecyclerView is touched, since it fills the bound fields from rootView.
        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on item updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // After this the bound fields are null, which the null checks in the posted runnables rely
        // on.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        // Registered only while resumed and removed in onPause; the two calls must stay paired, as
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, new IntentFilter(SearchService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // On a fresh start with a positive id the row is queried, for example "game_id" 42 gives a
        // query on CONTENT_URI/42; after recreation the saved map is shown instead and no query
        // runs. restartLoader drops any earlier loader with id 5.
        if (savedInstanceState == null &&
                getArguments() != null && getArguments().getLong("game_id", 0) > 0) {

            getActivity().getSupportLoaderManager().restartLoader(5, null, this);
        }

        if (savedInstanceState != null) {
            // Holds whatever onSaveInstanceState stored, possibly null, in which case showGame
            // clears gameData.
            gameData = (HashMap<String, String>) savedInstanceState.getSerializable("SingleGameFragment_mGameData");
            showGame(gameData);
            // The row at the current selection is redrawn, the saved selection is applied, then
            // that row is redrawn, so both the old and new selected rows update when they differ.
            adapter.notifyItemChanged(adapter.getSelectedItem());

            adapter.setSelectedItem((int) savedInstanceState.getInt("SingleGameFragment_SelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedItem());

            // Posted so the scroll runs after the RecyclerView has laid out its rows; offset 0
            // puts the selected row at the top.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(adapter.getSelectedItem(), 0);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (adapter != null) {
            outState.putInt("SingleGameFragment_SelectedItem", adapter.getSelectedItem());
        }

        // gameData may be null here, and null is stored as is.
        outState.putSerializable("SingleGameFragment_mGameData", gameData);
        super.onSaveInstanceState(outState);
    }

    public void showGame(HashMap<String, String> game) {

        // A null or empty map clears gameData but leaves the header views showing their previous
        // content.
        if (game != null && game.keySet().size() > 0) {

            gameData = game;
            adapter.updateMenu(gameData);

            // A missing title or path is shown as empty text; a missing system key gives null to
            // both colour lookups.
            String gameTitle = gameData.containsKey("title") ? gameData.get("title") : "";
            String gamePath = gameData.containsKey("path") ? gameData.get("path") : "";
            String system = gameData.get("system");

            int color = colorResolver.getColor(system);
            String systemColor = SystemColors.COLORS.get(system);

            // A parseable SystemColors entry wins, for example "#3366CC"; a malformed one makes
            // Color.parseColor throw IllegalArgumentException, and the resolver colour stays.
            if (systemColor != null) {
                try {
                    color = Color.parseColor(systemColor);
                } catch (IllegalArgumentException e) {
                }
            }

            mImageView.setBackgroundColor(color);
            mFragTitle.setText(gameTitle);
            mFragPath.setText(gamePath);

            if (mImageView != null) {
                // Posted so loading starts after the view is measured, since
                // ImageScaleType.EXACTLY scales the decoded image to the target view's size.
                mImageView.post(new Runnable() {
                    @Override
                    public void run() {

                        // Rechecked because the view can be destroyed between posting and running.
                        if (mImageView != null) {
                            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .b(false).c(true)
                                    .a(true).build();

                            // Reads the gameData field when the runnable runs, not the map passed
                            // to showGame, so a later showGame call decides which artwork loads.
                            String artworkUrl = ArtworkUrls.getArtworkUrl(gameData);

                            // Only non-file URLs get the ROM file name and system as query
                            // parameters; a path "/sdcard/roms/foo.zip" with system "snes" appends
                            // gamesomeRomFileName=foo.zip and gamesomeSlug=snes.
                            if (artworkUrl != null && !artworkUrl.startsWith("file:///")) {

                                Uri.Builder builder = Uri.parse(artworkUrl).buildUpon();
                                builder.appendQueryParameter("gamesomeRomFileName", new File(gameData.get("path")).getName());
                                builder.appendQueryParameter("gamesomeSlug", gameData.get("system"));

                                artworkUrl = builder.toString();
                            }

                            ImageLoader.getInstance().displayImage(artworkUrl, mImageView, options);
                        }
                    }
                });
            }

        } else {
            gameData = null;
        }
    }

    @Override
    public void onMenuAction(int item) {

        // Cases are keyed by the string resource ids of the menu labels, so paired labels such as
        // add and remove favourite share one branch that toggles the value.
        switch (item) {

            case R.string.game_menu_add_favorite:
            case R.string.game_menu_del_favorite:

                ContentValues values = new ContentValues();
                values.put("_id", gameData.get("_id"));
                // "0" becomes "1"; any other value, including a missing one, becomes "0".
                values.put("favorite", "0".equals(gameData.get("favorite")) ? "1" : "0");

                getContext().getContentResolver().update(RomsContentProvider.CONTENT_URI, values,
                        "_id = ?", new String[]{gameData.get("_id")});


                // Re-querying the row is what refreshes the screen: the reloaded map reaches
                // showGame and the adapter through handleGameCursor.
                getActivity().getSupportLoaderManager().restartLoader(5, null, this);
                break;

            case R.string.game_menu_edit_genres:

                // Each dialog receives the current map under "GAME_DATA"; the genre and info
                // dialogs use this fragment's manager, the search and remove dialogs the
                // activity's.
                GenreSelectorDialogFragment genreDialog = new GenreSelectorDialogFragment();
                Bundle genreData2 = new Bundle();
                genreData2.putSerializable("GAME_DATA", gameData);
                genreDialog.setArguments(genreData2);
                genreDialog.show(getFragmentManager(), "game_genres_picker");
                break;

            case R.string.game_menu_info:

                GameDetailsDialogFragment detailsDialog = new GameDetailsDialogFragment();
                Bundle detailsData = new Bundle();
                detailsData.putSerializable("GAME_DATA", gameData);
                detailsDialog.setArguments(detailsData);
                detailsDialog.show(getFragmentManager(), "game_about");
                break;

            case R.string.game_menu_launch:
                // The id is parsed from the map, so a missing or non-numeric "_id" throws
                // NumberFormatException.
                launcher.launchGame(Long.parseLong(gameData.get("_id")));
                break;

            case R.string.game_menu_manual_search:

                // Games whose system is "android" get a short toast instead of the manual search
                // dialog.
                if (!"android".equals(gameData.get("system"))) {

                    ManualSearchFragment manualSearchFragment = new ManualSearchFragment();
                    Bundle searchData = new Bundle();
                    searchData.putSerializable("GAME_DATA", gameData);
                    manualSearchFragment.setArguments(searchData);
                    manualSearchFragment.show(getActivity().getSupportFragmentManager(), "MANUAL_SEARCH_METADATA");

                } else {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.string.game_menu_mark_finished:
            case R.string.game_menu_mark_unfinished:

                ContentValues values2 = new ContentValues();
                values2.put("_id", gameData.get("_id"));
                values2.put("finished", "0".equals(gameData.get("finished")) ? "1" : "0");

                Log.e("Finished", "Setting Finished to " + values2.getAsString("finished"));
                getContext().getContentResolver().update(RomsContentProvider.CONTENT_URI, values2,
                        "_id = ?", new String[]{gameData.get("_id")});


                getActivity().getSupportLoaderManager().restartLoader(5, null, this);
                break;

            case R.string.game_menu_remove:
                RemoveGameDialogFragment removeDialog = new RemoveGameDialogFragment();
                Bundle removeData = new Bundle();
                removeData.putSerializable("GAME_DATA", gameData);
                removeDialog.setArguments(removeData);
                removeDialog.show(getActivity().getSupportFragmentManager(), "REMOVE_GAME");
                break;

            case R.string.game_menu_rename_game:
                // Renaming happens only inside MobileMainActivity; with any other host this action
                // does nothing.
                if (getActivity() instanceof MobileMainActivity) {

                    Bundle renameData = new Bundle();
                    renameData.putSerializable("GAME_DATA", gameData);
                    ((MobileMainActivity) getActivity()).renameGame(renameData);
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader;

        // Only id 5 is handled; any other id returns a null loader.
        switch (id) {

            case 5:

                Uri singleUri = ContentUris.withAppendedId(RomsContentProvider.CONTENT_URI, gameId);

                // Queries the single row at CONTENT_URI with gameId appended, using the
                // GameConstants.PROJECTION columns, with no selection or sort order.
                loader = new CursorLoader(getActivity(), singleUri,
                        GameConstants.PROJECTION, null, null, null);

                break;

            default:
                loader = null;
        }
        return loader;
    }

    public void handleGameCursor(Loader<Cursor> loader, final Cursor cursor) {

        final HashMap<String, String> data2;

        switch (loader.getId()) {

            case 5:

                // An empty result leaves the shown game unchanged; only the first row is read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    data2 = new HashMap<>();

                    for (String key : cursor.getColumnNames()) {
                        // Every projected column becomes a string entry, and a NULL column is
                        // stored as a null value.
                        data2.put(key, cursor.getString(cursor.getColumnIndex(key)));
                    }

                    // The map is filled here, so the posted runnable never touches the cursor,
                    // which the loader owns and closes.

                    if (mRecyclerView != null) {
                        // Skipped when there is no view, so a result that arrives after
                        // onDestroyView is dropped.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                showGame(data2);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

        switch (loader.getId()) {

            case 5:
                // On reset gameData is cleared through showGame(null), while the header views keep
                // their last content.
                if (mRecyclerView != null) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            showGame(null);
                        }
                    });
                }
                break;
        }
    }
}
