/*
 * Exercises the settings screen end to end under Robolectric. It opens the screen from the main
 * screen's drawer, toggles each preference through clickPreference, fills the grid-column and
 * file-browser dialogs, and feeds a document-tree result back. Each stored value is checked
 * through UiHelper.getPreference. The steps share one test because later ones rely on earlier
 * state: the crop switch is checked disabled only after box art is hidden, and the last block
 * checks that the restarted main screen picks up the theme, orientation and column values set
 * above.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the row of the preference whose key is the given string, as a touch on the list does. */
    static void clickPreference(PreferenceActivity screen, int keyRes) {
        // Walks the list adapter one row at a time. Every item is cast to
        // android.preference.Preference, so any other item type would throw ClassCastException
        // instead of being skipped.
        ListView list = screen.getListView();
        String key = screen.getString(keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                // A fresh row view from getView stands in for the touched view, since the list may
                // not have laid out its rows. Position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idles the main looper so that work posted by the click, such as a restart or a
                // dialog, has run before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row has the key, so a renamed or missing preference fails the test
        // here.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void eachSwitchStoresItsPreferenceAndTheScreensFollow() throws Exception {
        Activity main = AppRun.startApp();
        SettingsActivity settings = (SettingsActivity) AppRun.openFromDrawer(main, R.id.navigation_item_settings);

        // Dark theme off: light theme, and the settings screen restarts itself.
        clickPreference(settings, R.string.dark_theme);
        assertEquals("light", UiHelper.getPreference("theme", null));
        // Keeps working on the activity that AppRun.follow returns, because the clicks below must
        // reach the restarted screen.
        settings = (SettingsActivity) AppRun.follow(settings);

        clickPreference(settings, R.string.crop_game_covers);
        assertEquals("centercrop", UiHelper.getPreference("crop_mode", null));
        clickPreference(settings, R.string.hide_boxarts);
        assertEquals("true", UiHelper.getPreference("hide_boxarts", null));
        // Hiding box art disables the crop switch, which is why crop is clicked above while it is
        // still enabled.
        assertFalse(settings.findPreference(settings.getString(R.string.crop_game_covers)).isEnabled());
        clickPreference(settings, R.string.startup_boot);
        // Unlike the other keys, this one is read from the string resource; it is the same key
        // that StartOnBootTest toggles.
        assertEquals("true", UiHelper.getPreference(settings.getString(R.string.startup_boot), null));

        // Grid columns: out-of-range input keeps the dialog open, a valid pair is stored.
        clickPreference(settings, R.string.grid_columns);
        AlertDialog grid = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) grid.findViewById(R.id.grid_cols_landscape)).setText("9");
        ((EditText) grid.findViewById(R.id.grid_cols_portrait)).setText("2");
        grid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A landscape value of 9 is refused, so the dialog stays open.
        assertTrue(grid.isShowing());
        ((EditText) grid.findViewById(R.id.grid_cols_landscape)).setText("5");
        // Only the landscape value changes, to 5; portrait keeps the 2 typed above, and this valid
        // pair closes the dialog.
        grid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(grid.isShowing());
        // The pair is stored under the keys "6" (landscape, 5) and "3" (portrait, 2).
        assertEquals("5", UiHelper.getPreference("6", null));
        assertEquals("2", UiHelper.getPreference("3", null));

        // RetroArch config: a .cfg file picked in the file browser.
        File cfg = new File(Environment.getExternalStorageDirectory(), "retroarch.cfg");
        // The file must exist before the browser opens so that it is listed; createNewFile just
        // returns false, without failing, if the file is already there.
        cfg.createNewFile();
        clickPreference(settings, R.string.retroarch_config_path);
        AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the browser row whose text is the file name and clicks it, which stores the full
        // path.
        AppRun.row((RecyclerView) browser.findViewById(R.id.dialog_recycler_view), "retroarch.cfg").performClick();
        assertEquals(cfg.getAbsolutePath(), UiHelper.getPreference("RETROARCH_CONFIG_PATH", null));
        // The preference summary shows the chosen path as well.
        assertEquals(cfg.getAbsolutePath(), settings.findPreference(settings.getString(R.string.retroarch_config_path)).getSummary());

        // SD card access: the tree picked in the system picker is stored.
        clickPreference(settings, R.string.saf_check);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the intent fired by the dialog's positive button is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // No system picker runs; the result a picker would return, carrying the tree URI as its
        // data, is handed straight to the settings screen.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), UiHelper.getPreference("URI", null));

        // Force landscape: stored, and the screen restarts.
        clickPreference(settings, R.string.force_landscape);
        assertEquals("true", UiHelper.getPreference("force_landscape_mode", null));
        settings = (SettingsActivity) AppRun.follow(settings);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());

        // Back on the main screen, which restarts and follows the new settings.
        settings.finish();
        ((MainActivity) main).onActivityResult(1100, Activity.RESULT_CANCELED, null);
        main = AppRun.follow(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        TypedValue light = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        // A nonzero isLightTheme means the light theme chosen by the first click now applies to
        // the main screen.
        assertTrue(light.data != 0);
        RecyclerView platforms = AppRun.list(main, "platformsFragment");
        // Two columns is the portrait value stored above, not the landscape 5, even though
        // landscape orientation is requested.
        assertEquals(2, ((GridLayoutManager) platforms.getLayoutManager()).getSpanCount());
    }
}
