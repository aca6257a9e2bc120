/*
 * Shows the games stored in a content provider as a searchable list or grid, and swaps the list
 * for a progress view while a scanner service reports progress by broadcast. The arguments read in
 * onCreate choose a mode; reloadRoms turns the mode into a loader id, onCreateLoader builds the
 * query for that id plus the current search text, and loadRoms hands the resulting cursor to the
 * adapter. Each search keystroke stores the text and restarts the loader. The scan receiver is
 * live only between onResume and onPause, and the selected row survives recreation through the
 * saved state bundle.
 */
package com.allenia.gamesome.v2.mobile.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.RomsFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.services.ScannerService;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ListenerFactory;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.gui.dialogs.NoScraperDialogFragment;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;
import com.allenia.gamesome.v2.mobile.adapter.GameAdapter;

import java.util.Locale;
import java.util.Random;

public class RomsFragment extends Fragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, Callbacks.ViewListener {
    /**
     * Set in onAttach from the host; emptyListener is told when a platform query returns no rows,
     * navigationListener gets "ROMS" on each view creation, and viewModeListener reloads this
     * fragment by tag after the view mode toggles.
     */
    private Callbacks.PairListener emptyListener;
    private Callbacks.ValueListener navigationListener;
    private Callbacks.TitleListener viewModeListener;

    /**
     * Created only when null, so the same adapter outlives onDestroyView, which only clears its
     * listener and cursor.
     */
    private GameAdapter adapter;

    /**
     * Rebuilt from the stored view mode on every onCreateView, and always the manager attached to
     * the recycler view, so the casts elsewhere match its type.
     */
    RecyclerView.LayoutManager layoutManager;

    private SearchView searchView;
    /**
     * Latest search text; null adds no title filter, while an empty string still adds a LIKE
     * clause with pattern %%, which matches every non-null title.
     */
    private String query;
    /**
     * Filters the platform query and also filters scan broadcasts; when null, broadcasts for every
     * platform are accepted.
     */
    private String slug;
    private String displayName;
    private String romsMode;
    private RomsFragmentLayoutBinding binding;

    /**
     * Acts only when both extras are present; result codes map as 0 started, 2 progress, 1
     * finished, -1 error, and 3 shows the no-scraper dialog and then finishes. Any other code is
     * ignored.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("resultCode") && intent.hasExtra("slug")) {
                // getIntExtra returns the -1 default when the extra is not an int, so such a
                // broadcast is handled as an error.
                int resultCode = intent.getIntExtra("resultCode", -1);
                String slug = intent.getStringExtra("slug");

                // ignore broadcasts for other platforms
                if (RomsFragment.this.slug != null && !RomsFragment.this.slug.equals(slug)) {
                    return;
                }

                Bundle extras = intent.getExtras();

                // The target is looked up by the "romsFragment" tag rather than using this
                // instance; if no fragment has that tag, or it is not a ViewListener, the
                // broadcast is dropped.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("romsFragment");
                if (fragment != null && fragment instanceof Callbacks.ViewListener) {
                    Callbacks.ViewListener listener = (Callbacks.ViewListener) fragment;
                    switch (resultCode) {
                        case 0:
                            listener.onScanStarted();
                            break;
                        case 2:
                            // Missing keys in the extras read as false and 0.
                            listener.onScanProgress(extras.getBoolean("IS_SCANNING"), extras.getInt("TOTAL_ITEMS"), extras.getInt("CURRENT_PROGRESS"));
                            break;
                        case 1:
                            listener.onScanFinished();
                            break;
                        case -1:
                            listener.onScanError(null, null);
                            break;
                        case 3:
                            // The scan UI is finished as well, so the list becomes visible again
                            // behind the dialog.
                            NoScraperDialogFragment noScraperDialogFragment = new NoScraperDialogFragment();
                            noScraperDialogFragment.show(getActivity().getSupportFragmentManager(), "scraper_warn");
                            listener.onScanFinished();
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails on the first interface the host lacks, and the rethrown exception names
        // the host in its message.
        try {
            viewModeListener = (Callbacks.TitleListener) context;
            emptyListener = (Callbacks.PairListener) context;
            navigationListener = (Callbacks.ValueListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement several listener classes!!!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called to add the search and view-mode items.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Without arguments, mode, name and slug stay null, so reloadRoms starts no loader and
        // onResume sets no title.
        if (args != null) {
            romsMode = args.getString("ROMS_MODE");
            displayName = args.getString("name");
            slug = args.getString("slug");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter object is kept for the next view; clearing its cursor and listener stops it
        // from holding data or the activity while no view exists.
        if (adapter != null) {
            Log.e("Clear", "Destroying romadapter");
            adapter.setListener(null);
            adapter.swapCursor(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.roms_fragment_layout, container, false);

        // Must follow the inflate, because setupLayoutManager adds a decoration to the newly bound
        // recycler view.
        setupLayoutManager(savedInstanceState);

        if (adapter == null) {
            // Starts with no cursor; rows arrive later through loadRoms.
            adapter = new GameAdapter(getActivity(), null);
        }
        // Set again on each view because onDestroyView cleared it; the cast requires the host to
        // be a BaseMainActivity.
        adapter.setListener(ListenerFactory.createGameListener((BaseMainActivity) getActivity()));

        if (savedInstanceState != null) {
            // The old row is refreshed, the saved position (default 0) is applied, and the new row
            // is refreshed, so both rows redraw their selection state; onActivityCreated repeats
            // the same steps.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            Log.d("Selection", "Pos " + adapter.getSelectedPosition());
        }

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.requestFocus();

        Log.i("mode", "" + getArguments().getString("ROMS_MODE"));
        // Reports the value "ROMS" to the host each time the view is created.
        navigationListener.onValueChanged("ROMS");
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        // PLATFORM and ANDROID format the games_found string with displayName, and GENRE uses the
        // genre_name argument; any other mode leaves the title unchanged.
        if ("PLATFORM".equals(romsMode) || "ANDROID".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(String.format(Locale.getDefault(), getString(R.string.games_found), displayName));
        } else if ("FAVORITES".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_favorites);
        } else if ("GENRE".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("genre_name"));
        } else if ("ALL_GAMES".equals(romsMode)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.navigation_menu_all_games));
        }

        // Paired with the unregister in onPause, so scan updates reach the view only while the
        // fragment is resumed.
        getActivity().registerReceiver(scanReceiver, new IntentFilter(ScannerService.broadcastAction));

        // Scrolling to the selection has to wait for a layout pass, because the items are not
        // positioned before that. The cast follows the type of the attached layout manager.
        binding.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on each layout pass while registered and scrolls the selected row to the
                // top. For example, with selection 40 and no cursor yet (0 items), 40 <= 0 fails
                // and the listener stays; after 120 rows load, the next pass scrolls and 40 <= 120
                // removes it.
                if (adapter != null) {
                    if (binding.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        ((GridLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                    } else {
                        ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                    }
                }

                // keep listening until the selected position lies within the loaded items
                if (adapter == null || adapter.getSelectedPosition() <= adapter.getItemCount()) {
                    // removeOnGlobalLayoutListener exists only from API 16, so older devices use
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        binding.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        binding.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register in onResume; this must stay paired with it, since unregistering a
        // receiver that is not registered throws.
        getActivity().unregisterReceiver(scanReceiver);
    }

    private void setupLayoutManager(Bundle savedInstanceState) {
        // LIST gets a vertical linear manager with dividers; any other value gets a vertical grid
        // whose column count comes from AppUtils. It runs once per inflated view, so each fresh
        // recycler view gets one decoration.
        if ("LIST".equals(AppUtils.getViewMode())) {
            layoutManager = new LinearLayoutManager(getActivity());
            binding.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            int columns = AppUtils.getColumnCount(getActivity());
            layoutManager = new GridLayoutManager(getActivity(), columns);

            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.romsfragment_menu, menu);

        // set view mode icon
        MenuItem viewModeItem = menu.findItem(R.id.item_view_mode);
        // The icon shows the mode a tap switches to: the module icon while in list mode and the
        // list icon while in grid mode.
        updateViewModeIcon(viewModeItem);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // Stops the keyboard from opening its full-screen extract editor, which would cover the
        // list in landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // After the menu is recreated, a non-empty query is put back: the view is expanded, the
        // text is set without submitting, and focus is cleared so the keyboard stays closed.
        if (query != null && !query.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The preference is flipped, then the host reloads the fragment by tag so that
            // onCreateView builds the matching layout manager.
            case R.id.item_view_mode:
                if ("LIST".equals(AppUtils.getViewMode())) {
                    UiHelper.putPreference("VIEW_MODE", "GRID");
                } else {
                    UiHelper.putPreference("VIEW_MODE", "LIST");
                }

                updateViewModeIcon(item);
                viewModeListener.reloadFragment(getTag());

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void updateViewModeIcon(MenuItem menuItem) {
        Drawable drawable;
        if ("LIST".equals(AppUtils.getViewMode())) {
            //noinspection deprecation
            drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_view_module_black_24dp));
        } else {
            //noinspection deprecation
            drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_view_list_black_24dp));
        }

        // The drawable is wrapped so the white tint applies to it; the wrapped drawable is the one
        // set on the item.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.white));
        DrawableCompat.unwrap(drawable);
        menuItem.setIcon(drawable);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is reported as handled and does nothing more, because filtering already happens
        // on each text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each change stores the text, jumps to the top so the shorter result list starts in view,
        // and restarts the loader with the new filter.
        this.query = query;

        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        } else {
            ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }

        reloadRoms();
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load once the activity exists; the same call serves later reloads.
        reloadRoms();
        Log.d("ActCre", "Selection " + (adapter == null));
        if (savedInstanceState != null && adapter != null) {
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            Log.e("ActivityCreated", "SelectedItem_OLD " + adapter.getSelectedPosition());
            int selectedItem = savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", 0);
            adapter.setSelectedPosition(selectedItem);
            Log.e("ActivityCreated", "SelectedItem " + adapter.getSelectedPosition());
            adapter.notifyItemChanged(adapter.getSelectedPosition());
        }
    }

    /**
     * PLATFORM and ANDROID use loader 1, FAVORITES 3, GENRE 6 and ALL_GAMES 8; a missing or
     * unknown mode starts nothing. restartLoader drops an earlier loader with the same id, so the
     * new query text takes effect.
     */
    public void reloadRoms() {
        if (getArguments() != null && getArguments().getString("ROMS_MODE") != null) {
            if ("PLATFORM".equals(getArguments().getString("ROMS_MODE")) || "ANDROID".equals(getArguments().getString("ROMS_MODE"))) {
                getLoaderManager().restartLoader(1, null, this);
            } else if ("FAVORITES".equals(getArguments().getString("ROMS_MODE"))) {
                getLoaderManager().restartLoader(3, null, this);
            } else if ("GENRE".equals(getArguments().getString("ROMS_MODE"))) {
                getLoaderManager().restartLoader(6, null, this);

            } else if ("ALL_GAMES".equals(getArguments().getString("ROMS_MODE"))) {
                getLoaderManager().restartLoader(8, null, this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter != null) {
            Log.e("SelectedItem", "Pos: " + adapter.getSelectedPosition());
            // Same key that onCreateView and onActivityCreated read back.
            outState.putInt("com.allenia.gamesome.mobile.adapters.RomsAdapter.mSelectedItem", adapter.getSelectedPosition());
        }

        if (query != null && !query.isEmpty()) {
        }
    }

    @Override
    public void onScanStarted() {
        // Hides the list and shows the progress layout; the reset to zero happens only when the
        // layout was hidden, so repeated start broadcasts do not wipe shown progress.
        if (binding.recyclerView.getVisibility() != View.INVISIBLE) {
            binding.recyclerView.setVisibility(View.INVISIBLE);
        }

        if (binding.progressBarLayout.getVisibility() != View.VISIBLE) {
            binding.progressBarLayout.setVisibility(View.VISIBLE);
            if (binding.progressBar.isShowProgressText()) {
                binding.progressBar.setShowProgressText(false);
            }

            if (binding.progressBar.getProgress() > 0) {
                binding.progressBar.setProgress(0);
            }

            binding.progressText.setText("");
        }
    }

    @Override
    public void onScanProgress(boolean isScanning, int total, int progress) {
        if (binding.recyclerView.getVisibility() != View.INVISIBLE) {
            binding.recyclerView.setVisibility(View.INVISIBLE);
        }
        if (binding.progressBarLayout.getVisibility() != View.VISIBLE) {
            binding.progressBarLayout.setVisibility(View.VISIBLE);
        }

        // While scanning, only a count of found items is shown; otherwise the bar shows a percent.
        // For example, progress 30 of total 120 gives 30 * 100 / 120 = 25 and the text "30/120";
        // with total 0 and progress 0 the float division is NaN, which casts to 0.
        if (isScanning) {
            if (binding.progressBar.isShowProgressText()) {
                binding.progressBar.setShowProgressText(!isScanning);
            }
            binding.progressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.found_roms), "" + total));
        } else {
            if (!binding.progressBar.isShowProgressText()) {
                binding.progressBar.setShowProgressText(!isScanning);
            }
            if (total != binding.progressBar.getMax()) {
                // The bar's scale is percent, which matches the value computed on the next line.
                binding.progressBar.setMax(100);
            }
            binding.progressBar.setProgress((int) ((progress * 100f) / (float) total));
            binding.progressText.setText(progress + "/" + total);
        }
    }

    @Override
    public void onScanFinished() {
        // Progress is reset before the layout is hidden, so the next onScanStarted starts from zero.
        if (binding.progressBarLayout.getVisibility() != View.INVISIBLE) {
            if (binding.progressBar.isShowProgressText()) {
                binding.progressBar.setShowProgressText(false);
            }
            if (binding.progressBar.getProgress() > 0) {
                binding.progressBar.setProgress(0);
            }

            binding.progressText.setText("");
            binding.progressBarLayout.setVisibility(View.INVISIBLE);
        }

        // The list is shown after the progress layout is hidden, so the two never show at once
        // after a finish.
        if (binding.recyclerView.getVisibility() != View.VISIBLE) {
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanError(String label, String message) {
        // The receiver passes null for both, so this logs null in both places.
        Log.e("Scanner", "Error (" + label + "): " + message);
    }

    /**
     * Returns true only when an expanded search view was collapsed; it returns false before the
     * menu exists or when the search is already closed.
     */
    public boolean closeSearch() {
        boolean result = false;
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            result = true;
        }

        return result;
    }

    public void openRandomRom() {
        if (adapter != null) {
            Random rand = new Random();
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.getCount() > 0) {
                // nextInt gives 0 to count - 1, so every row of the current cursor can be picked;
                // this moves the cursor shared with the adapter.
                int position = rand.nextInt(cursor.getCount());

                if (cursor.moveToPosition(position)) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    Log.e("Random ID", "ID = " + id);
                    // Opens the game through the same kind of listener that the adapter rows use.
                    ListenerFactory.createGameListener((BaseMainActivity) getActivity()).onGameOpened(id);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case 1:
                // For example, query "star" gives "system = ? AND title LIKE ?" with {slug,
                // "%star%"}.
                String selection = "system = ?";
                String[] selectionArgs = new String[]{slug};

                if (query != null) {
                    selection = "system = ?" + " AND title LIKE ?";
                    selectionArgs = new String[]{slug, "%" + query + "%"};
                }

                loader = new CursorLoader(binding.recyclerView.getContext(), RomsContentProvider.romsUri, ProjectionColumns.romListColumns, selection, selectionArgs, "title ASC");
                break;
            case 3:
                String favsSelection = "favorite = ?";
                String[] favsSelectionArgs = new String[]{"1"};

                if (query != null) {
                    favsSelection = "favorite = ?" + " AND title LIKE ?";
                    favsSelectionArgs = new String[]{"1", "%" + query + "%"};
                }

                loader = new CursorLoader(binding.recyclerView.getContext(), RomsContentProvider.romsUri, ProjectionColumns.romListColumns, favsSelection, favsSelectionArgs, "title ASC");
                break;
            case 8:
                String allSelection = null;
                String[] allSelectionArgs = null;

                if (query != null) {
                    allSelection = "title LIKE ?";
                    allSelectionArgs = new String[]{"%" + query + "%"};
                }

                loader = new CursorLoader(binding.recyclerView.getContext(), RomsContentProvider.romsUri, ProjectionColumns.romListColumns, allSelection, allSelectionArgs, "title ASC");
                break;
            case 6:
                // A missing genre_id argument reads as 0.
                long genreId = getArguments().getLong("genre_id");
                String genreSelection = "genre_id = ?";
                String[] genreSelectionArgs = new String[]{genreId + ""};

                if (query != null) {
                    genreSelection = "genre_id = ?" + " AND title LIKE ?";
                    genreSelectionArgs = new String[]{genreId + "", "%" + query + "%"};
                }

                // The genre query uses its own URI and passes no sort order, so rows come in the
                // provider's default order.
                loader = new CursorLoader(binding.recyclerView.getContext(), RomsContentProvider.gameWithGenreUri, ProjectionColumns.romListColumns, genreSelection, genreSelectionArgs, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw-typed callback receives an Object, which is cast to the Cursor produced by
        // onCreateLoader.
        loadRoms(loader, (Cursor) data);
    }

    public void loadRoms(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                // The check also runs on filtered results, so a platform search that matches
                // nothing notifies the host as well; the cursor is still swapped in.
                if (cursor.getCount() == 0) {
                    emptyListener.onPairChosen(displayName, slug);
                }
                adapter.swapCursor(cursor);
                break;
            case 3:
                adapter.swapCursor(cursor);
                break;
            case 8:
                adapter.swapCursor(cursor);
                break;
            case 6:
                adapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader's cursor is about to be released, so the adapter drops it; ids other than the
        // four listed are ignored.
        switch (loader.getId()) {
            case 1:
                adapter.swapCursor(null);
                break;
            case 3:
                adapter.swapCursor(null);
                break;
            case 8:
                adapter.swapCursor(null);
                break;
            case 6:
                adapter.swapCursor(null);
                break;
        }
    }
}
