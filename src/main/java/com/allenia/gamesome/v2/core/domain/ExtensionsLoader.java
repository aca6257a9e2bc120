/*
 * One static query that returns a new list on every call, which the caller owns; extensions come
 * back in cursor order, and duplicates are kept.
 */
package com.allenia.gamesome.v2.core.domain;

import android.content.Context;
import android.database.Cursor;

import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the file extensions of a platform, lower-cased, from its profile through
 * PlatformsContentProvider.extensionsUri (the slug is the selection).
 */
public class ExtensionsLoader {

    public static ArrayList<String> loadExtensions(Context context, String slug) {
        ArrayList<String> extensions = new ArrayList<>();
        // The slug is passed as the raw selection string with no selection arguments. A null
        // cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(PlatformsContentProvider.extensionsUri, null, slug, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String extension = cursor.getString(cursor.getColumnIndex("extension"));
                if (extension != null) {
                    extensions.add(extension.toLowerCase(Locale.US));
                }
            }
            cursor.close();
        }
        return extensions;
    }
}
