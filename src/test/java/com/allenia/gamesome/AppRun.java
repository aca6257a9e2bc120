package com.allenia.gamesome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.allenia.gamesome.v2.core.files.PathsManager;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * Runs the app as Android would under Robolectric: from the launcher intent through the splash to the
 * main screen, with the started services run and the main looper idled.
 */
public class AppRun {

    /** Starts the stand-in web server and points the JVM's HTTP proxy at it. */
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Copies the stand-in profiles into the data folder, as a finished profile download leaves them. */
    public static void installProfiles() throws Exception {
        FileUtils.copyDirectory(new File("stubs/server/profiles"), PathsManager.getRootDir());
    }

    /** Grants storage, starts the launcher activity and follows the splash to the main activity it opens. */
    public static Activity startApp() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        idle();
        return follow(splash);
    }

    /** Starts the activity that the given one started last, and returns it set up. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs every service started so far, as the system would, and delivers what they broadcast. */
    public static void idle() {
        idle(true);
    }

    @SuppressWarnings("unchecked")
    static void idle(boolean runServices) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!runServices) {
            return;
        }
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildIntentService(cls, service).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles the app until the loaders' background work (the support library's loader executor) has
     * delivered to the main looper, running the started services too unless told not to.
     */
    public static void settle() {
        settle(true);
    }

    public static void settle(boolean runServices) {
        try {
            java.lang.reflect.Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor loaders = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
            for (int i = 0; i < 1000; i++) {
                idle(runServices);
                if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()) {
                    idle(runServices);
                    if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()) {
                        return;
                    }
                }
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png and returns that file. */
    public static File shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
