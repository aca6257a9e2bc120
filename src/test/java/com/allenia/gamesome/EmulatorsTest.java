/*
 * Exercises emulator choice and game launching against apps registered in Robolectric's package
 * manager, with emulator definitions coming from the profiles copied in by installProfiles.
 * Helpers register an app with a launcher activity, open a platform from the main screen, and
 * launch a game through the roms list and the single-game menu; each result is read back as the
 * next started activity. The tests cover picking an emulator from the drawer, the launch intent
 * for a chosen emulator, listing and importing installed apps as Android games, the store page for
 * a missing emulator, and the extras the launch service builds for each profile.
 */
package com.allenia.gamesome;

import static com.allenia.gamesome.AppRun.*;
import static com.allenia.gamesome.PlatformsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.services.GameLauncherService;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.mobile.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Emulators: choose one per platform, launch a game; Android games (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class EmulatorsTest {

    /** Installs an app in the package manager, with a launcher activity. */
    static void install(String pkg, String label, int flags) {
        // Registers the package, plus a MAIN/LAUNCHER filter on pkg + ".Main", so a query for
        // launchable apps finds it. Flags such as FLAG_IS_GAME go on the application info, and
        // versionName 1.2 is what the picker shows as Version 1.2.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.dataDir = "/data/data/" + pkg;
        info.applicationInfo.flags = flags;
        shadowOf(AppRun.app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * The row is matched by substring through hasText, so a leading word of the platform name is
     * enough.
     */
    static MainActivity openPlatform(String name) throws Exception {
        MainActivity main = (MainActivity) AppRun.startApp();
        click(list(main, "platformsFragment"), name);
        return main;
    }

    /**
     * Opens the game's detail list, clicks its launch entry, and reads the started intent from the
     * application's shadow.
     */
    static Intent launch(MainActivity main, String game) throws Exception {
        click(list(main, "romsFragment"), game);
        click(list(main, "singleGameFragment"), main.getString(R.string.game_menu_launch));
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    @Test
    public void chooseAnEmulatorForAPlatform() throws Exception {
        AppRun.installProfiles();
        install("org.example.nesplay", "NES Play", 0);
        MainActivity main = openPlatform("Nintendo");

        // The expected rows list the installed app with its version, and the profile's other
        // emulator marked Not installed.
        drawer(main, R.id.navigation_item_setemulator);
        RecyclerView picker = list(main, "emulator_choice");
        assertEquals("[|Version 1.2|NES Play|, |Not installed|RetroArch (NES core)|]", rows(picker).toString());

        click(picker, "NES Play");
        // The default is saved under the emulator's short key for the platform's key, not under
        // the package name.
        assertEquals("nesplay", PlatformConfigs.getDefaultEmulator(main, "nes"));
        assertEquals("NES Play is now the emulator for Nintendo Entertainment System", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchAGameInItsEmulator() throws Exception {
        AppRun.installProfiles();
        install("org.example.nesplay", "NES Play", 0);
        // game writes an empty ROM file under external storage and inserts its row. The returned
        // id is used after the launch to read times_played.
        long id = game("nes", "Mario.nes", "Mario.nes");
        PlatformConfigs.saveDefaultEmulator(AppRun.app(), "nesplay", "nes");
        MainActivity main = openPlatform("Nintendo");

        Intent started = launch(main, "Mario.nes");
        assertEquals(new ComponentName("org.example.nesplay", "org.example.nesplay.PlayActivity"), started.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_DEFAULT));
        // The emulator receives the ROM as a file URI with a generic binary MIME type, and the
        // play count goes from 0 to 1.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "roms/Mario.nes")), started.getData());
        assertEquals("application/octet-stream", started.getType());
        assertEquals("1", column(id, "times_played"));
        assertEquals(main.getString(R.string.launching_game), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void androidGames() throws Exception {
        install("com.example.puzzle", "Puzzle Quest", ApplicationInfo.FLAG_IS_GAME);
        install("com.example.notes", "Notes", 0);
        MainActivity main = (MainActivity) AppRun.startApp();
        // Only the app flagged FLAG_IS_GAME counts toward the Android platform, which is why the
        // row reads 1 games.
        assertTrue(rows(list(main, "platformsFragment")).contains("Android|1 games|"));
        click(list(main, "platformsFragment"), "Android");

        drawer(main, R.id.navigation_item_searchnewgames);
        RecyclerView picker = list(main, "installed_apps");
        assertTrue(rows(picker).contains("|Puzzle Quest|"));
        // Picking the non-game app from the installed apps list adds it as a game, giving two
        // android rows. Its icon is saved as box art named after the package.
        click(picker, "Notes");
        assertEquals(2, count(RomsContentProvider.romsUri, "system = ?", "android"));

        assertTrue(new File(PathsManager.getBoxartsDir("android"), "com.example.notes.png").exists());

        Intent started = launch(main, "Puzzle Quest");
        // An Android game is started through its own launcher activity, not through an emulator.
        assertEquals(new ComponentName("com.example.puzzle", "com.example.puzzle.Main"), started.getComponent());
    }

    /** An emulator that is not installed opens its store page: the store app's when it is installed, else the web page. */
    @Test
    public void missingEmulatorOpensItsStorePage() throws Exception {
        AppRun.installProfiles();
        // Without the store app the link opens the web page; once the package named by
        // vendingPackage is installed, the market scheme is used instead. Choosing a missing
        // emulator saves no default for the platform.
        MainActivity main = openPlatform("Nintendo");
        drawer(main, R.id.navigation_item_setemulator);
        click(list(main, "emulator_choice"), "RetroArch");
        assertEquals("http://store.gamesome.example/details?id=com.retroarch", shadowOf(AppRun.app()).getNextStartedActivity().getDataString());
        assertNull(PlatformConfigs.getDefaultEmulator(main, "nes"));

        install(ProjectionColumns.vendingPackage, "Play Store", 0);
        drawer(main, R.id.navigation_item_setemulator);
        click(list(main, "emulator_choice"), "RetroArch");
        assertEquals("market://details?id=com.retroarch", shadowOf(AppRun.app()).getNextStartedActivity().getDataString());
    }

    /**
     * Starts the launch service directly with the game's _id and runs it through AppRun.idle.
     * Returns the activity it started, or null when it started none.
     */
    static Intent start(MainActivity main, long id) {
        main.startService(new Intent(main, GameLauncherService.class).putExtra("_id", id));
        AppRun.idle();
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    /** The launch Intent's extras: placeholders filled, typed values, no data when the ROM goes in an extra; no emulator set is an error. */
    @Test
    public void launchIntentExtras() throws Exception {
        AppRun.installProfiles();
        install("com.retroarch", "RetroArch", 0);
        install("org.example.psxplay", "PSX Play", 0);
        // Two emulators are installed, but no emulator is saved for the mame game. That launch
        // must fail with the error toast and leave times_played at 0.
        long nes = game("nes", "Mario.nes", "Mario.nes"), psx = game("psx", "Crash.cue", "Crash.cue"), mame = game("mame", "pacman.zip", "pacman.zip");
        PlatformConfigs.saveDefaultEmulator(AppRun.app(), "retroarch", "nes");
        PlatformConfigs.saveDefaultEmulator(AppRun.app(), "psxplay", "psx");
        // The config path preference and the secure default input method are set so that their
        // values can be seen copied into the extras.
        UiHelper.putPreference("RETROARCH_CONFIG_PATH", "/sdcard/retroarch.cfg");
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime");
        MainActivity main = (MainActivity) AppRun.startApp();

        Intent retroarch = start(main, nes);
        // Because the ROM path goes in the ROM extra, the intent has no data URI. LIBRETRO is
        // built from the dataDir that install gave the package.
        assertNull(retroarch.getData());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "roms/Mario.nes").getAbsolutePath(), retroarch.getStringExtra("ROM"));
        assertEquals("/data/data/com.retroarch/cores/nestopia_libretro_android.so", retroarch.getStringExtra("LIBRETRO"));
        assertEquals("/sdcard/retroarch.cfg", retroarch.getStringExtra("CONFIGFILE"));
        assertEquals("com.example.ime/.Ime", retroarch.getStringExtra("IME"));
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, retroarch.getFlags());

        Intent psxplay = start(main, psx);
        // The psx profile's extras arrive typed: an int save slot of 1 and a boolean fast boot.
        assertEquals(1, psxplay.getIntExtra("saveSlot", 0));
        assertTrue(psxplay.getBooleanExtra("fastBoot", false));

        assertNull(start(main, mame));
        assertEquals(main.getString(R.string.launching_game_error), ShadowToast.getTextOfLatestToast());
        assertEquals("0", column(mame, "times_played"));
    }
}
