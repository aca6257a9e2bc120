/*
 * Shows the genres from the roms content provider in a RecyclerView, either as a list or as a grid
 * depending on the stored view mode. onAttach requires the host to be both a FragmentShownListener
 * and a FragmentNavigator. onCreateView binds the view, picks the layout manager and sets up the
 * adapter. onActivityCreated then starts the loader, whose cursor reaches the adapter through
 * swapCursor. The selected position is saved in onSaveInstanceState and restored both when the
 * view is built and when the activity is created. The options menu either switches the view mode
 * and asks the host to restart this fragment by tag, or opens the new-genre dialog.
 */
package com.allenia.gamesome.v2.mobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.domain.AppPreferences;
import com.allenia.gamesome.v2.core.utils.AppListeners.FragmentNavigator;
import com.allenia.gamesome.v2.core.utils.AppListeners.FragmentShownListener;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.GameConstants;
import com.allenia.gamesome.v2.core.utils.GameControllerFactory;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;
import com.allenia.gamesome.v2.gui.dialogfragments.NewGenreDialogFragment;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.adapters.GenresAdapter;

public class GenresFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id checked by onCreateLoader, swapCursor and onLoaderReset, which all ignore any
     * other id. The activity's loader manager is used, so this id must differ from the other ids
     * on it, such as PlatformsFragment's 0.
     */
    private static final int GENRES_LOADER = 2;

    /**
     * Set by the view binder in onCreateView and set back to null by ButterKnife.unbind in
     * onDestroyView, so it is null whenever the fragment has no view.
     */
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Survives view rebuilds because onCreateView only creates an adapter when this is null;
     * onDestroyView clears its cursor and listener but keeps the instance.
     */
    private GenresAdapter adapter;
    /**
     * Replaced on each onCreateView according to the current view mode. It is a
     * LinearLayoutManager or a GridLayoutManager, which extends it, so the LinearLayoutManager
     * cast in onActivityCreated holds in both modes.
     */
    RecyclerView.LayoutManager layoutManager;
    private View view;
    //Listeners
    FragmentShownListener navigationListener;
    private FragmentNavigator refreshListener;

    public GenresFragment() {
    }

    /**
     * Both listeners are the host context itself. A host lacking either interface makes onAttach
     * throw, so later calls on them need no null checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            navigationListener = (FragmentShownListener) context;
            refreshListener = (FragmentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Several Listeners!");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tells the host which section is shown, using the fixed tag "GENRES", before any view
        // work.
        navigationListener.onFragmentShown("GENRES");

        view = inflater.inflate(R.layout.platform_fragment_layout, container, false);
        // Binding must come before setupLayoutManager, which adds a divider to mRecyclerView in
        // LIST mode.
        ButterKnife.bind(this, view);

        setupLayoutManager();

        mRecyclerView.setLayoutManager(layoutManager);

        if (adapter == null)
            adapter = new GenresAdapter(getActivity(), null);
        // Set on every view creation and cleared in onDestroyView; the host must be a MainActivity
        // or this cast fails.
        adapter.setGenreClickListener(GameControllerFactory.getGenreClickListener((MainActivity) getActivity()));

        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState; when the key is absent the selection
            // becomes 0.
            adapter.setSelectedItem(savedInstanceState.getInt("com.allenia.gamesome.v2.mobile.adapters.GenresAdapter.mSelectedItem", 0));
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        // Force focus to the RecyclerView
        mRecyclerView.requestFocus();
        return view;
    }

    /**
     * Unbinding nulls mRecyclerView, the click listener is dropped and the adapter's cursor is
     * cleared. The adapter itself is kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        view = null;
        if (adapter != null) {
            Log.e("Clear", "Destroying genresadapter");
            adapter.setGenreClickListener(null);
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the action bar if it is hidden, then sets the genres title on it; the host must be
        // an AppCompatActivity with a support action bar.
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_genres);

    }

    /**
     * "LIST" gives a vertical list with a divider decoration; any other mode value gives a
     * vertical grid whose column count comes from AppUtils. Each onCreateView inflates a new
     * RecyclerView, so the divider is added once per view.
     */
    private void setupLayoutManager() {
        String viewMode = AppUtils.getViewMode();
        if ("LIST".equals(viewMode)) {
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            int columnCount = AppUtils.getColumnCount((AppCompatActivity) getActivity());
            layoutManager = new GridLayoutManager(getActivity(), columnCount);
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.genres_fragment_menu, menu);

        MenuItem item = menu.findItem(R.id.item_view_mode);
        updateViewModeIcon(item);

        MenuItem newGenre = menu.findItem(R.id.item_add_new_genre);
        // The add-genre icon is tinted white before it is set on the menu item.
        Drawable newGenreIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_add_circle_outline_black_24dp));
        int color = ContextCompat.getColor(getContext(), R.color.white);
        DrawableCompat.setTint(newGenreIcon, color);
        DrawableCompat.unwrap(newGenreIcon);
        newGenre.setIcon(newGenreIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean o = true;

        // Returns true for the two items handled here and defers every other item to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.item_view_mode:
                // Toggles the stored mode; for example, when it is LIST, GRID is stored, the icon
                // changes, and the restart rebuilds the view as a grid.
                if ("LIST".equals(AppUtils.getViewMode())) {
                    AppPreferences.putString("VIEW_MODE", "GRID");
                } else {
                    AppPreferences.putString("VIEW_MODE", "LIST");
                }
                updateViewModeIcon(item);
                // A restart is needed because the layout manager is only chosen in onCreateView.
                refreshListener.onFragmentRestart(this.getTag());
                break;
            case R.id.item_add_new_genre:
                DialogFragment newFragment = new NewGenreDialogFragment();
                // The dialog is shown through the activity's fragment manager under the tag
                // NEW_GENRE.
                newFragment.show(getActivity().getSupportFragmentManager(), "NEW_GENRE");
                break;
            default:
                o = super.onOptionsItemSelected(item);
        }

        return o;
    }

    /**
     * Reads the mode again, so it must run after the preference is written. LIST selects the
     * ic_view_module icon and any other mode selects ic_view_list; both are tinted white.
     */
    private void updateViewModeIcon(MenuItem item) {
        String viewMode = AppUtils.getViewMode();
        Drawable viewModeDrawable;
        if ("LIST".equals(viewMode)) {
            viewModeDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_module_black_24dp));
        } else {
            viewModeDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_list_black_24dp));
        }

        int color = ContextCompat.getColor(getContext(), R.color.white);
        DrawableCompat.setTint(viewModeDrawable, color);

        DrawableCompat.unwrap(viewModeDrawable);

        item.setIcon(viewModeDrawable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped when no adapter exists; the key must match the one read in onCreateView and
        // onActivityCreated.
        if (adapter != null)
            outState.putInt("com.allenia.gamesome.v2.mobile.adapters.GenresAdapter.mSelectedItem", adapter.getSelectedItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any loader with this id and queries again, so the genres reload
        // each time the activity is created. It runs after onCreateView, which onCreateLoader
        // relies on for mRecyclerView's context.
        getActivity().getSupportLoaderManager().restartLoader(GENRES_LOADER, null, this);

        if (savedInstanceState != null && adapter != null) {
            // Notifying both the old and the restored position makes both rows redraw their
            // selection state.
            adapter.notifyItemChanged(adapter.getSelectedItem());
            adapter.setSelectedItem(savedInstanceState.getInt("com.allenia.gamesome.v2.mobile.adapters.GenresAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedItem());

            if (mRecyclerView != null) {
                // Posting delays the scroll until after the pending layout pass, when the rows
                // exist.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(adapter.getSelectedItem(), 0);
                    }
                });
            }
        }

    }

    /**
     * Does nothing until onCreateView has created the adapter, or while the view is destroyed.
     */
    public void reloadGenres() {
        if (adapter != null && mRecyclerView != null) {
            getActivity().getSupportLoaderManager().restartLoader(GENRES_LOADER, null, this);
        }
    }

    //Database loaders
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case GENRES_LOADER:
                // Queries every genre with GENRES_PROJECTION and no selection, sorted by the genre
                // column in ascending order.
                cursorLoader = new CursorLoader(mRecyclerView.getContext(), RomsContentProvider.GENRES_CONTENT_URI, GameConstants.GENRES_PROJECTION, null, null, "genre ASC");
                break;
        }
        // Null for any id other than GENRES_LOADER.
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    /**
     * Passes the cursor to the adapter only for GENRES_LOADER; it is also the path onLoadFinished
     * uses.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case GENRES_LOADER:
                adapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case GENRES_LOADER:
                // The loader is about to close its cursor, so the adapter must stop using it.
                adapter.swapCursor(null);
                break;
        }
    }
}
