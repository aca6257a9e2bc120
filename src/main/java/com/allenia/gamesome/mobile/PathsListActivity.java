/*
 * Shows and edits the game folders stored for one platform, which is picked by the slug in the
 * launching intent. onCreate binds the views, sets up the toolbar and starts loader 3, a
 * CursorLoader over the ROM paths URI filtered by that slug. Each cursor it delivers is swapped
 * into PathsAdapter, and a reset gives the adapter null. The file picker reports a chosen folder
 * through addPath, which inserts a row. Dialog results either delete a path or finish the screen
 * with a result code. The slug, the name and the selected row survive recreation through the saved
 * state bundle.
 */
package com.allenia.gamesome.mobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.gui.adapters.PathsAdapter;
import com.allenia.gamesome.gui.dialogfragments.FilePickerDialogFragment;
import com.allenia.gamesome.gui.dialogfragments.ConfirmDialogFragment;
import com.allenia.gamesome.gui.dialogfragments.InputDialogFragment;

import java.util.Locale;

public class PathsListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
        FragmentCallbacks.OnDirectoryChosenListener, FragmentCallbacks.DialogResultListener {

    /**
     * Taken from the "slug" extra. It filters the loader query and is stored with every new path,
     * and onCreate sets it before the loader starts.
     */
    String slug;
    /**
     * Taken from the "name" extra and formatted into the toolbar title.
     */
    String activityName;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.coordinator)
    CoordinatorLayout coordinatorLayout;
    /**
     * Created with no cursor, so the list stays empty until loader 3 delivers rows.
     */
    PathsAdapter adapter;
    LinearLayoutManager layoutManager;
    private ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
    private InputDialogFragment inputDialog = new InputDialogFragment();

    /**
     * The raw LoaderCallbacks interface passes data as Object. The cast to Cursor holds because
     * onCreateLoader only ever builds a CursorLoader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);

        super.onCreate(savedInstanceState);

        // Without extras, slug and activityName stay null.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            slug = getIntent().getStringExtra("slug");
            activityName = getIntent().getStringExtra("name");
        }

        // The setting is stored as a string, so only the exact value "true" forces landscape.
        if ("true".equals(SettingsStore.getSetting(getApplicationContext(), "force_landscape_mode", "false"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.paths_list_layout);

        // Must come after setContentView, because binding looks up the ids in the content just
        // set.
        ButterKnife.bind(this);

        setupToolbar();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new PathsAdapter(this, null);

        recyclerView.setAdapter(adapter);

        // restartLoader replaces any existing loader 3, so the query is rebuilt with the current
        // slug each time the activity is created.
        getSupportLoaderManager().restartLoader(3, null, this);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The icon is wrapped with DrawableCompat so that setTint works across platform versions.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp));
        DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.white));
        toolbar.setNavigationIcon(icon);

        // The title resource is a format pattern whose argument is activityName; a null name is
        // formatted as "null".
        getSupportActionBar().setTitle(String.format(Locale.getDefault(), getString(R.string.path_list_activity_title), activityName));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("slug", slug);
        outState.putString("name", activityName);
        // The selected row is saved under "SEL_ITEM" so that onRestoreInstanceState can reselect
        // it and scroll to it.
        outState.putInt("SEL_ITEM", adapter.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            slug = savedInstanceState.getString("slug");
            activityName = savedInstanceState.getString("name");

            // Refreshes the old selection and then the restored one, so both rows redraw. For
            // example, moving from 0 to a saved 5 redraws rows 0 and 5. A missing key restores 0.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("SEL_ITEM", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());


            // The scroll is posted so it runs after the pending layout pass. Offset 0 puts the
            // selected row at the top.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paths_list_menu, menu);

        // Gives the add-new icon the same white tint as the navigation arrow.
        Drawable d = DrawableCompat.wrap(menu.findItem(R.id.item_addnew).getIcon());
        DrawableCompat.setTint(d, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.item_addnew).setIcon(d);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back, including the toolbar home button below, always reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_addnew:
                // The folder chosen in this picker comes back through addPath.
                FilePickerDialogFragment filePickerDialogFragment = new FilePickerDialogFragment();
                filePickerDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                if (!filePickerDialogFragment.isAdded()) {
                    filePickerDialogFragment.show(PathsListActivity.this.getSupportFragmentManager(), "FilePicker");
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Inserts a row that pairs the chosen folder with this platform's slug, then shows the path in
     * a short snackbar.
     */
    @Override
    public void addPath(String path) {
        ContentValues values = new ContentValues();
        values.put("slug", slug);
        values.put("games_path", path);

        getContentResolver().insert(PlatformsContentProvider.romPathsUri, values);

        Snackbar.make(coordinatorLayout, path, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onDialogResult(String result, Bundle extras) {

        // Results are compared with the localized cancel and confirm strings. Cancel finishes with
        // RESULT_CANCELED and confirm with RESULT_OK.
        if (getResources().getString(R.string.cancel).equals(result)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (getResources().getString(R.string.confirm).equals(result)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if ("DELETE_PATH".equals(result)) {
            String path = extras.getString("path");

            if ((path != null) && !path.isEmpty()) {
                getContentResolver().delete(PlatformsContentProvider.romPathsUri, "games_path = ?", new String[]{path});
            }
        }
    }

    @Override
    public void onDialogOther(String result, Bundle extras) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader loader = null;

        // Only id 3 builds a loader; any other id returns null.
        switch (loaderId) {
            case 3:
                loader = new CursorLoader(this, PlatformsContentProvider.romPathsUri, ColumnProjections.PATH_PROJECTION,
                        "slug = ?", new String[]{slug}, null);
                break;
        }

        return loader;
    }

    /**
     * Only loader 3's cursor reaches the adapter; other ids are ignored.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 3:
                adapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null detaches the cursor from the adapter when loader 3 is reset.
        switch (loader.getId()) {
            case 3:
                adapter.swapCursor(null);
                break;
        }
    }
}
