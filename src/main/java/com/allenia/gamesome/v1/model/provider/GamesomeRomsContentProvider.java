/*
 * Exposes the games table through a content provider. The path "roms" matches the whole table, and
 * "roms/#" matches one row by _id. Queries are accepted only when every requested column is in the
 * fixed projection list. Returned cursors watch CONTENT_URI, while inserts, updates and deletes
 * notify the URI of the request. The database helper is created in onCreate and shared by every
 * operation.
 */
package com.allenia.gamesome.v1.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.allenia.gamesome.v1.model.GamesomeDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class GamesomeRomsContentProvider extends ContentProvider {

	/**
	 * Used both to build CONTENT_URI and to register the matcher patterns, so it must equal the
	 * authority the provider is declared with.
	 */
	private static final String AUTHORITY_V3 = "com.allenia.gamesome.v1.mode.provider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY_V3 + "/roms");

	private static final UriMatcher sUriMatcher;

	private static final int ROMS = 1;
	/**
	 * Codes returned by sUriMatcher. A URI that matches neither pattern yields UriMatcher.NO_MATCH
	 * and falls to the default branches.
	 */
	private static final int ROMS_FOR_ID = 3;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY_V3, "roms", ROMS);
		sUriMatcher.addURI(AUTHORITY_V3, "roms/#", ROMS_FOR_ID);
	}

	/**
	 * The only column names hasValidColumns accepts. They correspond to the columns created by
	 * GamesomeDatabaseHelper.
	 */
	private static final String[] projection = new String[] {
		"_id",
		"hash",
		"uriPath",
		"systemID",
		"serial",
		"title",
		"genres",
		"description",
		"cover",
		"fanart",
		"regions",
		"date",
		"releaseIds",
		"visible",
		"favorite"
	};

	private GamesomeDatabaseHelper dbHelper;


	@Override
	public boolean onCreate() {
		dbHelper = new GamesomeDatabaseHelper(getContext());

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// If columns is null or names an unknown column, the method returns null without opening
		// the database or checking the URI.
		if (hasValidColumns(columns)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (sUriMatcher.match(uri)) {
				case ROMS:
					// The caller's selection and arguments apply, but the sortOrder argument is
					// not used; rows always come back ordered by title.
					cursor = db.query("games", columns, selection, selectionArgs, null, null, "title ASC");
					cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
					break;
				case ROMS_FOR_ID:
					// For roms/42, the last segment "42" produces the clause _id = 42. The #
					// pattern only matches numeric segments, and the caller's selection is not
					// applied.
					cursor = db.query("games", columns, "_id = " + uri.getLastPathSegment(), null, null, null, null);
					cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI (" + uri + ")");
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		long id;
		switch (sUriMatcher.match(uri)) {
			case ROMS:
				// SQLiteDatabase.insert returns -1 when the row is rejected (for example, a
				// duplicate hash), and that value ends up in the returned URI.
				id = db.insert("games", null, contentValues);
				getContext().getContentResolver().notifyChange(uri, null);
				return Uri.parse(CONTENT_URI + "/" + id);
			default:
				throw new IllegalArgumentException("Unknown URI (" + uri + ")");

		}
	}

	@Override
	public int delete(Uri uri, String s, String[] strings) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsAffected = 0;
		// Only roms/# deletes anything. Any other URI leaves rowsAffected at 0, but a change
		// notification is still sent for it.
		switch (sUriMatcher.match(uri)) {
			case ROMS_FOR_ID:
				rowsAffected = db.delete("games", "_id = " + uri.getLastPathSegment(), null);
				break;
		}
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsAffected;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int rowsAffected;
		switch (sUriMatcher.match(uri)) {
			// Updates only address a single row. The whole-table URI falls to the default branch
			// and throws.
			case ROMS_FOR_ID:
				rowsAffected = db.update("games", contentValues, "_id = " + uri.getLastPathSegment(), null);
				getContext().getContentResolver().notifyChange(uri, null);

				break;
			default:
				throw new IllegalArgumentException("Unknown URI (" + uri + ")");
		}

		return rowsAffected;
	}

	private boolean hasValidColumns(String[] columns) {
		boolean hasValidColumns = false;
		if (columns != null) {
			// The check is by set inclusion, so order and duplicates do not matter. For example,
			// {"title", "cover"} passes, while {"title", "foo"} fails and is logged.
			HashSet<String> requestedColumns =
				new HashSet<String>(Arrays.asList(columns));
			HashSet<String> availableColumns =
				new HashSet<String>(Arrays.asList(projection));
			// Check if all columns are available
			if (availableColumns.containsAll(requestedColumns)) {
				hasValidColumns = true;
			} else {
				Log.e("checkColumns",
					  "Invalid request: " + Arrays.toString(columns));
			}
		}

		return hasValidColumns;
	}
}
