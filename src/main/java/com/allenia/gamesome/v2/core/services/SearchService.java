/*
 * Runs metadata requests for one platform on the IntentService worker thread. It looks up the
 * platform's scraper by the "slug" extra. It then either searches that scraper's local catalog by
 * name (task 10) or writes one game's details, boxart and genres into its ROM row (task 11).
 * Outcomes go back as broadcasts on broadcastAction with a "resultCode" extra, and a finished
 * detail update also sends restartAction. When no scraper row matches the slug, the cursor is
 * closed and nothing is broadcast.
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

import com.allenia.gamesome.v2.core.domain.ServiceRegistry;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.metadata.providers.ScraperBase;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class SearchService extends IntentService {
	
	/**
	 * Both actions are built from the class name, so receivers must register for exactly these
	 * strings to get results or restart requests.
	 */
	public final static String broadcastAction = SearchService.class.getName()+".Broadcast";
	public final static String restartAction = SearchService.class.getName()+".RestartFragment";

	public SearchService() {
		super(SearchService.class.getName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Cursor c = getContentResolver().query(PlatformsContentProvider.scrapersUri, ProjectionColumns.scraperColumns, "slug = ?", new String[]{intent.getStringExtra("slug")}, null);
		// Only the first matching scraper row is used: its source picks the scraper from the
		// registry, and its platform id is handed to that scraper.
		if(c.getCount()>0 && c.moveToFirst()){
			
			String source = c.getString(c.getColumnIndex("scraper_source"));
			String platformId = c.getString(c.getColumnIndex("scraper_platform_id"));
			
			c.close();
			
			ScraperBase scraper = ServiceRegistry.getInstance(getApplicationContext()).getService(source);
	
			// A missing "task" extra defaults to 10, the search; any task number other than 10 or
			// 11 falls through without a broadcast.
			switch (intent.getIntExtra("task", 10)) {
			
				case 10:
						Log.e("SearchService",intent.getStringExtra("query")+" for "+intent.getStringExtra("slug"));
						
						// Only local scrapers are searched; any other scraper gets an immediate
						// reply of result code -1 with an empty bundle.
						if(scraper.isLocal()){
							
							Log.i("Scraper", scraper.getName()+" "+scraper.getVersion()+" by "+scraper.getAuthor());
							//Search local catalog
							ArrayList<HashMap<String, String>> foundGames = new ArrayList<>();
							
							long catalogStart = System.currentTimeMillis();
							
							//Generate catalog
							HashMap<String, HashMap<String, String>> platformCatalog = scraper.getGamesByPlatform(platformId);
							
							Log.i("Catalog","Generation took "+(System.currentTimeMillis()-catalogStart)+" ms ("+platformCatalog.keySet().size()+" items).");
							
							long searchStart = System.currentTimeMillis();
							String query = intent.getStringExtra("query");
							
							// The whole catalog is built before filtering. A game matches when its
							// "name" contains the query ignoring case, so query "mario" matches
							// "Super Mario Bros.". A null name or a null query never matches.
							for(String key : platformCatalog.keySet()){
								if(AppUtils.containsText(platformCatalog.get(key).get("name"), query)){
									foundGames.add(platformCatalog.get(key));
								}
							}
							
							Log.e("Results","Found "+foundGames.size()+" results in "+(System.currentTimeMillis()-searchStart)+" ms");
							
							// Result code 1 carries the matched maps as the serializable list
							// "results", which is empty when nothing matched.
							Bundle res = new Bundle();
							res.putSerializable("results", foundGames);
							sendResult(1, res);
						}else{
							sendResult(-1, Bundle.EMPTY);
						}
					break;

				case 11:
					
					String gameId = intent.getStringExtra("game_id");
					String fileName = intent.getStringExtra("file_name");
					String rom_id = intent.getStringExtra("rom_id");
					
					HashMap<String, String> item = scraper.getGameDetails(gameId);
					
					ContentValues v = new ContentValues();
					
					// Missing details or a game without a name get result code -2. It then leaves
					// the ROM row, its genres and its boxart untouched.
					if(item == null || item.get("name") == null){
						sendResult(-2, Bundle.EMPTY);
						break;
					}
					v.put("title", item.get("name"));
					
					// Each optional field is written, as null when the scraper lacks it, so values
					// from an earlier match do not survive a new one.
					if(item.get("release_date")!=null){
						v.put("release_date", item.get("release_date"));
					}else{
						v.putNull("release_date");
					}
					
					if(item != null){

						if(item.get("developer")==null){
							v.putNull("developer");

						}else{
							v.put("developer", item.get("developer"));
						}
						
						if(item.get("publisher")==null){
							v.putNull("publisher");

						}else{
							v.put("publisher", item.get("publisher"));
						}
						
						if(item.get("num_players")==null){
							v.putNull("num_players");

						}else{
							v.put("num_players", item.get("num_players"));
						}
						
						if(item.get("description")==null){
							v.putNull("description");

						}else{
							v.put("description", item.get("description"));
						}
						
						if(item.get("cover_url")==null){
							v.putNull("cover_url");
							
						}else{
							v.put("cover_url", item.get("cover_url"));
							// Boxart is saved in the platform's boxart folder under the ROM file
							// name with its extension replaced by .png, so "game.zip" becomes
							// "game.png". A download IOException is only logged, and the ROM row
							// is still updated.
							File boxartFile = new File(PathsManager.getBoxartsDir(intent.getStringExtra("slug")),FilenameUtils.removeExtension(fileName)+".png"); 
		
							try {
								WebUtils.downloadFile(getApplicationContext(), item.get("cover_url"), boxartFile);
							} catch (IOException e) {
								Log.e("ERROR", String.valueOf(e.getMessage()));
								e.printStackTrace();
							}
		
						}

						getContentResolver().update(RomsContentProvider.romsUri, v, "_id = ?", new String[]{rom_id});
						
						// Old genre links for this ROM are removed first, so the new list replaces
						// them instead of adding to them.
						getContentResolver().delete(RomsContentProvider.gameGenresUri, "game_id = ?", new String[]{rom_id});

						if(item.get("genres") != null && !item.get("genres").isEmpty()){
							// Genres arrive as one "|"-separated string; "Action|Platformer" gives
							// two genres, each inserted into the genre table and linked to the ROM
							// id.
							for(String genre : item.get("genres").split("\\|")){
								ContentValues vGenre = new ContentValues();
								vGenre.put("genre", genre);
								Uri genreUri = getContentResolver().insert(RomsContentProvider.genresUri, vGenre);
								Long genreId = null;

								if(genreUri != null)
									genreId = ContentUris.parseId(genreUri);
								
								// Genre already stored or insert failed: look up the existing id
								if(genreId == null || genreId < 1){
									genreId = findGenreId(genre);
								}

								// When neither the insert nor the name lookup yields an id, that
								// genre is skipped and no link is written.
								if(genreId != null){
									ContentValues vGameGenre = new ContentValues();
									vGameGenre.put("game_id", rom_id);
									vGameGenre.put("genre_id", genreId);
									getContentResolver().insert(RomsContentProvider.gameGenresUri, vGameGenre);
								}
							}
							
						}

						broadcastRestart();
					}
					
					break;
				default:
					break;
			}
		}else{
			c.close();
		}
		
	}
	
	/**
	 * Returns the id only when exactly one genre row has this name; zero or several matches give
	 * null.
	 */
	private Long findGenreId(String genre){
		Long id = null;
		Cursor c = getContentResolver().query(RomsContentProvider.genresUri, new String[]{"_id","genre"}, "genre = ?", new String[]{genre}, null);
			
		if(c.getCount() == 1){
			c.moveToFirst();
			id = c.getLong(c.getColumnIndex("_id"));
			c.close();
		}else{
			c.close();
		}
		
		return id;
	}
	
	/**
	 * The data extras are copied first and "resultCode" is set last, so it overrides any key of
	 * that name in the bundle.
	 */
	private void sendResult(int code, Bundle data){
		Intent intent = new Intent(broadcastAction);
		intent.putExtras(data);
		intent.putExtra("resultCode", code);
		sendBroadcast(intent);
	}
	
	private void broadcastRestart(){
		Intent intent = new Intent(restartAction);
		sendBroadcast(intent);
	}
	
}
