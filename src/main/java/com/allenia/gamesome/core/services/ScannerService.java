/*
 * Scans a platform's game directories into the ROM library and fills each new entry with scraper
 * data. onHandleIntent reads the platform's paths, extensions, scan mode, scraper source and
 * identifier alias, then has the scraper plugin generate its catalog before anything is scanned.
 * scanDirectory walks each directory and queueFile collects candidate files into pendingFiles.
 * Only after the whole walk does addRom process that queue one file at a time, matching it,
 * inserting the row and linking genres. The volatile interrupted flag, set by onDestroy, is
 * checked throughout, and progress and outcome go out as broadcasts carrying resultCode.
 */
package com.allenia.gamesome.core.services;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.allenia.gamesome.core.plugins.scraper.ScraperPlugin;
import com.allenia.gamesome.core.storage.StoragePaths;
import com.allenia.gamesome.core.domain.IdentifierLoader;
import com.allenia.gamesome.core.domain.PlatformExtensions;
import com.allenia.gamesome.core.domain.ScraperRegistry;
import com.allenia.gamesome.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.core.utils.AppUtils2;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.CoverResolver;
import com.allenia.gamesome.core.utils.RomFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.FilenameUtils;

@SuppressWarnings("unused")
public class ScannerService extends IntentService {

    /**
     * Written by onDestroy on the main thread and read by the worker thread running
     * onHandleIntent; volatile makes the write visible, so the loops stop at their next check.
     */
    private volatile boolean interrupted = false;

	/**
	 * Per-platform settings loaded by onHandleIntent and read later by scanDirectory and addRom,
	 * so they must be set before scanning begins.
	 */
	String platformSlug;
    String platformName;
    String scanMode;
    String scraperSource;
    String scraperPlatformId;
    String identifier;

    ObjectMapper jsonMapper;
    JsonFactory jsonFactory;
    ArrayList<String> extensions;
    ScraperRegistry scraperRegistry;
    IdentifierLoader identifierMatcher;
    private ScraperPlugin scraper;

    /**
     * Files found during the walk: queueFile fills it, the addRom loop drains it, and its size is
     * the total reported in progress broadcasts.
     */
    private final ArrayList<File> pendingFiles = new ArrayList<File>();

    /**
     * Counters that are only logged at the end: newGames counts paths not yet in the library, and
     * gamesWithoutData counts those stored under a title taken from the filename.
     */
    int newGames = 0, gamesWithoutData = 0;

	public ScannerService () {
		super(ScannerService.class.getName());
	}

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that a running scan sees it and stops at its next check.
        interrupted = true;
        Log.e("ScannerService", "Interrupting...");
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        // Once the flag is set, any further intent is ignored entirely.
        if (!interrupted) {
            scraperRegistry = new ScraperRegistry(this.getApplicationContext());
            identifierMatcher = new IdentifierLoader(this.getApplicationContext());
            jsonMapper = new ObjectMapper();
            jsonFactory = new JsonFactory();
            platformSlug = intent.getStringExtra("slug");
            ArrayList<String> gameDirs = new ArrayList<String>();

            // Collects every games_path row for the slug; a platform may have several directories,
            // and each is scanned in turn later.
            Cursor cursor = this.getContentResolver().query(PlatformsContentProvider.PATHS_URI, ColumnProjections.PLATFORM_PATHS_PROJECTION, "slug = ?", new String[]{ platformSlug }, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    gameDirs.add(cursor.getString(cursor.getColumnIndex("games_path")));
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // These extensions drive both the directory filter and the identifier and match
            // lookups in addRom.
            extensions = PlatformExtensions.getExtensions(this.getApplicationContext(), platformSlug);

            Log.e("Extensions", Arrays.toString(extensions.toArray(new String[0])));
            Log.i("ScannerService", "Service started, slug: " + platformSlug);
            // Code 0 announces the start before any configuration is read.
            broadcastResult(0, Bundle.EMPTY);
            
            // The platform XML file supplies the display name and the scan mode string, which
            // scanDirectory parses as an integer.
            XMLConfiguration xmlConfig = AppUtils2.loadXmlConfiguration(new File(StoragePaths.getConfigDir(), "platform_" + platformSlug + ".xml"));
            
            if (xmlConfig != null) {
                platformName = xmlConfig.getProperty("name").toString();
                scanMode = xmlConfig.getProperty("scanmode").toString();
                
                Cursor cursor2 = this.getContentResolver().query(PlatformsContentProvider.SCRAPERS_URI, ColumnProjections.PLATFORM_SCRAPERS_PROJECTION, "slug = ?", new String[]{ platformSlug }, null);
                // If the slug has no scraper row, the run ends with code 3; the same code is sent
                // when the source id has the wrong length or no plugin matches it.
                if (cursor2.getCount() > 0 && cursor2.moveToFirst()) {
                    scraperSource = cursor2.getString(cursor2.getColumnIndex("scraper_source"));
                    scraperPlatformId = cursor2.getString(cursor2.getColumnIndex("scraper_platform_id"));
                    Log.i("ScannerService", "Scraper set Check: SOURCE= " + scraperSource + " PLATID= " + scraperPlatformId);
                    cursor2.close();
                } else {
                    cursor2.close();
                    broadcastResult(3, Bundle.EMPTY);
                    return;
                }

                // Scraper source ids are four characters long; any other length sends 3 and stops.
                if (scraperSource.length() != 4) {
                    broadcastResult(3, Bundle.EMPTY);
                    return;
                }

                Cursor cursor3 = this.getContentResolver().query(PlatformsContentProvider.IDENTIFIERS_URI, ColumnProjections.PLATFORM_IDENTIFIERS_PROJECTION, "slug = ?", new String[]{ platformSlug }, null);
                // Without an identifiers row the default alias is used.
                if (cursor3.getCount() > 0 && cursor3.moveToFirst()) {
                    identifier = cursor3.getString(cursor3.getColumnIndex("default_identifier"));
                    cursor3.close();
                } else {
                    identifier = "vdis";
                    cursor3.close();
                }

                // Identifier aliases are four characters long; anything else falls back to the default
                if (identifier != null && identifier.length() != 4) {
                    identifier = "vdis";
                }
                Log.i("ScannerService", "Identifier set Check: ALIAS= " + identifier);
            }

            scraper = scraperRegistry.getPlugin(scraperSource);
            if (scraper == null) {
                broadcastResult(3, Bundle.EMPTY);
            } else {
                Log.i("AbstractScraperPlugin", scraper.getName() + " v" + scraper.getVersion() + " by " + scraper.getAuthor());
                try {
                    long time;
                    time = System.currentTimeMillis();
                    Log.i("Catalog", "Generating...");
                    // The catalog is built once per run, before scanning; a false result sends -1
                    // and no directory is touched.
                    if (scraper.generateCatalog(scraperPlatformId)) {
                        Log.i("Catalog", "Generation time (ms): " + (System.currentTimeMillis() - time));
                        time = System.currentTimeMillis();
                        // Every directory is walked before any file is added, so the progress
                        // total is known before adding starts.
                        for (String dir : gameDirs) {
                            if (interrupted) {
                                broadcastResult(1, Bundle.EMPTY);
                                break;
                            }
                            Log.i("Scan", "Dir: " + dir);
                            scanDirectory(new File(dir));
                        }

                        // x counts the files handed to addRom. For example, after the third of ten
                        // queued files the broadcast carries CURRENT_PROGRESS 3 and TOTAL_ITEMS
                        // 10, with IS_SCANNING false to mark the adding phase.
                        int x = 0;
                        Iterator<File> iterator = pendingFiles.iterator();
                        while (iterator.hasNext()) {
                            File f = iterator.next();
                            if (interrupted) {
                                broadcastResult(1, Bundle.EMPTY);
                                break;
                            }
                            addRom(f);
                            x++;
                            Bundle b = new Bundle();
                            b.putBoolean("IS_SCANNING", false);
                            b.putInt("CURRENT_PROGRESS", x);
                            b.putInt("TOTAL_ITEMS", pendingFiles.size());
                            broadcastResult(2, b);
                        }
                        // An interrupted run and a finished run both end with code 1; only a
                        // finished one logs the timing and the counters.
                        if (interrupted) { broadcastResult(1, Bundle.EMPTY); } else {
                            Log.d("Scan", "Scan took " + (System.currentTimeMillis() - time) + " ms.");
                            Log.i("Scan", "New games: " + newGames + " - " + "Without Data: " + gamesWithoutData);
                            Log.i("ScannerService", "Work done!");
                            broadcastResult(1, Bundle.EMPTY);
                        }
                    } else {
                        Log.e("Empty Catalog", "Catalog is empty");
                        broadcastResult(-1, Bundle.EMPTY);
                    }
                } catch (Exception e) {
                    Log.e("ScannerService", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    broadcastResult(-1, Bundle.EMPTY);
                }
            }
        }
	}

    /**
     * Recursively walks one directory and queues files according to scanMode. A missing,
     * unreadable or non-directory path is skipped without any broadcast.
     */
    private void scanDirectory(File directory) {
        if (interrupted) {
            broadcastResult(1, Bundle.EMPTY);
        } else {
            int sMode = -1;
            // A non-numeric or null scanMode leaves -1, which matches no case, so nothing is
            // queued.
            try { sMode = Integer.parseInt(scanMode); } catch (NumberFormatException e) { }

            if (directory.exists() && directory.canRead() && directory.isDirectory()) {
                File[] files = directory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Hidden names are dropped. The filter keeps any subdirectory, any
                        // archive, and any file whose lowercased name has a platform extension;
                        // for example, with gb in the list, "Zelda.GB" passes and ".nomedia" does
                        // not.
                        return !name.startsWith(".") && (FilenameUtils.isExtension(name.toLowerCase(Locale.getDefault()), extensions) || new File(dir, name).isDirectory() || RomFileUtils.isArchive(new File(dir, name)));
                    }
                });
                for (File f : files) {
                    if (interrupted) {
                        broadcastResult(1, Bundle.EMPTY);
                        break;
                    }
                    // The scan mode comes from the platform configuration; unknown modes queue nothing
                    switch (sMode) {
                        default: break;
                        // Mode 1 recurses and queues archives only.
                        case 1:
                            if (f.isDirectory()) { scanDirectory(f); } else { if (RomFileUtils.isArchive(f)) { queueFile(f); } }
                            break;
                        // Mode 2 recurses and queues every file that is not an archive.
                        case 2:
                            if (f.isDirectory()) { scanDirectory(f); } else { if (!RomFileUtils.isArchive(f)) { queueFile(f); } }
                            break;
                        // Mode 3 does not recurse: a folder contributes its first file with a
                        // platform extension, a folder without one is skipped, and plain files are
                        // queued as they are.
                        case 3:
                            if (f.isDirectory() && findRomFile(f) != null) { queueFile(findRomFile(f)); } else { if (!f.isDirectory()) { queueFile(f); } }
                            break;
                        // Mode 0 recurses and queues every file the filter kept.
                        case 0:
                            if (f.isDirectory()) { scanDirectory(f); } else { queueFile(f); }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds one queued file to the library unless its path is already stored. A file with a scraper
     * match gets full details, a cover and genres; an unmatched file gets a row titled after its
     * filename.
     */
    private void addRom(File f) {
        if (findRomIdByPath(f.getAbsolutePath()) == null) {
            newGames++;
        } else {
            return;
        }

        ContentValues values = new ContentValues();

        // The identifier alias chosen in onHandleIntent decides how the file becomes lookup ids,
        // which the scraper then matches against its catalog.
        HashMap<String, String> ids = identifierMatcher.getIdentifier(identifier).identify(f, extensions);
        HashMap<String, String> titles = scraper.findMatches(f, ids);

        String t = null;
        // Several candidates are narrowed by pickBestMatch and a single one is taken as it is;
        // with none, t stays null and the filename fallback below is used.
        if (titles.size() > 1) {
            t = RomFileUtils.pickBestMatch(f, titles);
        } else if (titles.size() == 1) {
            t = titles.keySet().toArray(new String[0])[0];
        }
        values.put("path", f.getAbsolutePath());
        values.put("system", platformSlug);

        if (t != null) {
            HashMap<String, String> g = scraper.getGameDetails(t);
            // If the details come back null, nothing is inserted for this file, although it was
            // already counted as new.
            if (g != null) {
                values.put("title", g.get("name"));
                if (g.get("release_date") != null) { values.put("release_date", g.get("release_date")); } else { values.putNull("release_date"); }
                if (g.get("developer") == null) { values.putNull("developer"); } else { values.put("developer", g.get("developer")); }
                if (g.get("publisher") == null) { values.putNull("publisher"); } else { values.put("publisher", g.get("publisher")); }
                if (g.get("num_players") == null) { values.putNull("num_players"); } else { values.put("num_players", g.get("num_players")); }
                if (g.get("description") == null) { values.putNull("description"); } else { values.put("description", g.get("description")); }
                if (g.get("cover_url") == null) { values.putNull("cover_url"); } else {
                    values.put("cover_url", g.get("cover_url"));
                    // The cover is stored in the platform covers directory under the ROM's base
                    // name plus .png, so "Tetris.gb" gives "Tetris.png". An existing file is
                    // reused, and a failed download is only logged, so the row is still inserted.
                    File gameCoverFile = new File(StoragePaths.getCoversDir(platformSlug), FilenameUtils.removeExtension(f.getName()) + ".png");
                    if (!gameCoverFile.exists()) {
                        try {
                            CoverResolver.downloadCover(this.getApplicationContext(), g.get("cover_url"), gameCoverFile);
                        } catch (IOException e) {
                            Log.e("ERROR", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

                // Checked after the possibly slow cover download, so a stopped service inserts no
                // row from here on.
                if (interrupted) {return;}
                // The last segment of the returned URI is the new row id, which the genre links
                // need.
                Uri insertURI = this.getContentResolver().insert(RomsContentProvider.ROMS_URI, values);
                if (insertURI != null) {
                    Long gameId = ContentUris.parseId(insertURI);
                    
                    if (g.get("genres") != null && !g.get("genres").isEmpty()) {
                        // Genres arrive as one pipe-separated string; for example, "Action|Puzzle"
                        // yields two genre inserts and two links.
                        for (final String gg : g.get("genres").split("\\|")) {
                            Long genreId;
                            ContentValues genreValues = new ContentValues();
                            genreValues.put("genre", gg);
                            Uri genreURI = getContentResolver().insert(RomsContentProvider.GENRES_URI, genreValues);
                            if (genreURI != null) {
                                genreId = ContentUris.parseId(genreURI);
                            } else {
                                genreId = null;
                            }

                            // An existing genre is not inserted again, so look up its id
                            if (genreId == null || genreId < 1) {
                                genreId = findGenreId(gg);
                            }
                            if (genreId != null) {
                                ContentValues gameGenreValues = new ContentValues();
                                gameGenreValues.put("game_id", gameId);
                                gameGenreValues.put("genre_id", genreId);
                                this.getContentResolver().insert(RomsContentProvider.GAME_GENRES_URI, gameGenreValues);
                            }
                        }
                    }
                }
            }
        } else {
            // An unmatched file's row holds only path, system and a title made from the filename;
            // for example, "Tetris (World).gb" becomes "Tetris (World)".
            gamesWithoutData++;
            values.put("title", FilenameUtils.removeExtension(f.getName()));
            this.getContentResolver().insert(RomsContentProvider.ROMS_URI, values);
        }
    }

    /**
     * Returns the first entry, in listFiles order, whose name has a platform extension, or null if
     * there is none; only scan mode 3 uses it.
     */
    private File findRomFile(File gameDir) {
        for (File f1 : gameDir.listFiles()) {
            if (FilenameUtils.isExtension(f1.getName(), extensions)) {
                return f1;
            }
        }
        return null;
    }

    /**
     * Returns the row id only when exactly one row has this path; none or several give null, which
     * addRom treats as a new file.
     */
    private Long findRomIdByPath(String romPath) {
        Long id = null;
        Cursor cursor = this.getContentResolver().query(RomsContentProvider.ROMS_URI, new String[]{"_id", "path"}, "path = ?", new String[]{ romPath }, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        } else {
            cursor.close();
        }
        return id;
    }

    /**
     * Each queued file sends code 2 with IS_SCANNING true and the running count as TOTAL_ITEMS, so
     * listeners can show discovery before adding starts.
     */
    private void queueFile(File f) {
        pendingFiles.add(f);
        Bundle b = new Bundle();
        b.putBoolean("IS_SCANNING", true);
        b.putInt("CURRENT_PROGRESS", 0);
        b.putInt("TOTAL_ITEMS", pendingFiles.size());
        broadcastResult(2, b);
    }

    /**
     * Same exactly-one-row rule as findRomIdByPath, keyed on the genre name; it is used when the
     * genre insert gives no usable id.
     */
    private Long findGenreId(String genre) {
        Long id = null;
        Cursor cursor = this.getContentResolver().query(RomsContentProvider.GENRES_URI, new String[]{"_id", "genre"}, "genre = ?", new String[]{ genre }, null);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        } else {
            cursor.close();
        }
        return id;
    }

    /**
     * Listeners filter on this action and read resultCode: 0 for start, 2 for progress, 1 for done
     * or interrupted, 3 for no usable scraper, and -1 for failure.
     */
    public static final String BROADCAST_ACTION = ScannerService.class.getName() + ".Broadcast";
	private void broadcastResult(int resultCode, Bundle extras) {
		Intent broadcastIntent = new Intent(BROADCAST_ACTION);
		// resultCode is put after the extras, so it overrides any extra with the same name.
		broadcastIntent.putExtras(extras);
		broadcastIntent.putExtra("resultCode", resultCode);
		sendBroadcast(broadcastIntent);
	}
}
