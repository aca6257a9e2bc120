/*
 * Parses every platform_*.xml file in the platforms folder into `Platform` objects and caches the
 * sorted list in static state. The first `getPlatforms` call, or any call with `reload` true,
 * rescans the folder; later calls return the same list instance. A file for which
 * `loadPlatformConfig` returns null is skipped.
 */
package com.allenia.gamesome.v2.core.files;

import com.allenia.gamesome.v2.core.mvvm.model.Platform;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.commons.configuration.XMLConfiguration;

public class PlatformLoader {

    private static boolean loaded = false;
    private static ArrayList<Platform> platforms = null;

    //
    // PUBLIC METHODS
    //

    public static ArrayList<Platform> getPlatforms() {
        return getPlatforms(false);
    }

    public static ArrayList<Platform> getPlatforms(boolean reload) {

        // A reload builds a fresh list, so callers holding the previous list keep the old
        // contents.
        if (!loaded || reload)
            loadPlatforms();

        return platforms;
    }

    //
    // PRIVATE METHODS
    //

    private static String[] listPlatformFiles() {

        File dir = PathsManager.getPlatformsDir();

        String[] list = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                // A name is accepted only if it has no whitespace: "platform_snes.xml" passes,
                // while "platform_super nes.xml" does not.
                boolean hasWhiteSpaces = Pattern.compile("\\s").matcher(name).find();

                return (name.startsWith("platform_") && name.endsWith(".xml") && !hasWhiteSpaces);
            }
        });

        String[] files;

        // `list` is null when the folder cannot be read, and that case yields an empty array, like
        // an empty folder.
        if (list != null && list.length > 0) {

            files = new String[list.length];

            for (int i = 0; i < files.length; i++)
                files[i] = PathsManager.getPlatformsDir().getAbsolutePath() + File.separator + list[i];
        } else {
            files = new String[0];
        }

        return files;
    }

    private static void loadPlatforms() {

        platforms = new ArrayList<>();

        for (String p : listPlatformFiles()) {

            XMLConfiguration xml = PlatformConfigs.loadPlatformConfig(p);

            if (xml != null)
                platforms.add(new Platform(xml));
        }

        // Sort
        Collections.sort(platforms);

        loaded = true;
    }
}
