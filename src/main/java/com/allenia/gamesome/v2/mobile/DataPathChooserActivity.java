/*
 * Lets the user pick the folder that holds game data from a RecyclerView list filled through
 * EmulatorAdapter2. onSelectionChanged records the picked path in selectedPath, and that path is
 * kept across recreation along with the adapter's selected index. Back or Up with a pending path
 * other than the root dir opens ConfirmMetadataDialog instead of leaving. The NavigationListener
 * callbacks finish the flow: onNavigate stores the path and restarts the app, while onReplace just
 * closes the screen.
 */
package com.allenia.gamesome.v2.mobile;

import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.DataPathChooserLayoutBinding;
import com.allenia.gamesome.v2.core.activities.RestartActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ListenerFactory;
import com.allenia.gamesome.v2.gui.adapter.EmulatorAdapter2;
import com.allenia.gamesome.v2.gui.dialogs.ConfirmMetadataDialog;

import java.io.File;
import java.util.ArrayList;

public class DataPathChooserActivity extends AppCompatActivity implements Callbacks.NavigationListener {
    DataPathChooserLayoutBinding binding;
    EmulatorAdapter2 adapter;
    LinearLayoutManager layoutManager;
    ConfirmMetadataDialog confirmDialog;
    private String selectedPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        String forceLandscape = UiHelper.getPreference("force_landscape_mode", "false");
        if ("true".equals(forceLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.data_path_chooser_layout);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Adapter positions follow this list. The Gamesome dir is at 0, followed by one entry per
        // available external files dir. A saved index maps back to the same folder only while the set of
        // volumes is unchanged.
        File[] f = ContextCompat.getExternalFilesDirs(this, null);
        ArrayList<File> paths = new ArrayList<>();
        paths.add(PathsManager.getGamesomeDir());
        for (File path : f) {
            // ContextCompat.getExternalFilesDirs can return null entries for volumes that are
            // unavailable, so these are left out of the list.
            if (path == null) {
                continue;
            }
            // Logs each candidate's path and whether it can be read and written, at error level.
            Log.e("Path", path.getAbsolutePath() + " " + path.canRead() + " " + path.canWrite());
            paths.add(path);
        }

        if (adapter == null) {
            adapter = new EmulatorAdapter2(this, paths);
        }
        adapter.setPathListener(ListenerFactory.createPathListener(this));
        // The rows at the old and new positions are both refreshed around the change, so their
        // selection state is redrawn. A missing saved value selects index 0, the Gamesome dir.
        if (savedInstanceState != null) {
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("METADATAADAPTER_SELECTED_ITEM", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
        }

        setupRecyclerView();
    }

    public void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, which overrides any title set earlier.
        getSupportActionBar().setTitle(R.string.game_data_path);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adapter != null) {
            outState.putInt("METADATAADAPTER_SELECTED_ITEM", adapter.getSelectedPosition());
        }

        // Saved even when null. onRestoreInstanceState runs after onCreate and reads it back, so
        // selectedPath is set only once onCreate has finished.
        outState.putString("METADATA_PATH", selectedPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedPath = savedInstanceState.getString("METADATA_PATH");
    }

    /**
     * Only stores the path and shows a toast. Nothing is written to settings until onNavigate
     * runs.
     */
    public void onSelectionChanged(String title) {
        selectedPath = title;
        Toast.makeText(getApplicationContext(), R.string.selection_updated_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so the same confirmation check applies to both.
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Leaves without confirmation when nothing was selected, or when the selection equals the
        // root dir's absolute path. Example: choosing the root dir itself and pressing back just
        // closes the screen.
        if (selectedPath == null || selectedPath.equals(PathsManager.getRootDir().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            // The dialog is created again when none is attached. Later back presses re-show its
            // existing dialog.
            if (confirmDialog == null || !confirmDialog.isAdded()) {
                confirmDialog = new ConfirmMetadataDialog();
                confirmDialog.show(getSupportFragmentManager(), "CONFIRM_DIALOG");
            } else if (confirmDialog.getDialog() != null && !confirmDialog.getDialog().isShowing()) {
                confirmDialog.getDialog().show();
            }
        }
    }

    @Override//NavigationListener
    public void onNavigate(String title, Bundle arguments) {
        // Saves selectedPath, not title, marks data for migration with the string "true", and
        // restarts so the new path takes effect.
        PathsManager.setMetadataPath(selectedPath);
        UiHelper.putPreference("need_migration", "true");
        RestartActivity.restart(this);
    }
    @Override
    public void onReplace(String title, Bundle arguments) {
        // Closes the screen without storing selectedPath.
        finish();
    }
}
