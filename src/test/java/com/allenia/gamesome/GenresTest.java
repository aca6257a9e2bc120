package com.allenia.gamesome;

import static com.allenia.gamesome.GamesTest.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.mobile.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Genres from the main screen: the list with counts, a new genre, removing one, a game's genres. */
@RunWith(RobolectricTestRunner.class)
public class GenresTest {

    @After
    public void tearDown() {
        GamesTest.reset();
    }

    static long genre(String name, long... games) {
        ContentValues v = new ContentValues();
        v.put("genre", name);
        long id = Long.parseLong(AppRun.app().getContentResolver().insert(RomsContentProvider.genresUri, v).getLastPathSegment());
        for (long game : games) {
            ContentValues link = new ContentValues();
            link.put("game_id", game);
            link.put("genre_id", id);
            AppRun.app().getContentResolver().insert(RomsContentProvider.gameGenresUri, link);
        }
        return id;
    }

    static int count(android.net.Uri uri, String where, String... args) {
        try (Cursor c = AppRun.app().getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    static MainActivity genres() throws Exception {
        MainActivity main = start();
        nav(main, R.id.navigation_item_genres);
        return main;
    }

    @Test
    public void genresListWithCountsOpensAGenresGames() throws Exception {
        long zelda = game("nes", "Zelda", "zelda.nes"), mario = game("nes", "Mario", "mario.nes");
        game("nes", "Tetris", "tetris.nes");
        genre("Action", zelda, mario);
        genre("Puzzle");
        MainActivity main = genres();
        for (int mode = 0; mode < 2; mode++) {
            RecyclerView list = list(main);
            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(hasText(row(list, "Action"), "2 games"));
            assertTrue(hasText(row(list, "Puzzle"), "0 games"));
            menu(main, R.id.item_view_mode);
        }
        assertEquals("GRID", UiHelper.getPreference("VIEW_MODE", null));

        click(row(list(main), "Action"));
        assertEquals("Action", main.getSupportActionBar().getTitle());
        RecyclerView games = list(main);
        assertEquals(2, games.getAdapter().getItemCount());
        row(games, "Mario");
        row(games, "Zelda");
    }

    @Test
    public void newGenreIsAddedAndBadNamesRefused() throws Exception {
        MainActivity main = genres();
        for (String name : new String[]{"RPG", "", "Shoot/Run"}) {
            menu(main, R.id.item_add_new_genre);
            AppCompatDialogFragment dialog = dialog(main, "NEW_GENRE");
            ((EditText) dialog.getDialog().findViewById(R.id.genre_name_edittext)).setText(name);
            button(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(1, count(RomsContentProvider.genresUri, null));
        assertEquals(main.getString(R.string.genre_name_error), snackbar(main));
        row(list(main), "RPG");
    }

    @Test
    public void longPressRemovesAGenreAndItsLinks() throws Exception {
        long zelda = game("nes", "Zelda", "zelda.nes");
        genre("Action", zelda);
        genre("Puzzle", zelda);
        MainActivity main = genres();
        RecyclerView list = list(main);
        assertTrue(row(list, "Puzzle").performLongClick());
        button(dialog(main, "delete_genre"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(main).getAdapter().getItemCount());
        row(list(main), "Action");
        assertEquals(1, count(RomsContentProvider.gameGenresUri, "game_id = ?", "" + zelda));
    }

    @Test
    public void genreCheckboxesAddAndRemoveAGamesGenres() throws Exception {
        long zelda = game("nes", "Zelda", "zelda.nes");
        long action = genre("Action", zelda);
        long puzzle = genre("Puzzle");
        MainActivity main = gameScreen("Zelda");
        click(row(list(main), "Edit genres"));
        AppCompatDialogFragment dialog = dialog(main, "game_genres_picker");
        RecyclerView boxes = (RecyclerView) dialog.getView().findViewById(R.id.dialog_recycler_view);
        assertTrue(((CheckBox) row(boxes, "Action").findViewById(R.id.item_checkbox)).isChecked());
        assertFalse(((CheckBox) row(boxes, "Puzzle").findViewById(R.id.item_checkbox)).isChecked());

        click(row(boxes, "Puzzle"));
        assertTrue(((CheckBox) row(boxes, "Puzzle").findViewById(R.id.item_checkbox)).isChecked());
        click(row(boxes, "Action"));
        assertFalse(((CheckBox) row(boxes, "Action").findViewById(R.id.item_checkbox)).isChecked());
        assertEquals(0, count(RomsContentProvider.gameGenresUri, "genre_id = ?", "" + action));
        assertEquals(1, count(RomsContentProvider.gameGenresUri, "game_id = ? AND genre_id = ?", "" + zelda, "" + puzzle));
    }
}
