/*
 * Lists platforms from the platforms content provider in a recycler laid out as a list or a grid,
 * depending on the stored view mode. The host must implement the value and title callbacks. It
 * learns the screen is "PLATFORMS", rebuilds the fragment when the view mode is toggled, and is
 * asked to install profiles when the query comes back empty. While the fragment is resumed, a
 * broadcast receiver reruns loader 0 whenever a download reports status 3. The adapter and its
 * selected position survive view recreation and configuration changes through the field and the
 * saved-state bundle.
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
import android.view.ViewTreeObserver;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PlatformFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ListenerFactory;
import com.allenia.gamesome.v2.gui.dialogs.PlatformPickerFragment;
import com.allenia.gamesome.v2.mobile.adapter.PlatformAdapter;

public class PlatformsFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    PlatformFragmentLayoutBinding binding;
    private PlatformAdapter adapter;

    private Callbacks.TitleListener navigationListener;

    private Callbacks.ValueListener listener;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Intents without the extra are ignored, and a missing value reads as -1. Only status 3
     * triggers a reload.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("download_status")) {
                int status = intent.getIntExtra("download_status", -1);
                switch (status) {
                    case 3:
                        // Uses the fragment's own loader manager, the same one onActivityCreated
                        // starts loader 0 with, so this restart replaces that query.
                        getLoaderManager().restartLoader(0, null, PlatformsFragment.this);
                        break;
                }

            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts use the same host, so a host missing either interface fails as soon as it
        // attaches.
        try {
            listener = (Callbacks.ValueListener) context;
            navigationListener = (Callbacks.TitleListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentShownListener,OnFragmentRestartListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener.onValueChanged("PLATFORMS");
        binding = DataBindingUtil.inflate(inflater, R.layout.platform_fragment_layout, container, false);
        setupLayoutManager();
        // The adapter is kept across onDestroyView, which clears only its listener and cursor, so
        // the listener is set again on every view creation.
        if (adapter == null) {
            adapter = new PlatformAdapter(getActivity(), null);
        }
        adapter.setListener(ListenerFactory.createPlatformListener((BaseMainActivity) getActivity()));
        if (savedInstanceState != null) {
            // Rebinding the old row, moving the selection, then rebinding the new one moves the
            // highlight. The key must match the one in onSaveInstanceState, and 0 is used when it
            // is absent.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
        }
        setupRecycler();
        binding.recyclerView.requestFocus();
        return binding.getRoot();

    }

    public void setupRecycler() {
        // Uses the layout manager that setupLayoutManager built for the current view mode, so
        // setupLayoutManager must run before this.
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener and cursor leaves the kept adapter with no old cursor and no
        // listener built from the destroyed view's host until the next view is created.
        if (adapter != null) {
            Log.e("Clear", "Destroying platformsadapter");
            adapter.setListener(null);
            adapter.swapCursor(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_consoles);
        // This registration is paired with unregisterReceiver in onPause, so the receiver only
        // fires while the fragment is resumed.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter("downloader_broadcast"));

        // Scrolls the selected platform to the top after layout. The listener stays registered
        // while the selection is beyond the item count, as can happen before data arrives, so a
        // later layout retries. Otherwise it removes itself with the method suited to the API
        // level.
        binding.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (adapter != null) {
                    if (AppUtils.getViewMode().equals("GRID")) {
                        ((GridLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                    } else {
                        ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                    }
                }
                if (adapter != null && adapter.getSelectedPosition() > adapter.getItemCount()) {
                    // Do nothing
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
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
        getActivity().unregisterReceiver(downloadReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupLayoutManager() {
        // Anything but "LIST", including no stored value, gives a vertical grid with the column
        // count from AppUtils. Unlike the genres screen, the list layout gets no divider
        // decoration.
        if ("LIST".equals(AppUtils.getViewMode())) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else {
            int recyclerViewColumnCount = AppUtils.getColumnCount(getActivity());
            layoutManager = new GridLayoutManager(getActivity(), recyclerViewColumnCount);
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is only built while the fragment is attached, because the icons are loaded
        // through the activity.
        if(isAdded()) {
            inflater.inflate(R.menu.platforms_fragment_menu, menu);
            MenuItem changeViewMode = menu.findItem(R.id.item_view_mode);
            updateViewModeIcon(changeViewMode);
            MenuItem toggleItem = menu.findItem(R.id.item_toggle_platforms);
            Drawable mDrawableToggle = ContextCompat.getDrawable(getActivity(), R.drawable.ic_remove_red_eye_white_24dp);
            DrawableCompat.wrap(mDrawableToggle);
            DrawableCompat.setTint(mDrawableToggle, ContextCompat.getColor(getActivity(), R.color.white));
            DrawableCompat.unwrap(mDrawableToggle);
            toggleItem.setIcon(mDrawableToggle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasChildItemSelected = false;
        if(isAdded()) {
            switch (item.getItemId()) {
                case R.id.item_view_mode:
                    // Only the stored preference changes here. The host rebuilds the fragment
                    // under its tag, so setupLayoutManager picks up the new mode.
                    if ("LIST".equals(AppUtils.getViewMode())) {
                        UiHelper.putPreference("VIEW_MODE", "GRID");
                    } else {
                        UiHelper.putPreference("VIEW_MODE", "LIST");
                    }
                    updateViewModeIcon(item);
                    navigationListener.reloadFragment(getTag());
                    wasChildItemSelected = true;
                    break;
                case R.id.item_toggle_platforms:
                    PlatformPickerFragment picker = new PlatformPickerFragment();
                    picker.show(getFragmentManager(), "platformVisibilityDialogFragment");
                    wasChildItemSelected = true;
                    break;
                default:
                    wasChildItemSelected = super.onOptionsItemSelected(item);
                    break;
            }
        } else {
            // When the fragment is detached, every item falls through to the default handling and
            // none of this fragment's items are consumed.
            wasChildItemSelected = super.onOptionsItemSelected(item);
        }
        return wasChildItemSelected;
    }

    private void updateViewModeIcon(MenuItem item) {
        // The icon shows the mode a tap switches to: the grid icon while in list mode and the list
        // icon otherwise, tinted white for the action bar.
        Drawable viewModeDrawable = "LIST".equals(AppUtils.getViewMode())? getResources().getDrawable(R.drawable.ic_view_module_black_24dp):getResources().getDrawable(R.drawable.ic_view_list_black_24dp);
        viewModeDrawable= DrawableCompat.wrap(viewModeDrawable);
        DrawableCompat.setTint(viewModeDrawable, ContextCompat.getColor(getContext(),R.color.white));
        DrawableCompat.unwrap(viewModeDrawable);
        item.setIcon(viewModeDrawable);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adapter != null) {
            outState.putInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", adapter.getSelectedPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier result, so each activity creation queries the
        // provider afresh.
        getLoaderManager().restartLoader(0, null, this);
        if (savedInstanceState != null && adapter != null) {
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("com.allenia.gamesome.mobile.adapters.PlatformsAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;

        switch (id) {
            case 0:
                // The loader is built with the application context rather than the activity. A
                // null projection, selection and sort order requests all columns and rows in the
                // provider's default order.
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        PlatformsContentProvider.platformsUri,
                        null,
                        null,
                        null,
                        null);
                break;
            default:
                loader = null;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 0:
                // Releasing the cursor here stops the adapter from reading a cursor the loader is
                // about to release.
                adapter.swapCursor(null);
                break;
        }
    }

    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case 0:
                // An empty result is swapped in too, so the adapter drops its previous cursor.
                // The host's askToInstallProfiles then runs in a post, deferred until after this loader
                // callback returns.
                if (cursor.getCount() > 0) {
                    adapter.swapCursor(cursor);
                } else {
                    adapter.swapCursor(cursor);
                    if(binding.getRoot()!=null) {
                        binding.getRoot().post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseMainActivity) getActivity()).askToInstallProfiles();

                            }
                        });

                    }
                }
                break;
        }

    }
}
