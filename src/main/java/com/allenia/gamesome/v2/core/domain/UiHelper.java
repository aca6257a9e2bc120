/*
 * Static UI helpers sharing one Context set through setContext: string preferences stored in a
 * private file, and a dp-to-pixel conversion.
 */
package com.allenia.gamesome.v2.core.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class UiHelper {

    public static boolean debug = false;
    private static final String PREF_FILE = "UI_PREFERENCES";
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void putPreference(String key, String value) {

        // Before setContext is called, writes are dropped and reads return the default.
        if (context == null || key == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        prefs.edit().putString(key, value).commit();
    }

    public static String getPreference(String key, String def) {
        if (context == null || key == null) {
            return def;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    public static int dpToPx(int dp) {
        Resources r = context.getResources();
        // Multiplies by screen density and truncates: 3 dp at density 1.5 gives 4.5, so 4 px.
        return (int) (dp * r.getDisplayMetrics().density);

    }
}
