package com.allenia.gamesome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.files.storage.StorageUtils;
import com.allenia.gamesome.v2.core.services.ScannerService;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.mobile.EditGameActivity;
import com.allenia.gamesome.v2.mobile.MainActivity;
import com.allenia.gamesome.v2.mobile.PathsListActivity;
import com.allenia.gamesome.v2.mobile.details.SingleGameFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Games from the main screen: the lists, the game screen and its menu, editing a game. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    // ---- helpers shared with GenresTest ----

    /** Inserts a game row for a ROM file written under external storage; extra columns as name/value pairs. */
    static long game(String system, String title, String rom, String... extra) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "roms/" + rom);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put("system", system);
        v.put("title", title);
        v.put("path", file.getAbsolutePath());
        for (int i = 0; i < extra.length; i += 2) v.put(extra[i], extra[i + 1]);
        return Long.parseLong(AppRun.app().getContentResolver().insert(RomsContentProvider.romsUri, v).getLastPathSegment());
    }

    static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Installs the profiles and starts the app at the platforms screen, as a start with profiles present does. */
    static MainActivity start() throws Exception {
        AppRun.installProfiles();
        PlatformConfigs.colorsBySlug.clear();
        PlatformConfigs.getColors(AppRun.app());
        main = (MainActivity) AppRun.startApp();
        AppRun.settle();
        return main;
    }

    static MainActivity main;

    static void reset() {
        PlatformConfigs.colorsBySlug.clear();
        main = null;
    }

    static void nav(MainActivity main, int id) throws Exception {
        MenuItem item = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
        assertTrue(item.isVisible());
        main.onNavigationItemSelected(item);
        AppRun.settle();
    }

    static void menu(Activity main, int id) throws Exception {
        AppRun.settle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppRun.settle();
    }

    static RecyclerView list(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    /** Lays the list out and returns the shown row holding the text. */
    static View row(RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (hasText(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void click(View row) throws Exception {
        assertTrue(row.performClick());
        AppRun.settle();
    }

    static AppCompatDialogFragment dialog(MainActivity main, String tag) throws Exception {
        AppRun.settle();
        return (AppCompatDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void button(AppCompatDialogFragment dialog, int which) throws Exception {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        AppRun.settle();
    }

    static String snackbar(Activity main) {
        return ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** Opens the game with the title from all games, as a click does; waits for the row to show. */
    static MainActivity gameScreen(String title) throws Exception {
        MainActivity main = start();
        nav(main, R.id.navigation_item_all_games);
        click(row(list(main), title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    static String column(long id, String column) {
        try (Cursor c = AppRun.app().getContentResolver().query(RomsContentProvider.romsUri, null, "_id = ?", new String[]{"" + id}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /** Idles until the image view shows a drawable of the class (covers load on the image loader's threads). */
    static Drawable image(ImageView view, Class<?> type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(view.getDrawable()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertTrue("" + view.getDrawable(), type.isInstance(view.getDrawable()));
        return view.getDrawable();
    }

    @After
    public void tearDown() {
        reset();
    }

    // ---- jobs ----

    @Test
    public void gameListsSearchAndShuffle() throws Exception {
        long zelda = game("nes", "Zelda", "zelda.nes", "favorite", "1");
        game("nes", "Mario", "mario.nes");
        game("nes", "Pixel Knight", "knight.nes", "cover_url", "http://images.romcatalog.example/banners/boxart/original/front/1001-1.png");
        game("psx", "Wipeout", "wipeout.bin");
        png(new File(PathsManager.getBoxartsDir("nes"), "zelda.png"), Color.BLUE);
        AppRun.startServer();
        MainActivity main = start();
        click(row(list(main), "Nintendo Entertainment System"));
        RecyclerView games = list(main);
        assertEquals(3, games.getAdapter().getItemCount());
        image(find(row(games, "Pixel Knight"), ImageView.class), android.graphics.drawable.BitmapDrawable.class);
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "knight.png").exists());
        View mario = row(games, "Mario");
        assertEquals(Color.parseColor("#C0392B"), ((android.support.v7.widget.CardView) ((ViewGroup) mario).getChildAt(0)).getCardBackgroundColor().getDefaultColor());
        image(find(mario, ImageView.class), com.a.a.a_2.class);
        image(find(row(games, "Zelda"), ImageView.class), android.graphics.drawable.BitmapDrawable.class);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("zel", false);
        AppRun.settle();
        assertEquals(1, list(main).getAdapter().getItemCount());

        menu(main, R.id.item_view_mode);
        assertEquals("LIST", UiHelper.getPreference("VIEW_MODE", null));
        View row = row(list(main), "Zelda");
        assertEquals(View.GONE, row.findViewById(R.id.card_view).getVisibility());

        nav(main, R.id.navigation_item_back);
        nav(main, R.id.navigation_item_favorites);
        assertEquals(1, list(main).getAdapter().getItemCount());
        nav(main, R.id.navigation_item_back);
        nav(main, R.id.navigation_item_all_games);
        assertEquals(4, list(main).getAdapter().getItemCount());
        nav(main, R.id.navigation_item_shuffle);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("singleGameFragment"));
    }

    @Test
    public void emptyPlatformOffersFoldersThenAScan() throws Exception {
        MainActivity main = start();
        click(row(list(main), "Sony PlayStation"));
        assertEquals("Sony PlayStation has no games yet", snackbar(main));
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals(PathsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ContentValues folder = new ContentValues();
        folder.put("slug", "psx");
        folder.put("games_path", new File(Environment.getExternalStorageDirectory(), "roms").getAbsolutePath());
        main.getContentResolver().insert(PlatformsContentProvider.romPathsUri, folder);
        nav(main, R.id.navigation_item_back);
        click(row(list(main), "Sony PlayStation"));
        main.findViewById(R.id.snackbar_action).performClick();
        Intent scan = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(ScannerService.class.getName(), scan.getComponent().getClassName());
        assertEquals("psx", scan.getStringExtra("slug"));
    }

    @Test
    public void gameScreenShowsTheGameAndItsMenuActs() throws Exception {
        long id = game("nes", "Zelda", "zelda.nes", "developer", "Nintendo", "num_players", "1");
        File cover = png(new File(PathsManager.getBoxartsDir("nes"), "zelda.png"), Color.BLUE);
        MainActivity main = gameScreen("Zelda");
        View screen = main.getSupportFragmentManager().findFragmentByTag("singleGameFragment").getView();
        assertEquals("Zelda", ((TextView) screen.findViewById(R.id.game_title)).getText().toString());
        assertEquals(column(id, "path"), ((TextView) screen.findViewById(R.id.game_path)).getText().toString());
        assertEquals(Color.parseColor("#C0392B"), ((ColorDrawable) screen.findViewById(R.id.background_view).getBackground()).getColor());
        image((ImageView) screen.findViewById(R.id.background_view), android.graphics.drawable.BitmapDrawable.class);

        RecyclerView menu = list(main);
        click(row(menu, "Info"));
        AppCompatDialogFragment info = dialog(main, "game_about");
        assertTrue(hasText(info.getView(), "Nintendo"));
        info.dismiss();
        click(row(menu, "Add to favorites"));
        assertEquals("1", column(id, "favorite"));
        click(row(menu, "Remove from favorites"));
        assertEquals("0", column(id, "favorite"));
        click(row(menu, "Mark finished"));
        assertEquals("1", column(id, "finished"));
        row(menu, "Mark unfinished");

        click(row(menu, "Remove game"));
        button(dialog(main, "REMOVE_GAME"), DialogInterface.BUTTON_POSITIVE);
        assertNull(column(id, "_id"));
        assertFalse(cover.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "roms/zelda.nes").exists());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void removingAGameWithItsFileNeedsStorageAccess() throws Exception {
        long id = game("nes", "Zelda", "zelda.nes");
        File rom = new File(column(id, "path"));
        MainActivity main = gameScreen("Zelda");
        for (int attempt = 0; attempt < 2; attempt++) {
            click(row(list(main), "Remove game"));
            AppCompatDialogFragment remove = dialog(main, "REMOVE_GAME");
            find(remove.getDialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
            button(remove, DialogInterface.BUTTON_POSITIVE);
            if (attempt == 0) {
                assertEquals(main.getString(R.string.set_sd_path_first), ShadowToast.getTextOfLatestToast());
                assertTrue(rom.exists());
                assertEquals("Zelda", column(id, "title"));
                UiHelper.putPreference("URI", "content://com.android.externalstorage.documents/tree/primary%3A");
            }
        }
        assertFalse(rom.exists());
        assertNull(column(id, "_id"));
    }

    @Test
    public void editGameSavesTheFieldsAndCopiesTheCover() throws Exception {
        long id = game("nes", "Zelda", "zelda.nes");
        // the picker lists the storage roots the system names
        png(new File(StorageUtils.getExternalStorageRoots(AppRun.app())[0], "Pictures/box.png"), Color.GREEN);
        MainActivity main = gameScreen("Zelda");
        click(row(list(main), "Edit game"));
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditGameActivity edit = (EditGameActivity) AppRun.follow(main);
        ((EditText) edit.findViewById(R.id.game_details_title)).setText("The Legend of Zelda");
        ((EditText) edit.findViewById(R.id.game_details_developer)).setText("Nintendo");

        edit.findViewById(R.id.game_cover_change).performClick();
        AppRun.idle();
        Fragment picker = edit.getSupportFragmentManager().findFragmentByTag("GAME_COVER_CHANGE");
        RecyclerView files = (RecyclerView) picker.getView().findViewById(R.id.dialog_recycler_view);
        for (String name : new String[]{"Internal", "Pictures", "box.png"}) {
            row(files, name).performClick();
            AppRun.idle();
        }
        edit.onBackPressed();
        AppRun.idle();
        AppCompatDialogFragment confirm = (AppCompatDialogFragment) edit.getSupportFragmentManager().findFragmentByTag("CONFIRM_DIALOG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppRun.settle();

        assertEquals("The Legend of Zelda", column(id, "title"));
        assertEquals("Nintendo", column(id, "developer"));
        File cover = new File(PathsManager.getBoxartsDir("nes"), "zelda.png");
        assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeFile(cover.getPath()).getPixel(0, 0));
        View screen = main.getSupportFragmentManager().findFragmentByTag("singleGameFragment").getView();
        assertEquals("The Legend of Zelda", ((TextView) screen.findViewById(R.id.game_title)).getText().toString());
        Drawable shown = image((ImageView) screen.findViewById(R.id.background_view), android.graphics.drawable.BitmapDrawable.class);
        assertEquals(Color.GREEN, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(0, 0));
    }

    @Test
    public void shuffleOpensTheOnlyGameOfAPlatform() throws Exception {
        long id = game("psx", "Wipeout", "wipeout.bin");
        MainActivity main = start();
        click(row(list(main), "Sony PlayStation"));
        nav(main, R.id.navigation_item_shuffle);
        SingleGameFragment shown = (SingleGameFragment) main.getSupportFragmentManager().findFragmentByTag("singleGameFragment");
        assertEquals(id, shown.getArguments().getLong("game_id"));
    }
}
