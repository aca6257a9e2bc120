/*
 * Opens the "gamesome" SQLite database at schema version 7, which holds one games table of ROM
 * metadata. A fresh install gets the full table from onCreate. An existing database is brought up
 * to date by onUpgrade, which adds the columns that later versions introduced.
 */
package com.allenia.gamesome.v1.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GamesomeDatabaseHelper extends SQLiteOpenHelper {
	public GamesomeDatabaseHelper(Context context) {
		super(context, "gamesome", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// hash is NOT NULL UNIQUE, so a second row with the same hash is refused. The visible and
		// favorite columns default to 0.
		db.execSQL(
				"CREATE TABLE games("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "hash CHAR(40) NOT NULL UNIQUE,"
				+ "uriPath TEXT,"
				+ "serial TEXT NOT NULL,"
				+ "systemID TEXT NOT NULL,"
				+ "title TEXT NOT NULL,"
				+ "genres TEXT,"
				+ "description TEXT,"
				+ "cover TEXT,"
				+ "fanart TEXT,"
				+ "regions TEXT,"
				+ "date TEXT,"
				+ "releaseIds TEXT,"
				+ "visible INTEGER NOT NULL DEFAULT 0,"
				+ "favorite INTEGER NOT NULL DEFAULT 0);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(this.getClass().getName(), "Upgrading database to v" + newVersion + " (you have v" + oldVersion + ")...");
		// The upgrade steps are cumulative and run in order: a v4 database gets visible and then
		// favorite, a v5 database gets only favorite, and a v6 database runs neither.
		if (oldVersion < 5) {
			String sql = "ALTER TABLE games ADD COLUMN visible INTEGER NOT NULL DEFAULT 0;";
			db.execSQL(sql);
		}
		if (oldVersion < 6) {
			String sql = "ALTER TABLE games ADD COLUMN favorite INTEGER NOT NULL DEFAULT 0;";
			db.execSQL(sql);
		}
	}
}
