/*
 * Shows the games stored by a content provider as a scrollable list or grid, filtered by a mode
 * passed in the arguments (platform, favorites, genre or all games) and by the text typed in the
 * search box. restartLoader2 turns the mode into a loader id, onCreateLoader turns that id plus
 * searchQuery into a SQL selection, and applyCursor hands the resulting cursor to the adapter.
 * While the fragment is resumed, a broadcast receiver follows the scanner service and switches
 * between the progress panel and the list. The host activity must implement the navigation,
 * activity and fragment-shown listener interfaces. The adapter field survives view recreation and
 * is reused by the next onCreateView.
 */
package com.allenia.gamesome.v2.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import com.allenia.gamesome.v2.core.domain.AppPreferences;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.services.ScannerService;
import com.allenia.gamesome.v2.core.utils.AppListeners;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.GameConstants;
import com.allenia.gamesome.v2.core.utils.GameControllerFactory;
import com.allenia.gamesome.v2.gui.decorations.DividerItemDecoration;
import com.allenia.gamesome.v2.gui.dialogfragments.ScraperWarningDialog;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.adapters.RomsAdapter2;

import java.util.Locale;
import java.util.Random;

/**
 * The fragment serves as its own loader callbacks, search listener and RomsView, so both the
 * loader manager and the scanner receiver call straight into it.
 */
public class RomsFragment extends Fragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, AppListeners.RomsView {

    /**
     * These view fields are filled by the generated view binder in onCreateView and set back to
     * null in onDestroyView.
     */
    @Bind(R.id.progressBarLayout)
    LinearLayout mProgressBarLayout;

    @Bind(R.id.progressBar)
    CircleProgressBar mProgressBar;

    @Bind(R.id.progressText)
    TextView mProgressText;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private View rootView;

    private RomsAdapter2 romsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * All three listeners are the same host context, cast in onAttach.
     */
    private AppListeners.FragmentNavigator viewModeListener;
    private AppListeners.ActivityListener activityListener;
    private AppListeners.FragmentShownListener navigationListener;

    /**
     * Copied from the arguments in onCreate: romsMode picks the title, slug filters platform
     * queries and scanner broadcasts, and romsName goes into the title and the no-roms callback.
     */
    private String romsMode;
    private String romsName;
    private String slug;

    private SearchView searchView;
    /**
     * Null until the user first types; after the box is cleared it is an empty string, which still
     * adds a LIKE '%%' filter that matches every non-null title.
     */
    private String searchQuery;

    /**
     * Maps scanner result codes to view states: -1 logs an error, 0 shows the spinner, 1 shows the
     * list, 2 updates progress, 3 shows the scraper warning and then the list. Any other code is
     * ignored.
     */
    private BroadcastReceiver scannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("resultCode") && intent.hasExtra("slug")) {
                int resultCode = intent.getIntExtra("resultCode", -1);

                String slug = intent.getStringExtra("slug");
                // When this fragment has no slug, broadcasts for every platform pass; otherwise
                // broadcasts for a different platform are dropped.
                if (RomsFragment.this.slug != null && !RomsFragment.this.slug.equals(slug)) {
                    return;
                }

                Bundle extras = intent.getExtras();

                // The update goes to whatever fragment is tagged romsFragment, not necessarily
                // this instance; if no fragment has that tag, the broadcast is ignored.
                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("romsFragment");

                if (currentFragment != null && currentFragment instanceof AppListeners.RomsView) {
                    AppListeners.RomsView rFrag = (AppListeners.RomsView) currentFragment;
                    switch (resultCode) {
                        case -1:
                            rFrag.showScanError(null, null);
                            break;
                        case 0:
                            rFrag.showLoading();
                            break;
                        case 1:
                            rFrag.showList();
                            break;
                        case 2:
                            // The extras say whether the scan is still counting files, plus the
                            // total and the current item count.
                            rFrag.updateProgress(
                                    extras.getBoolean("IS_SCANNING"),
                                    extras.getInt("TOTAL_ITEMS"),
                                    extras.getInt("CURRENT_PROGRESS"));
                            break;
                        case 3:
                            // A warning dialog is shown, and the list is revealed as well, so the
                            // progress panel does not stay on screen behind the dialog.
                            ScraperWarningDialog dialog = new ScraperWarningDialog();
                            dialog.show(getActivity().getSupportFragmentManager(), "scraper_warn");
                            rFrag.showList();
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The same context must implement all three interfaces; if any cast fails, a
        // ClassCastException naming the context is thrown instead.
        try {
            viewModeListener = (AppListeners.FragmentNavigator) context;
            activityListener = (AppListeners.ActivityListener) context;
            navigationListener = (AppListeners.FragmentShownListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement several listener classes!!!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked, and the search box and
        // view-mode toggle would not appear.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            romsMode = args.getString("ROMS_MODE");
            romsName = args.getString("name");
            slug = args.getString("slug");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so its click listener and cursor are cleared here;
        // onCreateView sets the listener again.
        ButterKnife.unbind(this);
        rootView = null;
        if (romsAdapter != null) {
            Log.e("Clear", "Destroying romadapter");
            romsAdapter.setClickListener(null);
            romsAdapter.setCursor(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.roms_fragment_layout, container, false);

        // A fragment that is not attached to an activity gets the bare inflated view, with no
        // binding and no adapter setup.
        if (!isAdded()) {
            return rootView;
        }

        ButterKnife.bind(this, rootView);

        setupLayoutManager();

        // The adapter is created only once, with a null cursor; the loader supplies the data later
        // through applyCursor.
        if (romsAdapter == null) {
            romsAdapter = new RomsAdapter2(getActivity(), null);
        }
        romsAdapter.setClickListener(GameControllerFactory.getController((MainActivity) getActivity()));

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(romsAdapter);
        mRecyclerView.requestFocus();

        Log.i("mode", "" + getArguments().getString("ROMS_MODE"));

        // Tells the host that the ROMS screen is now showing.
        navigationListener.onFragmentShown("ROMS");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // show the action bar again if it was hidden
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        // The action bar title follows the mode; an unknown mode leaves the current title
        // unchanged.
        if ("PLATFORM".equals(romsMode) || "ANDROID".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(String.format(Locale.getDefault(), getString(R.string.games_found),
                            romsName));
        } else if ("FAVORITES".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(R.string.navigation_menu_favorites);
        } else if ("GENRE".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(getArguments().getString("genre_name"));
        } else if ("ALL_GAMES".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(getString(R.string.navigation_menu_all_games));
        }

        // Paired with the unregister call in onPause, so scanner broadcasts only reach a resumed
        // fragment.
        getActivity().registerReceiver(scannerReceiver, new IntentFilter(ScannerService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(scannerReceiver);
    }

    /**
     * In LIST mode the layout is a vertical linear list with dividers; any other value gives a
     * vertical grid whose column count comes from AppUtils.
     */
    private void setupLayoutManager() {
        if ("LIST".equals(AppUtils.getViewMode())) {
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            int nCols = AppUtils.getColumnCount((AppCompatActivity) getActivity());
            layoutManager = new GridLayoutManager(getActivity(), nCols);
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.romsfragment_menu, menu);

        updateViewModeIcon(menu.findItem(R.id.item_view_mode));

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search listener is attached every time the menu is built, because the SearchView is
        // a new object each time.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Restores an earlier query after the menu is rebuilt: the box is expanded and filled
        // without submitting, and focus is removed so the keyboard does not pop up.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, false);
            searchView.clearFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case R.id.item_view_mode:
            // Flips the stored view mode, then asks the host to rebuild this fragment by its tag,
            // so setupLayoutManager runs again with the new mode.
            if ("LIST".equals(AppUtils.getViewMode())) {
                AppPreferences.putString("VIEW_MODE", "GRID");
            } else {
                AppPreferences.putString("VIEW_MODE", "LIST");
            }
            updateViewModeIcon(item);
            viewModeListener.refreshFragment(RomsFragment.this.getTag());
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    private void updateViewModeIcon(MenuItem item) {
        Drawable d;
        // The icon shows the mode a tap switches to: the grid symbol while in LIST mode and the
        // list symbol otherwise, tinted white.
        if ("LIST".equals(AppUtils.getViewMode())) {
            d = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_view_module_black_24dp));
        } else {
            d = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_view_list_black_24dp));
        }

        DrawableCompat.setTint(d, ContextCompat.getColor(getContext(), R.color.white));
        DrawableCompat.unwrap(d);
        item.setIcon(d);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is consumed with no further action, since filtering already happens on every
        // keystroke.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change stores the text, scrolls back to the top and reloads. Returning false leaves
        // the SearchView's default suggestion handling in place.
        searchQuery = newText;
        mRecyclerView.scrollToPosition(0);

        restartLoader2();

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load starts here, after the view exists, because onCreateLoader reads
        // mRecyclerView's context.
        restartLoader2();

        if (savedInstanceState != null && romsAdapter != null) {
            romsAdapter.notifyItemChanged(romsAdapter.getSelectedItem());
            Log.e("ActivityCreated", "SelectedItem_OLD " + romsAdapter.getSelectedItem());

            // Reads the same key that onSaveInstanceState writes. A value of 0, which is also the
            // default, is not restored.
            int selectedItem = savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", 0);
            if (selectedItem > 0) {
                romsAdapter.setSelectedItem(selectedItem);
                Log.e("ActivityCreated", "SelectedItem " + romsAdapter.getSelectedItem());
                romsAdapter.notifyItemChanged(romsAdapter.getSelectedItem());
                // The scroll is posted so it runs after layout. The cast also works in grid mode,
                // because GridLayoutManager extends LinearLayoutManager.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (romsAdapter != null) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(
                                    romsAdapter.getSelectedItem(), 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loader ids: PLATFORM and ANDROID use 1, FAVORITES 3, GENRE 6, ALL_GAMES 8. restartLoader
     * drops the old query, so a new searchQuery takes effect. With no arguments or no mode,
     * nothing loads.
     */
    public void restartLoader2() {
        if (getArguments() == null || getArguments().getString("ROMS_MODE") == null) {
            return;
        }

        if ("PLATFORM".equals(getArguments().getString("ROMS_MODE")) || "ANDROID"
                .equals(getArguments().getString("ROMS_MODE"))) {
            getActivity().getSupportLoaderManager().restartLoader(1, null, this);
        } else if ("FAVORITES".equals(getArguments().getString("ROMS_MODE"))) {
            getActivity().getSupportLoaderManager().restartLoader(3, null, this);
        } else if ("GENRE".equals(getArguments().getString("ROMS_MODE"))) {
            getActivity().getSupportLoaderManager().restartLoader(6, null, this);
        } else if ("ALL_GAMES".equals(getArguments().getString("ROMS_MODE"))) {
            getActivity().getSupportLoaderManager().restartLoader(8, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's selected position so onActivityCreated can restore and scroll to it.
        if (romsAdapter != null) {
            Log.e("SelectedItem", "Pos: " + romsAdapter.getSelectedItem());
            outState.putInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", romsAdapter.getSelectedItem());
        }
        if (searchQuery != null && !searchQuery.isEmpty()) {
        }
    }

    /**
     * Returns true only when it collapsed an open search box, and false when there was nothing to
     * close.
     */
    public boolean collapseSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    /**
     * Picks a uniform random row: a single row always gives 0, and 5 rows give nextInt(5), a value
     * from 0 to 4. That row's _ID is then opened through the game controller.
     */
    public void openRandomRom() {
        if (romsAdapter != null) {
            Random random = new Random();
            Cursor c = romsAdapter.getCursor();
            if (c != null && c.getCount() > 0) {
                int random_position;
                int count = c.getCount();
                if (count - 1 == 0) {
                    random_position = 0;
                } else {
                    random_position = random.nextInt(count);
                }
                if (c.moveToPosition(random_position)) {
                    long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                    Log.e("Random ID", "ID = " + id);
                    GameControllerFactory.getController(((MainActivity) getActivity())).openRom(id);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        // The progress bar and text are reset only when the panel was hidden, so repeated calls do
        // not wipe progress that is already shown.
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
    public void updateProgress(boolean isScanning, int totalItems, int currentItems) {
        if (mRecyclerView.getVisibility() != View.INVISIBLE) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        }
        // While counting, the bar hides its own text and the label shows how many roms have been
        // found so far.
        if (isScanning) {
            if (mProgressBar.isShowProgressText()) {
                mProgressBar.setShowProgressText(!isScanning);
            }
            mProgressText.setText(String.format(Locale.getDefault(),
                    getActivity().getResources().getString(R.string.found_roms), "" + totalItems));
        } else {
            if (!mProgressBar.isShowProgressText()) {
                mProgressBar.setShowProgressText(!isScanning);
            }
            if (totalItems != mProgressBar.getMax()) {
                mProgressBar.setMax(100);
            }
            // The progress is shown as a percentage, for example 30 of 120 gives 30*100.0/120 = 25
            // and the label 30/120.
            mProgressBar.setProgress((int) (currentItems * 100.0f / totalItems));
            mProgressText.setText(currentItems + "/" + totalItems);
        }
    }

    @Override
    public void showList() {
        // The panel is reset to zero and blank text before it is hidden, so the next showing
        // starts clean.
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
    public void showScanError(String errorTitle, String errorDetails) {
        // Errors are only written to the log; nothing changes on screen.
        Log.e("Scanner", "Error (" + errorTitle + "): " + errorDetails);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String selection;
        String[] selectionArgs;
        long genreId;
        switch (id) {
        case 1:
            selection = "system = ?";
            selectionArgs = new String[] { slug };
            if (searchQuery != null) {
                selection = selection + " AND title LIKE ?";
                selectionArgs = new String[] { slug, "%" + searchQuery + "%" };
            }
            loader = new CursorLoader(mRecyclerView.getContext(),
                    RomsContentProvider.CONTENT_URI_ROMS,
                    GameConstants.ROMS_PROJECTION,
                    selection,
                    selectionArgs,
                    "title ASC");
            break;
        case 3:
            selection = "favorite = ?";
            selectionArgs = new String[] { String.valueOf(1) };
            if (searchQuery != null) {
                selection = selection + " AND title LIKE ?";
                selectionArgs = new String[] { String.valueOf(1), "%" + searchQuery + "%" };
            }
            loader = new CursorLoader(mRecyclerView.getContext(),
                    RomsContentProvider.CONTENT_URI_ROMS,
                    GameConstants.ROMS_PROJECTION,
                    selection,
                    selectionArgs,
                    "title ASC");
            break;
        case 6:
            // The genre id comes straight from the arguments, and 0 is used if the key is absent.
            genreId = getArguments().getLong("genre_id");
            selection = "genre_id = ?";
            selectionArgs = new String[] { String.valueOf(genreId) };
            if (searchQuery != null) {
                selection = selection + " AND title LIKE ?";
                selectionArgs = new String[] { String.valueOf(genreId), "%" + searchQuery + "%" };
            }
            loader = new CursorLoader(mRecyclerView.getContext(),
                    RomsContentProvider.CONTENT_URI_GENREROMS,
                    GameConstants.ROMS_PROJECTION,
                    selection,
                    selectionArgs,
                    null);
            break;
        case 8:
            selection = null;
            selectionArgs = null;
            if (searchQuery != null) {
                selection = "title LIKE ?";
                selectionArgs = new String[] { "%" + searchQuery + "%" };
            }
            loader = new CursorLoader(mRecyclerView.getContext(),
                    RomsContentProvider.CONTENT_URI_ROMS,
                    GameConstants.ROMS_PROJECTION,
                    selection,
                    selectionArgs,
                    "title ASC");
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The untyped callback casts the data to Cursor and hands it to applyCursor.
        applyCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Each of the four ids drops its cursor from the adapter before the loader releases it.
        switch (loader.getId()) {
        case 1:
            romsAdapter.setCursor(null);
            break;
        case 3:
            romsAdapter.setCursor(null);
            break;
        case 6:
            romsAdapter.setCursor(null);
            break;
        case 8:
            romsAdapter.setCursor(null);
            break;
        }
    }

    /**
     * Only the platform loader reports an empty result to the host, passing the platform name and
     * slug; the other ids only swap the adapter's cursor.
     */
    public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case 1:
            if (cursor.getCount() == 0) {
                activityListener.onNoRomsFound(romsName, slug);
            }
            romsAdapter.setCursor(cursor);
            break;
        case 3:
            romsAdapter.setCursor(cursor);
            break;
        case 6:
            romsAdapter.setCursor(cursor);
            break;
        case 8:
            romsAdapter.setCursor(cursor);
            break;
        }
    }
}
