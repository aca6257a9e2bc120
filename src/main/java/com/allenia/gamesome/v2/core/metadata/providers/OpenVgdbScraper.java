/*
 * Local metadata provider that reads the OpenVGDB content provider through the ContentResolver.
 * init stores the system name that title matching filters on and loads that system's releases.
 * lookup then resolves a media file to release candidates: it tries one identity value in a fixed
 * order (MD5, CRC32, serial, extensionless name), and when that finds no row it matches the file
 * name's words against release titles. getGameDetails expands one releaseID into the full detail
 * map. Candidate maps are keyed by releaseID and hold id, name and release_date.
 */
package com.allenia.gamesome.v2.core.metadata.providers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.contentproviders.OpenVGDBContentProvider;
import com.allenia.gamesome.v2.core.utils.MatchUtils;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Open Videogame Data Base Provider
 * <p/>
 * Local metadata provider, code 'ovdb' = OpenVGDB
 *
 */
public class OpenVgdbScraper extends ScraperBase {

    /**
     * Filled by loadReleases with this system's releases keyed by releaseID; details is only set
     * to a new empty map there, and init reports success only when both are non-null.
     */
    HashMap<String, HashMap<String, String>> releases;
    HashMap<String, String> details;

    /**
     * Set by init and bound as the first parameter of the title query, so init must run before
     * lookup for title matching to be limited to one system.
     */
    private String systemName;

    /**
     * Public constructor
     *
     * @param context
     */
    public OpenVgdbScraper(Context context) {
        super(context);
    }

    @Override
    public boolean init(String key) {
        Log.e("Init", key + " ID ");
        systemName = key;
        getGamesByPlatform(key);
        loadReleases(key);
        // getGamesByPlatform returns a new map rather than null, so a system with no releases
        // still counts as initialized; init fails only when loadReleases caught an exception.
        return (releases != null && details != null);
    }

    /**
     * Helper method for matching
     *
     * @param key
     */
    public void loadReleases(String key) {
        // Any exception is logged and swallowed, leaving both fields as they were (null on a first
        // call), so init then returns false.
        try {
            releases = getGamesByPlatform(key);
            details = new HashMap<String, String>();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, HashMap<String, String>> getGamesByPlatform(String key) {

        // This local map shadows the field; the method only returns its result and stores nothing.
        HashMap<String, HashMap<String, String>> releases = new HashMap<String, HashMap<String, String>>();
        Cursor EColumnCursor = getContext().getContentResolver().query(
                OpenVGDBContentProvider.gamesUri,
                ProjectionColumns.shortReleaseColumns,
                "TEMPsystemName = ?",
                new String[]{key},
                null
        );
        // A null cursor or zero rows yields an empty map. Rows are keyed by releaseID, so
        // duplicate IDs keep the last row's name and date.
        if (EColumnCursor != null && EColumnCursor.getCount() > 0 && EColumnCursor.moveToFirst()) {
            while (!EColumnCursor.isAfterLast()) {
                String id = EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseID"));
                releases.put(id, new HashMap<String, String>());
                HashMap<String, String> S_OpenVGDB = releases.get(id);
                S_OpenVGDB.put("id", id);
                S_OpenVGDB.put("name", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseTitleName")));
                S_OpenVGDB.put("release_date", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseDate")));
                EColumnCursor.moveToNext();
            }
            EColumnCursor.close();
        } else if (EColumnCursor != null) {
            EColumnCursor.close();
        }
        return releases;
    }

    @Override
    public HashMap<String, HashMap<String, String>> getPlatforms() {
        HashMap<String, HashMap<String, String>> systems = new HashMap<String, HashMap<String, String>>();
        Cursor EColumnCursor = getContext().getContentResolver().query(
                OpenVGDBContentProvider.systemsUri,
                ProjectionColumns.systemColumns,
                null,
                null,
                null
        );
        if (EColumnCursor != null && EColumnCursor.getCount() > 0 && EColumnCursor.moveToFirst()) {
            while (!EColumnCursor.isAfterLast()) {
                // Each systemName serves as the map key, the id and the name.
                String id = EColumnCursor.getString(EColumnCursor.getColumnIndex("systemName"));
                systems.put(id, new HashMap<String, String>());
                systems.get(id).put("id", id);
                systems.get(id).put("name", id);
                EColumnCursor.moveToNext();
            }
            EColumnCursor.close();
        } else if (EColumnCursor != null) {
            EColumnCursor.close();
        }
        return systems;
    }

    /**
     * Query details by ID
     * @param key
     * @return
     */
    @Override
    public HashMap<String, String> getGameDetails(String key) {

        HashMap<String, String> details = new HashMap<String, String>();
        Cursor EColumnCursor = getContext().getContentResolver().query(
                OpenVGDBContentProvider.gamesUri,
                ProjectionColumns.releaseColumns,
                "releaseID = ?",
                new String[]{key},
                null
        );

        // genres accumulates across all rows. If several rows match one releaseID, earlier
        // genres stay in the list while the other fields take the last row's values.
        String genres = "";
        if (EColumnCursor != null && EColumnCursor.getCount() > 0 && EColumnCursor.moveToFirst()) {
            while (!EColumnCursor.isAfterLast()) {
                details.put("developer", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseDeveloper")));
                details.put("publisher", EColumnCursor.getString(EColumnCursor.getColumnIndex("releasePublisher")));
                details.put("description", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseDescription")));
                details.put("name", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseTitleName")));
                details.put("release_date", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseDate")));

                String genre = EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseGenre"));
                // A null genre adds nothing. For "Action,Platform", genres grows to
                // "|Action|Platform" and is stored as "Action|Platform"; items are not trimmed, so
                // "Action, Platform" keeps the space. The key is written only once some row has a
                // genre.
                String[] genreItems = (genre == null) ? null : genre.split(",");
                if (genreItems != null)
                    for (String cur_item : genreItems) {
                        genres += "|" + cur_item;
                        details.put("genres", !genres.isEmpty() ? genres.substring(1) : "");
                    }
                details.put("cover_url", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseCoverFront")));
                EColumnCursor.moveToNext();
            }
            EColumnCursor.close();
        } else if (EColumnCursor != null) {
            EColumnCursor.close();
        }
        return details;
    }


    /**
     * Send a lookup query to collect details from the metadata provider
     *
     * @param mediaFile
     * @param identity_values
     * @return
     */
    @Override
    public HashMap<String, HashMap<String, String>> lookup(File mediaFile, HashMap<String, String> identity_values) {
        Cursor EColumnCursor = null;
        HashMap<String, HashMap<String, String>> data = new HashMap<String, HashMap<String, String>>();
        if (identity_values != null) {
            // Only the first identity value that is non-null and non-empty is queried. If that
            // query finds nothing, the later keys are not tried and lookup goes straight to title
            // matching.
            if (hasValue(identity_values, "id_md5")) { // Try MD5 First
                Log.e("SCANNER", "MD5: " + identity_values.get("id_md5"));
                EColumnCursor = queryByHash("romHashMD5", identity_values.get("id_md5"));
            } else if (hasValue(identity_values, "id_crc")) { // Then try CRC32
                Log.e("SCANNER", "CRC32: " + identity_values.get("id_crc"));
                EColumnCursor = queryByHash("romHashCRC", identity_values.get("id_crc"));
            } else if (hasValue(identity_values, "id_serial")) { // Then try serialID
                Log.e("SCANNER", "SERIAL: " + identity_values.get("id_serial"));
                EColumnCursor = queryByHash("romSerial", identity_values.get("id_serial"));
            } else if (hasValue(identity_values, "id_extless")) { // Then try extensionless
                Log.e("SCANNER", "EXTLESS_FN: " + identity_values.get("id_extless"));
                EColumnCursor = queryByHash("romExtensionlessFileName", identity_values.get("id_extless"));
            }
            // A non-null cursor from queryByHash already has a row. Only that first row is used,
            // so this path returns at most one candidate, and the cursor handed over is closed
            // here.
            if (EColumnCursor != null && EColumnCursor.getCount() > 0 && EColumnCursor.moveToFirst()) {
                String id = EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseID"));
                data.put(id, new HashMap<String, String>());
                HashMap<String, String> S_OpenVGDB = data.get(id);
                S_OpenVGDB.put("id", id);
                S_OpenVGDB.put("name", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseTitleName")));
                S_OpenVGDB.put("release_date", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseDate")));
                EColumnCursor.close();
                return data;
            }
        }
        // Reached when identity_values is null, holds no usable key, or the hash query found no
        // release.
        queryByTitle(data, mediaFile);
        return data;
    }

    /*
    * Helper method for queries matching the words of the file name against release titles
    */
    private void queryByTitle(HashMap<String, HashMap<String, String>> data, File mediaFile) {
        // Words come from MatchUtils.splitWords on the extensionless name. Standalone "s" words
        // are dropped, case-insensitively.
        String[] words = MatchUtils.splitWords(FilenameUtils.removeExtension(mediaFile.getName()));
        ArrayList<String> filteredWords = new ArrayList<String>(words.length);
        for (String word : words) {
            if (!word.equalsIgnoreCase("s"))
                filteredWords.add(word);
        }

        if (filteredWords.isEmpty())
            return;
        String caseClause = "(";
        String whereClause = "TEMPsystemName = ?" + " AND (";
        ArrayList<String> params = new ArrayList<String>(filteredWords.size() + 1);

        params.add(systemName);
        // Sorting fixes the order of the LIKE terms and of the CASE sum, so the same words build
        // the same query whatever their order in the file name.
        Collections.sort(filteredWords);
        for (int i = 0; i < filteredWords.size(); i++) {
            if (filteredWords.get(i).equals("s")) continue;
            // When more than one word remains, a trailing s is cut so plural and singular titles
            // both match, e.g. "Turtles" becomes "Turtle"; a lone word keeps its s.
            if (filteredWords.get(i).endsWith("s") && filteredWords.size() > 1)
                filteredWords.set(i, filteredWords.get(i).substring(0, filteredWords.get(i).length() - 1));
            // Each word becomes a %word% pattern. Quotes are doubled because the same pattern is
            // pasted into the quoted literal of the CASE expression, while the WHERE clause binds
            // it as a parameter.
            filteredWords.set(i, "%" + filteredWords.get(i).replace("'", "''").replace("\"", "\"\"") + "%");

            params.add(filteredWords.get(i));
            // params starts with systemName, so size-2 <= 0 marks the first word, which needs no OR.
            whereClause += ((params.size() - 2 <= 0) ? " " : " OR ") + " REPLACE(" + "releaseTitleName" + ",'-','') LIKE ?";
            // CNT adds one for each word pattern the hyphen-stripped title contains, e.g. words
            // "fighter" and "street" give two CASE terms, so "Street Fighter II" scores 2 and
            // "X-Men" can match "xmen".
            caseClause += "CASE WHEN REPLACE(releaseTitleName,'-','') LIKE '" + filteredWords.get(i) + "' THEN 1 ELSE 0 END" + ((i == (filteredWords.size() - 1)) ? "" : " + ");
        }
        caseClause += ")" + " " +  "AS CNT";

        // params holds systemName plus one entry per word, so size > 2 means at least two words,
        // and only then is CNT > 0 also required.
        whereClause += ")" + ((params.size() > 2) ? " AND CNT > 0" : "");
        String[] finalparams = params.toArray(new String[0]);
        // The CASE sum is added as an extra projection column aliased CNT, which lets the WHERE
        // and ORDER BY clauses refer to it.
        ArrayList<String> columns = new ArrayList<String>(Arrays.asList(ProjectionColumns.shortReleaseColumns));
        columns.add(caseClause);

        // data is a HashMap keyed by releaseID, so this sort order is not kept in the returned
        // candidates.
        Cursor EColumnCursor = getContext().getContentResolver().query(
                OpenVGDBContentProvider.gamesUri,
                columns.toArray(new String[columns.size()]),
                whereClause,
                finalparams,
                "releaseTitleName DESC, CNT DESC"
        );
        Log.e("Query", whereClause + " - PARAMS: " + Arrays.toString(finalparams));

        if (EColumnCursor != null && EColumnCursor.getCount() > 0 && EColumnCursor.moveToFirst()) {
            while (!EColumnCursor.isAfterLast()) {
                String id = EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseID"));
                data.put(id, new HashMap<String, String>());
                HashMap<String, String> S_OpenVGDB = data.get(id);
                S_OpenVGDB.put("id", id);
                S_OpenVGDB.put("name", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseTitleName")));
                S_OpenVGDB.put("release_date", EColumnCursor.getString(EColumnCursor.getColumnIndex("releaseDate")));
                EColumnCursor.moveToNext();
            }
            EColumnCursor.close();
        } else if (EColumnCursor != null) {
            EColumnCursor.close();
        }
    }

    /**
     * Helper method for checking identity map's values availability
     * @param identity_values
     * @param key
     * @return
     */
    private boolean hasValue(HashMap<String, String> identity_values, String key) {
        return identity_values.get(key) != null && !"".equals(identity_values.get(key));
    }

    /**
     * Helper method for querying hashcode key/value combinations
     *
     * @param key
     * @param value
     * @return
     */
    private Cursor queryByHash(String key, String value) {
        //Hashcodes - RomID
        String romId = "";
        // The column named by key is compared with COLLATE NOCASE, so an upper-case MD5 matches a
        // lower-case stored one; only the first matching romID is used.
        Cursor RomIDCursor = getContext().getContentResolver().query(
                OpenVGDBContentProvider.romsUri,
                new String[]{"romID"},
                key + " = ? COLLATE NOCASE",
                new String[]{value},
                null
        );
        if (RomIDCursor.getCount() > 0 && RomIDCursor.moveToFirst()) {
            romId = RomIDCursor.getString(RomIDCursor.getColumnIndex("romID"));
            RomIDCursor.close();
            if (romId != null && !romId.isEmpty()) {
                //Data - ReleaseID
                Cursor DataCursor = getContext().getContentResolver().query(
                        OpenVGDBContentProvider.gamesUri,
                        ProjectionColumns.shortReleaseColumns,
                        "romID = ?",
                        new String[]{romId},
                        null
                );
                // On success the open cursor, already on its first row, goes back to the caller,
                // who must close it; every other outcome closes the cursors and returns null.
                if (DataCursor != null && DataCursor.getCount() > 0 && DataCursor.moveToFirst()) {
                    return DataCursor;
                } else if (DataCursor != null && !DataCursor.isClosed()) {
                    DataCursor.close();
                }
            }
        }
        // This covers the case where the rom query had no rows; when a romID was read, the cursor
        // was already closed above, hence the isClosed check.
        if (RomIDCursor != null && !RomIDCursor.isClosed())
            RomIDCursor.close();
        return null;
    }

    @Override
    public String getName() {
        return "OpenVGDB";
    }

    @Override
    public String getCode() {
        return "ovdb";
    }

    @Override
    public String getVersion() {
        return "2.1";
    }

    @Override
    public String getAuthor() {
        return "Example Dev";
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
