/*
 * Shows the platform list in a RecyclerView inside a support Fragment that also serves as its own
 * cursor loader callbacks. onCreateView inflates and binds the layout, chooses a list or grid
 * layout from the stored view mode and attaches a PlatformsAdapter that outlives view recreation.
 * onActivityCreated restarts loader 0, whose CursorLoader queries the platforms content provider,
 * and each result is swapped into the adapter. While the fragment is resumed, a broadcast receiver
 * restarts that loader when a download status of 3 arrives. An empty result is reported to the
 * host activity, and the menu either flips the view mode or opens a platform visibility dialog.
 */
package com.allenia.gamesome.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.core.utils.ListDataSource;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;
import com.allenia.gamesome.gui.dialogfragments.PlatformsVisibilityDialogFragment;
import com.allenia.gamesome.mobile.MainActivity;
import com.allenia.gamesome.mobile.adapters.PlatformsAdapter;

public class PlatformsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /*
   ===========================================================================================
   OBJECT FIELDS
   ===========================================================================================
    */

    private FragmentCallbacks.NavigationListener fragmentShownListener;
    /**
     * Host callback that recreates this fragment by its tag after the view mode changes; assigned
     * in onAttach.
     */
    private FragmentCallbacks.FragmentRestartListener fragmentRestartListener;
    /**
     * Kept across onDestroyView/onCreateView cycles; only its listener and cursor are cleared when
     * the view goes away.
     */
    private PlatformsAdapter adapter;


    //views
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * Holds either a LinearLayoutManager or a GridLayoutManager; GridLayoutManager extends
     * LinearLayoutManager, so the cast in onActivityCreated holds in both modes.
     */
    RecyclerView.LayoutManager layoutManager;
    private View rootView;

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the fragment is
     * resumed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("download_status")) {
                // Only intents carrying the extra reach here; a status of 3 reloads the list and
                // every other value is ignored.
                int downloadStatus = intent.getIntExtra("download_status", -1);

                switch (downloadStatus) {
                    case 3:
                        // Restart rather than init, so a fresh query runs even though loader 0
                        // already exists.
                        getActivity().getSupportLoaderManager()
                                .restartLoader(0, null,
                                        PlatformsFragment.this);
                        break;

                    default:
                        break;
                }
            }

        }

    };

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

        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentShownListener,OnFragmentRestartListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //this fragment contributes items to the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reports the shown section each time a view is created, including after a restart.
        fragmentShownListener.onFragmentShown("PLATFORMS");
        rootView = inflater.inflate(R.layout.platform_fragment_layout, container, false);
        // Binding must come before setupLayoutManager, which adds a decoration to mRecyclerView.
        ButterKnife.bind(this, rootView);

        //setup layoutManager
        setupLayoutManager();

        //configure adapter

        if (adapter == null) {
            // A new adapter starts with no cursor; handleLoadResult fills it once loader 0
            // delivers.
            adapter = new PlatformsAdapter(getActivity(), null);
        }
        // Set on every view creation because onDestroyView clears the listener.
        adapter.setListener(ListDataSource.getPlatformsAdapterListener((MainActivity) getActivity()));
        // Restores the selection early so the first bind already highlights it; the key must match
        // onSaveInstanceState, and 0 is used when it is missing.
        if (savedInstanceState != null) {
            adapter.setSelectedItem(savedInstanceState.getInt(
                    "com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", 0));
        }


        //config recyclerView
        mRecyclerView.setLayoutManager(layoutManager);

        //set the adapter
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.requestFocus();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls mRecyclerView, so nothing may reach the old view afterwards.
        ButterKnife.unbind(this);
        this.rootView = null;
        // The adapter outlives the view, so its listener, built from the activity, and its cursor
        // are dropped here; onCreateView installs a new listener.
        if (this.adapter != null) {
            Log.e("Clear","Destroying platformsadapter");
            this.adapter.setListener((FragmentCallbacks.PlatformsAdapterListener) null);
            this.adapter.swapCursor((Cursor) null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the action bar if it is hidden and sets the consoles title on every resume.
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_consoles);
        // Listens for the "downloader_broadcast" action; this must stay paired with the unregister
        // in onPause, because unregistering a receiver that is not registered throws.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter("downloader_broadcast"));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops reload requests while the fragment is not in the foreground.
        getActivity().unregisterReceiver(downloadReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
       ===========================================================================================
       CURSOR LOADER CALLBACK METHODS
       ===========================================================================================
    */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 yields a loader; any other id returns null.
        Loader<Cursor> loader = null;

        switch (id) {
            case 0:

                // Queries platformsUri with no projection, selection, arguments or sort order,
                // leaving those to the provider.
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        PlatformsContentProvider.platformsUri, null, null, null, null);

                break;

            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Every result from the loader manager is passed to handleLoadResult.
        handleLoadResult(loader, cursor);
    }

    /**
     * Every cursor replaces the adapter's data, as the loader closes the previous one. An empty
     * cursor also tells the host that no platforms were found.
     */
    public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                // Both branches swap the cursor in; only an empty one, e.g. getCount() of 0, also
                // notifies the host.
                if (cursor.getCount() > 0) {
                    adapter.swapCursor(cursor);

                }
                else {
                    adapter.swapCursor(cursor);
                    // Skipped once the view is destroyed; posting runs onNoPlatformsFound on a
                    // later pass of the main thread rather than inside the load callback.
                    if (rootView != null) {
                        rootView.post(new Runnable() {
                            public void run() {
                                ((MainActivity) getActivity()).onNoPlatformsFound();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                // The reset loader's cursor is going away, so the adapter drops its reference to
                // it.
                adapter.swapCursor((Cursor) null);
                break;
            default:
                break;
        }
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
            // For example, a column count of 3 lays the platforms out three to a row.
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
        // The menu is only built while the fragment is added, since the code below needs its
        // activity.
        if (isAdded()) {
            inflater.inflate(R.menu.platforms_fragment_menu, menu);
            // The view-mode item shows the icon of the mode it would switch to.
            updateViewModeIcon(menu.findItem(R.id.item_view_mode));

            //change toggle_platforms visibility menu item icon color
            MenuItem itemToggle = menu.findItem(R.id.item_toggle_platforms);
            // The visibility icon is tinted white before being set on the item.
            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_remove_red_eye_white_24dp);
            DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(), R.color.white));
            DrawableCompat.unwrap(icon);
            itemToggle.setIcon(icon);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When the fragment is not added, every item goes straight to the superclass.
        if (isAdded()) {
            switch (item.getItemId()) {
                case R.id.item_view_mode:
                    // Flips the stored mode: "LIST" becomes "GRID" and anything else becomes
                    // "LIST". The icon is refreshed, then the host restarts the fragment by its
                    // tag, because only onCreateView builds a new layout manager.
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


                case R.id.item_toggle_platforms:
                    // Shown through the fragment manager this fragment belongs to; the case
                    // returns true at once.
                    DialogFragment platformVisibilityDialogFragment = new PlatformsVisibilityDialogFragment();
                    platformVisibilityDialogFragment.show(getFragmentManager(),
                            "platformVisibilityDialogFragment");
                    return true;

                default:
                    // Unhandled items return the superclass result; the view-mode case falls
                    // through to return true.
                    return super.onOptionsItemSelected(item);
            }
            return true;

        }
        else {
            return super.onOptionsItemSelected(item);
        }

    }

    private void updateViewModeIcon(MenuItem item) {

        Drawable icon;
        String viewMode = AppUtils.getViewMode(getActivity());
        // In list mode the module icon is shown, and in grid mode the list icon; e.g. "LIST" gives
        // ic_view_module.
        if ("LIST".equals(viewMode)) {
            icon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_view_module_black_24dp));
        }
        else {
            icon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_view_list_black_24dp));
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
            outState.putInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem",
                    adapter.getSelectedItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restarting loader 0 with this fragment as callbacks drops any earlier load; the download
        // receiver restarts the same id.
        super.onActivityCreated(savedInstanceState);

        //start the Loader
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);

        if (savedInstanceState != null) {
            if (adapter != null) {
                // Redraws the old selected row, switches to the saved selection, then redraws that
                // row so both highlights update; e.g. moving from 2 to 7 rebinds rows 2 and 7.
                adapter.notifyItemChanged(adapter.getSelectedItem());

                adapter.setSelectedItem(savedInstanceState.getInt(
                        "com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", 0));
                adapter.notifyItemChanged(adapter.getSelectedItem());

                // Posted so the scroll runs after layout, putting the selected row at the top.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            ((LinearLayoutManager)  layoutManager).scrollToPositionWithOffset(adapter.getSelectedItem(), 0);
                        }
                    }
                });
            }
        }
    }

}
