/*
 * Describes one game platform, built either from its XML definition file or from a database row,
 * and ordered case-insensitively by name so sorted lists read alphabetically. The XML constructor
 * sets an id of -1, a game count of "0" and an empty xmlPath. The cursor constructor leaves
 * extensions and scanMode unset. Both take the color from their source when it is present, and
 * otherwise ask the application tracker for a color keyed by slug.
 */
package com.allenia.gamesome.core.mvvm.model;

import android.database.Cursor;
import android.graphics.Color;

import com.allenia.gamesome.core.GamesomeApplication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.XMLConfiguration;

/**
 * Platform model class.
 */
public class Platform implements Serializable, Comparable<Platform>{
    public String name;
    public String slug;
    public List<String> extensions;
    public int color;
    public String gameCount;
    public long id;
    public String xmlPath;
    public String scanMode;

    /**
     * Platform constructor.
     *
     * @param xmlPlatform XML configuration object.
     */
    public Platform(XMLConfiguration xmlPlatform) {
        this.id = -1;
        this.name = xmlPlatform.getString("name");
        // For a file named "platform_snes.xml" the slug is "snes".
        this.slug = xmlPlatform.getFileName().replace("platform_", "").replace(".xml", "");
        // Splits on a literal pipe, so "smc|sfc" gives ["smc", "sfc"]; Arrays.asList makes the
        // list fixed-size.
        this.extensions = Arrays.asList(xmlPlatform.getString("extension").split("\\|"));
        this.scanMode = xmlPlatform.getString("scanmode");
        this.color = xmlPlatform.containsKey("color") ? Color.parseColor(xmlPlatform.getString("color")) : GamesomeApplication.getTracker().getColor(this.slug);
        this.gameCount = "0";
        this.xmlPath = "";
    }

    /**
     * Platform constructor.
     *
     * @param dbRow DB Cursor object.
     */
    public Platform(Cursor dbRow) {
        this.name = dbRow.getString(dbRow.getColumnIndex("name"));
        this.slug = dbRow.getString(dbRow.getColumnIndex("slug"));
        this.gameCount = dbRow.getString(dbRow.getColumnIndex("games_count"));
        this.color = (dbRow.getString(dbRow.getColumnIndex("color")) != null) ? Color.parseColor(dbRow.getString(dbRow.getColumnIndex("color"))) : GamesomeApplication.getTracker().getColor(this.slug);
        this.id = dbRow.getLong(dbRow.getColumnIndex("_id"));
        this.xmlPath = dbRow.getString(dbRow.getColumnIndex("xml_path"));
    }

    @Override
    public int compareTo(Platform another) {
        return this.name.compareToIgnoreCase(another.name);
    }
}
