/*
 * Keeps one process-wide set of metadata providers, keyed by each provider's code in registration
 * order and built from the application context on first use. clearInstance discards it, so the
 * next getInstance builds fresh provider objects.
 */
package com.allenia.gamesome.v2.core.domain;

import android.content.Context;

import com.allenia.gamesome.v2.core.metadata.providers.ArcadeHitsScraper;
import com.allenia.gamesome.v2.core.metadata.providers.OpenVgdbScraper;
import com.allenia.gamesome.v2.core.metadata.providers.ScraperBase;
import com.allenia.gamesome.v2.core.metadata.providers.TheGamesDbProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ServiceRegistry {

    private static ServiceRegistry instance = null;
    private LinkedHashMap<String, ScraperBase> services;

    private ServiceRegistry(Context ctx)
    {
        initServices(ctx.getApplicationContext());
    }

    public static ServiceRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceRegistry(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Drops the cached registry; System.gc only asks the runtime to collect, so the old providers
     * are freed whenever nothing else holds them.
     */
    public static void clearInstance() {
        instance = null;
        System.gc();
    }

    private void initServices(Context ctx) {
        services = new LinkedHashMap<>();
        ArrayList<ScraperBase> servicesList = new ArrayList<>();

        servicesList.add(new TheGamesDbProvider(ctx));
        servicesList.add(new OpenVgdbScraper(ctx));
        servicesList.add(new ArcadeHitsScraper(ctx));

        for (ScraperBase s : servicesList) {

            // When two providers report the same code, the one added first is kept and getService
            // returns it; unknown codes give null.
            if (!services.containsKey(s.getCode())) {
                services.put(s.getCode(), s);
            }
        }
    }

    public ScraperBase getService(String code) {
        return services.get(code);
    }

    public ArrayList<String> getServiceNames() {
        ArrayList<String> names = new ArrayList<>();
        names.addAll(services.keySet());
        return names;
    }

}
