/*
 * Defines the app's own roms_db schema at version 8: the ROM library, genres, and per-system
 * settings for game folders, scraper, default emulator and default identifier. onCreate builds the
 * full version 8 schema in one transaction for new installs. onUpgrade brings older databases
 * forward through cumulative steps, each applying when the old version is at or below a threshold.
 */
package com.allenia.gamesome.v2.core.domain.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RomsDatabaseHelper extends SQLiteOpenHelper {

    public RomsDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases,
        // so each change to onCreate needs a matching upgrade step.
        super(context, "roms_db" , null , 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQLite","OnCreate");
        // If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back every table created so far; the error is only logged.
        try {
            db.beginTransaction();

            db.execSQL( "CREATE TABLE genres(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "genre VARCHAR(40) NOT NULL UNIQUE);"
            );

            // The composite key allows each game and genre pair only once.
            db.execSQL( "CREATE TABLE game_genre(" +
                    "game_id INTEGER NOT NULL," +
                    "genre_id INTEGER NOT NULL," +
                    "PRIMARY KEY (game_id, genre_id));" );

            // path is unique, so each file has one row; favorite, finished and times_played
            // default to 0 for new rows.
            db.execSQL("CREATE TABLE roms(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "path TEXT NOT NULL UNIQUE," +
                    "system VARCHAR(32) NOT NULL," +
                    "title VARCHAR(1024) NOT NULL," +
                    "release_date VARCHAR (64)," +
                    "developer VARCHAR(64)," +
                    "publisher VARCHAR(64)," +
                    "num_players VARCHAR(16)," +
                    "description TEXT," +
                    "cover_url TEXT," +
                    "favorite INTEGER NOT NULL DEFAULT 0," +
                    "finished INTEGER NOT NULL DEFAULT 0," +
                    "last_played DATETIME," +
                    "times_played INTEGER NOT NULL DEFAULT 0 );");

            db.execSQL("CREATE TABLE system_paths (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "games_path TEXT NOT NULL UNIQUE, " +
                    "slug VARCHAR(32) NOT NULL );");

            // slug is unique, giving each system at most one scraper source; system_emulators and
            // system_identifiers use the same rule.
            db.execSQL("CREATE TABLE system_scrapers (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR(32) NOT NULL UNIQUE, " +
                    "scraper_source VARCHAR(32) NOT NULL, " +
                    "scraper_platform_id VARCHAR(1024) NOT NULL );");

            db.execSQL("CREATE TABLE system_emulators (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR (32) NOT NULL UNIQUE, " +
                    "default_emulator VARCHAR (1024) NOT NULL );");

            db.execSQL("CREATE TABLE system_identifiers (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR (32) NOT NULL UNIQUE, " +
                    "default_identifier VARCHAR (1024) NOT NULL );");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("SQLite",String.valueOf(e.getMessage()));
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Steps are not exclusive: an upgrade from version 3 runs every block from the oldVersion
        // <= 3 check through <= 7, in order.
        if (oldVersion == 1) {
            db.execSQL("CREATE TABLE system_paths (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "games_path TEXT NOT NULL UNIQUE, slug VARCHAR(32) NOT NULL );");
            db.execSQL("CREATE TABLE system_scrapers (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR(32) NOT NULL UNIQUE, scraper_source VARCHAR(32) NOT NULL, " +
                    "scraper_platform_id VARCHAR(1024) NOT NULL );");
        }

        if (oldVersion <= 2) {
            db.execSQL("CREATE TABLE system_emulators (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR (32) NOT NULL UNIQUE, " +
                    "default_emulator VARCHAR (1024) NOT NULL );");
        }

        if (oldVersion <= 3) {
            // Existing rows are cleared before adding the unique index, since creating it fails
            // while duplicate slugs remain.
            db.execSQL("DELETE FROM system_scrapers");
            db.execSQL("CREATE UNIQUE INDEX unique_slug ON system_scrapers(slug)");
        }

        if (oldVersion <= 4) {
            db.execSQL("ALTER TABLE roms ADD COLUMN finished INTEGER NOT NULL DEFAULT 0");
        }

        if (oldVersion <= 5) {
            // Rebuilds the table with slug UNIQUE in its definition, discarding all stored scraper
            // settings; from version 3 or below this follows the index step.
            db.execSQL("DROP TABLE IF EXISTS system_scrapers");
            db.execSQL("CREATE TABLE system_scrapers (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR(32) NOT NULL UNIQUE, " +
                    "scraper_source VARCHAR(32) NOT NULL, " +
                    "scraper_platform_id VARCHAR(1024) NOT NULL );");
        }

        if (oldVersion <= 6) {
            db.execSQL("CREATE TABLE system_identifiers (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "slug VARCHAR (32) NOT NULL UNIQUE, " +
                    "default_identifier VARCHAR (1024) NOT NULL );");
        }

        if (oldVersion <= 7) {
            // Removes settings that point at the igdb source, so those systems have no scraper row
            // afterwards.
            db.execSQL("DELETE FROM system_scrapers WHERE scraper_source = 'igdb'");
        }

    }
}
