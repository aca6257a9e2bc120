/*
 * Shared constants: column name arrays passed as projections to the content providers, archive
 * extensions, the store package name checked by AppUtils.getStoreIntent, and a color palette.
 */
package com.allenia.gamesome.v2.core.utils;

import java.util.ArrayList;

public class ProjectionColumns {
	public final static String[] archiveExtensions = new String[]{"zip","7z"};
	
	/**
	 * Also serves as the list of keys PlatformConfigs requires in a platform XML, apart from _id,
	 * alias, slug and xml_path.
	 */
	public final static String[] romColumns = new String[]{"_id","name","alias","extension","scanmode","slug","xml_path"};
	public final static String[] platformColumns = new String[]{"_id", "name", "slug", "color", "xml_path", "games_count"};
	public final static String[] pathColumns = new String[]{"_id","games_path","slug"};
	/**
	 * SearchService reads scraper_source and scraper_platform_id through this projection.
	 */
	public final static String[] scraperColumns = new String[]{"_id","slug","scraper_source","scraper_platform_id"};
	public final static String[] systemColumns = new String[]{"systemID","systemName"};
	public final static String[] releaseColumns = new String[]{"releaseID","releaseTitleName","TEMPsystemName","releaseCoverFront",
																"releaseDescription","releaseDeveloper","releasePublisher",
																"releaseGenre","releaseDate"};
	public final static String[] shortReleaseColumns = new String[]{"releaseID","releaseTitleName","releaseDate"};
	public final static String[] shortcutColumns = new String[]{"name","package_name","component_name","action"};
	public final static String[] emulatorColumns = new String[]{"_id","slug","default_emulator"};
	public final static String[] identifierColumns = new String[]{"_id", "slug", "default_identifier"};
	public final static String[] genreColumns = new String[]{"_id","genre"};
	public final static String[] gameGenreColumns = new String[]{"game_id","genre_id"};
	
	/**
	 * The list projection is a subset of the detail projection, which adds description,
	 * release_date, developer, publisher and num_players.
	 */
	public final static String[] romListColumns = new String[]{"_id","path","system","title",
			"cover_url","last_played","times_played","favorite","finished"};

	public final static String[] romDetailColumns = new String[]{"_id","path","system","title","description",
			"cover_url","release_date","developer","publisher","num_players","last_played","times_played","favorite","finished"};


	/**
	 * Sixteen ARGB colors, each with alpha FF, added in the static block below when the class is
	 * first loaded.
	 */
	public static ArrayList<Integer> colorPalette = new ArrayList<>();
	public static String vendingPackage = "com.android.vending";

	static{
		colorPalette.add(0xFF1ABC9C);
		colorPalette.add(0xFF16A085);
		colorPalette.add(0xFF2ECC71);
		colorPalette.add(0xFF27AE60);
		colorPalette.add(0xFF3498DB);
		colorPalette.add(0xFF2980B9);
		colorPalette.add(0xFF9B59B6);
		colorPalette.add(0xFF8E44AD);
		colorPalette.add(0xFF34495E);
		colorPalette.add(0xFF2C3E50);
		colorPalette.add(0xFFF1C40F);
		colorPalette.add(0xFFF39C12);
		colorPalette.add(0xFFE67E22);
		colorPalette.add(0xFFD35400);
		colorPalette.add(0xFFE74C3C);
		colorPalette.add(0xFFC0392B);
	}
}
