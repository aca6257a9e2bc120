/*
 * Shows one game's details screen. onCreate reads the game id from the arguments, and
 * onActivityCreated starts loader 5 to query that row from RomsContentProvider. onCursorLoaded
 * copies the row into a column-to-string map, which showGameData pushes into the menu adapter, the
 * title, the path, the background color and the cover image. Menu picks return through
 * onMenuItemChosen, which opens dialogs, launches the game, or flips the favorite or finished flag
 * and restarts loader 5 so the row is read again. The map and the adapter's selected position are
 * saved in onSaveInstanceState and shown again on recreation without restarting the loader.
 */
package com.allenia.gamesome.v2.mobile.details;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.GameDetailsLayoutBinding;
import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.services.SearchService;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ListenerFactory;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.a.a.a.a_2;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;
import com.allenia.gamesome.v2.gui.dialogs.GenreSelectDialog;
import com.allenia.gamesome.v2.gui.dialogs.GameInfoDialog;
import com.allenia.gamesome.v2.gui.dialogs.ManualSearchDialog;
import com.allenia.gamesome.v2.gui.dialogs.RemoveGameDialogFragment;
import com.allenia.gamesome.v2.mobile.adapter.GameMenuAdapter;

import java.io.File;
import java.util.HashMap;

/**
 * Shows one game's details and its action menu. The row is loaded with loader id 5, and menu picks
 * arrive through onMenuItemChosen.
 */
public class SingleGameFragment extends Fragment implements LoaderManager.LoaderCallbacks, Callbacks.IndexListener {


    /**
     * Set in onCreateView; showGameData and the loader callbacks use it without checking it for
     * null, so they rely on the view already existing.
     */
    GameDetailsLayoutBinding binding;
    LinearLayoutManager layoutManager;
    GameMenuAdapter adapter;
    /**
     * Host activity, cast in onAttach; told "SINGLE_GAME" on every view creation.
     */
    Callbacks.ValueListener listener;
    /**
     * Built from the host activity in onCreate; launches a game by the row's "_id".
     */
    Callbacks.GameListener launcher;
    /**
     * Current row as column name to string value; null after a null or empty map or a loader
     * reset. Saved across recreation.
     */
    HashMap<String, String> gameData;
    /**
     * Stays -1 unless the "game_id" argument is present; onCreateLoader appends it to the roms
     * URI.
     */
    private long mGameId = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a ValueListener fails here, and the exception is rethrown with a
        // message naming the context.
        try {
            listener = (Callbacks.ValueListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentShownListener & OnGameSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle data = this.getArguments();
        if (data != null) {
            mGameId = data.getLong("game_id", -1);
            Log.e("SingleGameFragment", "Game id: " + mGameId);
        }
        // Created before the view exists so that saved state can restore the selection here; the
        // fragment passes itself as the IndexListener that receives onMenuItemChosen.
        adapter = new GameMenuAdapter(getContext(), this);
        launcher = ListenerFactory.createGameListener((BaseMainActivity)getActivity());

        if (savedInstanceState != null) {
            adapter.setSelectedPosition(savedInstanceState.getInt("SingleGameFragment_SelectedItem",0));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listener.onValueChanged("SINGLE_GAME");
        binding = DataBindingUtil.inflate(inflater, R.layout.game_details_layout, container, false);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);


        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Static and read once, so all instances share it; showGameData takes its per-slug color as
     * the starting background color.
     */
    private final static a_2 prefs = GamesomeApplication.getCache();

    /**
     * Registered in onResume and unregistered in onPause to keep the calls paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException. It asks
     * for a reload only while the fragment is still attached.
     */
    private BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Broadcast","Restart Single Game Fragment");
            if (getActivity() != null)
                ((Callbacks.TitleListener)getActivity()).reloadFragment("singleGameFragment");
        }
    };

    @Override
    public void onResume () {
        super.onResume();

        // Assumes the host is an AppCompatActivity with a support action bar, and hides that bar
        // on every resume.
        if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        getActivity().registerReceiver(sReceiver, new IntentFilter(SearchService.restartAction));
    }
    @Override
    public void onPause () {
        super.onPause();
        getActivity().unregisterReceiver(sReceiver);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Only a fresh creation with a positive "game_id" queries the provider; restartLoader
        // drops any earlier loader with id 5. A missing id fails the test both here (default 0)
        // and in mGameId (default -1).
        if (savedInstanceState == null && getArguments() != null && getArguments().getLong("game_id",0) > 0)
            getActivity().getSupportLoaderManager().restartLoader(5, null, this);

        if (savedInstanceState != null) {

            // May be null if nothing had loaded before saving; showGameData then keeps gameData
            // null and leaves the views empty.
            gameData = (HashMap<String,String>) savedInstanceState.getSerializable("SingleGameFragment_mGameData");
            showGameData(gameData);
            // The old row and the new row are both notified so that each one redraws its selection
            // state.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("SingleGameFragment_SelectedItem",0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // Posted so the scroll runs after the list has laid out its restored items.
            binding.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(),0);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (adapter != null)
            outState.putInt("SingleGameFragment_SelectedItem", adapter.getSelectedPosition());
        // A null gameData is saved as null and restored as null.
        outState.putSerializable("SingleGameFragment_mGameData", gameData);
        super.onSaveInstanceState(outState);
    }

    public void showGameData(HashMap<String,String> gameData) {
        // A null or empty map only clears gameData; the views keep whatever they showed before.
        if (gameData != null && gameData.keySet().size() > 0) {
            this.gameData = gameData;
            adapter.setGameState(this.gameData);

            String gameTitle = "";
            String gamePath = "";
            if (this.gameData.containsKey("title")) {
                gameTitle = this.gameData.get("title");
            }
            if (this.gameData.containsKey("path")) {
                gamePath = this.gameData.get("path");
            }

            // The color starts as the prefs value for the slug and is replaced by the
            // PlatformConfigs entry when that entry parses. For example, "#3366CC" becomes an
            // opaque color, while an unparsable string keeps the prefs value.
            String romSlug = this.gameData.get("system");
            int paletteColor = prefs.getColor(romSlug);
            String color = PlatformConfigs.colorsBySlug.get(romSlug);
            if (color != null) {
                try {
                    paletteColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // keep the palette color
                }
            }
            binding.backgroundView.setBackgroundColor(paletteColor);
            binding.gameTitle.setText(gameTitle);
            binding.gamePath.setText(gamePath);

            if (binding.backgroundView != null) {

                // Posted so the image load is queued on the view after layout. It reads gameData
                // from the field, so it uses whatever map is current when it runs.
                binding.backgroundView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding.backgroundView != null) {

                            binding.backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // Caches on disk but not in memory, and scales the image exactly to
                            // the view.
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .cacheInMemory(false)
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .build();

                            String url = WebUtils.resolveCoverImage(SingleGameFragment.this.gameData);
                            // Remote covers carry the ROM file name and platform slug as query parameters
                            if (url != null && !url.startsWith("file:///")) {

                                // For example, a path "/roms/snes/zelda.sfc" with system "snes"
                                // adds gamesomeRomFileName=zelda.sfc and gamesomeSlug=snes.
                                Uri uri = Uri.parse(url);
                                uri = uri.buildUpon()
                                        .appendQueryParameter("gamesomeRomFileName", new File(SingleGameFragment.this.gameData.get("path")).getName())
                                        .appendQueryParameter("gamesomeSlug", SingleGameFragment.this.gameData.get("system")).build();
                                url = uri.toString();
                            }

                            ImageLoader.getInstance().displayImage(url, binding.backgroundView, options);
                        }
                    }
                });
            }
        } else {
            this.gameData = null;
        }
    }

    /**
     * labelResId is the string resource id of the chosen menu entry, not a list position.
     */
    @Override
    public void onMenuItemChosen(int labelResId) {
        // Add and remove favorite share one branch, and so do finished and unfinished, because
        // each branch flips the stored flag instead of setting a fixed value.
        switch(labelResId) {
            case R.string.game_menu_info:
                GameInfoDialog idf = new GameInfoDialog();
                Bundle infoData = new Bundle();
                infoData.putSerializable("GAME_DATA", this.gameData);
                idf.setArguments(infoData);
                idf.show(getFragmentManager(), "game_about");
                break;
            case R.string.game_menu_launch:
                launcher.onGameLaunched(Long.parseLong(gameData.get("_id")));
                break;
            case R.string.game_menu_add_favorite:
            case R.string.game_menu_del_favorite:

                ContentValues values = new ContentValues();
                values.put("_id", gameData.get("_id"));
                // A stored "0" becomes "1"; any other value, including a missing one, becomes "0".
                // The row is updated by _id, and restarting loader 5 delivers the new row to
                // showGameData.
                values.put("favorite", "0".equals(gameData.get("favorite")) ? "1" : "0");

                getContext().getContentResolver().update(RomsContentProvider.romsUri,values,"_id = ?",new String[]{gameData.get("_id")});
                getActivity().getSupportLoaderManager().restartLoader(5,null,this);
                break;
            case R.string.game_menu_mark_finished:
            case R.string.game_menu_mark_unfinished:

                ContentValues finished = new ContentValues();
                finished.put("_id", gameData.get("_id"));
                // Uses the same toggle as favorite: "0" becomes "1", anything else becomes "0",
                // and the restarted loader then reloads the row.
                finished.put("finished", "0".equals(gameData.get("finished")) ? "1" : "0");
                Log.e("Finished","Setting Finished to " + finished.getAsString("finished"));
                getContext().getContentResolver().update(RomsContentProvider.romsUri,finished,"_id = ?",new String[]{gameData.get("_id")});
                getActivity().getSupportLoaderManager().restartLoader(5, null, this);
                break;
            case R.string.game_menu_edit_genres:
                GenreSelectDialog gsd = new GenreSelectDialog();
                Bundle dialogData = new Bundle();
                dialogData.putSerializable("GAME_DATA", this.gameData);
                gsd.setArguments(dialogData);
                gsd.show(getFragmentManager(), "game_genres_picker");
                break;
            case R.string.game_menu_remove:
                RemoveGameDialogFragment rgdf = new RemoveGameDialogFragment();
                dialogData = new Bundle();
                dialogData.putSerializable("GAME_DATA",gameData);
                rgdf.setArguments(dialogData);
                // Shown on the activity's fragment manager, while the info and genre dialogs use
                // getFragmentManager.
                rgdf.show(getActivity().getSupportFragmentManager(),"REMOVE_GAME");
                break;
            case R.string.game_menu_rename_game:
                // Does nothing when the host is not a BaseMainActivity.
                if (getActivity() instanceof BaseMainActivity) {
                    Bundle data = new Bundle();
                    data.putSerializable("GAME_DATA",gameData);
                    ((BaseMainActivity)getActivity()).openGameEditor(data);
                }
                break;
            case R.string.game_menu_manual_search:
                // Games whose system is "android" never open the manual search dialog.
                if (!"android".equals(gameData.get("system"))) {
                    ManualSearchDialog msd = new ManualSearchDialog();
                    dialogData = new Bundle();
                    dialogData.putSerializable("GAME_DATA", gameData);
                    msd.setArguments(dialogData);
                    msd.show(getActivity().getSupportFragmentManager(), "MANUAL_SEARCH_METADATA");
                } else {
                    Toast.makeText(getActivity(),
                            "", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader;

        // Only id 5 yields a loader; any other id returns null.
        switch(id) {
            case 5:
                Uri uri = RomsContentProvider.romsUri;
                // Appends the id to address one row; with no id argument the URI ends in -1.
                uri = ContentUris.withAppendedId(uri,mGameId);

                cursorLoader = new CursorLoader(getActivity(), uri,
                        ProjectionColumns.romDetailColumns, null, null,
                        null);
                break;
            default:
                cursorLoader = null;
                break;
        }
        return cursorLoader;
    }


    public void onCursorLoaded(final Loader<Cursor> loader,Cursor data ) {

        switch(loader.getId()) {
            case 5:
                // An empty cursor leaves the current data unchanged. Otherwise only the first row
                // is read, and each column is copied as a string.
                if (data.getCount() > 0) {

                    data.moveToFirst();

                    final HashMap<String,String> gameData = new HashMap<>();
                    for (String column : data.getColumnNames()) {
                        gameData.put(column,data.getString(data.getColumnIndex(column)));
                    }

                    if (binding.recyclerView != null) {
                        // Posted so showGameData runs on the view's queue and not inline in the
                        // loader callback.
                        binding.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                showGameData(gameData);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface passes Object, so the data is cast to Cursor here.
        onCursorLoaded(loader,(Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        switch(loader.getId()) {
            case 5:
                if (binding.recyclerView != null) {
                    // Posting showGameData(null) clears gameData, while the views keep their last
                    // values.
                    binding.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            showGameData(null);
                        }
                    });
                }
                break;

        }
    }
}
