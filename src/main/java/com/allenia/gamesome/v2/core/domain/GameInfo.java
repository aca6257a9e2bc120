/*
 * Holds a game's ID and title, and prints both for display.
 */
package com.allenia.gamesome.v2.core.domain;

public class GameInfo {
    public String id;
    public String title;

    @Override
    public String toString() {
        return "Game ID: " + id + " - Game Title: " + title;
    }
}
