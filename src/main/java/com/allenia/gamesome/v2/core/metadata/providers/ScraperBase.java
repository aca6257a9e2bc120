package com.allenia.gamesome.v2.core.metadata.providers;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Base for metadata providers/scrapers
 *
 * Each scraper provides support for one metadata provider.
 */
public abstract class ScraperBase {

    /**
     * Context for subclasses; OpenVgdbScraper uses it to reach the content resolver.
     */
    private Context context;

    /**
     * The meaning of the key arguments depends on the provider. OpenVgdbScraper takes a system
     * name in init and getGamesByPlatform and a release id in getGameDetails. ArcadeHitsScraper
     * takes an extensionless romset name in getGameDetails.
     */
    public ScraperBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Use this init method to do your initialization tasks just before using it
     *
     * @return True If initialized successfully
     */
    public abstract boolean init(String key);

    /**
     * Get Platforms available from the metadata provider
     *
     * @return A HashMap with available platform details identified by the system code
     */
    public abstract HashMap<String, HashMap<String, String>> getPlatforms();

    /**
     * Get all game details available from the metadata provider for further editing
     * @param key
     * @return
     */
    public abstract HashMap<String, HashMap<String, String>> getGamesByPlatform(String key);

    /**
     * Get a single game details available from the metadata provider
     *
     * @param key
     * @return
     */
    public abstract HashMap<String, String> getGameDetails(String key);

    /**
     * Execute the metadata lookup
     *
     * @param mediaFile
     * @param identity_values
     * @return
     */
    public abstract HashMap<String, HashMap<String, String>> lookup(File mediaFile, HashMap<String, String> identity_values);

    /**
     * Returns the Humanized Name of the metadata provider
     *
     * @return a humanized name
     */
    public abstract String getName();

    /**
     * Returns a short code of the Metadata Provider, eg: ovdb (4 letters identifiers)
     *
     * @return The ID of the Metadata Provider
     */
    public abstract String getCode();

    /**
     * Returns the current API/Provider job version
     *
     * @return The version of the metadata provider
     */
    public abstract String getVersion();

    /**
     * Returns the current API/Provider job author
     *
     * @return The author of the metadata provider
     */
    public abstract String getAuthor();

    /**
     * Returns True if the metadata provider is local to the device
     *
     * @return True if the metadata provider is local
     */
    public abstract boolean isLocal();
}
