/*
 * Loads and checks XML configuration files for platforms and app shortcuts. It also reads and
 * writes platform data through PlatformsContentProvider: default emulators by slug, and a cached
 * map from slug to color. Both loaders return null instead of throwing when the file cannot be
 * loaded or a required key is missing.
 */
package com.allenia.gamesome.v2.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class PlatformConfigs {
	
	public static XMLConfiguration loadPlatformConfig(File file){
		return loadPlatformConfig(file.getAbsolutePath());
	}
	
	public static XMLConfiguration loadPlatformConfig(String xmlPath){
		try {
			XMLConfiguration conf = new XMLConfiguration();
			conf.setFileName(new File(xmlPath).getName());
			conf.setValidating(false);
			conf.load(new File(xmlPath));

			// Columns that are not read from the XML are skipped
			for(String column : ProjectionColumns.romColumns){
				// Every ROM column must be a key in the XML except _id, slug, xml_path and alias;
				// a file without "extension" is rejected and null is returned.
				if(!conf.containsKey(column) && !column.equals("_id") && !column.equals("slug") && !column.equals("xml_path") && !column.equals("alias")){
					Log.e("XML", "Missing "+column);
					return null;
				}
			}
			
			return conf;
			
		} catch (ConfigurationException e) {
			Log.e("Error", "Unable to load "+xmlPath);
		}
		
		return null;
	}
	
public static XMLConfiguration loadAppConfig(File file){
		
		return loadAppConfig(file.getAbsolutePath());
	}
	
	public static XMLConfiguration loadAppConfig(String xmlPath){
		try {
			XMLConfiguration conf = new XMLConfiguration();
			conf.setValidating(false);
			conf.load(new File(xmlPath));
			
			// All four shortcut columns are required, with no exceptions.
			for(String column : ProjectionColumns.shortcutColumns){
				if(!conf.containsKey(column)){
					Log.e("XML", "Missing "+column);
					return null;
				}
			}
			
			return conf;
			
		} catch (ConfigurationException e) {
			Log.e("Error", "Unable to load "+xmlPath);
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void saveDefaultEmulator(Context c, String emuName, String slug){
		ContentValues cv = new ContentValues();
		cv.put("slug", slug);
		cv.put("default_emulator", emuName);
			
		c.getContentResolver().insert(PlatformsContentProvider.emulatorsUri, cv);

	}

	/**
	 * Returns default_emulator from the first row for the slug, or null when no row exists.
	 */
	public static String getDefaultEmulator(Context c, String slug){

		String emuName = null;

		Cursor cEmu = c.getContentResolver().query(PlatformsContentProvider.emulatorsUri, ProjectionColumns.emulatorColumns, "slug = ?", new String[]{slug}, null);
		
		if(cEmu.getCount()>0 && cEmu.moveToFirst()){
			
			emuName = cEmu.getString(cEmu.getColumnIndex("default_emulator"));
			
		}

		cEmu.close();

		return emuName;		
	}
	
	/**
	 * Filled by getColors and returned to callers as this same shared map.
	 */
	public static final HashMap<String,String> colorsBySlug = new HashMap<>();
	
	public static HashMap<String,String> getColors(Context c){
		// The query runs only while the map is empty, so later calls reuse the loaded colors; a
		// table with no platforms leaves the map empty, and the query runs again on the next call.
		if(colorsBySlug.size()==0){
			colorsBySlug.clear();
			
			Cursor cCols = c.getContentResolver().query(PlatformsContentProvider.platformsUri, ProjectionColumns.platformColumns, null, null, null);
			
			if(cCols.getCount()>0 && cCols.moveToFirst()){
				while(!cCols.isAfterLast()){
					colorsBySlug.put(cCols.getString(cCols.getColumnIndex("slug")), cCols.getString(cCols.getColumnIndex("color")));
					cCols.moveToNext();
				}
			}
			
			cCols.close();
			
		}
		
		return colorsBySlug;
	}
}
