/*
 * Lists the ROM directories stored for one platform and lets the user add or remove them. The
 * intent's "slug" and "name" extras pick the platform and fill the toolbar title. Loader 3 queries
 * PlatformsContentProvider.romPathsUri for rows with that slug and feeds the cursor to
 * FileAdapter. DirectoryPickerFragment reports a folder through onPathChosen, which inserts a row,
 * and a "DELETE_PATH" action in onNavigate deletes rows by path. The list's selected position and
 * scroll are restored after recreation, and back reports RESULT_OK.
 */
package com.allenia.gamesome.v2.mobile;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PathsListLayoutBinding;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.gui.adapter.FileAdapter;
import com.allenia.gamesome.v2.gui.dialogs.DirectoryPickerFragment;

import java.util.Locale;

/**
 * LoaderCallbacks is used as a raw type, which is why onLoadFinished receives an Object and casts
 * it to Cursor.
 */
public class PathsListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
        Callbacks.SlugListener, Callbacks.NavigationListener {

    PathsListLayoutBinding binding;

    String slug, gameName;
    LinearLayoutManager layoutManager;
    FileAdapter adapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Delegates to swapCursor, which dispatches on the loader id.
        swapCursor(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Data setup
        if(getIntent() != null && getIntent().getExtras() != null) {
            // Both must be read before setupToolbar and restartLoader, because the title formats
            // gameName and the query filters on slug.
            slug = getIntent().getStringExtra("slug");
            gameName = getIntent().getStringExtra("name");
        }

        if("true".equals(UiHelper.getPreference("force_landscape_mode", "false"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.paths_list_layout);

        // UI Setup
        setupToolbar();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);

        adapter = new FileAdapter(this, null);
        binding.recyclerView.setAdapter(adapter);

        // Loaders connection
        getSupportLoaderManager().restartLoader(3, null, this);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        backDrawable = DrawableCompat.wrap(backDrawable);
        DrawableCompat.setTint(backDrawable, ContextCompat.getColor(this, R.color.white));
        binding.toolbar.setNavigationIcon(backDrawable);

        getSupportActionBar().setTitle(
                String.format(Locale.getDefault(),
                        getString(R.string.path_list_activity_title),
                        gameName));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("slug", slug);
        outState.putString("name", gameName);
        // The adapter's selected row is saved so the highlight and scroll position can be
        // restored.
        outState.putInt("SEL_ITEM", adapter.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            slug = savedInstanceState.getString("slug");
            gameName = savedInstanceState.getString("name");
            // The old row is refreshed, the saved position set (0 if absent), then the new row
            // refreshed, so both the previous and current highlight redraw.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("SEL_ITEM", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // Posting defers the scroll until the RecyclerView handles queued work on the UI
            // thread, rather than scrolling during restore.
            binding.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paths_list_menu, menu);
        Drawable icon = menu.findItem(R.id.item_addnew).getIcon();
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.item_addnew).setIcon(icon);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, whether or not paths were added or removed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_addnew:
                DirectoryPickerFragment picker = new DirectoryPickerFragment();
                // STYLE_NO_TITLE drops the dialog's title bar; theme 0 keeps the default theme for
                // that style.
                picker.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                if(!picker.isAdded()) {
                    picker.show(getSupportFragmentManager(), "FilePicker");
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onPathChosen(String fileUri) {
        // Stores the chosen folder as a row keyed by this activity's slug, then shows the path in
        // a short Snackbar.
        ContentValues cv = new ContentValues();
        cv.put("slug", slug);
        cv.put("games_path", fileUri);
        getContentResolver().insert(PlatformsContentProvider.romPathsUri, cv);
        Snackbar.make(binding.coordinatorLayout, fileUri, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onNavigate(String action, Bundle extras) {
        // Filepicker confirm or cancel
        if(getResources().getString(R.string.cancel).equals(action)) {
            setResult(RESULT_CANCELED);
            finish();
        } else if(getResources().getString(R.string.confirm).equals(action)) {
            setResult(RESULT_OK);
            finish();
        } else
        // Remove ROM path
        if("DELETE_PATH".equals(action)) {
            String fileUri = extras.getString("path");
            if(fileUri != null && !fileUri.isEmpty()) {
                getContentResolver().delete(PlatformsContentProvider.romPathsUri, "games_path = ?", new String[]{fileUri});
            }
        }
    }

    /**
     * Intentionally empty; replace actions are ignored here.
     */
    @Override
    public void onReplace(String action, Bundle extras) {

    }

    // Loader callbacks
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Any id other than 3 yields a null loader.
        CursorLoader result = null;

        switch(id) {
            case 3:
                result = new CursorLoader(this,
                        PlatformsContentProvider.romPathsUri,
                        ProjectionColumns.pathColumns,
                        "slug = ?",
                        new String[]{slug}, null);
                break;
        }

        return result;
    }

    /**
     * Only loader 3 updates the adapter; other ids are ignored.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {
            case 3:
                adapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch(loader.getId()) {
            case 3:
                // Passing null drops the adapter's cursor when the loader's data becomes invalid.
                adapter.changeCursor(null);
                break;
        }
    }
}
