/*
 * A plain stand-in for the obfuscated colour list com.a.a.a.a_2, written from its callers
 * (GamesomeApplication, Platform, GenreViewModel, GameAdapter, HorizontalGameAdapter,
 * EditGameActivity): a fixed palette that always gives the same colour for the same key.
 */
package com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List<Integer> palette;

    private a_2(List<Integer> palette) {
        this.palette = palette;
    }

    /**
     * Creates the colour list over a copy of the given palette, which must not be empty.
     */
    public static a_2 a(List<Integer> palette) {
        return new a_2(new ArrayList<>(palette));
    }

    /**
     * The palette colour at |key.hashCode()| modulo the palette size.
     */
    public int getColor(Object key) {
        // abs of the remainder equals abs(hash) % size, and also holds for Integer.MIN_VALUE.
        return palette.get(Math.abs(key.hashCode() % palette.size()));
    }

    /**
     * The colour of a platform, picked from its slug as {@link #getColor(Object)} does.
     */
    public int getPlatformColor(String slug) {
        return getColor(slug);
    }
}
