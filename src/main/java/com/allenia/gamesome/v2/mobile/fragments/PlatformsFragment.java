/*
 * Lists the platforms from the platforms content provider in a RecyclerView laid out as a list or
 * a grid according to the stored view mode. The host must implement two listener interfaces, and
 * it must also be a MainActivity for the click listener and the install-profiles dialog.
 * onCreateView binds the view, builds the layout manager and sets up the adapter, restoring the
 * saved selection. onActivityCreated then starts the loader, and swapCursor hands each result to
 * the adapter. An empty result also asks the host to show its install-profiles dialog. While the
 * fragment is resumed, a broadcast receiver reloads the list when a download reports status 3. The
 * menu switches the view mode, which restarts the fragment, or opens the platform-visibility
 * dialog.
 */
package com.allenia.gamesome.v2.mobile.fragments;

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
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.AppPreferences;
import com.allenia.gamesome.v2.core.utils.AppListeners.FragmentNavigator;
import com.allenia.gamesome.v2.core.utils.AppListeners.FragmentShownListener;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.GameControllerFactory;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;
import com.allenia.gamesome.v2.gui.dialogfragments.PlatformsVisibilityDialogFragment;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.adapters.PlatformsAdapter;

public class PlatformsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id used by onCreateLoader, swapCursor, onLoaderReset and the receiver. It shares the
     * activity's loader manager with GenresFragment's id 2, so the two ids must stay distinct.
     */
    private static final int PLATFORMS_LOADER = 0;

    /**
     * Created once and kept across view rebuilds; onDestroyView only clears its listener and
     * cursor.
     */
    private PlatformsAdapter adapter;
    /**
     * Filled by the view binder in onCreateView and set to null by ButterKnife.unbind in
     * onDestroyView.
     */
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Root of the current view and null after onDestroyView; swapCursor posts the install-profiles
     * dialog through it only when it is non-null.
     */
    private View view;

    //Listeners
    private FragmentShownListener navigationListener;
    private FragmentNavigator refreshListener;

    public PlatformsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both listeners are the host context. A host missing either interface makes onAttach
        // throw, so later uses skip null checks.
        try {
            navigationListener = (FragmentShownListener) context;
            refreshListener = (FragmentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentShownListener,OnFragmentRestartListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the menu callbacks below to be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the fixed tag "PLATFORMS" to the host each time a view is created.
        navigationListener.onFragmentShown("PLATFORMS");

        view = inflater.inflate(R.layout.platform_fragment_layout, container, false);
        // Binding has to precede setupLayoutManager, which adds a divider to mRecyclerView in LIST
        // mode.
        ButterKnife.bind(this, view);

        setupLayoutManager();

        if (adapter == null)
            adapter = new PlatformsAdapter(getActivity(), null);
        // Replaced on every view creation and removed in onDestroyView; the host must be a
        // MainActivity.
        adapter.setPlatformClickListener(GameControllerFactory.getPlatformClickListener((MainActivity) getActivity()));

        // Restore state
        if (savedInstanceState != null) {
            //Reset the last selected item or focused item
            adapter.notifyItemChanged(adapter.getSelectedItem());

            // This key must match the one written in onSaveInstanceState and read in
            // onActivityCreated; when the key is absent the selection becomes 0.
            adapter.setSelectedItem(savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", 0));

            adapter.notifyItemChanged(adapter.getSelectedItem());
        }

        setupRecyclerView();

        // Force focus to the RecyclerView
        mRecyclerView.requestFocus();

        return view;
    }

    /**
     * Requires layoutManager and adapter to be set, so it runs only after setupLayoutManager and
     * adapter creation.
     */
    public void setupRecyclerView() {
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // After this the view, mRecyclerView and the click listener are gone and the adapter holds
        // no cursor, while the adapter instance is kept.
        super.onDestroyView();
        ButterKnife.unbind(this);
        view = null;
        if (adapter != null) {
            Log.e("Clear", "Destroying platformsadapter");
            adapter.setPlatformClickListener(null);
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs an AppCompatActivity host with a support action bar; a hidden bar is shown again
        // before the consoles title is set.
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_consoles);
        // Registered on each resume and unregistered in onPause, so "downloader_broadcast" intents
        // only trigger reloads while the fragment is in the foreground.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter("downloader_broadcast"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilt from the current view mode on every onCreateView and read by setupRecyclerView and
     * the scroll posted in onActivityCreated.
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * "LIST" yields a vertical linear layout with a divider decoration; any other value yields a
     * vertical grid with AppUtils' column count. Each view creation inflates a new RecyclerView,
     * so the divider is added once per view.
     */
    private void setupLayoutManager() {
        String viewMode = AppUtils.getViewMode();
        if ("LIST".equals(viewMode)) {
            layoutManager = new LinearLayoutManager(getActivity()) {
            };
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            int columnCount = AppUtils.getColumnCount(getActivity());
            layoutManager = new GridLayoutManager(getActivity(), columnCount); //Change span to change number of columns
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When the fragment is not added there is no activity for the resource lookups below, so
        // the menu is left empty.
        if (!isAdded()) return;
        inflater.inflate(R.menu.platforms_fragment_menu, menu);
        MenuItem item = menu.findItem(R.id.item_view_mode);
        updateViewModeIcon(item);

        MenuItem toggleItem = menu.findItem(R.id.item_toggle_platforms);
        // The visibility-toggle icon is tinted white before it is set on the item.
        Drawable newGenreIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_remove_red_eye_white_24dp);
        DrawableCompat.wrap(newGenreIcon);
        int color = ContextCompat.getColor(getActivity(), R.color.white);
        DrawableCompat.setTint(newGenreIcon, color);
        DrawableCompat.unwrap(newGenreIcon);
        toggleItem.setIcon(newGenreIcon);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean o = true;
        // Items that arrive while the fragment is detached go straight to the superclass.
        if (!isAdded()) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.item_view_mode:
                // For example, when the mode is LIST, GRID is stored, the icon switches and the
                // host restarts this fragment, which then builds a grid in onCreateView.
                if ("LIST".equals(AppUtils.getViewMode())) {
                    AppPreferences.putString("VIEW_MODE", "GRID");
                } else {
                    AppPreferences.putString("VIEW_MODE", "LIST");
                }
                updateViewModeIcon(item);
                refreshListener.onFragmentRestart(this.getTag());
                break;
            case R.id.item_toggle_platforms:
                DialogFragment newFragment = new PlatformsVisibilityDialogFragment();
                // Shown through the fragment manager this fragment belongs to, under the tag
                // platformVisibilityDialogFragment.
                newFragment.show(getFragmentManager(), "platformVisibilityDialogFragment");
                break;
            default:
                o = super.onOptionsItemSelected(item);
        }

        return o;
    }

    /**
     * Reads the mode after any change, so it shows the newly stored state: ic_view_module for LIST
     * and ic_view_list for anything else, tinted white.
     */
    private void updateViewModeIcon(MenuItem item) {
        String viewMode = AppUtils.getViewMode();
        Drawable viewModeDrawable;
        if ("LIST".equals(viewMode)) {
            viewModeDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_view_module_black_24dp));
        } else {
            viewModeDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_view_list_black_24dp));
        }

        int color = ContextCompat.getColor(getContext(), R.color.white);
        DrawableCompat.setTint(viewModeDrawable, color);

        DrawableCompat.unwrap(viewModeDrawable);

        item.setIcon(viewModeDrawable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written only when an adapter exists; onCreateView and onActivityCreated read it back
        // with a default of 0.
        if (adapter != null)
            outState.putInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", adapter.getSelectedItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh query runs on every activity creation. It comes after onCreateView, so the
        // adapter usually exists when the result arrives.
        getActivity().getSupportLoaderManager().restartLoader(PLATFORMS_LOADER, null, this);

        // Restore state
        if (savedInstanceState != null && adapter != null) {
            //Reset the last selected item or focused item
            adapter.notifyItemChanged(adapter.getSelectedItem());

            adapter.setSelectedItem(savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", 0));

            adapter.notifyItemChanged(adapter.getSelectedItem());

            // Posted so the scroll runs after layout; scrollToPosition only brings the selected
            // item into view without fixing its offset.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        layoutManager.scrollToPosition(adapter.getSelectedItem());
                }
            });
        }
    }

    /**
     * Ignores intents that lack download_status. Only status 3 restarts the platforms loader, so
     * the list is queried again; any other value, including the default -1, does nothing.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("download_status")) {
                int downloadStatus = intent.getIntExtra("download_status", -1);
                switch (downloadStatus) {
                    case 3:
                        getActivity().getSupportLoaderManager().restartLoader(PLATFORMS_LOADER, null, PlatformsFragment.this);
                        break;
                }
            }
        }
    };

    //Database loaders
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case PLATFORMS_LOADER:
                // Uses the application context and a null projection, selection and sort order, so
                // every column and row comes back in the provider's own order.
                cursorLoader = new CursorLoader(getActivity().getApplicationContext(), PlatformsContentProvider.CONTENT_URI, null, null, null, null);
                break;
        }
        // Null for any id other than PLATFORMS_LOADER.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    /**
     * Called on each finished load. The cursor must be non-null because its count is read, and
     * every empty result posts the dialog again while a view exists.
     */
    public void swapCursor(Loader<Cursor> loader, final Cursor data) {
        switch (loader.getId()) {
            case PLATFORMS_LOADER:
                // An empty result also reaches the adapter, replacing its previous cursor.
                // The host is then asked to show the install-profiles dialog, posted to the
                // view and skipped when there is no view.
                if (data.getCount() <= 0) {
                    adapter.swapCursor(data);
                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).showInstallProfilesDialog();
                            }
                        });
                    }
                } else
                    adapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case PLATFORMS_LOADER:
                // The loader is about to close its cursor, so the adapter must drop it.
                adapter.swapCursor(null);
                break;
        }
    }

}
