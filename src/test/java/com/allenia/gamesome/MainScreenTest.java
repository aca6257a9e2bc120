/*
 * Checks the main screen in its free and Pro activity classes, each drawer item reaching its
 * screen, service or dialog, the inventory broadcasts at launch, the exit dialog, and a Get Pro
 * purchase that fails. Store presence is simulated by installing a package in the shadow package
 * manager, and ownership is recorded through BillingHelper's test hooks. The After method clears
 * the owned record and the debug flag. drawerReachesEachHandler holds the drawer walk that the
 * free and Pro tests share.
 */
package com.allenia.gamesome;

import static com.allenia.gamesome.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;

import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.activities.ExitActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.services.FileDownloadService;
import com.allenia.gamesome.v2.core.services.IdentifierService;
import com.allenia.gamesome.v2.core.services.InventoryService;
import com.allenia.gamesome.v2.core.services.ScraperService;
import com.allenia.gamesome.v2.core.utils.billing.BillingHelper;
import com.allenia.gamesome.v2.mobile.AboutActivity;
import com.allenia.gamesome.v2.mobile.MainProActivity;
import com.allenia.gamesome.v2.mobile.MobileMainActivity;
import com.allenia.gamesome.v2.mobile.PathsListActivity;
import com.allenia.gamesome.v2.mobile.SettingsActivity;
import com.allenia.gamesome.v2.mobile.details.GenresFragment;
import com.allenia.gamesome.v2.mobile.details.PlatformsFragment;
import com.allenia.gamesome.v2.mobile.details.RomsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Main screen (toolbar, drawer, navigation, exit), free and Pro, and the Play inventory / Get Pro through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void reset() {
        // debug is a static flag, so it is cleared here to keep one test's value from reaching the
        // next.
        UiHelper.debug = false;
        BillingHelper.resetOwnedForTest();
    }

    static void installPlayStore() {
        // A PackageInfo with just the store's package name is enough for the shadow package
        // manager to list that package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(AppRun.app().getPackageManager()).installPackage(info);
    }

    /** Starts the app from its launcher and waits for the platforms list. */
    static Activity start() {
        Activity main = AppRun.startApp();
        AppRun.settle(false);
        return main;
    }

    static boolean visible(Activity main, int id) {
        return navItem(main, id).isVisible();
    }

    static void clickRow(Activity main, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // on screen can be clicked this way.
        list(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.settle(false);
    }

    /** Lets the drawer slide: drawing frames runs it. Leaves a PNG of the screen. */
    static void slide(Activity main, String png) throws Exception {
        // Two one-second frames, with a screenshot after each, so the second shot shows the drawer
        // at rest.
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppRun.shot(main, png);
        }
    }

    static String started(Activity main) {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next
        // started activity in order.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    static String service() {
        // Reads started services from the application's shadow, taking each one off the queue the
        // same way.
        return shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName();
    }

    /** Toolbar, platforms list, and each drawer item reaching its handler, with the groups shown per screen. */
    static void drawerReachesEachHandler(Activity main) {
        assertEquals(main.getString(R.string.navigation_menu_consoles), ((BaseMainActivity) main).getSupportActionBar().getTitle());
        // Five platform rows come from the profiles AppRun installs.
        assertEquals(5, list(main).getAdapter().getItemCount());
        assertTrue(visible(main, R.id.navigation_item_genres) && !visible(main, R.id.navigation_item_back));

        clickRow(main, 1); // a platform of the profiles: its games, with the platform items
        assertTrue(shown(main) instanceof RomsFragment);
        assertTrue(visible(main, R.id.navigation_item_setemulator) && !visible(main, R.id.navigation_item_genres));
        drawer(main, R.id.navigation_item_setemulator, false);
        assertNotNull(tagged(main, "emulator_choice"));
        drawer(main, R.id.navigation_item_setpaths, false);
        assertEquals(PathsListActivity.class.getName(), started(main));
        drawer(main, R.id.navigation_item_setidentifier, false);
        assertEquals(IdentifierService.class.getName(), service());
        drawer(main, R.id.navigation_item_setsource, false);
        assertEquals(ScraperService.class.getName(), service());
        drawer(main, R.id.navigation_item_searchnewgames, false); // no folders yet: asks to set them
        assertEquals(main.getString(R.string.no_paths_message), snackbar(main));
        drawer(main, R.id.navigation_item_clearallroms, false);
        assertNotNull(tagged(main, "clear_roms"));
        // The return of drawer is asserted because shuffle on this platform opens no screen or
        // dialog to look for.
        assertTrue(drawer(main, R.id.navigation_item_shuffle, false));
        main.onBackPressed(); // back from a games list returns to the platforms
        AppRun.settle(false);
        assertTrue(shown(main) instanceof PlatformsFragment);
        assertTrue(visible(main, R.id.navigation_item_genres) && !visible(main, R.id.navigation_item_back));

        clickRow(main, 0); // the installed-apps platform hides the folder items
        assertTrue(visible(main, R.id.navigation_item_searchnewgames) && !visible(main, R.id.navigation_item_setemulator));
        drawer(main, R.id.navigation_item_searchnewgames, false);
        assertNotNull(tagged(main, "installed_apps"));
        drawer(main, R.id.navigation_item_back, false);
        assertTrue(shown(main) instanceof PlatformsFragment);

        drawer(main, R.id.navigation_item_all_games, false);
        assertEquals(main.getString(R.string.navigation_menu_all_games), ((BaseMainActivity) main).getSupportActionBar().getTitle());
        drawer(main, R.id.navigation_item_platforms, false);
        assertTrue(shown(main) instanceof PlatformsFragment);
        drawer(main, R.id.navigation_item_favorites, false);
        assertEquals(main.getString(R.string.navigation_menu_favorites), ((BaseMainActivity) main).getSupportActionBar().getTitle());
        drawer(main, R.id.navigation_item_genres, false);
        assertTrue(shown(main) instanceof GenresFragment);
        // Profiles download runs as FileDownloadService, while settings and about start
        // activities.
        drawer(main, R.id.navigation_item_download_profiles, false);
        assertEquals(FileDownloadService.class.getName(), service());
        drawer(main, R.id.navigation_item_settings, false);
        assertEquals(SettingsActivity.class.getName(), started(main));
        drawer(main, R.id.navigation_item_about, false);
        assertEquals(AboutActivity.class.getName(), started(main));
        drawer(main, R.id.navigation_item_exit, false);
        // Exit only shows the EXIT dialog here; what its buttons do is tested separately.
        assertNotNull(tagged(main, "EXIT"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeMainScreenDrawerReachesEachHandler() throws Exception {
        AppRun.installProfiles();
        Activity main = start();
        assertEquals(MobileMainActivity.class, main.getClass());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, the navigation button among them, to open
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the drawer button
            }
        }
        slide(main, "main_drawer");
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed(); // back closes the drawer and stays
        slide(main, "main_free");
        // Both must be false: the drawer is closed and the activity is not finishing.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || main.isFinishing());
        drawerReachesEachHandler(main);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownedProductOpensProMainScreenWithWorkingDrawer() throws Exception {
        AppRun.installProfiles();
        installPlayStore();
        // With the store present and the sku_pro product recorded as owned, the launch opens
        // MainProActivity.
        BillingHelper.recordOwnedForTest(AppRun.app().getString(R.string.sku_pro));
        Activity main = start();
        assertEquals(MainProActivity.class, main.getClass());
        AppRun.shot(main, "main_pro");
        drawerReachesEachHandler(main);
    }

    @Test
    public void inventoryWithNothingOwnedOpensFreeMainScreen() {
        installPlayStore();
        final List<Integer> codes = new ArrayList<>();
        // Collects each result code the inventory service broadcasts, using 99 when the extra is
        // missing.
        AppRun.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra("resultCode", 99));
            }
        }, new IntentFilter(InventoryService.broadcastAction));
        Activity main = start();
        // Exactly two broadcasts reach the receiver during launch, with codes 0 then 1, and the
        // free class opens.
        assertEquals(Arrays.asList(0, 1), codes);
        assertEquals(MobileMainActivity.class, main.getClass());
        assertFalse(UiHelper.debug);
    }

    @Test
    public void exitAsksYesEndsTheAppNoStays() {
        Activity main = start();
        drawer(main, R.id.navigation_item_exit, false);
        // The negative button closes the dialog, starts nothing and leaves the activity running.
        press(tagged(main, "EXIT"), AlertDialog.BUTTON_NEGATIVE, false);
        assertNull(tagged(main, "EXIT"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        drawer(main, R.id.navigation_item_exit, false);
        press(tagged(main, "EXIT"), AlertDialog.BUTTON_POSITIVE, false);
        Intent exit = shadowOf(main).peekNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The positive button starts ExitActivity with FLAG_ACTIVITY_CLEAR_TASK set, and the
        // followed activity is finishing.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(AppRun.follow(main).isFinishing());
    }

    @Test
    public void getProShowsTheProductAndItsPurchaseEndsUnpaid() {
        installPlayStore();
        Activity main = start();
        drawer(main, R.id.navigation_item_settings, false);
        SettingsActivity settings = (SettingsActivity) AppRun.follow(main);
        Preference getPro = settings.findPreference(settings.getString(R.string.get_pro));
        // The expected title is the Get Pro string followed by " [n/a]".
        assertEquals(settings.getString(R.string.get_pro) + " [n/a]", getPro.getTitle().toString());
        ListView list = settings.getListView();
        int row = 0;
        // Walks the adapter to the row whose item is the Get Pro preference itself, because
        // performItemClick needs a position.
        while (list.getAdapter().getItem(row) != getPro) {
            row++;
        }
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase ends with a toast starting with "ERROR: ", debug stays off and the item
        // stays enabled.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: "));
        assertFalse(UiHelper.debug);
        assertTrue(getPro.isEnabled());
        settings.finish(); // back on the main screen, which restarts still free
        // Handing RESULT_CANCELED back from settings makes main start MobileMainActivity again.
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(MobileMainActivity.class.getName(), started(main));
    }
}
