package com.allenia.gamesome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the test suite: `mvn -B -q test -Dtest=ScreenTour` starts the app from the manifest's
 * launcher intent, with the stand-in web server up, walks through its screens as a user would and
 * leaves a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTour {

    @Test
    public void tour() throws Exception {
        AppRun.startServer();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        Activity splash = Robolectric.buildActivity(AppRun.activityClass(launch), launch).setup().get();
        shot(splash, "01-splash");
        AppRun.idle();
        BaseMainActivity main = (BaseMainActivity) AppRun.follow(splash);
        AppRun.settle();
        shot(main, "02-main");

        AppRun.drawer(main, R.id.navigation_item_download_profiles);
        waitForCovers();
        shot(main, "03-platforms-after-profiles-download");

        ScanningTest.romFolder("nes", "Pixel Knight (USA).nes", "Lost Caverns.nes", "Harbor Racer (Europe).nes");
        AppRun.insert(PlatformsContentProvider.scrapersUri, "slug", "nes", "scraper_source", "tgdb", "scraper_platform_id", "7");
        AppRun.click(AppRun.list(main, "platformsFragment"), "Nintendo Entertainment System");
        AppRun.drawer(main, R.id.navigation_item_searchnewgames);
        waitForCovers();
        shot(main, "04-nes-games-after-scan");

        AppRun.click(AppRun.list(main, "romsFragment"), "Pixel Knight");
        waitForCovers();
        shot(main, "05-game");

        AppRun.drawer(main, R.id.navigation_item_genres, true); // hidden on the game screen; selected all the same
        shot(main, "06-genres");

        shot(AppRun.openFromDrawer(main, R.id.navigation_item_settings), "07-settings");
        shot(AppRun.openFromDrawer(main, R.id.navigation_item_about), "08-about");
    }

    /** Covers load on the image loader's own threads; gives them a moment of real and app time. */
    static void waitForCovers() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            AppRun.settle();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        }
    }

    static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Screen " + name + ": " + AppRun.shot(activity, name).getAbsolutePath());
    }
}
