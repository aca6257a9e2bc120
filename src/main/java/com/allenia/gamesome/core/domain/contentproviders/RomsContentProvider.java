/*
 * Keeps roms, genres and the game_genre links between them in SQLite through DatabaseHelper.
 * Besides the plain table URIs, query serves computed results: rom counts per system (used by
 * PlatformsContentProvider's platform listing), per-genre game counts, games joined to their genre
 * links, and every genre marked for one game. Deleting roms or genres also deletes their
 * game_genre rows through the ContentResolver, which calls back into this provider. Cursors
 * register their own URI, so the notifyChange calls in insert, delete and update refresh them.
 */
package com.allenia.gamesome.core.domain.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.allenia.gamesome.core.domain.database.DatabaseHelper;

public class RomsContentProvider extends ContentProvider {

	public static final Uri gameCountUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/gamecount");

	public static final Uri romsUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/roms");

	public static final Uri genreCountUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/genrecount");

	public static final Uri genresUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/genres");

	public static Uri gameGenresUri = Uri.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/gamegenres");

	public static Uri gameWithGenreUri = Uri.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/gameWithGenre");

	public static Uri genresOfGameUri = Uri.parse("content://com.allenia.gamesome.core.domain.contentproviders.roms/genresOfGame");

	private static final UriMatcher uriMatcher;

	private DatabaseHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "gamecount", 4);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "genrecount", 6);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "gamegenres", 5);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "genres", 3);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "roms", 1);
		// The # wildcard only matches digits, so the id that query appends to the SQL in case 2 is
		// always numeric.
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "roms/#", 2);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "gameWithGenre", 8);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.roms", "genresOfGame", 9);
	}

	public RomsContentProvider() {
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		final SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (uriMatcher.match(uri)) {
			case 1: {
				result = db.query("roms", projection, selection, selectionArgs, null, null,
						sortOrder);
				result.setNotificationUri(getContext().getContentResolver(), romsUri);
				break;
			}
			case 2: {
				final String itemId = uri.getLastPathSegment();
				result = db.query("roms", projection, "_id = " + itemId,
						null, null, null, null);
				result.setNotificationUri(getContext().getContentResolver(), romsUri);
				break;
			}
			case 3: {
				result = db.query("genres", projection, selection, selectionArgs, null,
						null, "genre ASC");
				result.setNotificationUri(getContext().getContentResolver(), genresUri);
				break;
			}
			case 4: {
				// Grouping by system gives one row per platform slug with its rom count in column
				// cnt.
				final String[] proj = { "system", "COUNT(*) AS cnt" };
				result = db.query("roms", proj, null, null, "system",
						null, null);
				result.setNotificationUri(getContext().getContentResolver(), gameCountUri);
				break;
			}
			case 5: {
				result = db.query("game_genre", projection, selection, selectionArgs,
						null, null, sortOrder);
				result.setNotificationUri(getContext().getContentResolver(), gameGenresUri);
				break;
			}
			case 6: {
				// The LEFT JOIN keeps genres that have no games; for those, games_count is null
				// rather than 0.
				final String GENRE_FULL_COUNT_QUERY = "SELECT * FROM " + "genres"
						+ " LEFT JOIN (SELECT " + "genre_id" + ", COUNT(*) AS "
						+ "games_count" + " FROM " + "game_genre" + " GROUP BY "
						+ "genre_id" + ") ON " + "_id" + " = "
						+ "genre_id" + " ORDER BY " + "genre" + " ASC";
				
				result = db.rawQuery(GENRE_FULL_COUNT_QUERY, null);
				result.setNotificationUri(getContext().getContentResolver(), genreCountUri);
				break;
			}
			case 8: {
				// The caller's selection becomes the WHERE clause, with selectionArgs bound to its
				// placeholders. Only games that have at least one genre link can match.
				final String query = "SELECT * FROM game_genre JOIN (SELECT * FROM roms) ON game_id = _id WHERE "
						+ selection + " ORDER BY title ASC";
				result = db.rawQuery(query, selectionArgs);
				result.setNotificationUri(getContext().getContentResolver(), gameWithGenreUri);
				break;
			}
			case 9: {
				// The selection filters the links before the join. For example, "game_id = ?" with
				// {"7"} lists every genre once, with game_id set to 7 where game 7 has that genre
				// and null otherwise.
				final String query = "SELECT genres.*, game_genre.game_id FROM genres LEFT JOIN "
						+ "(SELECT * FROM game_genre WHERE " + selection + ") AS game_genre "
						+ " ON genres._id = game_genre.genre_id ORDER BY genres.genre ASC";
				result = db.rawQuery(query, selectionArgs);
				result.setNotificationUri(getContext().getContentResolver(), genresOfGameUri);
			}
		}

		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri result;

		switch (uriMatcher.match(uri)) {
			case 1: {
				final long id = db.insert("roms", null, values);

				getContext().getContentResolver().notifyChange(uri, null);
				// The returned URI ends in the new row id.
				result = Uri.parse(romsUri + "/" + id);
				break;
			}
			case 3: {
				// CONFLICT_IGNORE leaves an existing duplicate untouched. insertWithOnConflict
				// then returns -1, so the URI ends in "/-1".
				final long id = db.insertWithOnConflict("genres", null, values,
						SQLiteDatabase.CONFLICT_IGNORE);

				getContext().getContentResolver().notifyChange(uri, null);
				result = Uri.parse(genresUri + "/" + id);
				break;
			}
			case 5: {
				final long id = db.insertWithOnConflict("game_genre", null, values,
						SQLiteDatabase.CONFLICT_IGNORE);

				getContext().getContentResolver().notifyChange(uri, null);
				result = Uri.parse(gameGenresUri + "/" + id);
				break;
			}
			// genresOfGame accepts inserts as well; they land in the same game_genre table as the
			// gamegenres URI.
			case 9: {
				final long id = db.insertWithOnConflict("game_genre", null, values,
						SQLiteDatabase.CONFLICT_IGNORE);

				getContext().getContentResolver().notifyChange(uri, null);
				Log.i("Inserting", "Result " + id);
				result = Uri.parse(genresOfGameUri + "/" + id);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI (" + uri + ")");
		}

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = 0;

		switch (uriMatcher.match(uri)) {
			case 1: {
				final String[] proj = { "_id" };
				// The matching ids are collected first, because their links have to be removed
				// before the roms rows they point to.
				Cursor c = db.query("roms", proj, selection, selectionArgs, null, null, null);

				if (c.getCount() == 0) {
					c.close();
					// No matching roms returns at once, without a change notification.
					return 0;
				} else {
					// Remove the genre links of every matching game first
					c.moveToNext();
					while (!c.isAfterLast()) {
						final String id = c.getString(c.getColumnIndex("_id"));
						// Goes back through the resolver to case 5 of this provider, once per
						// game.
						getContext().getContentResolver().delete(gameGenresUri, "game_id = ?", new String[] { id });
						c.moveToNext();
					}

					c.close();
					result = db.delete("roms", selection, selectionArgs);
				}
				break;
			}
			case 3: {
				result = db.delete("genres", selection, selectionArgs);
				// The same selectionArgs are reused as genre_id, so this only works when the
				// selection filters on a single genre id, for example "_id = ?" with {"3"}.
				getContext().getContentResolver().delete(gameGenresUri, "genre_id = ?",
						selectionArgs);
				// Returns directly, so the only notification sent here comes from the nested
				// delete on gameGenresUri.
				return result;
			}
			case 5: {
				result = db.delete("game_genre", selection, selectionArgs);
				break;
			}
			case 9: {
				result = db.delete("game_genre", selection, selectionArgs);
				Log.i("Deleting", "Result " + result);
				break;
			}
		}

		// Sent for every other URI, including ones that match no case, in which case 0 is
		// returned.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = 0;

		switch (uriMatcher.match(uri)) {
			case 1: {
				// Only the roms URI is updatable; any other URI returns 0 without writing.
				result = db.update("roms", values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}
		}
		return result;
	}
}
