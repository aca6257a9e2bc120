/*
 * Read-only content provider over the database reached through OpenVGDBHelper. query maps each of
 * three URIs to one table and returns a cursor registered for change notification on that same
 * URI. insert, update, delete and getType do no work and return null or zero.
 */
package com.allenia.gamesome.core.domain.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.allenia.gamesome.core.domain.db.OpenVGDBHelper;

public class OpenVGDBContentProvider extends ContentProvider {

    public static final Uri GAMES_URI = Uri.parse("content://com.allenia.gamesome.core.domain.contentproviders.ovgdb/games");
    public static final Uri SYSTEMS_URI = Uri.parse("content://com.allenia.gamesome.core.domain.contentproviders.ovgdb/systems");
    public static final Uri ROMS_URI = Uri.parse("content://com.allenia.gamesome.core.domain.contentproviders.ovgdb/roms");
    private OpenVGDBHelper dbHelper;
    // used for the UriMatcher
    private static final int GAMES = 1;
    private static final int SYSTEMS = 2;
    private static final int ROMS = 3;
    /**
     * The paths roms, games and systems map to ROMS, GAMES and SYSTEMS; any other URI matches
     * NO_MATCH (-1).
     */
    private static final UriMatcher uriMatcher;

    // Prepare the UriMatcher
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.ovgdb", "roms", ROMS);
        uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.ovgdb", "games", GAMES);
        uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.ovgdb", "systems", SYSTEMS);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new OpenVGDBHelper(getContext());
        // No database is opened here; query calls getReadableDatabase on every request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case GAMES:
                // A games URI reads the RELEASES table. The caller supplies the projection,
                // selection and sort order, and no grouping is applied.
                cursor = db.query("RELEASES", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), GAMES_URI);
                break;
            case SYSTEMS:
                cursor = db.query("SYSTEMS", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), SYSTEMS_URI);
                break;
            case ROMS:
                cursor = db.query("ROMs", projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), ROMS_URI);
                break;
        }

        // Null for an unmatched URI, so callers must handle a null cursor.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and update and delete report zero rows
        // changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
