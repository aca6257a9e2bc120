/*
 * Drives the app from MainActivity the way a user would, through the platform list, the navigation
 * drawer, dialogs and lists, and then checks the rows that the content providers hold. Each test
 * prepares its state first: profiles installed or downloaded, a ROM folder of small text files
 * registered by romFolder, and sometimes scraper and identifier rows inserted directly. Only then
 * does it start the app and open a platform. Scans and searches are started from drawer items or
 * the game's list, and the assertions read the roms, genres, paths, scrapers and identifiers
 * tables and the box-art folder. The PlayStation tests reuse ScanningRulesTest's image builders,
 * so both classes share those disc layouts.
 */
package com.allenia.gamesome;

import static com.allenia.gamesome.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CompoundButton;

import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.gui.dialogs.ScraperSelectorDialog;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.PathsListActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The jobs of ROM folders, scanning, identifiers and scrapers, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    @Test
    public void romFoldersAreAddedAndRemoved() throws Exception {
        AppRun.installProfiles();
        // The folder has to exist before the picker can list it by name.
        File folder = new File(PathsManager.getStorageDirs(AppRun.app())[0], "NesRoms");
        folder.mkdirs();
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_setpaths);
        PathsListActivity paths = (PathsListActivity) AppRun.follow(main);
        assertEquals("Game folders: Nintendo Entertainment System", paths.getSupportActionBar().getTitle());

        shadowOf(paths).clickMenuItem(R.id.item_addnew);
        AppRun.idle();
        RecyclerView picker = list(paths, "FilePicker");
        // The picker is driven by position and by name: item 0, then the folder, then item 1,
        // after which exactly one path row for nes exists.
        clickAt(picker, 0);
        click(picker, "NesRoms");
        clickAt(picker, 1);
        assertEquals(1, count(PlatformsContentProvider.romPathsUri, "slug = ? AND games_path = ?", "nes", folder.getAbsolutePath()));
        RecyclerView list = (RecyclerView) paths.findViewById(R.id.recycler_view);
        // A long press on the row opens the DELETE_PATH confirmation.
        assertTrue(row(list, folder.getAbsolutePath()).performLongClick());
        AppRun.idle();
        press(tagged(paths, "DELETE_PATH"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(PlatformsContentProvider.romPathsUri, "slug = ?", "nes"));
        // The row leaves the list as well as the table.
        assertEquals(null, row(list, folder.getAbsolutePath(), false));
    }

    @Test
    public void scanImportsGamesWithMetadataAndCover() throws Exception {
        AppRun.startServer();
        AppRun.installProfiles();
        // All three files become rows, the unmatched one included.
        File folder = romFolder("nes", "Pixel Knight (USA).nes", "Lost Caverns.nes", "Unknown Thing.nes");
        // The scraper is set directly to tgdb with platform id 7, so the scan runs without the
        // choice dialog.
        insert(PlatformsContentProvider.scrapersUri, "slug", "nes", "scraper_source", "tgdb", "scraper_platform_id", "7");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_searchnewgames);

        Cursor c = AppRun.app().getContentResolver().query(RomsContentProvider.romsUri, null, "system = ?", new String[]{"nes"}, "title");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        // Rows are ordered by title, so Lost Caverns comes first.
        assertEquals("Lost Caverns", c.getString(c.getColumnIndex("title")));
        c.moveToNext();
        assertEquals("Pixel Knight", c.getString(c.getColumnIndex("title")));
        assertEquals("Bitwise Works", c.getString(c.getColumnIndex("developer")));
        c.close();
        // The cover is saved under the ROM's file name, region tag included, not under the title.
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "Pixel Knight (USA).png").length() > 0);
        assertEquals(2, count(RomsContentProvider.genresUri, "genre IN (?, ?)", "Action", "Platform"));
        RecyclerView list = list(main, "romsFragment");
        assertNotNull(row(list, "Pixel Knight"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // The cover of a ROM whose name has spaces and brackets shows in the list.
        GamesTest.image(find(row(list, "Pixel Knight"), android.widget.ImageView.class), android.graphics.drawable.BitmapDrawable.class);
    }

    @Test
    public void scanWithoutScraperOffersTheScraperChoice() throws Exception {
        AppRun.installProfiles();
        romFolder("nes", "Pixel Knight (USA).nes");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_searchnewgames);
        // Without a scraper row the scan imports nothing and warns instead.
        assertEquals(0, count(RomsContentProvider.romsUri, "system = ?", "nes"));

        press(tagged(main, "scraper_warn"), DialogInterface.BUTTON_POSITIVE);
        ScraperSelectorDialog choice = tagged(main, "scraper_choice");
        TabLayout tabs = (TabLayout) choice.getView().findViewById(R.id.sliding_tabs);
        // Three scrapers are offered, with ArcadeHits on the first tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("ArcadeHits", tabs.getTabAt(0).getText());
    }

    @Test
    public void scraperChosenThroughTheTabsScrapesTheNextScan() throws Exception {
        AppRun.startServer();
        AppRun.installProfiles();
        romFolder("nes", "Pixel Knight (USA).nes");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_setsource);

        ScraperSelectorDialog choice = tagged(main, "scraper_choice");
        ((TabLayout) choice.getView().findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // The second tab is selected and idle lets the pager settle before its page is looked up.
        AppRun.idle();
        ViewPager pager = (ViewPager) choice.getView().findViewById(R.id.dialog_viewpager);
        // The page fragment is found by the tag that FragmentPagerAdapter gives its pages:
        // android:switcher, the pager id and the item index.
        Fragment page = choice.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        click((RecyclerView) page.getView().findViewById(R.id.recycler_view), "Nintendo Entertainment System");
        press(choice.getChildFragmentManager().findFragmentByTag("SCRAPERCHOICE"), DialogInterface.BUTTON_POSITIVE);
        // The second tab stores ovdb, with the platform chosen there kept by name.
        assertEquals(1, count(PlatformsContentProvider.scrapersUri, "slug = ? AND scraper_source = ? AND scraper_platform_id = ?", "nes", "ovdb", "Nintendo Entertainment System"));

        drawer(main, R.id.navigation_item_searchnewgames);
        // The next scan uses that choice and fills in the developer.
        assertEquals(1, count(RomsContentProvider.romsUri, "title = ? AND developer = ?", "Pixel Knight", "Bitwise Works"));
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "Pixel Knight (USA).png").length() > 0);
    }

    @Test
    public void identifierIsChosenForThePlatform() throws Exception {
        AppRun.installProfiles();
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Sony PlayStation");
        drawer(main, R.id.navigation_item_setidentifier);
        Fragment dialog = tagged(main, "identifier_choice");
        RecyclerView list = list(dialog);
        // Each identifier row shows a note, checked here by the text of one row.
        assertNotNull(row(list, "Doesn't support ECM and Z files"));
        click(list, "PSX Identifier");
        assertEquals(1, count(PlatformsContentProvider.identifiersUri, "slug = ? AND default_identifier = ?", "psx", "vpsx"));
        // Picking a row stores vpsx and closes the dialog.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());

        drawer(main, R.id.navigation_item_setidentifier);
        View chosen = row(list(main, "identifier_choice"), "PSX Identifier");
        // Reopening the dialog shows the stored choice as the checked radio button.
        assertTrue(((CompoundButton) chosen.findViewById(R.id.item_radio)).isChecked());
    }

    @Test
    public void manualSearchUpdatesTheGame() throws Exception {
        AppRun.startServer();
        AppRun.installProfiles();
        File rom = new File(romFolder("nes", "hr.nes"), "hr.nes");
        insert(PlatformsContentProvider.scrapersUri, "slug", "nes", "scraper_source", "tgdb", "scraper_platform_id", "7");
        // The row is inserted by hand with title hr, so the manual search starts from a game that
        // has no metadata.
        insert(RomsContentProvider.romsUri, "path", rom.getAbsolutePath(), "system", "nes", "title", "hr");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        click(list(main, "romsFragment"), "hr");
        click(list(main, "singleGameFragment"), main.getString(R.string.game_menu_manual_search));

        DialogFragment search = tagged(main, "MANUAL_SEARCH_METADATA");
        ((SearchView) search.getDialog().findViewById(R.id.game_name_edittext)).setQuery("harbor", true);
        // setQuery with true submits the search, and idle lets its results arrive.
        AppRun.idle();
        click(list(main, "MANUAL_SEARCH_METADATA"), "Harbor Racer");
        assertEquals(1, count(RomsContentProvider.romsUri, "title = ? AND publisher = ?", "Harbor Racer", "Northlight"));
        // The cover is named after the ROM file hr, not after the new title.
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "hr.png").length() > 0);
        assertEquals(1, count(RomsContentProvider.genresUri, "genre = ?", "Racing"));
        // The open game view shows the new title without being reopened.
        assertTrue(hasText(tagged(main, "singleGameFragment").getView(), "Harbor Racer"));
    }

    @Test
    public void playStationScanImportsDiscAndPbpBySerial() throws Exception {
        // These tests start from profiles downloaded through the drawer rather than from
        // installProfiles.
        MainActivity main = startWithDownloadedProfiles();
        // disc-c.zip holds only text, yet three rows result, so a file without a serial still
        // appears.
        File folder = romFolder("psx", "disc-c.zip");
        // The disc's SLUS-90002 leads to Castle of Echoes, and the PBP's SLUS-90001 leads to Neon
        // Drift.
        FileUtils.writeByteArrayToFile(new File(folder, "disc-a.iso"), ScanningRulesTest.ps1Iso("SLUS_900.02"));
        FileUtils.writeByteArrayToFile(new File(folder, "eboot-b.pbp"), ScanningRulesTest.pbp(ScanningRulesTest.sfo("DISC_ID", "SLUS90001")));
        insert(PlatformsContentProvider.scrapersUri, "slug", "psx", "scraper_source", "ovdb", "scraper_platform_id", "Sony PlayStation");
        insert(PlatformsContentProvider.identifiersUri, "slug", "psx", "default_identifier", "vpsx");
        openPlatform(main, "Sony PlayStation");
        drawer(main, R.id.navigation_item_searchnewgames);
        assertEquals(3, count(RomsContentProvider.romsUri, "system = ?", "psx"));
        assertEquals(1, count(RomsContentProvider.romsUri, "title = ? AND path = ?", "Castle of Echoes", new File(folder, "disc-a.iso").getAbsolutePath()));
        assertEquals(1, count(RomsContentProvider.romsUri, "title = ? AND path = ?", "Neon Drift", new File(folder, "eboot-b.pbp").getAbsolutePath()));
    }

    @Test
    public void pspScanImportsIsoCsoAndPbpBySerial() throws Exception {
        MainActivity main = startWithDownloadedProfiles();
        File folder = romFolder("psp");
        // One image in three forms, plain ISO, unaligned CSO and PBP, all with ULUS-90003.
        byte[] iso = ScanningRulesTest.pspIso(ScanningRulesTest.sfo("DISC_ID", "ULUS90003"));
        FileUtils.writeByteArrayToFile(new File(folder, "a.iso"), iso);
        FileUtils.writeByteArrayToFile(new File(folder, "b.cso"), ScanningRulesTest.cso(iso, 0));
        FileUtils.writeByteArrayToFile(new File(folder, "c.pbp"), ScanningRulesTest.pbp(ScanningRulesTest.sfo("DISC_ID", "ULUS90003")));
        insert(PlatformsContentProvider.scrapersUri, "slug", "psp", "scraper_source", "ovdb", "scraper_platform_id", "Sony PlayStation Portable");
        insert(PlatformsContentProvider.identifiersUri, "slug", "psp", "default_identifier", "vpsp");
        openPlatform(main, "Sony PlayStation Portable");
        drawer(main, R.id.navigation_item_searchnewgames);
        // All three rows carry the same title and developer, so each format led to the same entry.
        assertEquals(3, count(RomsContentProvider.romsUri, "system = ? AND title = ? AND developer = ?", "psp", "Orbit Courier", "Halcyon Soft"));
    }

    /**
     * The server is started before the app, ahead of the drawer item that downloads the profiles.
     */
    static MainActivity startWithDownloadedProfiles() throws Exception {
        AppRun.startServer();
        MainActivity main = (MainActivity) AppRun.startApp();
        drawer(main, R.id.navigation_item_download_profiles);
        return main;
    }

    /**
     * Creates the slug folder under the first storage dir, fills each named file with text built
     * from its name without extension, and registers the folder as the slug's ROM path. A name
     * such as disc-c.zip therefore holds text, not an archive. The folder is returned so that
     * callers can add their own files to it.
     */
    static File romFolder(String slug, String... titles) throws Exception {
        File folder = new File(PathsManager.getStorageDirs(AppRun.app())[0], slug);
        folder.mkdirs();
        for (String t : titles)
            FileUtils.writeStringToFile(new File(folder, t), "GAMESOME TEST ROM: " + FilenameUtils.removeExtension(t), "US-ASCII");
        // The path row is inserted only after the files exist.
        insert(PlatformsContentProvider.romPathsUri, "slug", slug, "games_path", folder.getAbsolutePath());
        return folder;
    }

    /**
     * The platform is found by the name shown in platformsFragment's list.
     */
    static void openPlatform(MainActivity main, String name) {
        click(list(main, "platformsFragment"), name);
    }

    /**
     * frames runs first so that the row at that position is laid out; findViewByPosition returns
     * null for rows that are not.
     */
    static void clickAt(RecyclerView list, int position) {
        frames();
        click(list.getLayoutManager().findViewByPosition(position));
    }
}
