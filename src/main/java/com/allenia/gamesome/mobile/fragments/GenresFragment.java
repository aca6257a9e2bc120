/*
 * Shows the genre list in a RecyclerView inside a support Fragment whose host activity must supply
 * navigation and restart callbacks. onCreateView inflates and binds the layout, chooses a list or
 * grid layout from the stored view mode and attaches a GenresAdapter that outlives view
 * recreation. It also builds a GenreLoaderCallbacks around the RecyclerView, which
 * onActivityCreated then passes to loader 2, so onCreateView must run first. The selected row goes
 * to the instance state under one key and is read back on recreation. The menu either flips the
 * stored view mode and asks the host to restart the fragment, or opens a dialog for a new genre.
 */
package com.allenia.gamesome.mobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.allenia.gamesome.core.domain.GenreLoaderCallbacks;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.core.utils.ListDataSource;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;
import com.allenia.gamesome.gui.dialogfragments.NewGenreDialogFragment;
import com.allenia.gamesome.mobile.MainActivity;
import com.allenia.gamesome.mobile.adapters.GenresAdapter;

public class GenresFragment extends Fragment {

    /*
       ===========================================================================================
       OBJECT FIELDS
       ===========================================================================================
        */

    //dependencies
    FragmentCallbacks.NavigationListener fragmentShownListener;
    /**
     * Host callback that recreates this fragment by its tag after the view mode changes; assigned
     * in onAttach.
     */
    private FragmentCallbacks.FragmentRestartListener fragmentRestartListener;
    /**
     * Kept across onDestroyView/onCreateView cycles; only its listener and cursor are cleared when
     * the view goes away.
     */
    private GenresAdapter adapter;

    //fields
    private GenreLoaderCallbacks loaderCallbacks;

    //views
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * Holds either a LinearLayoutManager or a GridLayoutManager; GridLayoutManager extends
     * LinearLayoutManager, so the cast in onActivityCreated holds in both modes.
     */
    RecyclerView.LayoutManager layoutManager;
    private View rootView;


    /*
       ===========================================================================================
       LIFECYCLE METHODS
       ===========================================================================================
    */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Both casts must succeed; if the host lacks either interface the ClassCastException
            // is rethrown with the host's name, so the failure shows at attach time.
            fragmentShownListener = (FragmentCallbacks.NavigationListener) context;
            fragmentRestartListener = (FragmentCallbacks.FragmentRestartListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Several Listeners!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //this fragment contributes items to the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {


        // Reports the shown section each time a view is created, including after a restart.
        fragmentShownListener.onFragmentShown("GENRES");
        rootView = inflater.inflate(R.layout.platform_fragment_layout, container, false);
        // Binding must come before setupLayoutManager, which adds a decoration to mRecyclerView.
        ButterKnife.bind(this, rootView);

        //setup layoutManager
        setupLayoutManager();

        //config recyclerView
        mRecyclerView.setLayoutManager(layoutManager);
        // A retained adapter is reused so its data and selection survive when only the view is
        // rebuilt; a new one starts with no cursor until the loader delivers one.
        if (adapter == null) {
            adapter = new GenresAdapter(getActivity(), null);
        }
        // Set on every view creation because onDestroyView clears the listener.
        adapter.setListener(ListDataSource.getGenresAdapterListener((MainActivity) getActivity()));
        // Restores the selection early so the first bind already highlights it; the key must match
        // onSaveInstanceState, and 0 is used when it is missing.
        if (savedInstanceState != null) {
            adapter.setSelectedItem(savedInstanceState.getInt(
                    "com.allenia.gamesome.mobile.adapters.GenresAdapter.mSelectedItem", 0));
        }
        //set the adapter
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.requestFocus();


        //config loader
        loaderCallbacks = new GenreLoaderCallbacks(mRecyclerView);




        // loaderCallbacks now wraps this new RecyclerView; onActivityCreated, which runs after
        // this method, hands it to the loader manager.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls mRecyclerView, so nothing may reach the old view afterwards.
        ButterKnife.unbind(this);
        this.rootView = null;
        this.loaderCallbacks = null;
        // The adapter outlives the view, so its listener, built from the activity, and its cursor
        // are dropped here; onCreateView installs a new listener.
        if (this.adapter != null) {
            Log.e("Clear","Destroying genresadapter");
            this.adapter.setListener((FragmentCallbacks.GenresAdapterListener) null);
            this.adapter.swapCursor((Cursor) null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the action bar if it is hidden and sets the genres title on every resume.
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_genres);
    }
    /*
       ===========================================================================================
       PRIVATE METHODS
       ===========================================================================================
    */

    /**
     * Creates the layoutManager that displays the data, according to the saved view mode.
     */
    private void setupLayoutManager() {

        // Any value other than "LIST", including null, selects the grid.
        String viewMode = AppUtils.getViewMode(getActivity());

        if ("LIST".equals(viewMode)) {
            layoutManager = new LinearLayoutManager(getActivity());
            // The divider is added only in list mode; each call gets a freshly inflated
            // RecyclerView, so decorations do not pile up.
            mRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity(),null));
            ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        }
        else {
            // For example, a column count of 3 lays the genres out three to a row.
            int columnCount = AppUtils.getColumnCount(((AppCompatActivity) getActivity()));
            layoutManager = new GridLayoutManager(getActivity(), columnCount);
            ((GridLayoutManager)layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        }

    }


    /*
       ===========================================================================================
       RESTART FRAGMENT METHODS
       ===========================================================================================
    */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.genres_fragment_menu, menu);

        // The view-mode item shows the icon of the mode it would switch to.
        updateViewModeIcon(menu.findItem(R.id.item_view_mode));


        //change add_new_genre menu item icon color
        MenuItem itemAdd = menu.findItem(R.id.item_add_new_genre);
        // The add icon is wrapped, tinted white and unwrapped before being set on the item.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_add_circle_outline_black_24dp));
        DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.white));
        DrawableCompat.unwrap(icon);
        itemAdd.setIcon(icon);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_view_mode:
                // Flips the stored mode: "LIST" becomes "GRID" and anything else becomes "LIST".
                // The icon is refreshed, then the host restarts the fragment by its tag, because
                // only onCreateView builds a new layout manager.
                String viewMode = AppUtils.getViewMode(getContext());
                if ("LIST".equals(viewMode)) {
                    SettingsStore.putString(getContext(), "VIEW_MODE", "GRID");
                }
                else {
                    SettingsStore.putString(getContext(), "VIEW_MODE", "LIST");
                }
                updateViewModeIcon(item);
                fragmentRestartListener.restartFragment(getTag());
                break;

            case R.id.item_add_new_genre:
                // Shown through the activity's fragment manager under the tag NEW_GENRE.
                DialogFragment newFragment = new NewGenreDialogFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "NEW_GENRE");
                break;

            default:
                // Unhandled items return the superclass result; handled items fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void updateViewModeIcon(MenuItem item) {

        Drawable icon;
        String viewMode = AppUtils.getViewMode(getActivity());
        // In list mode the module icon is shown, and in grid mode the list icon; e.g. "LIST" gives
        // ic_view_module.
        if ("LIST".equals(viewMode)) {
            icon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_module_black_24dp));
        }
        else {
            icon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_list_black_24dp));
        }
        DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.white));
        DrawableCompat.unwrap(icon);
        item.setIcon(icon);

    }

    /*
       ===========================================================================================
       ACTIVITY RECREATION METHODS AND CLASSES
       ===========================================================================================
    */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written only when an adapter exists; the same key is read in onCreateView and
        // onActivityCreated.
        if (adapter != null) {
            outState.putInt("com.allenia.gamesome.mobile.adapters.GenresAdapter.mSelectedItem",
                    adapter.getSelectedItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restarting loader 2 drops any earlier load and queries again with the callbacks built in
        // onCreateView; reloadGenres uses the same id.
        super.onActivityCreated(savedInstanceState);

        //start the Loader
        getActivity().getSupportLoaderManager().restartLoader(
                2,
                null,
                loaderCallbacks);

        if (savedInstanceState != null) {

            if (adapter != null) {

                // Redraws the old selected row, switches to the saved selection, then redraws that
                // row so both highlights update; e.g. moving from 0 to 5 rebinds rows 0 and 5.
                adapter.notifyItemChanged(adapter.getSelectedItem());
                adapter.setSelectedItem(savedInstanceState.getInt(
                        "com.allenia.gamesome.mobile.adapters.GenresAdapter.mSelectedItem", 0));
                adapter.notifyItemChanged(adapter.getSelectedItem());

                if (mRecyclerView != null) {
                    // Posted so the scroll runs after layout, putting the selected row at the top.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(adapter.getSelectedItem(), 0);
                            }
                        }
                    });
                }
            }
        }
    }

   

    /**
     * Restarts the genres loader to refresh the adapter.
     */
   public void reloadGenres() {

        // Does nothing before the first onCreateView, when no adapter exists; otherwise it reruns
        // loader 2 with the current callbacks.
        if (adapter != null) {
            getActivity().getSupportLoaderManager()
                    .restartLoader(2, null, loaderCallbacks);
        }

    }


}
