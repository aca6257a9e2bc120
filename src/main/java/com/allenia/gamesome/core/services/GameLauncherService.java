/*
 * Launches the emulator for one game. It loads the ROM row by _id, asks EmulatorUtils for the
 * system's chosen emulator, builds an intent from that Emulator, starts it and then increments
 * times_played. Each outcome is broadcast on resultAction as a resultCode: 0 for a launch, and -1
 * for a bad id, a missing row, or a ROM file that is missing or is a directory. The code -2 means
 * no emulator is chosen or its activity cannot be found.
 */
package com.allenia.gamesome.core.services;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.allenia.gamesome.core.EmulatorSelector;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.core.mvvm.model.Emulator;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.EmulatorUtils;

import java.io.File;

public class GameLauncherService extends IntentService {
    public static final String resultAction = GameLauncherService.class.getName() + ".Result";

    public GameLauncherService() {
        super(GameLauncherService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Records whether any extra carries %ROMFILE%; it stays 0 or becomes 1, because the loop
        // breaks at the first match.
        int i = 0;
        long gameId = workIntent.getLongExtra("_id", -1);
        if (gameId < 1) {
            this.broadcastResult(-1);
            return;
        }

        Cursor game = this.getContentResolver().query(RomsContentProvider.romsUri, ColumnProjections.ROM_COLUMNS, "_id = ?", new String[]{gameId + ""}, null);
        // Only a single matching row is accepted; zero rows and several rows both report -1.
        if (game.getCount() != 1) {
            game.close();
            this.broadcastResult(-1);
            return;
        }

        game.moveToFirst();

        String system = game.getString(game.getColumnIndex("system"));
        String defaultEmulator = EmulatorUtils.selectEmulator(this.getApplicationContext(), system);

        if (defaultEmulator == null) {
            game.close();
            this.broadcastResult(-2);
            return;
        }

        String gamePath = game.getString(game.getColumnIndex("path"));
        String gameTimesPlayed = game.getString(game.getColumnIndex("times_played"));

        // The needed columns are copied out first, so the cursor is closed before any file or
        // launch work.
        game.close();

        File romFile = new File(gamePath);
        if (!romFile.exists() || romFile.isDirectory()) {
            this.broadcastResult(-1);
            return;
        }

        // Launching emulator
        EmulatorSelector emulatorSelector = new EmulatorSelector(system);
        Emulator emulator = EmulatorSelector.findEmulator(defaultEmulator, emulatorSelector.getSelectionKey());
        Intent launch = new Intent();
        launch.setComponent(new ComponentName(emulator.packageName, emulator.componentName));
        launch.setAction(emulator.action);

        if (emulator.category != null) launch.addCategory(emulator.category);

        // A declared data type sends the ROM as a file URI with that MIME type. Otherwise, when
        // extras exist, the URI is set only if no extra passes the ROM itself, and with neither,
        // the bare file URI is sent.
        if (emulator.dataType != null) {
            launch.setDataAndType(Uri.fromFile(new File(gamePath)), emulator.dataType);
        } else if (emulator.hasExtras()) {
            // Check whether any extra already carries the ROM file
            for (Emulator.EmulatorExtra extra : emulator.extras) {
                if (extra.value.contains("%ROMFILE%")) {
                    i++;
                    break;
                }
            }

            // Don't set data if the currently executed emulator has 'ROMFILE' extra
            if (i == 0) launch.setData(Uri.fromFile(new File(gamePath)));

            // Set the extras
            for (Emulator.EmulatorExtra extra : emulator.extras) {
                // applyExtra reads the component's package name, so the component set above must
                // already be in place.
                this.applyExtra(launch, extra, gamePath);
            }
        } else {
            launch.setData(Uri.fromFile(new File(gamePath)));
        }

        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(launch);

            // Update times played value for the current game.
            ContentValues values = new ContentValues();
            // The stored count comes back as a string, e.g. "3", and is written back as "4"; the
            // row is updated only after startActivity succeeds.
            values.put("times_played", (Integer.parseInt(gameTimesPlayed) + 1) + "");
            this.getContentResolver().update(RomsContentProvider.romsUri, values, "_id = ?", new String[]{gameId + ""});

            this.broadcastResult(0);
        } catch (ActivityNotFoundException e) {
            this.broadcastResult(-2);
        }
    }

    /*
     * Substitutes the placeholders in the extra's value and puts it on the intent with the extra's declared type.
     */
    private void applyExtra(Intent intent, Emulator.EmulatorExtra extra, String gamePath) {
        // Replaces each placeholder in turn: %ROMFILE% with the ROM path and %RETROARCHCFG% with
        // the stored RETROARCH_CONFIG_PATH setting or its default path. %APP_DATA_DIR% becomes the
        // target package's data directory and %CURRENT_IME% the system's default input method.
        String extraValue = extra.value.replace("%ROMFILE%", gamePath).replace("%RETROARCHCFG%", SettingsStore.getString(this.getApplicationContext(), "RETROARCH_CONFIG_PATH", "/storage/sdcard0/Android/data/com.retroarch/files/retroarch.cfg")).replace("%APP_DATA_DIR%", AppUtils.getAppDataDir(intent.getComponent().getPackageName(), this.getApplicationContext())).replace("%CURRENT_IME%", Settings.Secure.getString(this.getApplicationContext().getContentResolver(), "default_input_method"));
        String extraKey = extra.key;
        // Types other than string, int and boolean are dropped; a boolean is true only for "true"
        // in any letter case, so "yes" gives false.
        if ("string".equals(extra.type)) {
            intent.putExtra(extraKey, extraValue);
        } else if ("int".equals(extra.type)) {
            intent.putExtra(extraKey, Integer.parseInt(extraValue));
        } else if ("boolean".equals(extra.type)) {
            intent.putExtra(extraKey, Boolean.parseBoolean(extraValue));
        }
    }

    private void broadcastResult(int resultCode) {
        Intent result = new Intent(resultAction);
        result.putExtra("resultCode", resultCode);
        this.sendBroadcast(result);
    }
}
