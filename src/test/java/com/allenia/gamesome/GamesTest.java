/*
 * Drives the app's main activity under Robolectric to check the game lists, search, view mode, the
 * game screen and its menu actions, removing a game with and without storage access, and editing a
 * game. Each test seeds rows with AppRun's game helper and cover PNGs with png, then calls start
 * or gameScreen. These install the profiles, rebuild the platform colour map and launch
 * MainActivity into the static main field. GenresTest reuses these static helpers, and tearDown's
 * reset clears the colour map and main so neither carries into the next test.
 */
package com.allenia.gamesome;

import static com.allenia.gamesome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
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

    static File png(File file, int color) throws Exception {
        // Makes the boxart folder first because FileOutputStream fails when the parent is missing;
        // mkdirs leaves an existing folder as it is.
        file.getParentFile().mkdirs();
        // An 8x8 bitmap filled with one colour is enough, since tests read pixel (0, 0) back to
        // tell which cover was used.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the decoded pixel equals color
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Installs the profiles and starts the app at the platforms screen, as a start with profiles present does. */
    static MainActivity start() throws Exception {
        AppRun.installProfiles();
        // The static colour map is cleared and getColors is called again only after the profiles
        // are installed, so the map is not kept from an earlier test.
        PlatformConfigs.colorsBySlug.clear();
        PlatformConfigs.getColors(AppRun.app());
        // The activity goes into the static field as well as being returned; reset nulls it after
        // each test.
        main = (MainActivity) AppRun.startApp();
        AppRun.settle();
        return main;
    }

    /**
     * Last MainActivity launched by start; it is static so GenresTest and the helpers share it.
     */
    static MainActivity main;

    /**
     * Called after each test in both GamesTest and GenresTest.
     */
    static void reset() {
        PlatformConfigs.colorsBySlug.clear();
        main = null;
    }

    /** Opens the game with the title from all games, as a click does; waits for the row to show. */
    static MainActivity gameScreen(String title) throws Exception {
        MainActivity main = start();
        drawer(main, R.id.navigation_item_all_games);
        click(list(main), title);
        // Advances the main looper's clock by 100 ms so the work the click posted runs before the
        // test reads the game screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Idles until the image view shows a drawable of the class (covers load on the image loader's threads). */
    static Drawable image(ImageView view, Class<?> type) throws Exception {
        // Polls at most 100 times, each time sleeping 20 ms of real time for loader threads and
        // then advancing the looper 600 ms for their posted work, so it gives up after about 2 s
        // of real time.
        for (int i = 0; i < 100 && !type.isInstance(view.getDrawable()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // The failure message is the drawable's string form ("null" when none is set), so a
        // timeout shows what the view held instead.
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
        // Only this game has favorite set to "1", which the favorites count of 1 further down
        // relies on.
        long zelda = game("nes", "Zelda", "zelda.nes", "favorite", "1");
        game("nes", "Mario", "mario.nes");
        // This game has a cover_url and no local cover, and the check after its image loads
        // expects the cover saved as knight.png, named after the rom file and not the title.
        game("nes", "Pixel Knight", "knight.nes", "cover_url", "http://images.romcatalog.example/banners/boxart/original/front/1001-1.png");
        game("psx", "Wipeout", "wipeout.bin");
        // The local cover is named after the rom file, zelda.nes giving zelda.png, so this row's
        // image comes from disk.
        png(new File(PathsManager.getBoxartsDir("nes"), "zelda.png"), Color.BLUE);
        AppRun.startServer();
        MainActivity main = start();
        click(list(main), "Nintendo Entertainment System");
        RecyclerView games = list(main);
        // Three of the four seeded games are on nes; the fourth is on psx.
        assertEquals(3, games.getAdapter().getItemCount());
        image(find(row(games, "Pixel Knight"), ImageView.class), android.graphics.drawable.BitmapDrawable.class);
        assertTrue(new File(PathsManager.getBoxartsDir("nes"), "knight.png").exists());
        View mario = row(games, "Mario");
        // With neither a cover file nor a URL, the card's background is expected to be the
        // platform colour, the same value the game screen test reads; the row's first child is the
        // CardView.
        assertEquals(Color.parseColor("#C0392B"), ((android.support.v7.widget.CardView) ((ViewGroup) mario).getChildAt(0)).getCardBackgroundColor().getDefaultColor());
        // Without any cover, the image view is expected to settle on a drawable of this class and
        // not a BitmapDrawable.
        image(find(mario, ImageView.class), com.a.a.a_2.class);
        image(find(row(games, "Zelda"), ImageView.class), android.graphics.drawable.BitmapDrawable.class);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing false sets the text without submitting, so the list filters as the query
        // changes; "zel" matches one title.
        search.setQuery("zel", false);
        AppRun.settle();
        assertEquals(1, list(main).getAdapter().getItemCount());

        // Toggling the view mode from the default stores LIST, and list rows hide their card view.
        menu(main, R.id.item_view_mode);
        assertEquals("LIST", UiHelper.getPreference("VIEW_MODE", null));
        View row = row(list(main), "Zelda");
        assertEquals(View.GONE, row.findViewById(R.id.card_view).getVisibility());

        // Each top-level list is opened from the platforms screen, which the back item returns to
        // first.
        drawer(main, R.id.navigation_item_back);
        drawer(main, R.id.navigation_item_favorites);
        assertEquals(1, list(main).getAdapter().getItemCount());
        drawer(main, R.id.navigation_item_back);
        drawer(main, R.id.navigation_item_all_games);
        // All games spans both platforms: 3 on nes plus 1 on psx gives 4.
        assertEquals(4, list(main).getAdapter().getItemCount());
        drawer(main, R.id.navigation_item_shuffle);
        // Only the presence of the game screen is checked, not which game it shows.
        assertNotNull(tagged(main, "singleGameFragment"));
    }

    @Test
    public void emptyPlatformOffersFoldersThenAScan() throws Exception {
        MainActivity main = start();
        click(list(main), "Sony PlayStation");
        // No games are seeded and no rom folder is set, so the snackbar's action leads to
        // PathsListActivity.
        assertEquals("Sony PlayStation has no games yet", snackbar(main));
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals(PathsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a games folder is stored for psx, the same snackbar action starts ScannerService
        // for that slug instead.
        insert(PlatformsContentProvider.romPathsUri, "slug", "psx", "games_path", new File(Environment.getExternalStorageDirectory(), "roms").getAbsolutePath());
        // The platform is reopened so its snackbar is shown again, now with the folder known.
        drawer(main, R.id.navigation_item_back);
        click(list(main), "Sony PlayStation");
        main.findViewById(R.id.snackbar_action).performClick();
        Intent scan = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(ScannerService.class.getName(), scan.getComponent().getClassName());
        assertEquals("psx", scan.getStringExtra("slug"));
    }

    @Test
    public void gameScreenShowsTheGameAndItsMenuActs() throws Exception {
        // developer and num_players are stored as extra column/value pairs; the Info dialog must
        // show the developer text.
        long id = game("nes", "Zelda", "zelda.nes", "developer", "Nintendo", "num_players", "1");
        // The cover file is kept to check that removing the game deletes it.
        File cover = png(new File(PathsManager.getBoxartsDir("nes"), "zelda.png"), Color.BLUE);
        MainActivity main = gameScreen("Zelda");
        View screen = tagged(main, "singleGameFragment").getView();
        assertEquals("Zelda", ((TextView) screen.findViewById(R.id.game_title)).getText().toString());
        assertEquals(column(id, "path"), ((TextView) screen.findViewById(R.id.game_path)).getText().toString());
        // The platform colour is set as the background view's ColorDrawable background, while the
        // cover loads into the same view as its image.
        assertEquals(Color.parseColor("#C0392B"), ((ColorDrawable) screen.findViewById(R.id.background_view).getBackground()).getColor());
        image((ImageView) screen.findViewById(R.id.background_view), android.graphics.drawable.BitmapDrawable.class);

        // On the game screen the list found is the game's action menu, and the same reference is
        // clicked through below.
        RecyclerView menu = list(main);
        click(menu, "Info");
        AppCompatDialogFragment info = tagged(main, "game_about");
        assertTrue(hasText(info.getView(), "Nintendo"));
        assertTrue(hasText(info.getDialog().findViewById(android.support.v7.appcompat.R.id.title), "Zelda"));
        info.dismiss();
        click(menu, "Add to favorites");
        // Each toggle writes its column at once as the string "1" or "0", and the row's label
        // flips to the opposite action.
        assertEquals("1", column(id, "favorite"));
        click(menu, "Remove from favorites");
        assertEquals("0", column(id, "favorite"));
        click(menu, "Mark finished");
        assertEquals("1", column(id, "finished"));
        // Only that the flipped label is present is checked here.
        row(menu, "Mark unfinished");

        click(menu, "Remove game");
        // With the delete-file box left unchecked, removal drops the row and the cover but keeps
        // the rom file on storage.
        press(tagged(main, "REMOVE_GAME"), DialogInterface.BUTTON_POSITIVE);
        // column gives null once the row is gone.
        assertNull(column(id, "_id"));
        assertFalse(cover.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "roms/zelda.nes").exists());
        // With the only game gone, the list found afterwards has no items.
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void removingAGameWithItsFileNeedsStorageAccess() throws Exception {
        long id = game("nes", "Zelda", "zelda.nes");
        File rom = new File(column(id, "path"));
        MainActivity main = gameScreen("Zelda");
        // Two passes through the same dialog: the first without a storage tree URI saved, the
        // second after one is stored.
        for (int attempt = 0; attempt < 2; attempt++) {
            click(list(main), "Remove game");
            AppCompatDialogFragment remove = tagged(main, "REMOVE_GAME");
            // Checking the box asks for the rom file to be deleted too.
            find(remove.getDialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
            press(remove, DialogInterface.BUTTON_POSITIVE);
            if (attempt == 0) {
                // Without the URI nothing is removed: a toast asks for the SD path first, and both
                // the file and the row stay.
                assertEquals(main.getString(R.string.set_sd_path_first), ShadowToast.getTextOfLatestToast());
                assertTrue(rom.exists());
                assertEquals("Zelda", column(id, "title"));
                // Saves a tree URI under the URI preference so the second pass can delete the
                // file.
                UiHelper.putPreference("URI", "content://com.android.externalstorage.documents/tree/primary%3A");
            }
        }
        // After the second pass both the rom file and the row are gone.
        assertFalse(rom.exists());
        assertNull(column(id, "_id"));
    }

    @Test
    public void editGameSavesTheFieldsAndCopiesTheCover() throws Exception {
        long id = game("nes", "Zelda", "zelda.nes");
        // the picker lists the storage roots the system names
        png(new File(StorageUtils.getExternalStorageRoots(AppRun.app())[0], "Pictures/box.png"), Color.GREEN);
        MainActivity main = gameScreen("Zelda");
        click(list(main), "Edit game");
        // The edit screen is started for a result, and the request intent is kept to hand that
        // result back to main by hand.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditGameActivity edit = (EditGameActivity) AppRun.follow(main);
        ((EditText) edit.findViewById(R.id.game_details_title)).setText("The Legend of Zelda");
        ((EditText) edit.findViewById(R.id.game_details_developer)).setText("Nintendo");

        // Opens the picker tagged GAME_COVER_CHANGE; its rows are walked from the Internal root
        // down to the PNG written above.
        edit.findViewById(R.id.game_cover_change).performClick();
        AppRun.idle();
        RecyclerView files = list(edit, "GAME_COVER_CHANGE");
        for (String name : new String[]{"Internal", "Pictures", "box.png"}) {
            click(files, name);
        }
        // Leaving with unsaved edits shows CONFIRM_DIALOG, and the positive button saves them and
        // finishes the activity.
        edit.onBackPressed();
        AppRun.idle();
        press(tagged(edit, "CONFIRM_DIALOG"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // Robolectric does not pass results between activities by itself, so the edit screen's
        // code and intent go to main explicitly.
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppRun.settle();

        assertEquals("The Legend of Zelda", column(id, "title"));
        assertEquals("Nintendo", column(id, "developer"));
        File cover = new File(PathsManager.getBoxartsDir("nes"), "zelda.png");
        // The picked image is copied to the rom-named cover zelda.png, and its green pixel shows
        // the copy came from the picked file.
        assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeFile(cover.getPath()).getPixel(0, 0));
        View screen = tagged(main, "singleGameFragment").getView();
        assertEquals("The Legend of Zelda", ((TextView) screen.findViewById(R.id.game_title)).getText().toString());
        // The game screen reloads both the new title and the new cover.
        Drawable shown = image((ImageView) screen.findViewById(R.id.background_view), android.graphics.drawable.BitmapDrawable.class);
        assertEquals(Color.GREEN, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(0, 0));
    }

    @Test
    public void shuffleOpensTheOnlyGameOfAPlatform() throws Exception {
        long id = game("psx", "Wipeout", "wipeout.bin");
        MainActivity main = start();
        click(list(main), "Sony PlayStation");
        // With one game on the platform, shuffle can only open that game, so its id can be
        // asserted.
        drawer(main, R.id.navigation_item_shuffle);
        SingleGameFragment shown = tagged(main, "singleGameFragment");
        assertEquals(id, shown.getArguments().getLong("game_id"));
    }
}
