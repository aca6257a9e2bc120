/*
 * Gives a content URI for a file path in the external MediaStore Files table. It looks up an
 * existing row first and inserts a new row only when no row matches.
 */
package com.allenia.gamesome.v2.core.files.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the MediaStore row of a file, so that it can be deleted through the content resolver.
 */
class MediaStoreUtils {

    static Uri getUriFromFile(String path, Context context) {
        Uri files = MediaStore.Files.getContentUri("external");
        // Only the _ID column is requested, matched on the DATA column against the exact path; if
        // several rows share the path, the first one wins.
        Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(files, cursor.getLong(0));
                }
            } finally {
                // The finally block closes the cursor on the early return as well as when nothing
                // is found.
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, path);
        // When no row exists, a new row holding only the path is inserted, and insert's result,
        // which can be null, is returned unchanged.
        return context.getContentResolver().insert(files, values);
    }
}
