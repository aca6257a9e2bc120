/*
 * Exposes the bundled OpenVGDB SQLite database for reading through three content URIs, each mapped
 * to one table: roms to ROMs, games to RELEASES and systems to SYSTEMS. onCreate builds the
 * helper. Each query opens the readable database, matches the URI to a table and tags the cursor
 * with that URI for change notifications. Insert, update, delete and getType do nothing.
 */
package com.allenia.gamesome.v2.core.domain.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.allenia.gamesome.v2.core.domain.database.OpenVgdbHelper;

public class OpenVGDBContentProvider extends ContentProvider {

    public static final Uri gamesUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.ovgdb/games");
    public static final Uri systemsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.ovgdb/systems");
    public static final Uri romsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.ovgdb/roms");

    /**
     * Unregistered URIs match NO_MATCH, which no case of query handles.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private OpenVgdbHelper dbHelper;

    static {
        // These integer codes are the values uriMatcher.match returns and query switches on; they
        // must stay in step with its cases.
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.ovgdb", "roms", 3);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.ovgdb", "games", 1);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.ovgdb", "systems", 2);
    }

    @Override
    public boolean onCreate() {

        dbHelper = new OpenVgdbHelper(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Stays null for a URI none of the three patterns match, so callers get null rather than
        // an exception.
        Cursor res = null;


        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case 3:

                res = db.query("ROMs", projection, selection, selectionArgs, null, null, sortOrder);
                // Registers the cursor against romsUri, so notifyChange on that URI lets observers
                // re-query.
                res.setNotificationUri(getContext().getContentResolver(), romsUri);
                break;
            case 1:

                res = db.query("RELEASES", projection, selection, selectionArgs, null, null, sortOrder);
                res.setNotificationUri(getContext().getContentResolver(), gamesUri);
                break;
            case 2:

                res = db.query("SYSTEMS", projection, selection, selectionArgs, null, null, sortOrder);
                res.setNotificationUri(getContext().getContentResolver(), systemsUri);
                break;
        }

        return res;
    }
}
