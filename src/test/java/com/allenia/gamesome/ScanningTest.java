package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.time.Duration;

/** The jobs of ROM folders, scanning, identifiers and scrapers, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    @Test
    public void romFoldersAreAddedAndRemoved() throws Exception {
        AppRun.installProfiles();
        File folder = new File(PathsManager.getStorageDirs(AppRun.app())[0], "NesRoms");
        folder.mkdirs();
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_setpaths);
        PathsListActivity paths = (PathsListActivity) AppRun.follow(main);

        shadowOf(paths).clickMenuItem(R.id.item_addnew);
        AppRun.idle();
        RecyclerView picker = (RecyclerView) paths.getSupportFragmentManager().findFragmentByTag("FilePicker").getView().findViewById(R.id.dialog_recycler_view);
        click(picker, 0);
        click(row(picker, "NesRoms"));
        click(picker, 1);
        assertEquals(1, count(PlatformsContentProvider.romPathsUri, "slug = ? AND games_path = ?", "nes", folder.getAbsolutePath()));
        RecyclerView list = (RecyclerView) paths.findViewById(R.id.recycler_view);
        assertTrue(row(list, folder.getAbsolutePath()).performLongClick());
        AppRun.idle();
        yes(paths.getSupportFragmentManager().findFragmentByTag("DELETE_PATH"));
        assertEquals(0, count(PlatformsContentProvider.romPathsUri, "slug = ?", "nes"));
        assertEquals(null, row(list, folder.getAbsolutePath(), false));
    }

    @Test
    public void scanImportsGamesWithMetadataAndCover() throws Exception {
        AppRun.startServer();
        AppRun.installProfiles();
        File folder = romFolder("nes", "Pixel Knight (USA).nes", "Lost Caverns.nes", "Unknown Thing.nes");
        setting(PlatformsContentProvider.scrapersUri, "slug", "nes", "scraper_source", "tgdb", "scraper_platform_id", "7");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_searchnewgames);

        Cursor c = AppRun.app().getContentResolver().query(RomsContentProvider.romsUri, null, "system = ?", new String[]{"nes"}, "title");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("Lost Caverns", c.getString(c.getColumnIndex("title")));
        c.moveToNext();
        assertEquals("Pixel Knight", c.getString(c.getColumnIndex("title")));
        assertEquals("Bitwise Works", c.getString(c.getColumnIndex("developer")));
        c.close();
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "Pixel Knight (USA).png").length() > 0);
        assertEquals(2, count(RomsContentProvider.genresUri, "genre IN (?, ?)", "Action", "Platform"));
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("romsFragment").getView().findViewById(R.id.recycler_view);
        assertNotNull(row(list, "Pixel Knight"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // The cover of a ROM whose name has spaces and brackets shows in the list.
        GamesTest.image(GamesTest.find(row(list, "Pixel Knight"), android.widget.ImageView.class), android.graphics.drawable.BitmapDrawable.class);
    }

    @Test
    public void scanWithoutScraperOffersTheScraperChoice() throws Exception {
        AppRun.installProfiles();
        romFolder("nes", "Pixel Knight (USA).nes");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        drawer(main, R.id.navigation_item_searchnewgames);
        assertEquals(0, count(RomsContentProvider.romsUri, "system = ?", "nes"));

        yes(main.getSupportFragmentManager().findFragmentByTag("scraper_warn"));
        ScraperSelectorDialog choice = (ScraperSelectorDialog) main.getSupportFragmentManager().findFragmentByTag("scraper_choice");
        TabLayout tabs = (TabLayout) choice.getView().findViewById(R.id.sliding_tabs);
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

        ScraperSelectorDialog choice = (ScraperSelectorDialog) main.getSupportFragmentManager().findFragmentByTag("scraper_choice");
        ((TabLayout) choice.getView().findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        AppRun.idle();
        ViewPager pager = (ViewPager) choice.getView().findViewById(R.id.dialog_viewpager);
        Fragment page = choice.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        click(row((RecyclerView) page.getView().findViewById(R.id.recycler_view), "Nintendo Entertainment System"));
        yes(choice.getChildFragmentManager().findFragmentByTag("SCRAPERCHOICE"));
        assertEquals(1, count(PlatformsContentProvider.scrapersUri, "slug = ? AND scraper_source = ? AND scraper_platform_id = ?", "nes", "ovdb", "Nintendo Entertainment System"));

        drawer(main, R.id.navigation_item_searchnewgames);
        assertEquals(1, count(RomsContentProvider.romsUri, "title = ? AND developer = ?", "Pixel Knight", "Bitwise Works"));
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "Pixel Knight (USA).png").length() > 0);
    }

    @Test
    public void identifierIsChosenForThePlatform() throws Exception {
        AppRun.installProfiles();
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Sony PlayStation");
        drawer(main, R.id.navigation_item_setidentifier);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("identifier_choice");
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.recycler_view);
        assertNotNull(row(list, "Doesn't support ECM and Z files"));
        click(row(list, "PSX Identifier"));
        assertEquals(1, count(PlatformsContentProvider.identifiersUri, "slug = ? AND default_identifier = ?", "psx", "vpsx"));
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void manualSearchUpdatesTheGame() throws Exception {
        AppRun.startServer();
        AppRun.installProfiles();
        File rom = new File(romFolder("nes", "hr.nes"), "hr.nes");
        setting(PlatformsContentProvider.scrapersUri, "slug", "nes", "scraper_source", "tgdb", "scraper_platform_id", "7");
        setting(RomsContentProvider.romsUri, "path", rom.getAbsolutePath(), "system", "nes", "title", "hr");
        MainActivity main = (MainActivity) AppRun.startApp();
        openPlatform(main, "Nintendo Entertainment System");
        click(row((RecyclerView) main.getSupportFragmentManager().findFragmentByTag("romsFragment").getView().findViewById(R.id.recycler_view), "hr"));
        Fragment game = main.getSupportFragmentManager().findFragmentByTag("singleGameFragment");
        click(row((RecyclerView) game.getView().findViewById(R.id.recycler_view), main.getString(R.string.game_menu_manual_search)));

        DialogFragment search = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MANUAL_SEARCH_METADATA");
        ((SearchView) search.getDialog().findViewById(R.id.game_name_edittext)).setQuery("harbor", true);
        AppRun.idle();
        click(row((RecyclerView) search.getDialog().findViewById(R.id.dialog_recycler_view), "Harbor Racer"));
        assertEquals(1, count(RomsContentProvider.romsUri, "title = ? AND publisher = ?", "Harbor Racer", "Northlight"));
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "hr.png").length() > 0);
        assertEquals(1, count(RomsContentProvider.genresUri, "genre = ?", "Racing"));
        game = main.getSupportFragmentManager().findFragmentByTag("singleGameFragment");
        assertTrue(hasText(game.getView(), "Harbor Racer"));
    }

    static void yes(Fragment dialog) {
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    static int count(Uri uri, String where, String... args) {
        Cursor c = AppRun.app().getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static File romFolder(String slug, String... titles) throws Exception {
        File folder = new File(PathsManager.getStorageDirs(AppRun.app())[0], slug);
        folder.mkdirs();
        for (String t : titles)
            FileUtils.writeStringToFile(new File(folder, t), "GAMESOME TEST ROM: " + FilenameUtils.removeExtension(t), "US-ASCII");
        setting(PlatformsContentProvider.romPathsUri, "slug", slug, "games_path", folder.getAbsolutePath());
        return folder;
    }

    static void setting(Uri uri, String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        AppRun.app().getContentResolver().insert(uri, v);
    }

    static void drawer(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id));
        AppRun.idle();
    }

    static void openPlatform(AppCompatActivity main, String name) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("platformsFragment");
        click(row((RecyclerView) f.getView().findViewById(R.id.recycler_view), name));
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        AppRun.idle();
    }

    static void click(RecyclerView list, int position) {
        frames();
        click(list.getLayoutManager().findViewByPosition(position));
    }

    /** Lets the main looper's clock run on a little, so pending layout passes happen. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AppRun.idle();
    }

    /** The row of the list showing the given text, waiting a while for the list's loader. */
    static View row(RecyclerView list, String text) {
        return row(list, text, true);
    }

    static View row(RecyclerView list, String text, boolean shown) {
        for (int tries = 0; ; tries++) {
            frames();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            View found = null;
            for (int i = 0; i < list.getChildCount(); i++)
                if (hasText(list.getChildAt(i), text)) found = list.getChildAt(i);
            if ((found != null) == shown || tries == 100) return found;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
