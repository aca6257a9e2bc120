/*
 * Collects the callback interfaces that components implement to receive events: scan start,
 * progress, errors and finish; game open and launch by ROM id; platform and genre choices; chosen
 * paths, names, text, pairs, values and menu items; and navigation requests carrying a title and
 * bundle.
 */
package com.allenia.gamesome.v2.core.utils;

import android.os.Bundle;

public class Callbacks {

    public interface ViewListener{
        void onScanError(String label, String message);
        void onScanStarted();
        /**
         * Passes whether scanning is still running, together with the progress count out of total.
         */
        void onScanProgress(boolean isScanning, int total, int progress);
        void onScanFinished();
    }

    public interface GameListener {
        void onGameOpened(long romId);
        void onGameLaunched(long romId);
    }

    public interface PlatformListener{
        void onPlatformSelected(long platformId, String platformName, String platformSlug, String xmlPath, int platformColor);
    }

    public interface GenreListener{
        void onGenreSelected(long genreId, String genreName);
    }

    public interface PathListener{
        void onPathSelected(String path);
    }

    public interface TitleListener{
        void reloadFragment(String tag);
    }

    public interface SlugListener{
        void onPathChosen(String path);
    }

    public interface MatchListener{
        void onMatched(String scraperAlias, String platformName, String platformId);
    }

    public interface NameListener {
        void onNameChosen(String name);
    }

    public interface TextListener {
        void onTextEntered(String text);
    }

    public interface IndexListener {
        /**
         * Names the chosen menu entry by its label string resource id rather than by its position.
         */
        void onMenuItemChosen(int labelResId);
    }

    public interface PairListener {
        void onPairChosen(String first, String second);
    }

    public interface ValueListener {
        void onValueChanged(String value);
    }

    public interface NavigationListener {
        void onNavigate(String title, Bundle data);
        void onReplace(String title, Bundle data);
    }

}
