/*
 * Launches a game by its ROM id from the "_id" extra, reading exactly one row from the roms
 * provider. Android rows start the package's launch intent; other systems get an explicit intent
 * to the system's default emulator, built from its loaded config, with the ROM path as data, as
 * extras, or both. Only after a successful start is times_played raised by one. The outcome is
 * broadcast on RESULT_ACTION as "resultCode": 0 launched, -1 for a bad id, row or ROM file, -2
 * when no app, emulator or activity can take it.
 */
package com.allenia.gamesome.v2.core.services;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.allenia.gamesome.v2.core.domain.EmulatorLoader;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.mvvm.model.Emulator;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;

import java.io.File;

public class GameLauncherService extends IntentService {

    public static final String RESULT_ACTION = GameLauncherService.class.getName() + ".Result";

    public GameLauncherService() {
        super(GameLauncherService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields -1, which the check below rejects along with 0, so only ids from
        // 1 upward are looked up.
        long gameId = intent.getLongExtra("_id", -1);

        if (gameId < 1) {
            sendResult(-1);
        } else {
            Cursor cursor = getContentResolver().query(
                    RomsContentProvider.romsUri,
                    ProjectionColumns.romListColumns,
                    "_id = ?",
                    new String[] { gameId + "" },
                    null
            );

            // Zero or several matching rows both give -1.
            if (cursor.getCount() != 1) {
                cursor.close();
                sendResult(-1);
            } else {
                cursor.moveToFirst();

                String system = cursor.getString(cursor.getColumnIndex("system"));

                if ("android".equals(system)) {
                    // For Android rows the path column holds the app's package name.
                    String appPackage = cursor.getString(cursor.getColumnIndex("path"));
                    String timesPlayed = cursor.getString(cursor.getColumnIndex("times_played"));

                    cursor.close();

                    try {
                        Context ctx = getApplicationContext();
                        PackageManager pm = ctx.getPackageManager();
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity; that case is thrown as ActivityNotFoundException so
                        // it shares result -2.
                        Intent intentToLaunch = pm.getLaunchIntentForPackage(appPackage);

                        if (intentToLaunch != null) {
                            startActivity(intentToLaunch);

                            // Update played times
                            ContentValues values = new ContentValues();
                            // The count is stored as text, e.g. "4" becomes "5", and is written
                            // only after startActivity returned without throwing.
                            values.put("times_played", "" + (Integer.parseInt(timesPlayed) + 1));
                            getContentResolver().update(
                                    RomsContentProvider.romsUri,
                                    values,
                                    "_id = ?",
                                    new String[]{gameId + ""}
                            );

                            sendResult(0);
                        } else {
                            throw new ActivityNotFoundException();
                        }
                    } catch (ActivityNotFoundException e) {
                        sendResult(-2);
                    }
                } else {
                    String defaultEmulatorAlias = PlatformConfigs.getDefaultEmulator(getApplicationContext(), system);
                    // A system without a default emulator cannot be launched, giving -2.
                    if (defaultEmulatorAlias == null) {
                        cursor.close();
                        sendResult(-2);
                    } else {
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String timesPlayed = cursor.getString(cursor.getColumnIndex("times_played"));

                        // The needed values are copied out first, so the cursor is closed before
                        // the emulator configs are loaded.
                        cursor.close();

                        File romFile = new File(path);

                        // A missing ROM, or a path naming a directory, gives -1.
                        if (romFile.exists() && !romFile.isDirectory()) {
                            EmulatorLoader loader = new EmulatorLoader(system);
                            Emulator emulator = EmulatorLoader.findByAlias(defaultEmulatorAlias, loader.loadEmulators());

                            Intent romIntent = new Intent();
                            // The component must be set before applyExtra runs, because
                            // %APP_DATA_DIR% reads the package from it.
                            romIntent.setComponent(new ComponentName(emulator.packageName, emulator.componentName));
                            romIntent.setAction(emulator.action);

                            if (emulator.category != null)
                                romIntent.addCategory(emulator.category);

                            // A data type wins and sends the ROM as typed data; otherwise, when
                            // extras exist, the ROM also goes as data only if no extra already
                            // carries %ROMFILE%; with neither, the ROM is plain data.
                            if (emulator.dataType != null) {
                                romIntent.setDataAndType(Uri.fromFile(new File(path)), emulator.dataType);
                            } else if (emulator.hasExtras()) {
                                boolean romFileFound = false;
                                for (Emulator.EmulatorExtra extra : emulator.extras)
                                    if (extra.value.contains("%ROMFILE%")) {
                                        romFileFound = true;
                                        break;
                                    }

                                if (!romFileFound)
                                    romIntent.setData(Uri.fromFile(new File(path)));

                                for (Emulator.EmulatorExtra extra : emulator.extras)
                                    applyExtra(romIntent, extra, path);
                            } else {
                                romIntent.setData(Uri.fromFile(new File(path)));
                            }

                            // setFlags replaces all flags; NEW_TASK is needed to start an activity
                            // from a service.
                            romIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(romIntent);

                                // Update played times
                                ContentValues values = new ContentValues();
                                values.put("times_played", "" + (Integer.parseInt(timesPlayed) + 1));
                                getContentResolver().update(
                                        RomsContentProvider.romsUri,
                                        values,
                                        "_id = ?",
                                        new String[] { gameId + "" }
                                );

                                sendResult(0);
                            } catch (ActivityNotFoundException e) {
                                sendResult(-2);
                            }
                        } else {
                            sendResult(-1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces placeholders in the extra's value, then adds it under its key with its declared
     * type. For path "/roms/a.smc", value "-L %ROMFILE%" becomes "-L /roms/a.smc". Types other
     * than "string", "int" and "boolean" add nothing, and an unparsable "int" value throws
     * NumberFormatException.
     */
    private void applyExtra(Intent intent, Emulator.EmulatorExtra extra, String gamePath) {
        String extraValue = extra.value
                .replace("%ROMFILE%", gamePath)
                .replace("%RETROARCHCFG%", UiHelper.getPreference("RETROARCH_CONFIG_PATH", "/storage/sdcard0/Android/data/com.retroarch/files/retroarch.cfg"))
                .replace("%APP_DATA_DIR%", AppUtils.getAppDataDir(intent.getComponent().getPackageName(), getApplicationContext()))
                .replace("%CURRENT_IME%", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

        String key = extra.key;
        String extraType = extra.type;

        if ("string".equals(extraType)) {
            intent.putExtra(key, extraValue);
        } else if ("int".equals(extraType)) {
            intent.putExtra(key, Integer.parseInt(extraValue));
        } else if ("boolean".equals(extraType)) {
            intent.putExtra(key, Boolean.parseBoolean(extraValue));
        }
    }

    /**
     * Every path through onHandleIntent ends with exactly one call here.
     */
    private void sendResult(int resultCode) {
        Intent intent = new Intent(RESULT_ACTION);
        intent.putExtra("resultCode", resultCode);
        sendBroadcast(intent);
    }

}
