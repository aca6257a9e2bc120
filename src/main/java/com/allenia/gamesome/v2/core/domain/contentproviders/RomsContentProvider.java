/*
 * Exposes the roms, genres and game_genre tables from RomsDatabaseHelper's database, plus joined
 * views: per-system game counts, per-genre game counts, games with a genre and genres of a game.
 * Each query registers its cursor on a fixed URI of this class rather than on the request URI,
 * while each write notifies the request URI. A cursor is therefore refreshed only by writes sent
 * to its fixed URI. Deleting roms first removes their game_genre links through the resolver and
 * then the rows themselves. The per-system counts feed the platform list in
 * PlatformsContentProvider.
 */
package com.allenia.gamesome.v2.core.domain.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.database.RomsDatabaseHelper;

public class RomsContentProvider extends ContentProvider {

    public static final Uri gameCountUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/gamecount");
    public static final Uri romsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/roms");
    public static final Uri genreCountUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/genrecount");
    public static final Uri genresUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/genres");
    public static Uri gameGenresUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/gamegenres");
    public static Uri gameWithGenreUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/gameWithGenre");
    public static Uri genresOfGameUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.roms/genresOfGame");

    private RomsDatabaseHelper dbHelper;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int GAMECOUNTS = 4;
    private static final int ALLROMS = 1;
    private static final int ROMBYID = 2;
    private static final int ALLGENRES = 3;
    private static final int GAMEGENRES = 5;
    private static final int GENRECOUNTS = 6;
    private static final int GAMEWITHGENRE = 8;
    private static final int GENRESOFGAME = 9;

    static {
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "gamecount", GAMECOUNTS);

        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "genrecount", GENRECOUNTS);

        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "gamegenres", GAMEGENRES);

        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "genres", ALLGENRES);

        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "roms", ALLROMS);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "roms/#", ROMBYID);

        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "gameWithGenre", GAMEWITHGENRE);

        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.roms", "genresOfGame", GENRESOFGAME);
    }

    public RomsContentProvider() {
    }

    @Override
    public boolean onCreate() {
        /** initialise the data access helper class for the ContentProvider */
        this.dbHelper = new RomsDatabaseHelper(this.getContext());
        return true;
    }

    /**
     * A URI that matches no case reaches no branch and returns null without registering for
     * notifications.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        /** get the readable database connection */
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        /** store the cursor to return */
        Cursor result = null;
        /** run the uriMatcher to match the given uri to a code */
        int sqlMatch = uriMatcher.match(uri);
        /** depending on the sqlMatch perform a sql query below */
        switch(sqlMatch) {
            /** return the ROM with the specific id for this ROM */
            case ROMBYID:
                // The numeric last segment (digits only, as roms/# requires) becomes the _id
                // filter, and the caller's selection and sort order are unused. The cursor listens
                // on romsUri, so writes notifying romsUri refresh it.
                result = db.query("roms", projection, "_id = " + uri.getLastPathSegment(), null, null, null, null);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.romsUri);
                break;
            /** return all the ROMs matching the selection */
            case ALLROMS:
                result = db.query("roms", projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.romsUri);
                break;
            case GAMECOUNTS:
                // Groups roms by system into rows (system, cnt) and ignores the caller's
                // projection, selection and sort. PlatformsContentProvider reads column 0 as the
                // slug and column 1 as the count, so this column order must stay.
                result = db.query("roms", new String[]{"system", "COUNT(*) AS cnt"}, null, null, "system", null, null);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.gameCountUri);
                break;
            case ALLGENRES:
                result = db.query("genres", projection, selection, selectionArgs, null, null, "genre ASC");
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.genresUri);
                break;
            case GENRECOUNTS:
                // The LEFT JOIN keeps genres that have no games, and their games_count is NULL
                // rather than 0. For example, genre A with two links and genre B with none give
                // rows (A, 2) and (B, NULL).
                String genreQuery = "SELECT * FROM genres"
                        + " LEFT JOIN " + "(SELECT genre_id, COUNT(*) AS games_count"
                        + " FROM game_genre"
                        + " GROUP BY genre_id) ON "
                        + "_id = genre_id"
                        + " ORDER BY genre ASC";
                result = db.rawQuery(genreQuery, null);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.genreCountUri);
                break;
            case GAMEGENRES:
                result = db.query("game_genre", projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.gameGenresUri);
                break;
            case GAMEWITHGENRE:
                // selection becomes the WHERE clause, and selectionArgs bind its ? marks. A null
                // selection yields the text WHERE null, which matches no rows.
                String gamesWithGenreSql = "SELECT * FROM game_genre"
                        + " JOIN " + "(SELECT * FROM roms)"
                        + " ON game_id = _id"
                        + " WHERE " + selection + " ORDER BY title ASC";
                result = db.rawQuery(gamesWithGenreSql, selectionArgs);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.gameWithGenreUri);
                break;
            case GENRESOFGAME:
                // The filter runs inside the subquery, so every genre is returned. For example,
                // game_id = ? with argument 5 lists all genres, with game_id 5 only beside the
                // ones linked to game 5 and NULL elsewhere.
                String genresOfGameSql = "SELECT genres.*, game_genre.game_id"
                        + " FROM genres"
                        + " LEFT JOIN " + "(SELECT * FROM game_genre WHERE " + selection + ") AS game_genre "
                        + " ON genres._id = game_genre.genre_id"
                        + " ORDER BY genres.genre ASC";
                result = db.rawQuery(genresOfGameSql, selectionArgs);
                result.setNotificationUri(this.getContext().getContentResolver(), RomsContentProvider.genresOfGameUri);
                break;
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The first switch writes and notifies, and the second builds the returned URI as the matching
     * base URI plus the row id, e.g. .../roms/12. Any other URI, including roms/#, writes nothing
     * and throws IllegalArgumentException from the second switch.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long id = -1;
        int uriMatch = RomsContentProvider.uriMatcher.match(uri);
        switch(uriMatch) {
            case ALLROMS:
                // db.insert returns -1 on error, and that -1 then ends up in the returned URI.
                id = db.insert("roms", null, values);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ALLGENRES:
                // CONFLICT_IGNORE keeps an existing row when the new one clashes with a
                // constraint.
                id = db.insertWithOnConflict("genres", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            case GAMEGENRES:
                id = db.insertWithOnConflict("game_genre", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Writes the same game_genre table as GAMEGENRES but notifies the genresOfGame URI,
            // which is the URI the GENRESOFGAME query listens on.
            case GENRESOFGAME:
                id = db.insertWithOnConflict("game_genre", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                this.getContext().getContentResolver().notifyChange(uri, null);
                Log.i("Inserting", "Result " + id);
                break;
        }
        switch (RomsContentProvider.uriMatcher.match(uri)) {
            case ALLROMS:
                uri = Uri.parse(RomsContentProvider.romsUri + "/" + id);
                break;
            case ALLGENRES:
                uri = Uri.parse(RomsContentProvider.genresUri + "/" + id);
                break;
            case GAMEGENRES:
                uri = Uri.parse(RomsContentProvider.gameGenresUri + "/" + id);
                break;
            case GENRESOFGAME:
                uri = Uri.parse(RomsContentProvider.genresOfGameUri + "/" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI (" + uri + ")");
        }
        return uri;
    }

    /**
     * Returns the number of deleted rows. For roms, 0 is returned early when nothing matches,
     * which also skips the final notification.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletes = 0;
        Cursor games;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int uriMatch = RomsContentProvider.uriMatcher.match(uri);
        switch(uriMatch) {
            case ALLROMS:
                // Game ids are read before the rows are removed so their game_genre links can be
                // found. Each link removal goes through the resolver to the gamegenres URI, which
                // this provider handles as GAMEGENRES.
                games = db.query("roms", new String[] {"_id"}, selection, selectionArgs, null, null, null);
                if(games.getCount() != 0) {
                    // The first moveToNext moves the cursor from before the first row onto the
                    // first row.
                    games.moveToNext();
                    /** remove the genre links of every game before deleting the games */
                    while(!games.isAfterLast()) {
                        String gameId = games.getString(games.getColumnIndex("_id"));
                        this.getContext().getContentResolver().delete(RomsContentProvider.gameGenresUri, "game_id = ?", new String[] {gameId});
                        games.moveToNext();
                    }
                    games.close();
                    deletes = db.delete("roms", selection, selectionArgs);
                } else {
                    games.close();
                    return 0;
                }
                break;
            case ALLGENRES:
                deletes = db.delete("genres", selection, selectionArgs);
                // The link cleanup binds the caller's selectionArgs to genre_id = ?, so it only
                // matches when those arguments hold just the genre id. For example, selection _id
                // = ? with {3} removes genre 3 and its links.
                this.getContext().getContentResolver().delete(RomsContentProvider.gameGenresUri, "genre_id = ?", selectionArgs);
                break;
            case GAMEGENRES:
                deletes = db.delete("game_genre", selection, selectionArgs);
                break;
            case GENRESOFGAME:
                deletes = db.delete("game_genre", selection, selectionArgs);
                Log.i("Deleting", "Result " + deletes);
                break;
        }
        // Notifies the request URI after every branch, including unmatched URIs that delete
        // nothing.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return deletes;
    }

    /**
     * Only the roms URI can be updated; any other URI returns 0 without notifying.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int uriMatch = RomsContentProvider.uriMatcher.match(uri);
        switch(uriMatch) {
            case ALLROMS:
                updated = db.update("roms", values, selection, selectionArgs);
                this.getContext().getContentResolver().notifyChange(uri, null);
                Log.i("Updated", "Updated " + updated + " Games");
                break;

        }
        return updated;
    }

}
