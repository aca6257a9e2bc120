/*
 * Serves platform data from two sources: per-platform XML files in the platforms directory, and
 * SQLite tables opened through RomsDatabaseHelper. The platform list is built by scanning files
 * named platform_<slug>.xml and reading each one's name and color. An Android entry is added when
 * PathsManager reports one, and per-platform game counts are joined in from RomsContentProvider.
 * Folder, extension and alias requests read keys from one platform's XML, and folder inserts and
 * deletes rewrite that file. Emulator, rom path, scraper and identifier URIs go straight to SQLite
 * tables through the helper that onCreate creates.
 */
package com.allenia.gamesome.v2.core.domain.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.domain.database.RomsDatabaseHelper;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class PlatformsContentProvider extends ContentProvider{

    /** uri for getting all platforms */
    public static final Uri platformsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/platforms");

    /** uri for getting game path's */
    public static final Uri foldersUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/folders");

    /** uri for getting the rom extensions of a platform */
    public static final Uri extensionsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/extensions");

    /** uri for getting the aliases of a platform */
    public static final Uri aliasesUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/aliases");

    /** Uri for accessing the emulators per platform table */
    public static final Uri emulatorsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/emulators");

    /** Uri for accessing the rom paths per platform table */
    public static final Uri romPathsUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/rom_paths");

    /** Uri for accessing the scrapers per platform table */
    public static final Uri scrapersUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/scrapers");

    /** Uri for accessing the rom identifiers per platform table */
    public static final Uri identifiersUri = Uri.parse("content://com.allenia.gamesome.v2.core.domain.contentproviders.platforms/identifiers");

    /** Data management helper class */
    private RomsDatabaseHelper dbHelper;

    /**
     * Maps the nine paths registered below under the platforms authority to their codes. Any other
     * URI gives NO_MATCH, which query, insert and delete send to their default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /** Uri matcher codes */
    private static final int ALLPLATFORMS = 1;
    private static final int PLATFORMBYID = 2;
    private static final int GAMEFOLDERS = 3;
    private static final int GAMEEXTENSIONS = 4;
    private static final int PLATFORMALIASES = 5;
    private static final int EMULATORS = 6;
    private static final int ROMPATHS = 7;
    private static final int SCRAPERS = 8;
    private static final int IDENTIFIERS = 9;

    static {
        /** defining all the platform uri's */
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "platforms", ALLPLATFORMS);
        // The # pattern matches only a numeric last segment, e.g. platforms/3, never
        // platforms/snes.
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "platforms/#", PLATFORMBYID);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "folders", GAMEFOLDERS);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "extensions", GAMEEXTENSIONS);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "aliases", PLATFORMALIASES);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "emulators", EMULATORS);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "rom_paths", ROMPATHS);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "scrapers", SCRAPERS);
        uriMatcher.addURI("com.allenia.gamesome.v2.core.domain.contentproviders.platforms", "identifiers", IDENTIFIERS);
    }

    /**
     * Only builds the database helper; returning true tells the framework the provider loaded.
     * Platform XML files are not read here but again on each query, so changes to them show up
     * without restarting the provider.
     */
    @Override
    public boolean onCreate() {
        this.dbHelper = new RomsDatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int sqlMatch = uriMatcher.match(uri);
        Cursor result = null;
        switch(sqlMatch) {
            case ALLPLATFORMS:
                // Each row is built in this order: running number, display name, slug, color, XML
                // path, then game count. The builder calls must keep matching the order of
                // ProjectionColumns.platformColumns.
                result = new MatrixCursor(ProjectionColumns.platformColumns);
                TreeMap<String, String[]> platforms = this.buildPlatformMap();

                // This entry goes in after buildPlatformMap, which drops any file whose slug is
                // android, so the key Android holds only this array. Its third element is the
                // Android platform file's absolute path.
                if(PathsManager.hasPlatformAndroidFile()) {
                    String[] androidPlatform = {"android", "#A4C639", PathsManager.getPlatformAndroidFile().getAbsolutePath()};
                    platforms.put("Android", androidPlatform);
                }

                TreeMap<String, String> gameCount = new TreeMap<>();

                // Game counts come from RomsContentProvider's gamecount query, whose rows are
                // (system, cnt). They are keyed by system so they can be matched against each
                // platform's slug below.
                Cursor counts = this.getContext().getContentResolver().query(RomsContentProvider.gameCountUri, null, null, null, null);
                // On an empty cursor moveToFirst leaves it after last, so the loop does not run
                // and every platform gets 0.
                counts.moveToFirst();
                while(!counts.isAfterLast()) {
                    gameCount.put(counts.getString(0), "" + counts.getInt(1));
                    counts.moveToNext();
                }
                counts.close();

                // The running number becomes the first column, starting at 1 in the TreeMap's
                // sorted order of display names. For example, names Atari and Nintendo get 1 and
                // 2.
                int count = 1;
                for(String platform : platforms.keySet()) {
                    MatrixCursor.RowBuilder row = ((MatrixCursor) result).newRow();
                    row.add(count);
                    row.add(platform);
                    for(int i = 0; i < platforms.get(platform).length; i++) {
                        row.add(platforms.get(platform)[i]);
                    }
                    // The count is looked up by slug (element 0), not by display name. A platform
                    // whose slug has no row in the gamecount result gets the string 0.
                    if(gameCount.containsKey(platforms.get(platform)[0])) {
                        row.add(gameCount.get(platforms.get(platform)[0]));
                    } else {
                        row.add("0");
                    }
                    count++;
                }
                break;

            // Returns an empty cursor with the platform columns; the id in the URI is not read.
            case PLATFORMBYID:
                result = new MatrixCursor(ProjectionColumns.platformColumns);
                break;

            case GAMEFOLDERS:
                result = new MatrixCursor(ProjectionColumns.pathColumns);
                // buildGamePathMap maps each folder to the slug of the platform that lists it.
                // Here selection is therefore compared to a slug as plain text, not run as SQL.
                TreeMap<String, String> platformFolders = this.buildGamePathMap();
                int count2 = 1;
                for(String path : platformFolders.keySet()) {
                    // A non-null selection keeps only folders of that slug. A null selection never
                    // equals a map value, so it falls to the next branch, which adds every folder.
                    // Row numbers count only the rows added, e.g. two snes folders out of five
                    // give 1 and 2.
                    if(platformFolders.get(path).equals(selection)) {
                        MatrixCursor.RowBuilder rowFolder = ((MatrixCursor) result).newRow();
                        rowFolder.add(count2);
                        rowFolder.add(path);
                        rowFolder.add(platformFolders.get(path));
                        count2++;
                    } else if(selection == null) {
                        MatrixCursor.RowBuilder rowFolder = ((MatrixCursor) result).newRow();
                        rowFolder.add(count2);
                        rowFolder.add(path);
                        rowFolder.add(platformFolders.get(path));
                        count2++;
                    }
                }
                break;

            case GAMEEXTENSIONS:
                result = new MatrixCursor(new String[] {"_id", "extension"});
                int extCount = 1;
                // The platform slug arrives as selection, not selectionArgs. A null or empty
                // selection returns an empty cursor.
                if(selection != null && !TextUtils.isEmpty(selection)) {
                    Log.i("Selection", "" + selection);
                    // platformConfigFile returns null when the slug would resolve outside the
                    // platforms directory, and the lookup is then skipped.
                    File extensionsFile = this.platformConfigFile(selection);
                    XMLConfiguration config = extensionsFile == null ? null : PlatformConfigs.loadPlatformConfig(extensionsFile.getAbsolutePath());
                    if(config != null) {
                        // extension holds one pipe-separated string. For example, .smc||.sfc
                        // splits into .smc, an empty piece and .sfc; the empty piece is skipped,
                        // so the rows are (1, .smc) and (2, .sfc). A missing key gives an empty
                        // string and no rows.
                        String exts = config.getString("extension", "");
                        String[] extensions = exts.split("\\|");
                        for(String s : extensions) {
                            if(s == null || s.trim().isEmpty()) {
                                continue;
                            }
                            MatrixCursor.RowBuilder row = ((MatrixCursor) result).newRow();
                            row.add(extCount);
                            row.add(s.trim());
                            extCount++;
                        }
                    }
                }
                break;

            case PLATFORMALIASES:
                result = new MatrixCursor(new String[] {"_id", "alias"});
                // Unlike extensions, the alias lookup takes the slug from selectionArgs[0]. Each
                // alias element in the file becomes one row, numbered from 1.
                if(selectionArgs != null && selectionArgs.length > 0) {
                    if(selectionArgs[0] != null && !TextUtils.isEmpty(selectionArgs[0])) {
                        String platform = selectionArgs[0];
                        int aliasCount = 1;
                        File aliasesFile = this.platformConfigFile(platform);
                        XMLConfiguration config = aliasesFile == null ? null : PlatformConfigs.loadPlatformConfig(aliasesFile.getAbsolutePath());
                        if(config != null) {
                            // The empty default list means a file with no alias key yields an
                            // empty cursor rather than null.
                            List<Object> aliases = config.getList("alias", new ArrayList<>());
                            for(Object alias : aliases) {
                                MatrixCursor.RowBuilder row = ((MatrixCursor) result).newRow();
                                row.add(aliasCount);
                                row.add(alias.toString());
                                aliasCount++;
                            }
                        }
                    }
                }
                break;

            // The four table-backed URIs ignore the caller's sortOrder and always sort by _id
            // ascending. The caller's projection, selection and arguments are passed through
            // unchanged.
            case EMULATORS:
                SQLiteDatabase emulatorsDB = this.dbHelper.getReadableDatabase();
                result = emulatorsDB.query("system_emulators", projection, selection, selectionArgs, null, null, "_id ASC");
                break;

            case ROMPATHS:
                SQLiteDatabase romPathsDB = this.dbHelper.getReadableDatabase();
                result = romPathsDB.query("system_paths", projection, selection, selectionArgs, null, null, "_id ASC");
                break;

            case SCRAPERS:
                SQLiteDatabase scrapersDB = this.dbHelper.getReadableDatabase();
                result = scrapersDB.query("system_scrapers", projection, selection, selectionArgs, null, null, "_id ASC");
                break;

            case IDENTIFIERS:
                SQLiteDatabase identifiersDB = this.dbHelper.getReadableDatabase();
                result = identifiersDB.query("system_identifiers", projection, selection, selectionArgs, null, null, "_id ASC");
                break;

            default:
                result = null;
                break;
        }

        // Each non-null cursor is registered for change notification on the URI it was queried
        // with. It is refreshed when a write notifies that same URI, which here happens for rom
        // paths, scrapers and folders.
        if(result != null) {
            result.setNotificationUri(this.getContext().getContentResolver(), uri);
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the incoming URI on every path except a failed folder save, which returns null. The
     * SQLite row id is never returned to the caller.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int sqlMatch = uriMatcher.match(uri);
        switch(sqlMatch) {
            case EMULATORS:
                SQLiteDatabase emulatorsDB = this.dbHelper.getWritableDatabase();
                // CONFLICT_REPLACE makes a row that clashes with an existing key replace it. This
                // branch and the identifiers branch send no change notification.
                emulatorsDB.insertWithOnConflict("system_emulators", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case ROMPATHS:
                SQLiteDatabase romPathsDB = this.dbHelper.getWritableDatabase();
                // CONFLICT_IGNORE keeps the existing row and silently drops the new one.
                romPathsDB.insertWithOnConflict("system_paths", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;

            case SCRAPERS:
                SQLiteDatabase scrapersDB = this.dbHelper.getWritableDatabase();
                Log.e("Values", values.toString());
                // The result is the new row id, or -1 on error; it is only logged.
                long result = scrapersDB.insertWithOnConflict("system_scrapers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Log.e("Insert", "Res: " + result);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;

            case IDENTIFIERS:
                SQLiteDatabase identifiersDB = this.dbHelper.getWritableDatabase();
                identifiersDB.insertWithOnConflict("system_identifiers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            // Folders are stored in the platform's XML, not in SQLite. The values must carry slug
            // and games_path, and the slug picks the file through platformConfigFile.
            case GAMEFOLDERS:
                String folder = values.getAsString("games_path");
                String slug = values.getAsString("slug");
                File configFile = this.platformConfigFile(slug);
                XMLConfiguration config = configFile == null ? null : PlatformConfigs.loadPlatformConfig(configFile.getAbsolutePath());
                if(config != null) {
                    // The new path is appended to the current games_path list, and the key is
                    // cleared and written back with the whole list. For example, a file listing
                    // /roms/a plus a new /roms/b is saved with both entries. Adding an existing
                    // path stores it twice, but buildGamePathMap collapses it to one key.
                    List<Object> folders = config.getList("games_path", new ArrayList<>());
                    folders.add(folder);
                    config.clearProperty("games_path");
                    config.setProperty("games_path", folders);
                    try {
                        config.save(configFile);
                        this.getContext().getContentResolver().notifyChange(uri, null);
                    } catch (ConfigurationException configException) {
                        Log.e("Error", String.valueOf(configException.getMessage()));
                        // A null return is how the caller learns the folder was not saved.
                        uri = null;
                    }
                }
                break;

            default:
                break;
        }
        return uri;
    }

    /**
     * Only the rom paths branch reports a count. Folder deletion rewrites the XML and still
     * returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletes = 0;
        int sqlMatch = uriMatcher.match(uri);
        switch (sqlMatch) {
            case ROMPATHS:
                SQLiteDatabase romPathsDB = this.dbHelper.getWritableDatabase();
                deletes = romPathsDB.delete("system_paths", selection, selectionArgs);
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;

            case GAMEFOLDERS:
                // selectionArgs[0] is the slug, and selection is ignored. Every games_path of that
                // platform is removed at once, and the file is saved before listeners are
                // notified.
                if(selectionArgs != null) {
                    File configFile = this.platformConfigFile(selectionArgs[0]);
                    XMLConfiguration config = configFile == null ? null : PlatformConfigs.loadPlatformConfig(configFile.getAbsolutePath());
                    if(config != null) {
                        config.clearProperty("games_path");
                        try {
                            config.save(configFile);
                            this.getContext().getContentResolver().notifyChange(uri, null);
                        } catch(ConfigurationException configException) {
                            Log.e("Error", String.valueOf(configException.getMessage()));
                        }
                    }
                }
                break;

            default:
                break;
        }
        return deletes;
    }

    /**
     * No URI here can be updated; callers always get 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Keys are each file's name element; values are {slug, color, file path}. The slug is the file
     * name with platform_ and .xml removed, e.g. platform_snes.xml gives snes. When two files
     * share a name, the one listed first by the directory wins. Any file whose slug is android, in
     * any case, is left out.
     */
    private TreeMap<String, String[]> buildPlatformMap() {
        String[] platformXmlFiles = this.findPlatformXmlPaths();
        TreeMap<String, String[]> platforms = new TreeMap<>();
        for(String xml : platformXmlFiles) {
            XMLConfiguration config = PlatformConfigs.loadPlatformConfig(xml);
            if(config != null) {
                String platformName = config.getString("name");
                if(!platforms.containsKey(platformName)) {
                    String[] extras = {new File(xml).getName().replace("platform_", "").replace(".xml", ""), config.getString("color"), xml};
                    if(!"android".equals(extras[0].toLowerCase())) {
                        platforms.put(platformName, extras);
                    }
                }
            }
        }
        return platforms;
    }

    /**
     * Maps each non-empty games_path value to the slug of the file that declares it. Because paths
     * are the keys, a folder listed by two platforms keeps the slug of whichever file is read
     * last.
     */
    private TreeMap<String, String> buildGamePathMap() {
        String[] platformXmlFiles = this.findPlatformXmlPaths();
        TreeMap<String, String> gameDirs = new TreeMap<>();
        for(String xml : platformXmlFiles) {
            XMLConfiguration config = PlatformConfigs.loadPlatformConfig(xml);
            if(config != null) {
                // A null default lets files with no games_path key be skipped without adding
                // anything.
                List paths = config.getList("games_path", null);
                if(paths != null) {
                    String platform = new File(xml).getName().replace("platform_", "").replace(".xml", "");
                    for(Object path : paths) {
                        if(!path.toString().isEmpty()) {
                            gameDirs.put(path.toString(), platform);
                        }
                    }
                }
            }
        }
        return gameDirs;
    }

    /**
     * Builds platform_<slug>.xml inside the platforms directory and accepts it only when its
     * canonical parent is that directory itself. A slug such as a/b puts the parent at platform_a
     * and so gives null, as does any IOException while resolving. Whether the file exists is not
     * checked here.
     */
    private File platformConfigFile(String slug) {
        File platformsDir = PathsManager.getPlatformsDir();
        File configFile = new File(platformsDir, "platform_" + slug + ".xml");
        try {
            File parent = configFile.getParentFile();
            if(parent == null || !parent.getCanonicalFile().equals(platformsDir.getCanonicalFile())) {
                return null;
            }
        } catch(IOException ioException) {
            return null;
        }
        return configFile;
    }

    /**
     * Lists the platforms directory for names that start with platform_, end with .xml and contain
     * no whitespace, and returns their absolute paths. A missing, unreadable or empty directory
     * gives an empty array instead of null, so callers can loop over the result without a check.
     */
    private String[] findPlatformXmlPaths() {
        Log.e("PlatformsCP", "findPlatformXML");
        String[] files = PathsManager.getPlatformsDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                Pattern pattern = Pattern.compile("\\s");
                Matcher matcher = pattern.matcher(s);
                boolean spacesFound = matcher.find();
                return s.startsWith("platform_") && s.endsWith(".xml") && !spacesFound;
            }
        });
        String[] result;
        if(files != null && files.length > 0) {
            result = new String[files.length];
            for(int i = 0; i < result.length; i++) {
                result[i] = PathsManager.getPlatformsDir().getAbsolutePath() + File.separator + files[i];
            }

        } else {
            result = new String[]{};
        }
        return result;
    }
}
