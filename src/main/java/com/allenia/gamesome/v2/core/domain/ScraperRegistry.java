/*
 * Keeps one process-wide set of identifiers, built on the first getInstance call from the
 * application context and keyed by each identifier's code in registration order. Callers look up
 * one identifier by code or list all codes.
 */
package com.allenia.gamesome.v2.core.domain;

import android.content.Context;

import com.allenia.gamesome.v2.core.identifiers.BasicIdentifier;
import com.allenia.gamesome.v2.core.identifiers.DisableIdentifier;
import com.allenia.gamesome.v2.core.identifiers.IdentifierBase;
import com.allenia.gamesome.v2.core.identifiers.MameIdentifier;
import com.allenia.gamesome.v2.core.identifiers.PspIdentifier;
import com.allenia.gamesome.v2.core.identifiers.PsxIdentifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScraperRegistry {

    private static ScraperRegistry instance = null;
    private LinkedHashMap<String, IdentifierBase> scrapers;

    private ScraperRegistry(Context ctx)
    {
        initScrapers(ctx.getApplicationContext());
    }

    /**
     * Only the first context passed matters; later calls return the existing registry.
     */
    public static ScraperRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ScraperRegistry(context);
        }

        return instance;
    }

    private void initScrapers(Context ctx) {
        scrapers = new LinkedHashMap<>();
        ArrayList<IdentifierBase> scrapersList = new ArrayList<>();

        scrapersList.add(new DisableIdentifier(ctx));
        scrapersList.add(new BasicIdentifier(ctx));
        scrapersList.add(new MameIdentifier(ctx));
        scrapersList.add(new PspIdentifier(ctx));
        scrapersList.add(new PsxIdentifier(ctx));

        for (IdentifierBase s : scrapersList) {

            // On duplicate codes the earlier identifier wins, so the order of the adds above
            // decides which one is kept.
            if (!scrapers.containsKey(s.getCode())) {
                scrapers.put(s.getCode(), s);
            }
        }
    }

    public IdentifierBase getScraper(String code) {
        return scrapers.get(code);
    }

    /**
     * Returns a new list of codes in registration order, so the DisableIdentifier's code comes
     * first; getScraper returns null for any code not in this list.
     */
    public ArrayList<String> getScraperNames() {
        ArrayList<String> names = new ArrayList<>();
        names.addAll(scrapers.keySet());
        return names;
    }

}
