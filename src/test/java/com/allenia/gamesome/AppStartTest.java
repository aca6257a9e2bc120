package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allenia.gamesome.v2.mobile.MobileMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesTheFreeMainScreen() throws Exception {
        Activity main = AppRun.startApp();
        assertEquals(MobileMainActivity.class, main.getClass());
        System.out.println("Main screen: " + AppRun.shot(main, "main").getAbsolutePath());
        assertTrue(main.getWindow().getDecorView().getWidth() > 0);
    }
}
