/*
 * Builds a serializable game record from the current row of a ROM cursor, reading each column by
 * name. The cover URL is chosen by setCoverURL, which prefers a local boxart PNG named after the
 * ROM file and otherwise uses the row's cover_url column.
 */
package com.allenia.gamesome.v2.core.mvvm.model;

import android.database.Cursor;

import com.allenia.gamesome.v2.core.files.PathsManager;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;

public class Game implements Serializable {

    public Long id;	                // Database ID
    public String path;              	// Full path to the ROM
    public String system;            	// System Slug
    public String title;	            // ROM title
    public String coverUrl;			// Boxart image url
    public Boolean favorite;
    public Boolean finished;
    public String lastPlayed;
    public Integer timesPlayed;
    public String coverName; 			// Boxart filename

    public Game(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        path = cursor.getString(cursor.getColumnIndex("path"));
        system = cursor.getString(cursor.getColumnIndex("system"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        lastPlayed = cursor.getString(cursor.getColumnIndex("last_played"));
        timesPlayed = cursor.getInt(cursor.getColumnIndex("times_played"));
        // Any stored value other than "0" counts as true, including a null column, since
        // "0".equals(null) is false.
        favorite = !"0".equals(cursor.getString(cursor.getColumnIndex("favorite")));
        finished = !"0".equals(cursor.getString(cursor.getColumnIndex("finished")));
        coverUrl = setCoverURL(cursor);
        // Keeps the last path segment with its extension, e.g. "/roms/Mario.smc" gives
        // "Mario.smc".
        coverName = new File(cursor.getString(cursor.getColumnIndex("path"))).getName();
    }

    /**
     * Reads system and path from the cursor's current row and returns the URL; it sets no field.
     */
    public static String setCoverURL(Cursor cursor) {
        String coverURL;
        String system = cursor.getString(cursor.getColumnIndex("system"));

        File rom = new File(cursor.getString(cursor.getColumnIndex("path")));

        String romSlug;
        // Android rows keep the whole name, so a package-like path "com.example.app" is not cut to
        // "com.example"; other ROMs drop the extension, "Mario.smc" becoming "Mario".
        if ("android".equals(system))
            romSlug = rom.getName();
        else
            romSlug = FilenameUtils.removeExtension(rom.getName());

        File image = new File(PathsManager.getBoxartsDir(system), romSlug + ".png");

        if (image.exists()) {
            coverURL = "file://" + image.getAbsolutePath();
        } else {
            coverURL = cursor.getString(cursor.getColumnIndex("cover_url"));
        }

        return coverURL;
    }

}
