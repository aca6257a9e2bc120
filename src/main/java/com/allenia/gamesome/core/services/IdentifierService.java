/*
 * Loads the list of identifiers through IdentifierLoader and broadcasts it together with the
 * default identifier stored for a platform slug. Status goes out on broadcastAction as resultCode
 * 0 before loading and -1 if loading throws. On success it is 1, with the list under "data" and
 * the default under "selection".
 */
package com.allenia.gamesome.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.allenia.gamesome.core.domain.IdentifierLoader;
import com.allenia.gamesome.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.core.utils.ColumnProjections;

import java.util.ArrayList;

public class IdentifierService extends IntentService {
    public static final String broadcastAction = IdentifierService.class.getName() + ".Broadcast";
    private IdentifierLoader identifierLoader;

    public IdentifierService() {
        super(IdentifierService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new loader is built on every request from the application context, replacing the one
        // kept from the previous request.
        identifierLoader = new IdentifierLoader(this.getApplicationContext());

        String slug = intent.getStringExtra("slug");

        // Get the default identifier.
        Cursor defaultIdentifier = this.getContentResolver().query(PlatformsContentProvider.identifiersUri, ColumnProjections.PLATFORM_IDENTIFIER_COLUMNS, "slug = ?", new String[]{slug}, null);
        // The fallback selection, kept when the slug has no identifier row or the query returns
        // null.
        String selection = "vdis";
        if(defaultIdentifier != null && defaultIdentifier.getCount() > 0 && defaultIdentifier.moveToFirst()) {
            selection = defaultIdentifier.getString(defaultIdentifier.getColumnIndex("default_identifier"));
        }
        // The cursor is closed before loading, whether or not a row was found.
        if(defaultIdentifier != null) {
            defaultIdentifier.close();
        }

        // Load identifiers.
        this.sendStatus(0, Bundle.EMPTY);
        try {
            ArrayList<String> identifiers = identifierLoader.loadIdentifiers();

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("data", identifiers);
            bundle.putString("selection", selection);
            this.sendStatus(1, bundle);
        } catch (Exception e) {
            Log.e("IdentifierService", e.getMessage());
            e.printStackTrace();
            this.sendStatus(-1, Bundle.EMPTY);
        }
    }

    /**
     * Bundle values are copied first, then resultCode is set on top of them.
     */
    public void sendStatus(int statusId, Bundle bundle) {
        Intent localIntent = new Intent(broadcastAction);
        localIntent.putExtras(bundle);
        localIntent.putExtra("resultCode", statusId);
        this.sendBroadcast(localIntent);
    }
}
