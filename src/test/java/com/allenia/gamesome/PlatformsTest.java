/*
 * Checks the platforms screen: listing in grid and list mode, opening a platform, downloading and
 * unpacking profiles from a local server, hiding and showing a platform, clearing a platform's
 * games, and downloads that fail. text and rows flatten each row on screen into its TextView
 * texts, each followed by '|', so a whole list compares as one string. A hidden platform's file
 * name starts with an underscore, as the renames and file checks show.
 */
package com.allenia.gamesome;

import static com.allenia.gamesome.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.details.RomsFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Platforms: list, profiles download, visibility, clearing a platform (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class PlatformsTest {

    static String text(View v) {
        // A TextView gives its text plus '|'; any other view recurses into its children.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is neither a TextView nor
        // a ViewGroup yields an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        // Only child views attached at the time are read, so just the rows laid out are included.
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(text(rv.getChildAt(i)));
        return rows;
    }

    @Test
    public void browsePlatformsInGridAndListAndOpenOne() throws Exception {
        AppRun.installProfiles();
        // The one nes game gives that row its "1 games" count, and every other row shows 0.
        game("nes", "Mario", "Mario");
        MainActivity main = (MainActivity) AppRun.startApp();
        assertEquals("[Android|0 games|, MAME|0 games|, Nintendo Entertainment System|1 games|, Sony PlayStation|0 games|, Sony PlayStation Portable|0 games|]",
                rows(list(main, "platformsFragment")).toString());

        menu(main, R.id.item_view_mode);
        assertEquals("LIST", UiHelper.getPreference("VIEW_MODE", null));
        RecyclerView listed = list(main, "platformsFragment");
        // List mode swaps in a LinearLayoutManager and keeps all 5 rows.
        assertEquals(LinearLayoutManager.class, listed.getLayoutManager().getClass());
        assertEquals(5, listed.getAdapter().getItemCount());

        // Part of a platform's name is enough for click to find its row here.
        click(listed, "Nintendo");
        RomsFragment roms = tagged(main, "romsFragment");
        // The games fragment opens in PLATFORM mode for the nes slug.
        assertEquals("nes", roms.getArguments().getString("slug"));
        assertEquals("PLATFORM", roms.getArguments().getString("ROMS_MODE"));
    }

    @Test
    public void noPlatformsOffersTheProfilesDownload() throws Exception {
        AppRun.startServer();
        // With the android settings file renamed under a leading underscore, launch offers the
        // INSTALL_PROFILES dialog.
        new File(PathsManager.getSettingsDir(), "platform_android").renameTo(new File(PathsManager.getSettingsDir(), "_platform_android"));
        MainActivity main = (MainActivity) AppRun.startApp();

        press(tagged(main, "INSTALL_PROFILES"), DialogInterface.BUTTON_POSITIVE, false);
        assertNotNull(tagged(main, "download_fragment"));
        // idle lets the download finish, settle lets the UI refresh, and the progress fragment is
        // gone afterwards.
        AppRun.idle();
        AppRun.settle();

        assertNull(tagged(main, "download_fragment"));
        assertTrue(new File(PathsManager.getEmulatorsDir(), "emu_nes_nesplay.xml").exists());
        assertTrue(new File(PathsManager.getIconsDir(), "icon_nes.png").exists());
        // The zip is deleted after its emulator and icon files are unpacked.
        assertFalse(PathsManager.getTmpFile("latest-profiles.zip").exists());
        // The android platform stays hidden after the download, so four rows are listed.
        assertEquals("[MAME|0 games|, Nintendo Entertainment System|0 games|, Sony PlayStation|0 games|, Sony PlayStation Portable|0 games|]",
                rows(list(main, "platformsFragment")).toString());
    }

    @Test
    public void hideAndShowAPlatform() throws Exception {
        AppRun.installProfiles();
        MainActivity main = (MainActivity) AppRun.startApp();
        menu(main, R.id.item_toggle_platforms);
        RecyclerView picker = list(main, "platformVisibilityDialogFragment");
        // getChildCount counts the rows laid out, and all five platforms are among them.
        assertEquals(5, picker.getChildCount());

        // The first click renames platform_nes.xml to _platform_nes.xml and drops the row; the
        // second click renames it back.
        click(picker, "Nintendo");
        assertTrue(new File(PathsManager.getPlatformsDir(), "_platform_nes.xml").exists());
        assertEquals("[Android|0 games|, MAME|0 games|, Sony PlayStation|0 games|, Sony PlayStation Portable|0 games|]", rows(list(main, "platformsFragment")).toString());

        click(picker, "Nintendo");
        assertTrue(new File(PathsManager.getPlatformsDir(), "platform_nes.xml").exists());
        assertEquals(5, list(main, "platformsFragment").getChildCount());
    }

    @Test
    public void clearAPlatform() throws Exception {
        AppRun.installProfiles();
        game("nes", "Mario", "Mario");
        game("nes", "Zelda", "Zelda");
        game("psx", "Crash", "Crash");
        MainActivity main = (MainActivity) AppRun.startApp();
        click(list(main, "platformsFragment"), "Nintendo");

        drawer(main, R.id.navigation_item_clearallroms);
        press(tagged(main, "clear_roms"), DialogInterface.BUTTON_POSITIVE);
        // Only the nes rows are deleted; the psx game remains.
        assertEquals(0, count(RomsContentProvider.romsUri, "system = ?", "nes"));
        assertEquals(1, count(RomsContentProvider.romsUri, "system = ?", "psx"));
        assertEquals(0, list(main, "romsFragment").getChildCount());
    }

    /** The download's ends: an unreachable URL or a file that is no zip gives status 2 and extracts nothing, and the bad file stays; a new download keeps hidden platforms hidden. */
    @Test
    public void profileDownloadEnds() throws Exception {
        // Binds a free port and closes it straight away, so connections to it are refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Sending HTTP through a proxy on the closed port means the download cannot reach any
        // host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        MainActivity main = (MainActivity) AppRun.startApp();
        drawer(main, R.id.navigation_item_download_profiles);
        AppRun.idle();
        List<Intent> sent = shadowOf(AppRun.app()).getBroadcastIntents();
        // The last broadcast carries download_status 2, the progress fragment is gone, and only
        // the android platform is listed.
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("download_status", -1));
        assertNull(tagged(main, "download_fragment"));
        assertEquals("[Android|0 games|]", rows(list(main, "platformsFragment")).toString());

        // Used as the proxy, this loopback server answers every path with the 9-byte body "not a
        // zip", the same length given in the header.
        HttpServer notZip = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notZip.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 9);
            ex.getResponseBody().write("not a zip".getBytes());
            ex.close();
        });
        notZip.start();
        System.setProperty("http.proxyPort", String.valueOf(notZip.getAddress().getPort()));
        drawer(main, R.id.navigation_item_download_profiles);
        AppRun.idle();
        sent = shadowOf(AppRun.app()).getBroadcastIntents();
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("download_status", -1));
        // The downloaded file that was not a zip stays in the tmp folder after the failure.
        assertTrue(PathsManager.getTmpFile("latest-profiles.zip").exists());
        notZip.stop(0);

        // Back to AppRun's server, with the profiles reinstalled and nes hidden before downloading
        // again.
        AppRun.startServer();
        AppRun.installProfiles();
        new File(PathsManager.getPlatformsDir(), "platform_nes.xml").renameTo(new File(PathsManager.getPlatformsDir(), "_platform_nes.xml"));
        drawer(main, R.id.navigation_item_download_profiles);
        AppRun.idle();
        AppRun.settle();
        // The new download does not bring back the visible nes file, so nes stays hidden and four
        // rows are listed.
        assertFalse(new File(PathsManager.getPlatformsDir(), "platform_nes.xml").exists());
        assertEquals("[Android|0 games|, MAME|0 games|, Sony PlayStation|0 games|, Sony PlayStation Portable|0 games|]", rows(list(main, "platformsFragment")).toString());
    }
}
