/*
 * Wraps one genre row: every "/" in the name becomes a space, so "Action/Adventure" shows as
 * "Action Adventure", and a null games_count becomes "0".
 */
package com.allenia.gamesome.core.mvvm.model;

import android.database.Cursor;

import java.io.Serializable;

/**
 * Genre model class.
 */
public class Genre implements Serializable {
    public Long id;
    public String name;
    public String gameCount;

    /**
     * Genre constructor.
     *
     * @param dbRow DB Cursor object.
     */
    public Genre(Cursor dbRow) {
        this.id = dbRow.getLong(dbRow.getColumnIndex("_id"));
        this.name = dbRow.getString(dbRow.getColumnIndex("genre")).replace("/", " ");
        this.gameCount = dbRow.getString(dbRow.getColumnIndex("games_count")) == null ? "0" : dbRow.getString(dbRow.getColumnIndex("games_count"));
    }
}
