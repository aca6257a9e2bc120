/*
 * Imports the games of one platform, given by the "slug" extra, into RomsContentProvider. It reads
 * the platform's ROM directories, scraper source and identifier from PlatformsContentProvider, and
 * its scan mode from platform_<slug>.xml. scanDirectory first fills pendingFiles. importGame then
 * stores each file, with metadata from the scraper plugin when a match is found. Broadcasts carry
 * "resultCode" and "slug": 0 start, 2 progress, 1 done or interrupted, -1 error, 3 no usable
 * scraper. onDestroy sets the interrupted flag, which every loop checks, so a stopped service
 * stops scanning and importing early.
 */
package com.allenia.gamesome.v2.core.services;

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
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.domain.ExtensionsLoader;
import com.allenia.gamesome.v2.core.domain.ScraperRegistry;
import com.allenia.gamesome.v2.core.domain.ServiceRegistry;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.metadata.providers.ScraperBase;
import com.allenia.gamesome.v2.core.utils.MatchUtils;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.FilenameUtils;

public class ScannerService extends IntentService {
    public static final String broadcastAction =
            ScannerService.class.getName() + ".Broadcast";

    /**
     * Set per intent by onHandleIntent and read by scanDirectory, findFirstRom and importGame, so
     * those only run after this setup. scraperSource and defaultIdentifier are expected to be four
     * characters long.
     */
    String scanMode, slug, scraperSource, scraperPlatformId, defaultIdentifier;
    ArrayList<String> extensions;
    String consoleName;
    ObjectMapper objectMapper;
    JsonFactory jsonFactory;

    private ScraperBase scraperPlugin;
    /**
     * Volatile because onDestroy runs on the main thread while onHandleIntent runs on the
     * IntentService worker thread. Nothing shown resets it, so once set, this instance ignores any
     * further intent.
     */
    private volatile boolean interrupted = false;

    /**
     * Filled completely by scanDirectory before any import, so TOTAL_ITEMS during import is the
     * final count. It is cleared at the start of each intent, and importGame skips paths already stored.
     */
    private final ArrayList<File> pendingFiles = new ArrayList<File>();

    /**
     * Incremented by importGame and only logged. They are not reset in onHandleIntent, so they
     * count across every intent this instance handles.
     */
    int newGameCount = 0,
        gamesWithoutDataCount = 0;

    public ScannerService() {
        super(ScannerService.class.getName());
    }

    @Override
    public void onDestroy() {
        // Setting the flag before super.onDestroy lets the worker's loops see it on their next
        // check and stop.
        this.interrupted = true;
        Log.e("ScannerService", "Interrupting...");
        ServiceRegistry.clearInstance();
        scraperPlugin = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (interrupted) return;

        pendingFiles.clear();
        objectMapper = new ObjectMapper();
        jsonFactory = new JsonFactory();
        slug = intent.getStringExtra("slug");
        XMLConfiguration platformConfig;
        ArrayList<String> directories = new ArrayList<String>();

        // One platform can have several rows, and each games_path is scanned in turn below.
        Cursor cursor = getContentResolver().query(PlatformsContentProvider.romPathsUri, ProjectionColumns.pathColumns, "slug = ?", new String[]{slug}, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                directories.add(cursor.getString(cursor.getColumnIndex("games_path")));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // This list drives the file filter, findFirstRom and the identifier's identify call.
        extensions = ExtensionsLoader.loadExtensions(getApplicationContext(), slug);
        Log.e("Extensions", Arrays.toString(extensions.toArray(new String[0])));

        Log.i("ScannerService", "Service started, slug: " + slug);
        sendResult(0, Bundle.EMPTY);

        // The config file name is built from the slug; for example, slug "snes" reads
        // "platform_snes.xml" from the platforms directory.
        platformConfig = PlatformConfigs.loadPlatformConfig(new File(PathsManager.getPlatformsDir(), "platform_" + slug + ".xml"));

        if (platformConfig != null) {
            consoleName = platformConfig.getString("name");
            scanMode = platformConfig.getString("scanmode");
            Log.e("ScannerService", "ScanMode is " + scanMode + ", console \"" + consoleName + "\"");

            Cursor c = getContentResolver().query(PlatformsContentProvider.scrapersUri, ProjectionColumns.scraperColumns, "slug = ?", new String[]{slug}, null);
            // Only the first scraper row is used. With no row, code 3 is sent and nothing is
            // scanned.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    scraperSource = c.getString(c.getColumnIndex("scraper_source"));
                    scraperPlatformId = c.getString(c.getColumnIndex("scraper_platform_id"));
                    Log.i("ScannerService", "Scraper set Check: SOURCE= " + scraperSource + " PLATID= " + scraperPlatformId);

                    c.close();
                } else {
                    c.close();

                    ServiceRegistry.clearInstance();
                    scraperPlugin = null;
                    sendResult(3, Bundle.EMPTY);
                    return;
                }
            } else {
                c.close();

                ServiceRegistry.clearInstance();
                scraperPlugin = null;
                sendResult(3, Bundle.EMPTY);
                return;
            }

            // A scraper source whose length is not four is rejected with code 3 before any plugin
            // lookup.
            if (scraperSource.length() != 4) {
                ServiceRegistry.clearInstance();
                scraperPlugin = null;
                sendResult(3, Bundle.EMPTY);
                return;
            }

            Cursor ic = getContentResolver().query(PlatformsContentProvider.identifiersUri, ProjectionColumns.identifierColumns, "slug = ?", new String[]{slug}, null);
            // With no identifier row, "vdis" is used. A null column value stays null, because the
            // length check below only runs on a non-null value.
            if (ic.getCount() > 0) {
                if (ic.moveToFirst()) {
                    defaultIdentifier = ic.getString(ic.getColumnIndex("default_identifier"));
                    ic.close();
                } else {
                    defaultIdentifier = "vdis";
                    ic.close();
                }
            } else {
                defaultIdentifier = "vdis";
                ic.close();
            }

            if (defaultIdentifier != null)
                if (defaultIdentifier.length() != 4) {
                    defaultIdentifier = "vdis";
                }
            Log.i("ScannerService", "Identifier set Check: ALIAS= " + defaultIdentifier);
        }

        // The registry maps the four-character source to a plugin. A null plugin ends the intent
        // with code 3.
        scraperPlugin = ServiceRegistry.getInstance(getApplicationContext()).getService(scraperSource);
        if (scraperPlugin != null)
            Log.i("AbstractScraperPlugin", scraperPlugin.getName() + " v" + scraperPlugin.getVersion() + " by " + scraperPlugin.getAuthor());
        if (scraperPlugin != null) {
            try {
                long st = System.currentTimeMillis();

                Log.i("Catalog", "Generating...");

                // init must return true before any scanning starts. false is logged as an empty
                // catalog and reported as -1.
                boolean init = scraperPlugin.init(scraperPlatformId);

                if (init) {
                    Log.i("Catalog", "Generation time (ms): " + (System.currentTimeMillis() - st));

                    st = System.currentTimeMillis();
                    // break only leaves this loop. The later interrupted checks stop the import
                    // loop and the final report.
                    for (String dir : directories) {
                        if (interrupted) {
                            ServiceRegistry.clearInstance();
                            scraperPlugin = null;
                            sendResult(1, Bundle.EMPTY);
                            break;
                        }
                        Log.i("Scan", "Dir: " + dir);
                        scanDirectory(new File(dir));
                    }

                    // i counts every processed entry, including files importGame skips as already
                    // stored. For example, 3 pending files give progress 1/3, 2/3 and 3/3.
                    int i = 0;
                    for (File rom : pendingFiles) {
                        if (interrupted) {
                            ServiceRegistry.clearInstance();
                            scraperPlugin = null;
                            sendResult(1, Bundle.EMPTY);
                            break;
                        }

                        importGame(rom);

                        i++;
                        Bundle b = new Bundle();
                        b.putBoolean("IS_SCANNING", false);
                        b.putInt("CURRENT_PROGRESS", i);
                        b.putInt("TOTAL_ITEMS", pendingFiles.size());
                        sendResult(2, b);
                    }

                    if (interrupted) {
                        ServiceRegistry.clearInstance();
                        scraperPlugin = null;
                        sendResult(1, Bundle.EMPTY);
                        return;
                    }

                    long time = System.currentTimeMillis() - st;
                    Log.d("Scan", "Scan took " + time + " ms.");
                    Log.i("Scan", "New games: " + newGameCount + " - Without Data: " + gamesWithoutDataCount);

                    Log.i("ScannerService", "Work done!");
                    sendResult(1, Bundle.EMPTY);
                } else {
                    Log.e("Empty Catalog", "Catalog is empty");
                    ServiceRegistry.clearInstance();
                    scraperPlugin = null;
                    sendResult(-1, Bundle.EMPTY);
                }
            } catch (Exception e) {
                Log.e("ScannerService", "Error: " + e.getMessage());
                e.printStackTrace();
                ServiceRegistry.clearInstance();
                scraperPlugin = null;
                sendResult(-1, Bundle.EMPTY);
            }
        } else {
            ServiceRegistry.clearInstance();
            scraperPlugin = null;
            sendResult(3, Bundle.EMPTY);
        }
    }

    private void scanDirectory(File DirectoryToScan) {
        if (interrupted)
        {
            ServiceRegistry.clearInstance();
            scraperPlugin = null;
            sendResult(1, Bundle.EMPTY);
            return;
        }

        // scanMode is parsed on every call. Integer.parseInt throws NumberFormatException on null
        // or non-numeric text, so the value stays -1, which queues nothing.
        int scanModeInt = -1;
        try {
            scanModeInt = Integer.parseInt(scanMode);
        } catch (NumberFormatException e) {
        }
        Log.e("ScannerService", "ScanMode is: " + scanModeInt);

        // This also guarantees listFiles below gets a readable directory.
        if (!DirectoryToScan.exists() || !DirectoryToScan.canRead() || !DirectoryToScan.isDirectory())
            return;

        // The filter accepts directories whatever their name, so the switch below decides whether
        // to recurse into them.
        for (File currentFile : DirectoryToScan.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean add = false;
                // Dot-files are skipped. Any other name passes when its lowercased extension is in
                // the platform list, when it is a directory, or when it has an archive extension.
                if (!name.startsWith(".")) {
                    String lowerName = name.toLowerCase(Locale.getDefault());
                    Log.e("Scan", lowerName + "\t" + MatchUtils.hasArchiveExtension(new File(dir, name)));
                    // The name is lowercased before the exact comparison with the list, so
                    // "Game.SFC" matches an entry "sfc" but never an entry "SFC".
                    add = FilenameUtils.isExtension(lowerName, extensions) || new File(dir, name).isDirectory() ||
                            MatchUtils.hasArchiveExtension(new File(dir, name));
                    Log.e("Scan", name + "\tAdded\t" + add);
                }
                return add;
            }
        })) {
            if (interrupted) {
                ServiceRegistry.clearInstance();
                scraperPlugin = null;
                sendResult(1, Bundle.EMPTY);
                return;
            }

            // Any value other than 0 to 3 matches no case, so its entries are ignored.
            switch (scanModeInt) {
                case -1:
                    // SM Ignore
                    break;
                // Mode 0 queues every accepted file. Modes 1 and 2 keep only archive files or only
                // non-archive files. Modes 0 to 2 recurse into subdirectories.
                case 0:
                    if (currentFile.isDirectory())
                        scanDirectory(currentFile);
                    else
                        queueFile(currentFile);
                    break;
                case 1:
                    if (currentFile.isDirectory())
                        scanDirectory(currentFile);
                    else if (MatchUtils.hasArchiveExtension(currentFile))
                        queueFile(currentFile);
                    break;
                case 2:
                    if (currentFile.isDirectory())
                        scanDirectory(currentFile);
                    else if (!MatchUtils.hasArchiveExtension(currentFile))
                        queueFile(currentFile);
                    break;
                // Mode 3 does not recurse, so only directories one level below a scanned directory
                // count. A directory with no matching file is skipped.
                case 3:
                    // A directory counts as one game, represented by its first ROM file
                    if (currentFile.isDirectory() && findFirstRom(currentFile) != null)
                        queueFile(findFirstRom(currentFile));
                    else if (!currentFile.isDirectory())
                        queueFile(currentFile);
                    break;
            }
        }
    }

    /**
     * Returns the first entry in listFiles order whose extension is in the list. Unlike the
     * filter, it compares the name without lowercasing it.
     */
    private File findFirstRom(File dir) {
        for (File f : dir.listFiles()) {
            if (FilenameUtils.isExtension(f.getName(), extensions))
                return f;
        }

        return null;
    }

    /**
     * Import a single game ROM/ISO file.
     *
     * @param newFile The game file.
     */
    private void importGame(File newFile) {
        // Deduplicates by absolute path, so files imported on an earlier scan are skipped.
        // findGameId yields an id only when exactly one row matches.
        if (findGameId(newFile.getAbsolutePath()) != null) return;
        // Reads the field once into a local, so onDestroy setting it to null does not affect this
        // call.
        ScraperBase plugin = scraperPlugin;
        if (plugin == null) return;
        // Counted before lookup, so files without scraper data are also counted as new.
        newGameCount++;
        ContentValues game = new ContentValues();

        // The fallback title is the file name without its last extension; for example, "Game
        // (USA).sfc" becomes "Game (USA)".
        String title = FilenameUtils.removeExtension(newFile.getName());
        // The default identifier's scraper builds the identification map that the plugin's lookup
        // uses.
        HashMap<String, String> ident = ScraperRegistry.getInstance(getApplicationContext()).getScraper(defaultIdentifier).identify(newFile, extensions);

        // The map's keys are candidate ids. The chosen key is later passed to getGameDetails.
        HashMap<String, HashMap<String, String>> search = plugin.lookup(newFile, ident);
        String key = null;

        // Several candidates are narrowed with MatchUtils, a single one is used as is. With no
        // candidates the key stays null, and the game is stored under its file name as title.
        if (search.size() > 1)
            key = MatchUtils.findBestMatch(newFile, search);
        else if (search.size() == 1)
            key = search.keySet().toArray()[0].toString();

        game.put("path", newFile.getAbsolutePath());
        game.put("system", slug);

        if (key != null) {

            HashMap<String, String> details = plugin.getGameDetails(key);

            // When details is null, the title falls back to the file name, release_date is stored
            // as null, and the other metadata columns are not put at all.
            game.put("title", details != null ? details.get("name") : title);

            if (details != null && details.get("release_date") != null)
                game.put("release_date", details.get("release_date"));
            else
                game.putNull("release_date");

            if (details != null) {
                if (details.get("developer") == null)
                    game.putNull("developer");
                else
                    game.put("developer", details.get("developer"));

                if (details.get("publisher") == null)
                    game.putNull("publisher");
                else
                    game.put("publisher", details.get("publisher"));

                if (details.get("num_players") == null)
                    game.putNull("num_players");
                else
                    game.put("num_players", details.get("num_players"));

                if (details.get("description") == null)
                    game.putNull("description");
                else
                    game.put("description", details.get("description"));

                if (details.get("cover_url") == null)
                    game.putNull("cover_url");
                else {
                    game.put("cover_url", details.get("cover_url"));
                    // Box art is stored as <base name>.png in the platform's boxart directory and
                    // is only downloaded if that file is missing. A failed download is only
                    // logged, and the game is still inserted with cover_url.
                    File boxartFile = new File(PathsManager.getBoxartsDir(slug), FilenameUtils.removeExtension(newFile.getName()) + ".png");
                    if (!boxartFile.exists())
                        try {
                            WebUtils.downloadFile(getApplicationContext(), details.get("cover_url"), boxartFile);
                        } catch (IOException e) {
                            Log.e("ERROR", String.valueOf(e.getMessage()));
                            e.printStackTrace();
                        }
                }
            }

            // Returning before the insert leaves no row for this path, so a later scan will import
            // the file again.
            if (interrupted)
                return;

            // A null result skips the genre links, though the game may or may not have been
            // stored.
            Uri result = getContentResolver().insert(RomsContentProvider.romsUri, game);

            if (result != null) {
                Long id = ContentUris.parseId(result);

                // Genres are pipe-separated; for example, "Action|Puzzle" gives two genre inserts
                // and two game_genre links.
                if (details != null && details.get("genres") != null && !details.get("genres").isEmpty())
                    for (String s : details.get("genres").split("\\|")) {
                        ContentValues genre = new ContentValues();
                        genre.put("genre", s);

                        Long gid = null;

                        Uri gr = getContentResolver().insert(RomsContentProvider.genresUri, genre);

                        if (gr != null)
                            gid = ContentUris.parseId(gr);

                        // Genre already stored: look up its id instead
                        if (gid == null || gid < 1)
                            gid = findGenreId(s);

                        if (gid != null) {
                            ContentValues list = new ContentValues();
                            list.put("game_id", id);
                            list.put("genre_id", gid);
                            getContentResolver().insert(RomsContentProvider.gameGenresUri, list);
                        }
                    }
            }
        } else {
            // Only path, system and the file-name title are stored. Unlike the matched branch, no
            // interrupted check runs before this insert.
            gamesWithoutDataCount++;
            game.put("title", title);
            getContentResolver().insert(RomsContentProvider.romsUri, game);
        }
    }

    private Long findGameId(String path) {
        Long id = null;
        Cursor c = getContentResolver().query(RomsContentProvider.romsUri, new String[]{"_id", "path"}, "path = ?", new String[]{path}, null);
        // Zero or several matching rows both give null. The cursor is closed on either branch.
        if (c.getCount() == 1) {
            c.moveToFirst();
            id = c.getLong(c.getColumnIndex("_id"));
            c.close();
        } else
            c.close();

        return id;
    }

    /**
     * Each queued file sends progress with CURRENT_PROGRESS 0 and the total so far; for example,
     * the third queued file reports TOTAL_ITEMS 3.
     */
    private void queueFile(File file) {
        Log.e("Scan", "Adding " + file.getAbsolutePath());
        pendingFiles.add(file);
        Bundle b = new Bundle();
        b.putBoolean("IS_SCANNING", true);
        b.putInt("CURRENT_PROGRESS", 0);
        b.putInt("TOTAL_ITEMS", pendingFiles.size());
        sendResult(2, b);
    }

    private Long findGenreId(String genre) {
        Long id = null;
        Cursor c = getContentResolver().query(RomsContentProvider.genresUri, new String[]{"_id", "genre"}, "genre = ?", new String[]{genre}, null);
        if (c.getCount() == 1) {
            c.moveToFirst();
            id = c.getLong(c.getColumnIndex("_id"));
            c.close();
        } else
            c.close();

        return id;
    }

    private void sendResult(int resultCode, Bundle data) {
        Intent intent = new Intent(broadcastAction);
        intent.putExtras(data);
        intent.putExtra("resultCode", resultCode);
        // Unlike the other services, every broadcast here names the platform slug, so receivers
        // can tell which platform it is about.
        intent.putExtra("slug", slug);
        sendBroadcast(intent);
    }
}
