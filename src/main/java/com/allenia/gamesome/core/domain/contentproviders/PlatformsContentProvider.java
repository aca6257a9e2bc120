/*
 * Serves platform data from two sources: per-platform XML files in the platforms directory, and
 * SQLite tables reached through DatabaseHelper. The platforms, folders, extensions and aliases
 * URIs are built on each call by listing and parsing the platform_<slug>.xml files into
 * MatrixCursors. Inserting and deleting folders rewrites the games_path entries of a single file.
 * The emulators, rom_paths, scrapers and identifiers URIs go straight to their tables. The
 * platforms listing also queries RomsContentProvider.gameCountUri, so each row carries that
 * platform's game count.
 */
package com.allenia.gamesome.core.domain.contentproviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.allenia.gamesome.core.storage.StoragePaths;
import com.allenia.gamesome.core.domain.database.DatabaseHelper;
import com.allenia.gamesome.core.utils.AppUtils2;
import com.allenia.gamesome.core.utils.ColumnProjections;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class PlatformsContentProvider extends ContentProvider {

	public static final Uri platformsUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/platforms");

	public static final Uri foldersUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/folders");

	public static final Uri extensionsUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/extensions");

	public static final Uri aliasesUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/aliases");

	public static final Uri emulatorsUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/emulators");

	public static final Uri romPathsUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/rom_paths");

	public static final Uri scrapersUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/scrapers");

	public static final Uri identifiersUri = Uri
			.parse("content://com.allenia.gamesome.core.domain.contentproviders.platforms/identifiers");

	/**
	 * Maps each content URI to a case code from 1 to 9; query, insert and delete switch on these
	 * codes, and unmatched URIs fall through every switch.
	 */
	private static final UriMatcher uriMatcher;

	private DatabaseHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "platforms", 1);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "platforms/#", 2);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "folders", 3);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "extensions", 4);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "aliases", 5);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "emulators", 6);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "rom_paths", 7);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "scrapers", 8);
		uriMatcher.addURI("com.allenia.gamesome.core.domain.contentproviders.platforms", "identifiers", 9);
		
	}

	public PlatformsContentProvider() {

	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;

		switch (uriMatcher.match(uri)) {
		case 1: {
			result = new MatrixCursor(ColumnProjections.PLATFORM_COLUMNS);

			TreeMap<String, String[]> allPlatformsPaths = loadPlatforms();
			TreeMap<String, String> gameCountMap = new TreeMap<>();

			// Number of games per platform slug
			ContentResolver contentResolver = getContext().getContentResolver();
			// Each row of this cursor is a (system, count) pair read by column index, so the order
			// of the columns in RomsContentProvider's gamecount query matters here.
			Cursor gameCountCursor = contentResolver.query(RomsContentProvider.gameCountUri, null, null, null, null);
			gameCountCursor.moveToFirst();
			while (!gameCountCursor.isAfterLast()) {
				gameCountMap.put(gameCountCursor.getString(0), gameCountCursor.getInt(1) + "");
				gameCountCursor.moveToNext();
			}

			gameCountCursor.close();

			// Row ids are assigned in the TreeMap's alphabetical order of display names, starting
			// at 1.
			int i = 1;
			for (String systemName : allPlatformsPaths.keySet()) {
				// The columns are the id, the display name, the three loadPlatforms values (slug,
				// color, file path) and the game count. For example, platform_snes.xml named
				// "Super Nintendo" with 12 roms gives (1, "Super Nintendo", "snes", color, path,
				// "12").
				MatrixCursor.RowBuilder builder = ((MatrixCursor) result).newRow();
				builder.add(i);
				builder.add(systemName);

				for (int j = 0; j < allPlatformsPaths.get(systemName).length; j++) {
					builder.add(allPlatformsPaths.get(systemName)[j]);
				}
				
				// Counts are keyed by slug, which must equal the roms table's system value; a
				// platform with no roms gets "0".
				if (gameCountMap.containsKey(allPlatformsPaths.get(systemName)[0])) {
					builder.add(gameCountMap.get(allPlatformsPaths.get(systemName)[0]));
				} else {
					builder.add("0");
				}

				i++;
			}
			break;
		}
		// A single-platform URI returns an empty cursor with the platform columns.
		case 2: {
			result = new MatrixCursor(ColumnProjections.PLATFORM_COLUMNS);
			break;
		}
		case 3: {
			result = new MatrixCursor(ColumnProjections.FOLDER_COLUMNS);
			// Keys are folder paths and values are slugs, so the selection acts as a slug filter.
			// A null selection lists every folder, and an empty string matches none.
			TreeMap<String, String> allPaths = loadGamePaths();

			int j = 1;
			for (String path : allPaths.keySet()) {
				if (allPaths.get(path).equals(selection)) {
					MatrixCursor.RowBuilder builder = ((MatrixCursor) result).newRow();
					builder.add(j);
					builder.add(path);
					builder.add(allPaths.get(path));
					j++;
				} else if (selection == null) {
					MatrixCursor.RowBuilder builder = ((MatrixCursor) result).newRow();
					builder.add(j);
					builder.add(path);
					builder.add(allPaths.get(path));
					j++;
				}
			}
			break;
		}
		case 4: {
			String platformName = null;
			
			result = new MatrixCursor(new String[]{"_id", "extension"});
			int i = 1;
			// The selection is the platform slug. With no slug, the cursor stays empty.
			if (selection != null && !TextUtils.isEmpty(selection)) {
				platformName = selection;
				Log.i("Selection", "" + platformName);
				File input = platformFile(selection);
				XMLConfiguration xmlConfiguration = input != null
						? AppUtils2.loadConfiguration(input.getAbsolutePath()) : null;
						
				if(xmlConfiguration != null) {
					// The extension value is pipe-separated. For example, "sfc| smc|" gives the
					// rows "sfc" and "smc", because entries that are blank after trimming are
					// skipped.
					String extensions[] = xmlConfiguration.getString("extension").split("\\|");

					for(String s : extensions) {
						
						if (s != null && !s.trim().isEmpty()) {
							MatrixCursor.RowBuilder rowBuilder = ((MatrixCursor) result).newRow();
							rowBuilder.add(i);
							rowBuilder.add(s.trim());
							i++;
						}
					}	
				}
			}
			
			break;
		}
		case 5: {
			result = new MatrixCursor(new String[]{"_id", "alias"});
			// The slug is read from selectionArgs[0]; further arguments are ignored.
			if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null && !TextUtils.isEmpty(selectionArgs[0])) {
				final String platSlug = selectionArgs[0];

				File input = platformFile(platSlug);
				XMLConfiguration xmlConfiguration = input != null
						? AppUtils2.loadConfiguration(input.getAbsolutePath()) : null;
						
				if(xmlConfiguration != null) {
					// Each alias element of the platform file becomes one row. The ids are counted
					// from 1 in file order.
					List<Object> aliases = xmlConfiguration.getList("alias", new ArrayList<>());
					int i = 1;
					for (Object os : aliases) {
						MatrixCursor.RowBuilder row = ((MatrixCursor) result).newRow();
						row.add(i);
						row.add(os.toString());
						i++;
					}
				}
			}
			break;
		}
		case 6: {			
			// For the table-backed URIs the caller's sortOrder is ignored, and rows always come in
			// _id order.
			result = dbHelper.getReadableDatabase().query("system_emulators", projection, selection, selectionArgs,
					null, null, "_id ASC");
			break;
		}
		case 7: {
			result = dbHelper.getReadableDatabase().query("system_paths", projection, selection, selectionArgs, null,
					null, "_id ASC");
			break;
		}
		case 8: {
			result = dbHelper.getReadableDatabase().query("system_scrapers", projection, selection, selectionArgs, null,
					null, "_id ASC");
			break;
		}
		case 9: {
			result = dbHelper.getReadableDatabase().query("system_identifiers", projection, selection, selectionArgs, null,
					null, "_id ASC");
			break;
		}
		}
		// Registering the notification URI lets the cursor be refreshed by the notifyChange calls
		// in insert and delete.
		if (result != null)
			result.setNotificationUri(getContext().getContentResolver(), uri);

		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		switch (uriMatcher.match(uri)) {
		// Adds one folder to a platform: games_path gives the folder and slug names the platform
		// file.
		case 3: {
			String systemPath = values.getAsString("games_path");
			String slug = values.getAsString("slug");
			File input = platformFile(slug);
			XMLConfiguration xmlConfiguration = input != null
					? AppUtils2.loadConfiguration(input.getAbsolutePath()) : null;
					
			if(xmlConfiguration != null) {
				// The list is cleared and set again, so the file is rewritten with every old path
				// plus the new one as separate games_path elements.
				List<Object> gamePaths = xmlConfiguration.getList("games_path", new ArrayList<>());				
				gamePaths.add(systemPath);
				xmlConfiguration.clearProperty("games_path");
				xmlConfiguration.setProperty("games_path", gamePaths);
				
				try {
					xmlConfiguration.save(input);
					getContext().getContentResolver().notifyChange(uri, null);
				} catch (ConfigurationException ex) {
					Log.e("Error", ex.getMessage());
					// A failed save returns null instead of the URI. A missing or unloadable
					// platform file leaves the URI unchanged, and nothing is written.
					uri = null;
				}
			}
			break;
		}
		case 6: {
			// CONFLICT_REPLACE overwrites any row that clashes with the new one, so inserting
			// again updates an emulator setting.
			dbHelper.getWritableDatabase().insertWithOnConflict("system_emulators", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		case 7: {
			// CONFLICT_IGNORE keeps the existing row when an identical path is added again.
			dbHelper.getWritableDatabase().insertWithOnConflict("system_paths", null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		case 8: {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			Log.e("Values", values.toString());
			long l = db.insertWithOnConflict("system_scrapers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			Log.e("Insert", "Res: " + l);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		case 9: {
			dbHelper.getWritableDatabase().insertWithOnConflict("system_identifiers", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			break;
		}
		}

		// Callers receive the URI they passed in, not a row-specific URI.
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = 0;

		switch (uriMatcher.match(uri)) {
		case 3: {
			// selectionArgs[0] is the slug. All games_path entries of that platform are removed,
			// whatever the selection says, and the returned count stays 0.
			if (selectionArgs != null) {
				File input = platformFile(selectionArgs[0]);
				XMLConfiguration xmlConfiguration = input != null
						? AppUtils2.loadConfiguration(input.getAbsolutePath()) : null;
						
				if(xmlConfiguration != null) {
				
					xmlConfiguration.clearProperty("games_path");
					try {
						xmlConfiguration.save(input);
						getContext().getContentResolver().notifyChange(uri, null);
					} catch (ConfigurationException ex) {
						Log.e("Error", ex.getMessage());
					}
				}
			}
			break;
		}
		case 7: {
			deleted = dbHelper.getWritableDatabase().delete("system_paths", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		}

		return deleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;

		return result;
	}

	/**
	 * Keys are the display names from each file's name property, so the platforms come out sorted
	 * by name. When two files share a name, the one listed first is kept.
	 */
	private TreeMap<String, String[]> loadPlatforms() {
		String[] fileNames = listPlatformFiles();
		TreeMap<String, String[]> result = new TreeMap<String, String[]>();

		for (String name : fileNames) {
			XMLConfiguration xmlConfiguration = AppUtils2.loadConfiguration(name);
			
			if(xmlConfiguration != null) {
				String realName = xmlConfiguration.getString("name");
				
				if (!result.containsKey(realName)) {
					// The slug comes from the file name, so "platform_snes.xml" becomes "snes".
					result.put(realName, new String[] {
						new File(name).getName().replace("platform_", "").replace(".xml", ""),
						xmlConfiguration.getString("color"), 
						name 
					});
				}					
			}
		}

		return result;
	}

	/**
	 * A path that appears in several platform files is assigned to the last file read, because put
	 * overwrites the earlier slug. Empty entries are skipped.
	 */
	private TreeMap<String, String> loadGamePaths() {
		String[] fileNames = listPlatformFiles();
		TreeMap<String, String> result = new TreeMap<String, String>();

		for (String fileName : fileNames) {
			XMLConfiguration xmlConfiguration = AppUtils2.loadConfiguration(fileName);
					
			if(xmlConfiguration != null) {
				List<Object> infoFields = xmlConfiguration.getList("games_path", null);

				if(infoFields != null) {
					final String slug = new File(fileName).getName().replace("platform_", "").replace(".xml", "");
					for (Object o : infoFields) 
						if (!o.toString().isEmpty())
							result.put(o.toString(), slug);					
				}
			}
		}

		return result;
	}

	/**
	 * Resolves a slug to its platform file. It returns null when the file's canonical parent is
	 * not the platforms directory, for example when the slug contains a path separator, or when
	 * canonicalisation fails. Every file-based read and write goes through this check.
	 */
	private static File platformFile(String slug) {
		final File dir = StoragePaths.getPlatformsDir();
		final File file = new File(dir, "platform_" + slug + ".xml");
		try {
			final File parent = file.getParentFile();
			if (parent == null || !parent.getCanonicalFile().equals(dir.getCanonicalFile()))
				return null;
		} catch (IOException ex) {
			return null;
		}
		return file;
	}

	private String[] listPlatformFiles() {
		// Only platform_*.xml files whose names contain no whitespace
		String platformFileList[] = StoragePaths.getPlatformsDir().list(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
				// For example, "platform_snes.xml" is accepted, while "platform_sega cd.xml" and
				// "snes.xml" are rejected.
				final boolean containsSpaces = Pattern.compile("\\s").matcher(name).find();
				
			    return name.startsWith("platform_") && name.endsWith(".xml") && !containsSpaces;
		    }
		});
		
		final String[] result;
		
		// File.list returns null when the directory is missing or unreadable. Both that case and
		// no matches yield an empty array, so callers can loop without null checks.
		if(platformFileList != null && platformFileList.length > 0) {
			result = new String[platformFileList.length];
			
			for (int j = 0; j < result.length; j++) {
				result[j] = StoragePaths.getPlatformsDir().getAbsolutePath() + File.separator + platformFileList[j];
			}
		} else
			result = new String[0];
		
		return result;
	}
}
