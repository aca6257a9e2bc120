package com.allenia.gamesome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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

    // ---- what a user does on the screens, shared by the tests ----

    public static MenuItem navItem(Activity main, int id) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /** Selects the drawer item, which must be shown, as a touch does and settles. */
    public static boolean drawer(Activity main, int id) {
        assertTrue(navItem(main, id).isVisible());
        return drawer(main, id, true);
    }

    /** Selects the drawer item, shown or not, and settles; returns whether the screen handled it. */
    public static boolean drawer(Activity main, int id, boolean runServices) {
        boolean handled = ((BaseMainActivity) main).onNavigationItemSelected(navItem(main, id));
        settle(runServices);
        return handled;
    }

    /** Selects the drawer item and returns the screen it opened. */
    public static Activity openFromDrawer(Activity main, int id) {
        drawer(main, id);
        return follow(main);
    }

    /** Selects the toolbar menu item once the screen has settled. */
    public static void menu(Activity main, int id) {
        settle();
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tagged(Activity activity, String tag) {
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The fragment shown in the main screen's content frame. */
    public static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** The list of the main screen's content. */
    public static RecyclerView list(Activity main) {
        return list(shown(main));
    }

    /** The list of the fragment with the tag: a screen's or a dialog's. */
    public static RecyclerView list(Activity activity, String tag) {
        return list((Fragment) tagged(activity, tag));
    }

    static RecyclerView list(Fragment f) {
        View root = f.getView() != null ? f.getView() : ((DialogFragment) f).getDialog().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        return list != null ? list : (RecyclerView) root.findViewById(R.id.dialog_recycler_view);
    }

    /**
     * The row of the list showing the text, waiting a while for the list's loader. The list is laid out
     * 480x1600, so rows below the screen exist too.
     */
    public static View row(RecyclerView list, String text) {
        View row = row(list, text, true);
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /** Waits a while until a row showing the text is there (or gone); returns it, or null. */
    public static View row(RecyclerView list, String text, boolean shown) {
        for (int tries = 0; ; tries++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            View found = null;
            for (int i = 0; found == null && i < list.getChildCount(); i++)
                if (hasText(list.getChildAt(i), text)) found = list.getChildAt(i);
            if ((found != null) == shown || tries == 100) return found;
            frames();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a shown text view in the tree holds the text. */
    public static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets the main looper's clock run on a little, so pending layout passes happen. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        idle();
    }

    /** Clicks the view as a touch does and settles. */
    public static void click(View view) {
        assertTrue(view.performClick());
        settle();
    }

    /** Clicks the row of the list showing the text. */
    public static void click(RecyclerView list, String text) {
        click(row(list, text));
    }

    /** Presses the button of the dialog fragment and settles. */
    public static void press(Fragment dialog, int which) {
        press(dialog, which, true);
    }

    public static void press(Fragment dialog, int which, boolean runServices) {
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(which).performClick();
        settle(runServices);
    }

    public static String snackbar(Activity main) {
        return ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** Inserts a row of name/value pairs through the content provider. */
    public static Uri insert(Uri uri, String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return app().getContentResolver().insert(uri, v);
    }

    /** Inserts a game row for a ROM file written under external storage; extra columns as name/value pairs. */
    public static long game(String system, String title, String rom, String... extra) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "roms/" + rom);
        file.getParentFile().mkdirs();
        file.createNewFile();
        String[] pairs = ArrayUtils.addAll(extra, "system", system, "title", title, "path", file.getAbsolutePath());
        return Long.parseLong(insert(RomsContentProvider.romsUri, pairs).getLastPathSegment());
    }

    public static int count(Uri uri, String where, String... args) {
        try (Cursor c = app().getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    /** The column of the game, or null when the game is gone. */
    public static String column(long id, String column) {
        try (Cursor c = app().getContentResolver().query(RomsContentProvider.romsUri, null, "_id = ?", new String[]{"" + id}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }
}
