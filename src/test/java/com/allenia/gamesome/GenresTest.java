/*
 * Checks the genres screen: the counts per genre in both view modes, opening a genre's games,
 * adding genres while refusing bad names, removing a genre with its game links, and a game's genre
 * check boxes. It reuses GamesTest's start, gameScreen and reset. The genre helper seeds a genre
 * row plus one link row per game id straight through RomsContentProvider, without going through
 * the UI.
 */
package com.allenia.gamesome;

import static com.allenia.gamesome.AppRun.*;
import static com.allenia.gamesome.GamesTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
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
        // start stores its activity and colour map in GamesTest, so GamesTest's reset is what
        // clears them.
        GamesTest.reset();
    }

    static long genre(String name, long... games) {
        // The new genre's id is the last path segment of the URI the insert returns.
        long id = Long.parseLong(insert(RomsContentProvider.genresUri, "genre", name).getLastPathSegment());
        // Ids go in as strings because insert takes its column/value pairs as strings.
        for (long game : games) insert(RomsContentProvider.gameGenresUri, "game_id", "" + game, "genre_id", "" + id);
        return id;
    }

    static MainActivity genres() throws Exception {
        MainActivity main = start();
        drawer(main, R.id.navigation_item_genres);
        return main;
    }

    @Test
    public void genresListWithCountsOpensAGenresGames() throws Exception {
        long zelda = game("nes", "Zelda", "zelda.nes"), mario = game("nes", "Mario", "mario.nes");
        game("nes", "Tetris", "tetris.nes");
        genre("Action", zelda, mario);
        genre("Puzzle");
        MainActivity main = genres();
        // The same checks run in both view modes: once in grid, then after the first toggle in
        // list; the second toggle sets the preference back to GRID.
        for (int mode = 0; mode < 2; mode++) {
            RecyclerView list = list(main);
            assertEquals(2, list.getAdapter().getItemCount());
            // The third game has no genre, so counts come only from link rows: 2 for the first
            // genre and 0 for the second.
            assertTrue(hasText(row(list, "Action"), "2 games"));
            assertTrue(hasText(row(list, "Puzzle"), "0 games"));
            menu(main, R.id.item_view_mode);
        }
        assertEquals("GRID", UiHelper.getPreference("VIEW_MODE", null));

        click(list(main), "Action");
        assertEquals("Action", main.getSupportActionBar().getTitle());
        RecyclerView games = list(main);
        // Only the 2 linked games of the 3 are listed under the genre.
        assertEquals(2, games.getAdapter().getItemCount());
        row(games, "Mario");
        row(games, "Zelda");
    }

    @Test
    public void newGenreIsAddedAndBadNamesRefused() throws Exception {
        MainActivity main = genres();
        // Three attempts: a plain name, an empty one and one holding a slash; only the first is
        // stored.
        for (String name : new String[]{"RPG", "", "Shoot/Run"}) {
            menu(main, R.id.item_add_new_genre);
            AppCompatDialogFragment dialog = tagged(main, "NEW_GENRE");
            ((EditText) dialog.getDialog().findViewById(R.id.genre_name_edittext)).setText(name);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(1, count(RomsContentProvider.genresUri, null));
        // The snackbar holds the message from the last refused name.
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
        // performLongClick returns true only when a listener handled it.
        assertTrue(row(list, "Puzzle").performLongClick());
        settle();
        press(tagged(main, "delete_genre"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(main).getAdapter().getItemCount());
        row(list(main), "Action");
        // The removed genre's link to the game is gone, and its other link remains.
        assertEquals(1, count(RomsContentProvider.gameGenresUri, "game_id = ?", "" + zelda));
    }

    @Test
    public void genreCheckboxesAddAndRemoveAGamesGenres() throws Exception {
        long zelda = game("nes", "Zelda", "zelda.nes");
        long action = genre("Action", zelda);
        long puzzle = genre("Puzzle");
        MainActivity main = gameScreen("Zelda");
        click(list(main), "Edit genres");
        RecyclerView boxes = list(main, "game_genres_picker");
        assertTrue(((CheckBox) row(boxes, "Action").findViewById(R.id.item_checkbox)).isChecked());
        assertFalse(((CheckBox) row(boxes, "Puzzle").findViewById(R.id.item_checkbox)).isChecked());

        // Each click toggles the box and writes or deletes the link row at once.
        click(boxes, "Puzzle");
        assertTrue(((CheckBox) row(boxes, "Puzzle").findViewById(R.id.item_checkbox)).isChecked());
        click(boxes, "Action");
        assertFalse(((CheckBox) row(boxes, "Action").findViewById(R.id.item_checkbox)).isChecked());
        // No links to the unchecked genre remain, and exactly one link joins the game to the newly
        // checked one.
        assertEquals(0, count(RomsContentProvider.gameGenresUri, "genre_id = ?", "" + action));
        assertEquals(1, count(RomsContentProvider.gameGenresUri, "game_id = ? AND genre_id = ?", "" + zelda, "" + puzzle));
    }
}
