/*
 * Sets up app-wide state when the process starts and exposes it through static accessors. onCreate
 * runs crash reporting, startup, storage-path and utility initialization, stores the singleton,
 * caches screen density and configures the shared image loader. A packed licensing key is held as
 * a Base64 string and unpacked on demand by getDecryptedKey through decodeString and then
 * xorString. The tracker is built once at class load from a fixed ID and shared through
 * getTracker.
 */
package com.allenia.gamesome.core;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tracking.lib.core.Tracker;
import com.allenia.gamesome.R;
import com.allenia.gamesome.core.services.ScannerService;
import com.allenia.gamesome.core.storage.StoragePaths;
import com.allenia.gamesome.core.utils.AppUtils2;
import com.allenia.gamesome.core.utils.ColumnProjections;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "https://collector.tracepot.com/TRACEPOT_APP_ID",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_message)
public class GamesomeApplication extends Application {
    /**
     * Read only through getDecryptedKey. It is public and non-final, so reassigning it changes
     * what every later call to getDecryptedKey returns.
     */
    public static String encryptedKey = "CigkJzoFLCsDFxsdAQgIM1AYXgUgPCA1LiwqAjEhVCguKD0rLAkMIiw0Ni5fKhgoHh1cExE9QlwIECcFSiMBNV" +
            "0tSTUBOy4rNQs+IhFSXT0LJ1kNAyoHVQ0AOxkMRAcqKQwSHVdZFXI9GzpcAAYXOQo8IyxGLh0GLiAzRBYjCFojBSQqGSUnAwM4Pi8QdUESIQoIVw4YBjoMKQcGJTxaVyUAOR8ZOhczDDgFLgAoNCkiOwEAAAUfAAQkEiNaIgMZAAI9LlkXJR4YCR00VE" +
            "cCAloWLgshHAwPLgRCQSojCiINOV9dKyg9HUcLIE45RTtdMBYAOxBeKSUsHFMLBwM3LDo7BycFMxVdHi82JVVOBBoMHDAVF1hZVwgkHFo5PlA8ED5ELFIoP0gAPgEiTDxfCwEgPh0qWgwzCjMZAVoNBTczISotLR0UCwU3VSAWBV4HNCUjER4bCA8hMDsNCx8vBRYfAUwTFxEKPi8WFFZCCBUAdyIcPzMZECBRHhcCVBcgGD4kIQAhMS4=";

    /**
     * Stays null until onCreate reaches its assignment, so getInstance returns null before then,
     * including during the init calls that run ahead of it.
     */
    private static GamesomeApplication instance = null;
    /**
     * Display density factor cached in onCreate; it is 0 until onCreate has run.
     */
    public static float density;
    private static final Tracker tracker = Tracker.create(ColumnProjections.TRACKER_ID);


    // Base64-decodes the string, then XORs it with the key
    static String decodeString(String str, String keyString) {
        // Flag 0 is Base64.DEFAULT, and the decoded bytes are turned into chars with the platform
        // default charset before the XOR step.
        return xorString(new String(Base64.decode(str, 0)), keyString);
    }

    /**
     * Each output char is the source char XORed with the key char at i % keyLen, so the key
     * repeats across the input; with the 19-char key used by getDecryptedKey, index 19 reuses
     * key[0]. The output always has the same length as the input.
     */
    static String xorString(String str, String keyString) {
        char[] source = str.toCharArray();
        char[] key = keyString.toCharArray();

        int sourceLen = source.length;
        int keyLen = key.length;
        char[] xored = new char[sourceLen];

        for (int i = 0; i < sourceLen; i++) {
            xored[i] = (char) (source[i] ^ key[i % keyLen]);
        }
        return new String(xored);
    }

    @Override
    public void onCreate() {

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // Because ACRA is initialized first, failures in these later init calls fall under its
        // crash reporting.
        com.startup.lib.AppStartup.init(this);
        StoragePaths.init(this);
        AppUtils2.init(this);
        instance = this;
        density = getApplicationContext().getResources().getDisplayMetrics().density;
        super.onCreate();
        initImageLoader();
        // Logs the shared external storage root and the app-specific external files directory at
        // error level; getExternalFilesDir can return null, which String.valueOf prints as "null".
        Log.e("Path", Environment.getExternalStorageDirectory().getAbsolutePath());
        Log.e("Path SD", String.valueOf(getApplicationContext().getExternalFilesDir(null)));
    }


    public static String getDecryptedKey() {
        return decodeString(encryptedKey, "GamesomeApplication");
    }

    public static GamesomeApplication getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public boolean isScannerServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Scans all running services, with no cap because of Integer.MAX_VALUE, and matches on the
        // fully qualified class name, so only ScannerService itself counts and a subclass would
        // not.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ScannerService.class.getCanonicalName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .a()
                .a(new com.allenia.gamesome.core.utils.imaging.cache.disk.ImageDiskCache(new com.allenia.gamesome.core.utils.imaging.naming.ExtensionFileNameGenerator("png")))
                .a(4)
                .b(25)
                .b();
        if (imageLoader.b()) {
            imageLoader.d();
        }
        imageLoader.init(config);
    }
}
