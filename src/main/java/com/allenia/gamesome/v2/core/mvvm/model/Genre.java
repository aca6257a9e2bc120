/*
 * Builds a genre from a cursor row: slashes in the name become spaces, e.g. "Action/Adventure"
 * gives "Action Adventure", and a null games_count becomes "0".
 */
package com.allenia.gamesome.v2.core.mvvm.model;

import android.database.Cursor;

import java.io.Serializable;

public class Genre implements Serializable {

    public Long id;
    public String name;
    public String gameCount;

    public Genre(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("genre")).replace("/", " ");
        gameCount = cursor.getString(cursor.getColumnIndex("games_count")) == null
                ? "0"
                : cursor.getString(cursor.getColumnIndex("games_count"));
    }

}
