/*
 * Shows game rows from a content provider as a list or grid, filtered by a mode taken from the
 * fragment arguments (platform, favorites, genre or all games) and by an optional title search.
 * onActivityCreated and every search text change call restartLoader2, which restarts the loader
 * whose id matches the mode; onCreateLoader turns that id plus slug, genre id and query into a
 * provider query, and onRomsLoaded swaps the resulting cursor into the adapter. While resumed, a
 * broadcast receiver forwards scanner result codes to the fragment tagged romsFragment, whose
 * ScanListener methods switch between a progress overlay and the list.
 */
package com.allenia.gamesome.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.core.services.ScannerService;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.core.utils.ListDataSource;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;
import com.allenia.gamesome.gui.dialogfragments.ScraperWarnDialog;
import com.allenia.gamesome.mobile.MainActivity;
import com.allenia.gamesome.mobile.adapters.RomsAdapter2;

import java.util.Locale;
import java.util.Random;

public class RomsFragment extends Fragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, FragmentCallbacks.ScanListener {

    /**
     * Filled in by ButterKnife.bind in onCreateView and nulled by ButterKnife.unbind in
     * onDestroyView, so these are usable only while the view exists.
     */
    @Bind(R.id.progressBar) CircleProgressBar mProgressBar;
    @Bind(R.id.progressBarLayout) LinearLayout mProgressBarLayout;
    @Bind(R.id.progressText) TextView mProgressText;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * Rebuilt by updateLayoutManager on every onCreateView from the stored view mode.
     */
    RecyclerView.LayoutManager layoutManager;

    private FragmentCallbacks.EmptyPlatformListener emptyListener;
    private FragmentCallbacks.FragmentRestartListener viewModeListener;
    private FragmentCallbacks.NavigationListener navigationListener;

    /**
     * Outlives onDestroyView, which only clears its click listener and cursor; onCreateView reuses
     * it when the view is recreated.
     */
    private RomsAdapter2 adapter;
    /**
     * Picks the action bar title; restartLoader2 reads the same ROMS_MODE argument again to pick
     * the loader id.
     */
    private String mode;
    private String platformName;
    private String slug;
    private SearchView searchView;
    /**
     * Null until the first search text change, which means no title filter; an empty string still
     * adds a LIKE '%%' clause, which matches every non-null title.
     */
    private String query;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each cast throws if the context lacks that interface, and the catch rethrows naming the
        // context, so a host missing any of the three fails at attach time.
        try {
            viewModeListener = (FragmentCallbacks.FragmentRestartListener) context;
            emptyListener = (FragmentCallbacks.EmptyPlatformListener) context;
            navigationListener = (FragmentCallbacks.NavigationListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement several listener classes!!!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the view mode toggle and the
        // search item.
        setHasOptionsMenu(true);

        // Without arguments, mode, platformName and slug stay null, onResume sets no title and
        // restartLoader2 starts no loader.
        if (getArguments() != null) {
            mode = getArguments().getString("ROMS_MODE");
            platformName = getArguments().getString("name");
            slug = getArguments().getString("slug");
        }
    }

    @Override
    public void onDestroyView() {
        // Only the view goes away here; the adapter is kept but stops delivering clicks and drops
        // its cursor until a loader delivers a new one.
        super.onDestroyView();
        ButterKnife.unbind(this);
        rootView = null;
        if (adapter != null) {
            Log.e("Clear", "Destroying romadapter");
            adapter.setGameClickListener(null);
            adapter.swapCursor(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.roms_fragment_layout, container, false);
        // If the fragment is no longer attached, the inflated view is returned unbound and without
        // an adapter.
        if (!isAdded()) {  return rootView; }

        ButterKnife.bind(this, rootView);

        // Must come after ButterKnife.bind because list mode adds a divider decoration to
        // mRecyclerView.
        updateLayoutManager();
        if (adapter == null) {
            adapter = new RomsAdapter2(getActivity(), null);
        }
        // Reattached on each view creation because onDestroyView clears it; the cast requires the
        // host to be MainActivity.
        adapter.setGameClickListener(ListDataSource.from((MainActivity) getActivity()));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.requestFocus();
        Log.i("mode", "" + getArguments().getString("ROMS_MODE"));
        navigationListener.onNavigate("ROMS");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the action bar if hidden, then titles it by mode; the platform title fills the
        // games_found format with the platform name, the genre title is the genre_name argument.
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        if ("PLATFORM".equals(mode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(String.format(Locale.getDefault(), getString(R.string.games_found), platformName));
        } else if ("FAVORITES".equals(mode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_favorites);
        } else if ("GENRE".equals(mode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("genre_name"));
        } else if ("ALL_GAMES".equals(mode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.navigation_menu_all_games));
        }
        // Registered on every resume and unregistered in onPause; the two must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(scanReceiver, new IntentFilter(ScannerService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(scanReceiver);
    }

    private void updateLayoutManager() {
        // List mode gets a vertical LinearLayoutManager plus a divider; any other stored mode gets
        // a vertical grid whose column count comes from AppUtils.getColumnCount.
        if ("LIST".equals(AppUtils.getViewMode(getActivity()))) {
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), null));
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            int numColumns = AppUtils.getColumnCount((AppCompatActivity) getActivity());
            layoutManager = new GridLayoutManager(getActivity(), numColumns);
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.romsfragment_menu, menu);

        updateViewModeIcon(menu.findItem(R.id.item_view_mode));

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(this);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a fullscreen text editor, as it
        // otherwise can in landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Restores a non-empty search after the menu is rebuilt: expands the view, sets the text
        // without submitting it and drops focus so the keyboard stays closed.
        if (query != null && !query.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled;

        switch (item.getItemId()) {
            case R.id.item_view_mode:
                // Flips the stored VIEW_MODE between LIST and GRID, then asks the host to restart
                // this fragment by tag so the next onCreateView builds the matching layout
                // manager.
                if ("LIST".equals(AppUtils.getViewMode(getContext()))) {
                    SettingsStore.saveString(getContext(), "VIEW_MODE", "GRID");
                } else {
                    SettingsStore.saveString(getContext(), "VIEW_MODE", "LIST");
                }
                updateViewModeIcon(item);

                viewModeListener.onRestart(getTag());

                eventHandled = true;
                break;

            default:
                eventHandled = super.onOptionsItemSelected(item);
                break;
        }

        return eventHandled;
    }

    private void updateViewModeIcon(MenuItem item) {
        Drawable drawable;
        // The icon shows the mode a tap switches to, the module icon while in list mode and the
        // list icon otherwise, tinted white through a DrawableCompat wrapper.
        if ("LIST".equals(AppUtils.getViewMode(getActivity()))) {
            drawable = getResources().getDrawable(R.drawable.ic_view_module_black_24dp);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_view_list_black_24dp);
        }

        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.white));
        DrawableCompat.unwrap(drawable);

        item.setIcon(drawable);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change, so submit only reports the event as
        // handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stores the text read by onCreateLoader, jumps to the top and restarts the mode's loader;
        // returning false leaves the SearchView's default handling in place.
        query = newText;
        mRecyclerView.scrollToPosition(0);
        restartLoader2();
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here because restartLoader2 needs the activity's loader manager.
        restartLoader2();

        if (savedInstanceState != null && adapter != null) {
            // Redraws the previously selected row before the saved position is applied, then the
            // saved one, so both rows refresh their highlight.
            adapter.notifyItemChanged(adapter.getSelectedItem());
            Log.e("ActivityCreated", "SelectedItem_OLD " + adapter.getSelectedItem());
            int selectedItem = savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", 0);
            // Position 0 is also the default when nothing was saved, so only a later position is
            // restored and scrolled to.
            if (selectedItem > 0) {
                adapter.setSelectedItem(selectedItem);
                Log.e("ActivityCreated", "SelectedItem " + adapter.getSelectedItem());
                adapter.notifyItemChanged(adapter.getSelectedItem());
                // Posted to the view's message queue so the scroll runs after this setup finishes;
                // the cast also works in grid mode because GridLayoutManager extends
                // LinearLayoutManager.
                mRecyclerView.post(new Runnable() {
                                       @Override
                                       public void run() {
                                           if (adapter != null) {
                                               ((LinearLayoutManager) layoutManager)
                                                       .scrollToPositionWithOffset(adapter.getSelectedItem(), 0);
                                           }
                                       }
                                   }
                );
            }
        }
    }

    public void restartLoader2() {
        // Maps the mode to a loader id: PLATFORM 1, FAVORITES 3, GENRE 6, ALL_GAMES 8;
        // onCreateLoader, onRomsLoaded and onLoaderReset switch on the same ids, so they must
        // change together. restartLoader discards any running load with that id so the new query
        // replaces it.
        if (getArguments() != null && getArguments().getString("ROMS_MODE") != null) {
            if ("PLATFORM".equals(getArguments().getString("ROMS_MODE"))) {
                getActivity().getSupportLoaderManager().restartLoader(1, null, this);
            } else if ("FAVORITES".equals(getArguments().getString("ROMS_MODE"))) {
                getActivity().getSupportLoaderManager().restartLoader(3, null, this);
            } else if ("GENRE".equals(getArguments().getString("ROMS_MODE"))) {
              getActivity().getSupportLoaderManager().restartLoader(6, null, this);
            } else if ("ALL_GAMES".equals(getArguments().getString("ROMS_MODE"))) {
                getActivity().getSupportLoaderManager().restartLoader(8, null, this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            Log.e("SelectedItem", "Pos: " + adapter.getSelectedItem());
            // Saved under the same key onActivityCreated reads back.
            outState.putInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", adapter.getSelectedItem());
        }

        if (query != null && !query.isEmpty()) {
        }
    }

    @Override
    public void showLoading() {
        // Hides the list and shows the overlay; the bar and text are reset only when the overlay
        // was hidden, so a repeated call does not wipe progress already shown.
        if (mRecyclerView.getVisibility() != View.INVISIBLE) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            if (mProgressBar.isShowProgressText()) {
                mProgressBar.setShowProgressText(false);
            }
            if (mProgressBar.getProgress() > 0) {
                mProgressBar.setProgress(0);
            }
            mProgressText.setText("");
        }
    }

    @Override
    public void updateProgress(boolean isScanning, int numItems, int progress) {
        if (mRecyclerView.getVisibility() != View.INVISIBLE) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        }
        // While scanning, the bar hides its own percentage text and the label shows the count
        // found so far; otherwise the bar shows a percentage and the label shows progress/total.
        if (isScanning) {
            if (mProgressBar.isShowProgressText()) {
                mProgressBar.setShowProgressText(!isScanning);
            }
            mProgressText.setText(
                    String.format(Locale.getDefault(),
                            getActivity().getResources().getString(R.string.found_roms),
                            "" + numItems));
        } else {
            if (!mProgressBar.isShowProgressText()) {
                mProgressBar.setShowProgressText(!isScanning);
            }
            // The maximum is held at 100 because the value set below is a percentage.
            if (numItems != mProgressBar.getMax()) {
                mProgressBar.setMax(100);
            }
            // Computed in float and truncated, e.g. progress 1 of numItems 3 gives 100 / 3 = 33.3,
            // set as 33, with label "1/3".
            mProgressBar.setProgress((int) ((progress * 100f) / numItems));
            mProgressText.setText(progress + "/" + numItems);
        }
    }

    @Override
    public void hideLoading() {
        // Mirror of showLoading: resets and hides the overlay only if it is showing, then makes
        // the list visible.
        if (mProgressBarLayout.getVisibility() != View.INVISIBLE) {
            if (mProgressBar.isShowProgressText()) {
                mProgressBar.setShowProgressText(false);
            }
            if (mProgressBar.getProgress() > 0) {
                mProgressBar.setProgress(0);
            }
            mProgressText.setText("");

            mProgressBarLayout.setVisibility(View.INVISIBLE);
        }
        if (mRecyclerView.getVisibility() != View.VISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanError(String type, String message) {
        Log.e("Scanner", "Error (" + type + "): " + message);
    }

    public boolean collapseSearch() {
        // Returns true only when it collapsed an expanded search view, telling the caller whether
        // anything was done.
        if (searchView == null || searchView.isIconified()) { return false; }

        searchView.setIconified(true);
        return true;
    }

    public void openRandomRom() {
        // Picks a uniformly random row of the adapter's current cursor and opens that game by its
        // _id; with 5 rows, nextInt(5) yields 0 to 4. Nothing happens without an adapter, a cursor
        // or rows.
        if (adapter == null) {
            return;
        }

        Random r = new Random();
        Cursor cursor = adapter.getCursor();
        if (cursor != null && cursor.getCount() > 0) {
            int High = cursor.getCount();
            // cursor positions are zero-based
            int Result = r.nextInt(High);
            if (cursor.moveToPosition(Result)) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                Log.e("Random ID", "ID = " + id);
                ListDataSource.from((MainActivity) getActivity()).openGame(id);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each mode adds its base filter and, when a query exists, ANDs a title LIKE with the text
        // wrapped in % signs; e.g. id 1, slug "x", query "mar" gives "system = ? AND title LIKE ?"
        // with args {"x", "%mar%"}. An unknown id returns null.
        CursorLoader cursorLoader = null;
        String selection, sortBy;
        String[] selectionArgs;

        switch (id) {
            case 1:
                selection = "system = ?";
                selectionArgs = new String[] { slug };
                if (query != null) {
                    selection += " AND title LIKE ?";
                    selectionArgs = new String[] { slug, "%" + query + "%" };
                }
                sortBy = "title ASC";
                cursorLoader = new CursorLoader(mRecyclerView.getContext(), RomsContentProvider.romsUri, ColumnProjections.romColumns, selection, selectionArgs, sortBy);
                break;
            case 3:
                selection = "favorite = ?";
                selectionArgs = new String[] { "1" };
                if (query != null) {
                    selection += " AND title LIKE ?";
                    selectionArgs = new String[] { "1", "%" + query + "%" };
                }
                sortBy = "title ASC";
                cursorLoader = new CursorLoader(mRecyclerView.getContext(), RomsContentProvider.romsUri, ColumnProjections.romColumns, selection, selectionArgs, sortBy);
                break;
            case 6:
                // Uses the genre join URI and passes no sort order, unlike the other modes, which
                // sort by title.
                long genreId = getArguments().getLong("genre_id");
                selection = "genre_id = ?";
                selectionArgs = new String[] { genreId + "" };
                if (query != null) {
                    selection += " AND title LIKE ?";
                    selectionArgs = new String[] { genreId + "", "%" + query + "%" };
                }
                cursorLoader = new CursorLoader(mRecyclerView.getContext(), RomsContentProvider.gameWithGenreUri, ColumnProjections.romColumns, selection, selectionArgs, null);
                break;
            case 8:
                // All games has no base filter, so with no query the selection and args stay null
                // and every row is returned.
                selection = null;
                selectionArgs = null;
                if (query != null) {
                    selection = "title LIKE ?";
                    selectionArgs = new String[] { "%" + query + "%" };
                }
                cursorLoader = new CursorLoader(mRecyclerView.getContext(), RomsContentProvider.romsUri, ColumnProjections.romColumns, selection, selectionArgs, "title ASC");
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Every loader this fragment starts delivers a Cursor, so the raw callback narrows the
        // data here.
        onRomsLoaded(loader, (Cursor) data);
    }

    public void onRomsLoaded(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                // An empty platform result is reported to the host with the platform name and
                // slug, and the empty cursor is still handed to the adapter.
                if (data.getCount() == 0) {
                    emptyListener.onEmptyPlatform(platformName, slug);
                }
                adapter.swapCursor(data);
                break;
            case 3:
                adapter.swapCursor(data);
                break;
            case 6:
                adapter.swapCursor(data);
                break;
            case 8:
                adapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor from the adapter when its loader resets, so the adapter stops using a
        // cursor the loader is releasing.
        switch (loader.getId()) {
            case 1:
                adapter.swapCursor(null);
                break;
            case 3:
                adapter.swapCursor(null);
                break;
            case 6:
                adapter.swapCursor(null);
                break;
            case 8:
                adapter.swapCursor(null);
                break;
        }
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a resultCode extra are ignored.
            if (!intent.hasExtra("resultCode")) {
                return;
            }
            int code = intent.getIntExtra("resultCode", -1);
            Bundle b = intent.getExtras();

            // The target is found by the tag romsFragment rather than being this instance; nothing
            // happens if no fragment has that tag or it is not a ScanListener.
            Fragment f = ((AppCompatActivity) getActivity())
                    .getSupportFragmentManager().findFragmentByTag("romsFragment");

            if (f == null || !(f instanceof FragmentCallbacks.ScanListener)) {
                return;
            }

            FragmentCallbacks.ScanListener listener = (FragmentCallbacks.ScanListener) f;

            // result codes sent by the scanner service
            switch (code) {
                case -1:
                    listener.onScanError(null, null);
                    break;
                case 0:
                    listener.showLoading();
                    break;
                case 1:
                    listener.hideLoading();
                    break;
                // Progress reports carry IS_SCANNING, TOTAL_ITEMS and CURRENT_PROGRESS extras; any
                // code outside -1 to 3 falls through the switch and is ignored.
                case 2:
                    listener.updateProgress(b.getBoolean("IS_SCANNING"), b.getInt("TOTAL_ITEMS"), b.getInt("CURRENT_PROGRESS"));
                    break;
                // Shows the scraper warning dialog and then hides the overlay.
                case 3:
                    new ScraperWarnDialog().show(getActivity().getSupportFragmentManager(), "scraper_warn");
                    listener.hideLoading();
                    break;
            }

        }
    };
}
