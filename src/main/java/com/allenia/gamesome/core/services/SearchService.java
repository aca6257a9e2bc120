/*
 * Runs scraper lookups for one platform, chosen by the task extra. Task 10 searches the platform's
 * full scraper catalog for names containing a query and broadcasts the matches. Task 11 applies
 * the details of one chosen game to an existing ROM row, replacing its metadata, its cover and its
 * genre links. Both tasks first look up the platform's scraper source and plugin; a slug with no
 * scraper row does nothing and broadcasts nothing. After an update, a separate restart broadcast
 * is sent so that views can reload.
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

import com.allenia.gamesome.core.plugins.scraper.ScraperPlugin;
import com.allenia.gamesome.core.storage.StoragePaths;
import com.allenia.gamesome.core.domain.ScraperRegistry;
import com.allenia.gamesome.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.CoverResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public class SearchService extends IntentService {

    ScraperRegistry scraperRegistry;

    public SearchService() {
        super(SearchService.class.getName());
    }

    @SuppressWarnings({"unchecked","ConstantConditions"})
    @Override
    protected void onHandleIntent(Intent intent) {

        scraperRegistry = new ScraperRegistry(this.getApplicationContext());
        // The slug selects the scraper row and, for task 11, the covers directory.
        final String platformSlug = intent.getStringExtra("slug");

        Cursor cursor2 = this.getContentResolver().query(PlatformsContentProvider.SCRAPERS_URI, ColumnProjections.PLATFORM_SCRAPERS_PROJECTION, "slug = ?", new String[]{ platformSlug }, null);
        if (cursor2.getCount() > 0 && cursor2.moveToFirst()) {
            String scraperSource = cursor2.getString(cursor2.getColumnIndex("scraper_source"));
            String scraperPlatformId = cursor2.getString(cursor2.getColumnIndex("scraper_platform_id"));
            cursor2.close();

            ScraperPlugin scraper = scraperRegistry.getPlugin(scraperSource);
            // A missing task extra defaults to 10, the search; any unknown task does nothing.
            switch (intent.getIntExtra("task", 10)) {
                default: break;
                case 10:
                    Log.e("SearchService", intent.getStringExtra("query") + " for " + intent.getStringExtra("slug"));
                    String query = intent.getStringExtra("query");
                    HashMap<String, HashMap<String, String>> c = null;
                    // Plugins without search support answer -1 without loading the catalog.
                    if (scraper.supportsSearch()) {
                        Log.i("Scraper", scraper.getName() + " " + scraper.getVersion() + " by " + scraper.getAuthor());
                        ArrayList<HashMap<String, String>> results = new ArrayList<>();
                        long time = System.currentTimeMillis();
                        // The whole catalog is fetched for each query and filtered here; it maps
                        // each game key to a details map.
                        c = scraper.getCatalog(scraperPlatformId);
                        Log.i("Catalog", "Generation took " + (System.currentTimeMillis() - time) + " ms (" + c.keySet().size() + " items).");
                        time = System.currentTimeMillis();
                            for (String s : c.keySet()) {
                                // A case-insensitive substring match on the entry's name; for
                                // example, the query "mario" keeps "Super Mario Land". The matches
                                // go out under "results" with code 1.
                                if (StringUtils.containsIgnoreCase(c.get(s).get("name"), query))
                                    results.add(c.get(s));
                            }
                        Log.e("Results", "Found " + results.size() + " results in " + (System.currentTimeMillis() - time) + " ms");
                        Bundle b = new Bundle();
                        b.putSerializable("results", results);
                        broadcastResult(1, b);
                    } else {
                        broadcastResult(-1, Bundle.EMPTY);
                    }
                    break;
                case 11:
			        // game_id is the scraper's game key, file_name names the cover file, and
			        // rom_id is the library row to update.
			        String gName = intent.getStringExtra("game_id");
			        String fBaseName = intent.getStringExtra("file_name");
			        String id = intent.getStringExtra("rom_id");
			        HashMap<String, String> g = scraper.getGameDetails(gName);
			        // Without details or a name the row is left untouched, and -2 is sent.
			        if (g == null || g.get("name") == null) {broadcastResult(-2, Bundle.EMPTY); break;}
			        ContentValues values = new ContentValues();
			        values.put("title", g.get("name"));
			        if (g.get("release_date") != null) { values.put("release_date", g.get("release_date")); } else { values.putNull("release_date"); }

                    if (g != null) {
                        if (g.get("developer") == null) { values.putNull("developer"); } else { values.put("developer", g.get("developer")); }
                        if (g.get("publisher") == null) { values.putNull("publisher"); } else { values.put("publisher", g.get("publisher")); }
                        if (g.get("num_players") == null) { values.putNull("num_players"); } else { values.put("num_players", g.get("num_players")); }
                        if (g.get("description") == null) { values.putNull("description"); } else { values.put("description", g.get("description")); }
                        if (g.get("cover_url") == null) { values.putNull("cover_url"); } else {
                            values.put("cover_url", g.get("cover_url"));
                            // Covers are named as in the scanner, but here the download runs even
                            // if the file already exists; a failure is only logged, and the row is
                            // still updated.
                            File gameCoverFile = new File(StoragePaths.getCoversDir(platformSlug), FilenameUtils.removeExtension(fBaseName) + ".png");
                            try {
                                CoverResolver.downloadCover(this.getApplicationContext(), g.get("cover_url"), gameCoverFile);
                            } catch (IOException e) {
                                Log.e("ERROR", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // Only the metadata columns are set; path and system keep their stored
                        // values.
                        this.getContentResolver().update(RomsContentProvider.ROMS_URI, values, "_id = ?", new String[]{id});
                        // The old genre links are removed first, so the row ends up with exactly
                        // the new set.
                        this.getContentResolver().delete(RomsContentProvider.GAME_GENRES_URI, "game_id = ?", new String[]{id});
                        if (g.get("genres") != null && !g.get("genres").isEmpty()) {
                            for (final String gg : g.get("genres").split("\\|")) {
                                Long genreId;
                                ContentValues genreValues = new ContentValues();
                                genreValues.put("genre", gg);
                                Uri genreURI = getContentResolver().insert(RomsContentProvider.GENRES_URI,genreValues);
                                if (genreURI != null) { genreId = ContentUris.parseId(genreURI); } else { genreId = null; }                                
                                // An existing genre is not inserted again, so look up its id
                                if (genreId == null || genreId < 1) { genreId = findGenreId(gg); }
                                if (genreId != null) {
                                    ContentValues gameGenreValues = new ContentValues();
                                    // rom_id is stored as it was received, as a string.
                                    gameGenreValues.put("game_id", id);
                                    gameGenreValues.put("genre_id", genreId);
                                    this.getContentResolver().insert(RomsContentProvider.GAME_GENRES_URI, gameGenreValues);
                                }
                            }
                        }
                        // Sent only after an update; task 11 broadcasts no code 1.
                        sendRestartBroadcast();
                    }
                    break;
            }
        } else {
            cursor2.close();
        }
    }

    /**
     * Returns the id only when exactly one genre row has this name, and null otherwise.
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

    public static final String BROADCAST_ACTION = SearchService.class.getName() + ".Broadcast";
	private void broadcastResult(int resultCode, Bundle extras) {
		Intent broadcastIntent = new Intent(BROADCAST_ACTION);
		broadcastIntent.putExtras(extras);
		// resultCode is put last, so it overrides any extra with the same name.
		broadcastIntent.putExtra("resultCode", resultCode);
		sendBroadcast(broadcastIntent);
	}

    /**
     * A separate action with no extras, so listeners can tell a reload request apart from search
     * results.
     */
    public static final String RESTART_FRAGMENT_ACTION = SearchService.class.getName() + ".RestartFragment";
    private void sendRestartBroadcast() {
        Intent broadcastIntent = new Intent(RESTART_FRAGMENT_ACTION);
        sendBroadcast(broadcastIntent);
    }
}
