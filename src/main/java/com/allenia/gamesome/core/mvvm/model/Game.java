/*
 * Turns one row of a ROM query cursor into a serializable game object. Each column is read by name
 * from the cursor's current position, so the caller must move the cursor to a row first. The cover
 * URL prefers a local PNG stored for the game's system and falls back to the row's cover_url
 * column.
 */
package com.allenia.gamesome.core.mvvm.model;

import android.database.Cursor;
import android.net.Uri;

import com.allenia.gamesome.core.storage.StoragePaths;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;

/**
 * Game model class.
 */
public class Game implements Serializable {
    public Long id;
    public String path;
    public String system;
    public String title;
    public String lastPlayed;
    public Integer timesPlayed;
    public Boolean favorite;
    public Boolean finished;
    public String coverName;
    public String coverUrl;

    /**
     * Game constructor.
     *
     * @param dbRow DB Cursor object.
     */
    public Game(Cursor dbRow) {
        this.id = dbRow.getLong(dbRow.getColumnIndex("_id"));
        this.path = dbRow.getString(dbRow.getColumnIndex("path"));
        this.system = dbRow.getString(dbRow.getColumnIndex("system"));
        this.title = dbRow.getString(dbRow.getColumnIndex("title"));
        this.lastPlayed = dbRow.getString(dbRow.getColumnIndex("last_played"));
        this.timesPlayed = dbRow.getInt(dbRow.getColumnIndex("times_played"));
        // Any value other than the string "0", including a null column, reads as true.
        this.favorite = !("0".equals(dbRow.getString(dbRow.getColumnIndex("favorite"))));
        this.finished = !("0".equals(dbRow.getString(dbRow.getColumnIndex("finished"))));
        this.coverUrl = setCoverURL(dbRow);
        // The ROM's file name with its extension, e.g. "mario.zip" for the path "/roms/mario.zip".
        this.coverName = new File(dbRow.getString(dbRow.getColumnIndex("path"))).getName();
    }

    /**
     * Set the cover URL for a game.
     *
     * @param dbRow DB Cursor object.
     * @return An (optional) image URI as string.
     */
    public static String setCoverURL(Cursor dbRow) {
        String system = dbRow.getString(dbRow.getColumnIndex("system"));
        File gamePath = new File(dbRow.getString(dbRow.getColumnIndex("path")));
        // For the path "/roms/mario.zip" this looks for "mario.png" inside the system's directory
        // from StoragePaths; if that file exists, its file URI is used instead of cover_url.
        File poster = new File(StoragePaths.getSystemDir(system), FilenameUtils.removeExtension(gamePath.getName()) + ".png");

        return poster.exists() ? Uri.fromFile(poster).toString() : dbRow.getString(dbRow.getColumnIndex("cover_url"));
    }
}
