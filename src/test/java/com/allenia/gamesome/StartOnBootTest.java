/*
 * Checks that a boot-completed broadcast starts the splash screen only while the startup_boot
 * preference is on, toggling that preference through the settings screen between broadcasts.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.allenia.gamesome.v2.mobile.SettingsActivity;
import com.allenia.gamesome.v2.mobile.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {

    /**
     * Sends the broadcast, idles the main looper so receivers run, then returns the next activity
     * the app started, or null if it started none.
     */
    static Intent boot() {
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    @Test
    public void bootStartsTheSplashOnlyWhileTheSettingIsOn() {
        Activity main = AppRun.startApp();
        assertNull(boot());

        SettingsActivity settings = (SettingsActivity) AppRun.openFromDrawer(main, R.id.navigation_item_settings);
        SettingsTest.clickPreference(settings, R.string.startup_boot);
        Intent started = boot();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // An activity started outside an activity needs the new-task flag, since it has no task to
        // join.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The second click turns the setting off again.
        SettingsTest.clickPreference(settings, R.string.startup_boot);
        assertNull(boot());
    }
}
