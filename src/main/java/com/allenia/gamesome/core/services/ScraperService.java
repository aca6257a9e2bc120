/*
 * Gathers the info map of every registered scraper plugin and broadcasts them together.
 * onHandleIntent sends 0, builds a map from each plugin's name to its getInfo result, then sends 1
 * with that map under "data", or -1 if anything throws.
 */
package com.allenia.gamesome.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allenia.gamesome.core.plugins.scraper.ScraperPlugin;
import com.allenia.gamesome.core.domain.ScraperRegistry;

import java.util.HashMap;

public class ScraperService extends IntentService {

    private ScraperRegistry scraperRegistry;

    public ScraperService() {
        super(ScraperService.class.getName());
    }

    @SuppressWarnings({"unchecked","ConstantConditions"})
    @Override
    protected void onHandleIntent(Intent intent) {

        scraperRegistry = new ScraperRegistry(this.getApplicationContext());

        broadcastResult(0, Bundle.EMPTY);
        try {
            HashMap<String, HashMap<String, String>> allPluginsData = new HashMap<>();
            for (String scraper : scraperRegistry.getPluginIds()) {
                ScraperPlugin plugin = scraperRegistry.getPlugin(scraper);
                // Entries are keyed by plugin name, so if two plugins share a name, only the last
                // one's info is kept.
                allPluginsData.put(plugin.getName(), plugin.getInfo());
            }

            Bundle b = new Bundle();
            b.putSerializable("data", allPluginsData);
            broadcastResult(1, b);
        } catch (Exception e) {
            Log.e("ScannerService", String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastResult(-1, Bundle.EMPTY);
        }
    }

    /**
     * resultCode is set after the extras, so it overrides any extra with the same name.
     */
    public void broadcastResult(int resultCode, Bundle extras) {
        Intent broadcastIntent = new Intent(BROADCAST_ACTION);
        broadcastIntent.putExtras(extras);
        broadcastIntent.putExtra("resultCode", resultCode);
        sendBroadcast(broadcastIntent);
    }

    public static final String BROADCAST_ACTION = ScraperService.class.getName() + ".Broadcast";
}
