/*
 * Starts the app from its launcher intent and checks both ways the splash can reach the main
 * screen. One test goes through AppRun.startApp, which grants storage first, and draws the main
 * window to a PNG. The other grants storage only after the splash is set up, calls its permission
 * callback by hand and then pauses and resumes it, and requires that exactly one main activity was
 * started.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.allenia.gamesome.v2.mobile.MobileMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesTheFreeMainScreen() throws Exception {
        Activity main = AppRun.startApp();
        assertEquals(MobileMainActivity.class, main.getClass());
        System.out.println("Main screen: " + AppRun.shot(main, "main").getAbsolutePath());
        // A width above zero shows the main window was really measured and laid out, not just
        // created.
        assertTrue(main.getWindow().getDecorView().getWidth() > 0);
    }

    @Test
    public void storageGrantOpensTheMainScreenOnce() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Intent launch = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(AppRun.activityClass(launch), launch).setup();
        shadowOf(AppRun.app()).grantPermissions(storage);
        splash.get().onRequestPermissionsResult(103, storage, new int[]{0, 0});
        splash.pause().resume();
        AppRun.idle();
        int mains = 0;
        // Every started activity is drained and counted, so a second start of the main screen
        // cannot hide behind the first.
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MobileMainActivity.class.getName())) mains++;
        assertEquals(1, mains);
    }
}
