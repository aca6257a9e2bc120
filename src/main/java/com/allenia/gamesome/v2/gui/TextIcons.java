/*
 * Builds a_2 icons from the first character of a string, upper-cased in the default locale, and
 * picks one of two builder chains by a rounded flag.
 */
package com.allenia.gamesome.v2.gui;

import com.a.a.a_2;

import java.util.Locale;

/**
 * Utilities for creating text icons
 */

public class TextIcons {

    /**
     * Uses the rounded variant by default.
     */
    public static a_2 createLetterIcon(int size, String text, int textColor) {
        return createLetterIcon(size, text, textColor, true);
    }

    /**
     * text must hold at least one character, because charAt(0) throws
     * StringIndexOutOfBoundsException on an empty string.
     */
    public static a_2 createLetterIcon(int size, String text, int textColor, boolean rounded) {
        if (rounded) {
            return a_2.a()
                    .a()
                    .a(size)
                    .b(size)
                    .b()
                    .b(("" + text.charAt(0)).toUpperCase(Locale.getDefault()), textColor);
        } else {
            // This chain matches the rounded branch except that its last call is a instead of b.
            return a_2.a()
                    .a()
                    .a(size)
                    .b(size)
                    .b()
                    .a(("" + text.charAt(0)).toUpperCase(Locale.getDefault()), textColor);
        }

    }

    /**
     * A list row gets the square icon, a grid cell the round one.
     */
    public static a_2 createLetterIconForMode(int size, String text, int textColor, boolean listMode) {
        // A listMode of true passes rounded as false.
        return createLetterIcon(size, text, textColor, !listMode);
    }
}
