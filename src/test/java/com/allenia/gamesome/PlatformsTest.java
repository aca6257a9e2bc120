package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.details.RomsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Platforms: list, profiles download, visibility, clearing a platform (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class PlatformsTest {

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(text(rv.getChildAt(i)));
        return rows;
    }

    static View row(RecyclerView rv, String part) {
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i)).contains(part)) return rv.getChildAt(i);
        throw new AssertionError("no row " + part + " in " + rows(rv));
    }

    static RecyclerView list(MainActivity main, String tag) {
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recycler_view);
    }

    static RecyclerView dialogList(MainActivity main, String tag) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return (RecyclerView) f.getDialog().findViewById(R.id.dialog_recycler_view);
    }

    static void yes(MainActivity main, String tag) throws InterruptedException {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void drawer(MainActivity main, int id) throws InterruptedException {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id));
        AppRun.settle();
    }

    static void menu(MainActivity main, int id) throws InterruptedException {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppRun.settle();
    }

    static void addGame(String system, String title) {
        ContentValues v = new ContentValues();
        v.put("path", "/sdcard/roms/" + title);
        v.put("system", system);
        v.put("title", title);
        AppRun.app().getContentResolver().insert(RomsContentProvider.romsUri, v);
    }

    static int games(String system) {
        Cursor c = AppRun.app().getContentResolver().query(RomsContentProvider.romsUri, null, "system = ?", new String[]{system}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void browsePlatformsInGridAndListAndOpenOne() throws Exception {
        AppRun.installProfiles();
        addGame("nes", "Mario");
        MainActivity main = (MainActivity) AppRun.startApp();
        assertEquals("[Android|0 games|, MAME|0 games|, Nintendo Entertainment System|1 games|, Sony PlayStation|0 games|]",
                rows(list(main, "platformsFragment")).toString());

        menu(main, R.id.item_view_mode);
        assertEquals("LIST", UiHelper.getPreference("VIEW_MODE", null));
        RecyclerView listed = list(main, "platformsFragment");
        assertEquals(LinearLayoutManager.class, listed.getLayoutManager().getClass());
        assertEquals(4, listed.getChildCount());

        row(listed, "Nintendo").performClick();
        AppRun.settle();
        RomsFragment roms = (RomsFragment) main.getSupportFragmentManager().findFragmentByTag("romsFragment");
        assertEquals("nes", roms.getArguments().getString("slug"));
        assertEquals("PLATFORM", roms.getArguments().getString("ROMS_MODE"));
    }

    @Test
    public void noPlatformsOffersTheProfilesDownload() throws Exception {
        AppRun.startServer();
        new File(PathsManager.getSettingsDir(), "platform_android").renameTo(new File(PathsManager.getSettingsDir(), "_platform_android"));
        MainActivity main = (MainActivity) AppRun.startApp();

        yes(main, "INSTALL_PROFILES");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("download_fragment"));
        AppRun.idle();
        AppRun.settle();

        assertNull(main.getSupportFragmentManager().findFragmentByTag("download_fragment"));
        assertTrue(new File(PathsManager.getEmulatorsDir(), "emu_nes_nesplay.xml").exists());
        assertTrue(new File(PathsManager.getIconsDir(), "icon_nes.png").exists());
        assertFalse(PathsManager.getTmpFile("latest-profiles.zip").exists());
        assertEquals("[MAME|0 games|, Nintendo Entertainment System|0 games|, Sony PlayStation|0 games|]",
                rows(list(main, "platformsFragment")).toString());
    }

    @Test
    public void hideAndShowAPlatform() throws Exception {
        AppRun.installProfiles();
        MainActivity main = (MainActivity) AppRun.startApp();
        menu(main, R.id.item_toggle_platforms);
        RecyclerView picker = dialogList(main, "platformVisibilityDialogFragment");
        assertEquals(4, picker.getChildCount());

        row(picker, "Nintendo").performClick();
        AppRun.settle();
        assertTrue(new File(PathsManager.getPlatformsDir(), "_platform_nes.xml").exists());
        assertEquals("[Android|0 games|, MAME|0 games|, Sony PlayStation|0 games|]", rows(list(main, "platformsFragment")).toString());

        row(picker, "Nintendo").performClick();
        AppRun.settle();
        assertTrue(new File(PathsManager.getPlatformsDir(), "platform_nes.xml").exists());
        assertEquals(4, list(main, "platformsFragment").getChildCount());
    }

    @Test
    public void clearAPlatform() throws Exception {
        AppRun.installProfiles();
        addGame("nes", "Mario");
        addGame("nes", "Zelda");
        addGame("psx", "Crash");
        MainActivity main = (MainActivity) AppRun.startApp();
        row(list(main, "platformsFragment"), "Nintendo").performClick();
        AppRun.settle();

        drawer(main, R.id.navigation_item_clearallroms);
        yes(main, "clear_roms");
        AppRun.settle();
        assertEquals(0, games("nes"));
        assertEquals(1, games("psx"));
        assertEquals(0, list(main, "romsFragment").getChildCount());
    }

    /** The download's ends: an unreachable URL gives status 2 and extracts nothing; a new download keeps hidden platforms hidden. */
    @Test
    public void profileDownloadEnds() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        MainActivity main = (MainActivity) AppRun.startApp();
        drawer(main, R.id.navigation_item_download_profiles);
        AppRun.idle();
        List<Intent> sent = shadowOf(AppRun.app()).getBroadcastIntents();
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("download_status", -1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("download_fragment"));
        assertEquals("[Android|0 games|]", rows(list(main, "platformsFragment")).toString());

        AppRun.startServer();
        AppRun.installProfiles();
        new File(PathsManager.getPlatformsDir(), "platform_nes.xml").renameTo(new File(PathsManager.getPlatformsDir(), "_platform_nes.xml"));
        drawer(main, R.id.navigation_item_download_profiles);
        AppRun.idle();
        AppRun.settle();
        assertFalse(new File(PathsManager.getPlatformsDir(), "platform_nes.xml").exists());
        assertEquals("[Android|0 games|, MAME|0 games|, Sony PlayStation|0 games|]", rows(list(main, "platformsFragment")).toString());
    }
}
