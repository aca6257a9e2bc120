/*
 * Resolves the app's metadata directory tree and lists candidate storage roots on the device.
 * `init` must run before any other method: it fills every static `File` field, and a getter called
 * before it passes null to `ensureDirExists` and throws. The tree sits under a root read from the
 * "game_metadata_path" preference, which defaults to a "Gamesome" folder on primary external
 * storage. Getters re-create missing folders on each call, and the icon, boxart and genre getters
 * also drop a `.nomedia` marker. Storage listing merges environment variables, `StorageUtils`
 * roots, a USB mount and volume-ID folders under /storage, skipping paths already present.
 */
package com.allenia.gamesome.v2.core.files;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PathsManager {

    /**
     * Assigned only by `init`, and every child folder is built from `rootDir`, so a path stored by
     * `setMetadataPath` takes effect only at the next `init`.
     */
    private static File appFilesDir, gamesomeDir, rootDir, tmpDir, platformsDir, iconsDir,
            boxartsDir, genreIconsDir, settingsDir, platformAndroidFile,
            hiddenPlatformAndroidFile, emulatorsDir;

    /**
     * Splits the primary external storage path into segments in `getStoragePaths`; it is compiled
     * once rather than on each call.
     */
    static final Pattern SLASH_PATTERN = Pattern.compile("/");

    //
    // PUBLIC METHODS
    //

    public static void init(Context context) {

        Log.e("PathsManager", "Init");

        appFilesDir = context.getApplicationContext().getExternalFilesDir(null);
        // `gamesomeDir` must be assigned before the next line, because `getMetadataPath` uses it
        // as the preference default.
        gamesomeDir = new File(Environment.getExternalStorageDirectory().getPath(), "Gamesome");
        rootDir = new File(getMetadataPath());
        boxartsDir = new File(rootDir, "BOXARTS");
        tmpDir = new File(rootDir, "tmp");
        platformsDir = new File(rootDir, "platforms");
        emulatorsDir = new File(rootDir, "emulators");
        iconsDir = new File(platformsDir, "icons");
        genreIconsDir = new File(rootDir, "genres_icons");
        settingsDir = new File(rootDir, "settings");

        // The `mkdirs` results are ignored, so a folder that fails to appear here is retried by
        // `ensureDirExists` in the getters; `emulatorsDir` is not created here but only when
        // `getEmulatorsDir` is called.
        if (!rootDir.exists())
            rootDir.mkdirs();

        if (!boxartsDir.exists())
            boxartsDir.mkdirs();

        if (!tmpDir.exists())
            tmpDir.mkdirs();

        if (!platformsDir.exists())
            platformsDir.mkdirs();

        if (!iconsDir.exists())
            iconsDir.mkdirs();

        if (!genreIconsDir.exists())
            genreIconsDir.mkdirs();

        if (!settingsDir.exists())
            settingsDir.mkdirs();

        // The same setting can sit under two names, plain and underscore-prefixed; the empty plain
        // file is created only when neither exists, so an existing underscored file stops the
        // plain one from coming back.
        platformAndroidFile = new File(settingsDir, "platform_android");
        hiddenPlatformAndroidFile = new File(settingsDir, "_platform_android");

        if (!platformAndroidFile.exists() && !hiddenPlatformAndroidFile.exists()) {
            try {
                platformAndroidFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File getRootDir() {
        return ensureDirExists(rootDir);
    }

    public static File getGamesomeDir() {
        return ensureDirExists(gamesomeDir);
    }

    public static File getTmpFile(String filename) {

        return new File(ensureDirExists(tmpDir), filename);
    }

    public static File getEmulatorsDir() {
        return ensureDirExists(emulatorsDir);
    }

    public static File getPlatformsDir() {
        return ensureDirExists(platformsDir);
    }

    public static File getSettingsDir() {
        return ensureDirExists(settingsDir);
    }

    /**
     * The underscored name wins when both exist; when neither exists, the plain file is created
     * and returned even if `createNewFile` failed, so callers always get a non-null path that may
     * not exist.
     */
    public static File getPlatformAndroidFile() {

        File f = null;

        if (hiddenPlatformAndroidFile.exists())
            f = hiddenPlatformAndroidFile;
        else if (platformAndroidFile.exists())
            f = platformAndroidFile;
        else {

            try {
                platformAndroidFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            f = platformAndroidFile;
        }

        return f;
    }

    /**
     * Checks only the plain name, so this returns false when only the underscored file exists,
     * even though `getPlatformAndroidFile` would return that file.
     */
    public static boolean hasPlatformAndroidFile() {
        return platformAndroidFile.exists();
    }

    /**
     * The `.nomedia` marker keeps Android's media scanner from indexing the icons; a failed write
     * is swallowed, and the folder is still returned.
     */
    public static File getIconsDir() {

        File dir = ensureDirExists(iconsDir);

        File nomediaFile = new File(dir, ".nomedia");

        try {
            if (!nomediaFile.exists())
                nomediaFile.createNewFile();
        } catch (IOException ignored) {
        }

        return dir;
    }

    /**
     * `platformId` is used unchanged as a path segment, so "snes" gives `<root>/BOXARTS/snes`,
     * which is created along with its `.nomedia` marker.
     */
    public static File getBoxartsDir(String platformId) {

        File dir = ensureDirExists(new File(PathsManager.boxartsDir, platformId));

        File nomediaFile = new File(dir, ".nomedia");

        try {
            if (!nomediaFile.exists())
                nomediaFile.createNewFile();
        } catch (IOException ignored) {
        }

        return dir;
    }

    /**
     * Only the folder and its marker are created, not the image; genre "Action" yields
     * `<root>/genres_icons/Action.png`, which may not exist yet.
     */
    public static File getGenreIconFile(String genre) {

        File dir = ensureDirExists(genreIconsDir);

        File nomediaFile = new File(dir, ".nomedia");

        try {
            if (!nomediaFile.exists())
                nomediaFile.createNewFile();
        } catch (IOException ignored) {
        }

        return new File(dir, genre + ".png");
    }

    //
    // PRIVATE METHODS
    //

    private static File ensureDirExists(File dir) {

        // The `mkdirs` result is ignored, so the same `File` is returned whether or not the folder
        // now exists.
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    //
    // STORAGES
    //

    public static File[] getStorageDirs(Context context) {

        // Keeps the order and duplicates of `getStoragePaths`, one `File` per path string.
        List<String> paths = getStoragePaths(context);

        List<File> list = new ArrayList<>(paths.size());

        for (String p : paths)
            list.add(new File(p));

        return list.toArray(new File[list.size()]);
    }

    public static List<String> getStoragePaths(Context context) {

        // Entries are gathered in priority order, and most additions check `contains` on the exact
        // string, so differently spelled paths to one folder can both appear.
        List<String> storages = new ArrayList<>();

        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // With EMULATED_STORAGE_TARGET set on API 17+, a numeric last segment of the primary path
        // is appended to it: /storage/emulated/0 gives "0", so the entry is target + "/0"; a
        // non-numeric segment leaves the target alone.
        if (!TextUtils.isEmpty(rawEmulatedStorageTarget)) {

            String path = "";

            if (!(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) { // JELLY_BEAN_MR1 = 17

                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = SLASH_PATTERN.split(absolutePath);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;

                try {
                    // Used only as a numeric test; digits beyond int range fail to parse and count
                    // as non-numeric.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }

                path = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(path))
                storages.add(rawEmulatedStorageTarget);
            else
                storages.add(rawEmulatedStorageTarget + File.separator + path);
        } else {

            // Without either variable, a fixed fallback path is used.
            if (TextUtils.isEmpty(rawExternalStorage))
                storages.add("/storage/sdcard0");
            else
                storages.add(rawExternalStorage);
        }

        // On Android, `File.pathSeparator` is ":", so "/a:/b" adds two entries; these are not
        // checked for readability or duplicates.
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr))
            Collections.addAll(storages, rawSecondaryStoragesStr.split(File.pathSeparator));

        // From API 23 everything gathered above is dropped, so the environment-variable logic only
        // affects older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            storages.clear();

        // Each root that `StorageUtils` derives from the app's external files dirs is added only
        // if it is new and a readable directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            String strings[] = StorageUtils.getExternalStorageRoots(context);

            for (String s : strings) {

                File f = new File(s);

                if (!storages.contains(s) && (isReadableDirectory(f)))
                    storages.add(s);
            }
        }

        // At most one USB path is added, and only if it is not already listed.
        File usbFile = findUsbStorage();

        if (usbFile != null && !storages.contains(usbFile.getPath()))
            storages.add(usbFile.getPath());

        // Volume-ID folders under /storage are appended on API 23+; the null check guards entries,
        // though `findVolumeStorages` itself only adds paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ArrayList<String> allPossibleVolumes = findVolumeStorages();

            for (String s : allPossibleVolumes) {

                if (s != null && !storages.contains(s))
                    storages.add(s);
            }
        }

        return storages;
    }

    private static File findUsbStorage() {

        // Takes the first entry under /storage whose lowercased name contains "usb" and that is
        // searchable (`canExecute`), then falls back to two fixed mount paths in turn, returning
        // null if neither is usable.
        File usbFile = null;
        File sdcardList = new File("/storage");

        try {

            // `listFiles` returns null when /storage cannot be listed; the resulting
            // NullPointerException is caught, and the fixed fallbacks are tried.
            File[] insideList = sdcardList.listFiles();

            for (File file : insideList) {

                if (file.exists() && file.getName().toLowerCase().contains("usb") && file.canExecute()) {

                    usbFile = file;
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        if (usbFile == null) {

            usbFile = new File("/mnt/sdcard/usbStorage");

            if (!usbFile.exists() || !usbFile.canExecute()) {

                usbFile = new File("/mnt/sdcard/usb_storage");

                if (!usbFile.exists() || !usbFile.canExecute())
                    usbFile = null;
            }
        }

        return usbFile;
    }

    private static ArrayList<String> findVolumeStorages() {

        // Results keep the directory listing order; any exception, including a null listing, ends
        // the scan and keeps the matches found so far.
        ArrayList<String> storages = new ArrayList<>();
        File sdcardList = new File("/storage");

        try {

            File[] insideList = sdcardList.listFiles();

            for (File file : insideList) {

                // Folders named like volume IDs (XXXX-XXXX or 16 characters)
                if (file.exists() && (
                        file.getName().matches("^([A-Z0-9]){4}-([A-Z0-9]){4}$") ||
                                file.getName().matches("^([A-Z0-9]){16}$"))
                        && file.canExecute()) {

                    storages.add(file.getPath());
                }
            }
        } catch (Exception ignored) {
        }

        return storages;
    }

    private static boolean isReadableDirectory(File file) {

        try {

            // Any exception, such as a SecurityException, counts as not readable.
            if (file.canRead() && file.isDirectory())
                return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    //
    // METADATA
    //

    public static String getMetadataPath() {
        // Needs `gamesomeDir` to be set, which `init` does before calling this.
        return UiHelper.getPreference("game_metadata_path", gamesomeDir.getAbsolutePath());
    }

    public static void setMetadataPath(String path) {

        // The current value is read and saved under the "_old" key before it is overwritten, so
        // the two calls cannot swap order.
        UiHelper.putPreference("game_metadata_path_old", getMetadataPath());
        UiHelper.putPreference("game_metadata_path", path);
    }
}
