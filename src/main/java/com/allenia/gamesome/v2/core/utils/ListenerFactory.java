/*
 * Builds listener implementations that forward events to the activity they were created for. Game
 * open and launch calls go to that activity. Platform and genre choices become bundles passed to
 * showRoms. Path selections are forwarded to the data path chooser.
 */
package com.allenia.gamesome.v2.core.utils;

import android.content.Intent;
import android.os.Bundle;

import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.services.GameLauncherService;
import com.allenia.gamesome.v2.mobile.DataPathChooserActivity;

public class ListenerFactory {

    public static Callbacks.GameListener createGameListener(final BaseMainActivity parent){
        return new Callbacks.GameListener() {
            @Override
            public void onGameOpened(long romId) {
                parent.openGame(romId);
            }

            @Override
            public void onGameLaunched(long romId) {
                // A launch needs the application instance and is ignored without it. Otherwise the
                // ROM id goes as the "_id" extra of a sync intent to GameLauncherService.
                if(GamesomeApplication.getInstance() != null){
                    Intent parseIntent = new Intent(Intent.ACTION_SYNC, null,
                            parent.getApplicationContext(),
                            GameLauncherService.class);
                    parseIntent.putExtra("_id", romId);

                    parent.startService(parseIntent);
                }
            }
        };
    }

    public static Callbacks.PlatformListener createPlatformListener(final BaseMainActivity parent){
        return new Callbacks.PlatformListener() {
            @Override
            public void onPlatformSelected(long platformId, String platformName, String platformSlug, String xmlPath, int platformColor) {
                Bundle bundleToPass = new Bundle();
                // A slug of "android" in any letter case selects ANDROID mode, and every other
                // slug selects PLATFORM mode; the color int is passed as its decimal string.
                bundleToPass.putString("ROMS_MODE", "android".equals(platformSlug.toLowerCase()) ? "ANDROID" : "PLATFORM");
                bundleToPass.putLong("_id", platformId);
                bundleToPass.putString("name", platformName);
                bundleToPass.putString("slug", platformSlug);
                bundleToPass.putString("xml_path", xmlPath);
                bundleToPass.putString("color", platformColor+"");

                // Slug and platform name are set before showRoms so that initialisation sees them.
                parent.currentSlug = platformSlug;
                parent.currentPlatformName = platformName;

                parent.showRoms(bundleToPass);
            }
        };
    }

    public static Callbacks.GenreListener createGenreListener(final BaseMainActivity parent){
        return new Callbacks.GenreListener() {
            @Override
            public void onGenreSelected(long genreId, String genreName) {
                Bundle bundleToPass = new Bundle();
                // Genre mode carries only the genre name and id, with no platform fields.
                bundleToPass.putString("ROMS_MODE", "GENRE");
                bundleToPass.putString("genre_name", genreName);
                bundleToPass.putLong("genre_id", genreId);

                parent.showRoms(bundleToPass);
            }
        };
    }

    public static Callbacks.PathListener createPathListener(final DataPathChooserActivity parent){
        return new Callbacks.PathListener() {
            @Override
            public void onPathSelected(String path) {
                parent.onSelectionChanged(path);
            }
        };
    }
}
