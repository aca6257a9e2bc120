/*
 * Models a game system built from a platform XML config, a database cursor row, or a numbered
 * placeholder, plus a fixed Android entry and the EMPTY sentinel. Each source sets its own fields;
 * colour comes from the config or row when present, else from the application cache keyed by slug
 * or name. Platforms sort by name ignoring case.
 */
package com.allenia.gamesome.v2.core.mvvm.model;

import android.database.Cursor;
import android.graphics.Color;

import com.allenia.gamesome.v2.core.GamesomeApplication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.XMLConfiguration;

public class Platform implements Serializable, Comparable<Platform> {

	public long id;              // Database ID
	public String name;          // System Name
	public String slug;          // System slug (Will be used for platform icon)
	public List<String> extensions;         // List of System extensions, separated by | in the xml
	public String scanMode;        // Scan mode
	public String gameCount;		// Gamecounts for the component
	public String xmlPath;
	public int color;	// Theme color for platform

	// Platform without data, see isEmpty()
	public static Platform EMPTY = new Platform();

	private Platform() {}

	/**
	 * True for EMPTY and for any instance whose name was never set.
	 */
	public boolean isEmpty() {
		return name == null;
	}
	
	public Platform(XMLConfiguration config) {
		id = -1;
		name = config.getString("name");
		// The slug comes from the config file name, e.g. "platform_snes.xml" gives "snes".
		slug = config.getFileName().replace("platform_", "").replace(".xml", "");
		// Extensions are "|"-separated, e.g. "smc|sfc" gives ["smc", "sfc"]; Arrays.asList returns
		// a fixed-size list.
		extensions = Arrays.asList(config.getString("extension").split("\\|"));
		scanMode = config.getString("scanmode");

		color = config.containsKey("color")
				? Color.parseColor(config.getString("color"))
				: GamesomeApplication.getCache().getColor(slug);

		gameCount = "0";
		xmlPath = "";
	}

	public Platform(Cursor cursor) {
		name = cursor.getString(cursor.getColumnIndex("name"));
		slug = cursor.getString(cursor.getColumnIndex("slug"));
		gameCount = cursor.getString(cursor.getColumnIndex("games_count"));

		// A row without a colour gets a cached one; a null slug uses the key "Gamesome".
		color = cursor.getString(cursor.getColumnIndex("color")) == null
				? GamesomeApplication.getCache().getColor(slug == null ? "Gamesome" : slug)
				: Color.parseColor(cursor.getString(cursor.getColumnIndex("color")));

		id = cursor.getLong(cursor.getColumnIndex("_id"));
		xmlPath = cursor.getString(cursor.getColumnIndex("xml_path"));
	}

	/**
	 * Numbered placeholder: pos 3 gives name "Item 3", slug "item3" and id 3.
	 */
	public Platform(int pos) {
		name = "Item " + pos;
		slug = "item" + pos;
		gameCount = "0";
		color = GamesomeApplication.getCache().getColor(name);
		id = pos;
		xmlPath = "";
	}
	
	@Override
	public int compareTo(Platform comparablePlatform) {
		// Case is ignored, so "nes" and "NES" compare equal.
		return name.compareToIgnoreCase(comparablePlatform.name);
	}

	public static Platform androidPlatform() {
		Platform android = new Platform();
		android.id = -1;
		android.name = "Android";
		android.slug = "android";
		// The Android platform has no file extensions, unlike XML-based platforms.
		android.extensions = null;
		android.scanMode = "3";
		android.gameCount = "0";
		android.color = Color.parseColor("#A4C639");
		android.xmlPath = "";

		return android;
	}
}
