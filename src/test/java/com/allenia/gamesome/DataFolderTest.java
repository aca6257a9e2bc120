/*
 * Drives the data folder chooser that is reached from settings. It checks that a chosen folder is
 * recorded, that the data is moved there at the next start, and that the choice survives a cold
 * restart of the process. Helpers open the chooser through the drawer and the settings preference,
 * bring up the confirmation dialog by pressing back, and count platform rows once the loaders have
 * settled. One test follows the whole move through the restart screen and the splash. The other
 * checks the three ways back leaves the chooser without moving anything.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.activities.RestartActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.mobile.DataPathChooserActivity;
import com.allenia.gamesome.v2.mobile.MobileMainActivity;
import com.allenia.gamesome.v2.mobile.SettingsActivity;
import com.allenia.gamesome.v2.mobile.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFolderTest {

    /**
     * Before it opens the chooser, this also checks that the preference summary shows the metadata
     * path now in use.
     */
    static DataPathChooserActivity openChooser(Activity main) {
        SettingsActivity settings = (SettingsActivity) AppRun.openFromDrawer(main, R.id.navigation_item_settings);
        assertEquals(PathsManager.getMetadataPath(), settings.findPreference(settings.getString(R.string.game_data_path)).getSummary());
        SettingsTest.clickPreference(settings, R.string.game_data_path);
        return (DataPathChooserActivity) AppRun.follow(settings);
    }

    /**
     * Only the main looper is idled, so the dialog gets attached without running any service. The
     * result is null when back showed no confirmation, as the second test expects for the folder
     * already in use.
     */
    static AppCompatDialogFragment confirmDialog(DataPathChooserActivity chooser) {
        chooser.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return AppRun.tagged(chooser, "CONFIRM_DIALOG");
    }

    /**
     * Settles first so the platforms loader has delivered before the adapter's item count is read.
     */
    static int platformRows(Activity main) {
        AppRun.settle();
        return AppRun.list(main, "platformsFragment").getAdapter().getItemCount();
    }

    @Test
    public void choosingAFolderMovesTheDataThereAtTheNextStart() throws Exception {
        Activity main = AppRun.startApp();
        AppRun.installProfiles();
        File oldRoot = PathsManager.getRootDir();
        DataPathChooserActivity chooser = openChooser(main);

        // The default folder, then the app's folder on each volume.
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // This is the app's files folder on the first external volume, which the chooser labels as
        // internal storage.
        File target = chooser.getExternalFilesDirs(null)[0];
        AppRun.row(list, oldRoot.getAbsolutePath());
        TextView detail = AppRun.row(list, target.getAbsolutePath()).findViewById(R.id.list_item_detail);
        assertEquals(chooser.getString(R.string.storage_internal), detail.getText().toString());
        // There are two rows: the folder in use and the app folder on this single volume.
        assertEquals(2, list.getAdapter().getItemCount());

        AppRun.row(list, target.getAbsolutePath()).performClick();
        assertEquals(chooser.getString(R.string.selection_updated_message), ShadowToast.getTextOfLatestToast());
        // Services are not run on Yes. The next two assertions show that the choice is only
        // recorded, as the new path plus a pending migration flag, and the move itself is left to
        // the next start.
        AppRun.press(confirmDialog(chooser), DialogInterface.BUTTON_POSITIVE, false);
        assertEquals(target.getAbsolutePath(), UiHelper.getPreference("game_metadata_path", null));
        assertEquals("true", UiHelper.getPreference("need_migration", null));

        // The restart clears the task and starts the launcher, whose splash moves the folder.
        Activity restart = AppRun.follow(chooser);
        assertEquals(RestartActivity.class, restart.getClass());
        // The launcher intent carries FLAG_ACTIVITY_CLEAR_TASK, so building the splash from it
        // matches a fresh start of the task.
        Intent launch = shadowOf(restart).getNextStartedActivity();
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The listener is attached before idling so that every text the splash shows is captured,
        // including the Moving line even if later text replaces it.
        final List<String> shown = new ArrayList<>();
        ((TextView) splash.findViewById(R.id.splash_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        AppRun.idle();
        assertTrue(shown.toString(), shown.contains("Moving: " + oldRoot.getAbsolutePath()));
        main = AppRun.follow(splash);
        assertEquals(MobileMainActivity.class, main.getClass());
        assertEquals("false", UiHelper.getPreference("need_migration", null));
        // After the move the root folder is the target, and the profile files that were copied
        // into the old root are found under it.
        assertEquals(target, PathsManager.getRootDir());
        assertTrue(new File(target, "platforms/platform_nes.xml").isFile());
        int platforms = platformRows(main);
        assertTrue(platforms > 0);

        // A later cold start of the process (no statics kept) still uses the chosen folder.
        UiHelper.setContext(null);
        ((GamesomeApplication) AppRun.app()).onCreate();
        // The helper's context has been cleared and the application's onCreate run again, so the
        // path can only come from the stored preference. The same platform count shows the data is
        // read from the target.
        main = AppRun.startApp();
        assertEquals(target, PathsManager.getRootDir());
        assertEquals(platforms, platformRows(main));
    }

    @Test
    public void backLeavesWithoutMovingUnlessAnotherFolderIsConfirmed() {
        Activity main = AppRun.startApp();
        // The path before any choice, compared at the end to show that a cancelled choice leaves
        // it alone.
        String current = PathsManager.getMetadataPath();

        // Nothing chosen: back leaves at once.
        DataPathChooserActivity chooser = openChooser(main);
        // No row was clicked, so back finishes the chooser directly.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());

        // The folder in use chosen again: back leaves at once too, nothing to move.
        chooser = openChooser(main);
        AppRun.row((RecyclerView) chooser.findViewById(R.id.recycler_view), current).performClick();
        assertEquals(null, confirmDialog(chooser));
        assertTrue(chooser.isFinishing());

        // Another folder, but "No" in the confirmation: leaves and keeps the folder.
        chooser = openChooser(main);
        AppRun.row((RecyclerView) chooser.findViewById(R.id.recycler_view),
                chooser.getExternalFilesDirs(null)[0].getAbsolutePath()).performClick();
        // No is pressed without running services. need_migration stays unset (null, not "false"),
        // so no move is pending.
        AppRun.press(confirmDialog(chooser), DialogInterface.BUTTON_NEGATIVE, false);
        assertTrue(chooser.isFinishing());
        assertEquals(current, PathsManager.getMetadataPath());
        assertEquals(null, UiHelper.getPreference("need_migration", null));
    }
}
