/*
 * For the "slug" extra, reads the platform's default_identifier from the identifiers provider,
 * falling back to "vdis" when there is no row. It broadcasts BROADCAST_ACTION with "resultCode" 0
 * before loading scrapers, then 1 with the scraper names in "data" and the identifier in
 * "selection", or -1 if the registry throws.
 */
package com.allenia.gamesome.v2.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.ScraperRegistry;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;

import java.util.ArrayList;

public class IdentifierService extends IntentService {

    public static final String BROADCAST_ACTION = IdentifierService.class.getName() + ".Broadcast";

    public IdentifierService() {
        super(IdentifierService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String slug = intent.getStringExtra("slug");

        Cursor cursor = getContentResolver().query(
                PlatformsContentProvider.identifiersUri,
                ProjectionColumns.identifierColumns,
                "slug = ?",
                new String[]{slug},
                null
        );

        // Default identifier
        String identifier = "vdis";
        // Only the first matching row is used; a null cursor or an empty result keeps the default.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            identifier = cursor.getString(cursor.getColumnIndex("default_identifier"));
        }
        if (cursor != null) {
            cursor.close();
        }

        // Status 0 goes out before the registry is loaded, so listeners know work has begun.
        sendStatus(0, Bundle.EMPTY);

        try {
            ScraperRegistry registry = ScraperRegistry.getInstance(getApplicationContext());
            ArrayList<String> scraperNames = registry.getScraperNames();

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("data", scraperNames);
            bundle.putString("selection", identifier);
            sendStatus(1, bundle);
        } catch (Exception e) {
            Log.e("IdentifierService", String.valueOf(e.getMessage()));
            e.printStackTrace();

            // Only the registry step can produce -1; the identifier lookup above is outside the
            // try block.
            sendStatus(-1, Bundle.EMPTY);
        }
    }

    public void sendStatus(int status, Bundle data) {
        Intent localIntent = new Intent(BROADCAST_ACTION);

        // Extras go in first, so "resultCode" set afterwards cannot be overridden by the data
        // bundle.
        localIntent.putExtras(data);
        // Add status
        localIntent.putExtra("resultCode", status);
        sendBroadcast(localIntent);
    }

}
