/*
 * Runs app startup behind a splash screen and hands control to subclasses through onStartupReady.
 * onResume registers two broadcast receivers and, on Android 6.0 and later, asks for any missing
 * storage permissions before showMain builds the main view. showMain either starts MigrateService,
 * whose success broadcast resumes the flow, or goes straight to continueStartup. continueStartup
 * imports installed Android games on first run, loads platforms, and then either waits for
 * InventoryService to report back or calls onStartupReady at once.
 */
package com.allenia.gamesome.v2.core.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.SplashLayoutBinding;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.files.PlatformLoader;
import com.allenia.gamesome.v2.core.services.InventoryService;
import com.allenia.gamesome.v2.core.services.MigrateService;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;
import com.allenia.gamesome.v2.gui.fullscreen.MainView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class MigrationActivity extends AppCompatActivity {

    private SplashLayoutBinding splashBinding;
    private MainView mainView;

    /**
     * Subclass hook for the end of startup: called from the inventory receiver on success or
     * error, or directly by continueStartup when the vending package is not installed.
     */
    public abstract void onStartupReady();

    /**
     * Handles MigrateService broadcasts by resultCode: 2 shows the file being moved, 1 ends
     * migration and resumes startup, and -1 shows an error toast; intents without resultCode and
     * any other code are ignored.
     */
    private BroadcastReceiver migrateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check status of intent and notify the user
            if (intent.hasExtra("resultCode")) {

                final Bundle extras = intent.getExtras();

                int code = intent.getIntExtra("resultCode", -1);
                switch (code) {
                    case 2:
                        runOnUiThread (new Runnable() {
                            public void run() {
                                splashBinding.splashText.setText("Moving: " + extras.getString("file_name"));
                                Log.i("Moving", "Current file: " + extras.getString("file_name"));
                                Log.i("Source", ""+ extras.getString("src_path"));
                                Log.i("Destination", ""+ extras.getString("dest_path"));
                            }
                        });
                        break;
                    // The need_migration flag is cleared before continuing, so a later showMain
                    // runs continueStartup instead of starting MigrateService again; PathsManager
                    // is reinitialised after the move.
                    case 1:
                        splashBinding.splashText.setText("");
                        UiHelper.putPreference("need_migration", "false");
                        PathsManager.init(MigrationActivity.this);
                        continueStartup();
                        break;
                    case -1:
                        // On failure startup stops here: neither continueStartup nor
                        // onStartupReady is called, so the splash screen stays up.
                        Toast.makeText(MigrationActivity.this, "Migration error, please report!", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /**
     * Handles InventoryService broadcasts: 0 is only logged, while both 1 and -1 call
     * onStartupReady, so an inventory failure shows its result_message in a toast but does not
     * block startup.
     */
    private BroadcastReceiver inventoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check status of intent and notify the user
            if (intent.hasExtra("resultCode")) {
                Bundle extras = intent.getExtras();
                int code = intent.getIntExtra("resultCode", -1);
                switch (code) {
                    case 0:
                        Log.d("InventoryService", "Started");
                        break;
                    case 1:
                        Log.d("InventoryService", "Ok");
                        Log.e("IsPro", "Pro: "+ UiHelper.debug);
                        onStartupReady();
                        break;
                    case -1:
                        Log.d("InventoryService", "Error");
                        Toast.makeText(MigrationActivity.this, "ERROR: " + extras.getString("result_message"), Toast.LENGTH_LONG).show();
                        onStartupReady();
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty platform_android file is created in the settings directory only when neither it
        // nor _platform_android exists; if creation fails, only the stack trace is printed and
        // startup goes on.
        File pluginFile1 = new File(PathsManager.getSettingsDir(), "platform_android");
        File pluginFile2 = new File(PathsManager.getSettingsDir(), "_platform_android");

        if(!pluginFile1.exists() && !pluginFile2.exists()) {
            try {
                pluginFile1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The preference is stored as the string "true" or "false"; comparing from the literal
        // side also treats a null result as not forcing landscape.
        if("true".equals(UiHelper.getPreference("force_landscape_mode", "false")))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        splashBinding = DataBindingUtil.setContentView(this, R.layout.splash_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Receivers are registered only between onResume and onPause, so a migration or inventory
        // broadcast sent while the activity is paused is not delivered here.
        registerReceiver(migrateReceiver, new IntentFilter(MigrateService.broadcastAction));
        registerReceiver(inventoryReceiver, new IntentFilter(InventoryService.broadcastAction));

        ArrayList<String> permissions = new ArrayList<>(2);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        Log.d("Permissions", "You need " + permissions.size() + " permissions.");

        // On API 23 and later, missing permissions are requested with code 103 and showMain waits
        // for onRequestPermissionsResult; otherwise showMain runs now. The mainView null check
        // keeps later resumes from building a second MainView.
        if(permissions.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 103);
        } else if (mainView == null) {
            showMain();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(migrateReceiver);
        unregisterReceiver(inventoryReceiver);
    }

    void showMain() {

        mainView = new MainView(this, 3, 2);
        mainView.apply();

        // With need_migration set to "true", continueStartup is deferred until MigrateService
        // broadcasts resultCode 1 to migrateReceiver.
        if(UiHelper.getPreference("need_migration", "false").equals("true")) {

            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, MigrateService.class);
            this.startService(intent);

        } else {
            continueStartup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainView = null;
    }

    private void continueStartup() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flwa preference defaults to "true", so the game import runs on the first startup
            // on Lollipop or later; the flag is written before migrateRoms, so the import is
            // attempted at most once even if it fails partway.
            if(UiHelper.getPreference("flwa", "true").equals("true")) {
                UiHelper.putPreference("flwa", "false");
                migrateRoms();
            }
        }

        PlatformLoader.getPlatforms();

        // When the vending package is installed, onStartupReady waits for the InventoryService
        // broadcast; otherwise it is called immediately.
        if (AppUtils.isPackageInstalled(ProjectionColumns.vendingPackage, MigrationActivity.this)) {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, MigrationActivity.this, InventoryService.class);
            MigrationActivity.this.startService(intent);
        } else {
            onStartupReady();
        }
    }

    // Registers installed Android games as roms of the "android" system
    private void migrateRoms() {
        for (AppUtils.AppInfo game : AppUtils.getInstalledGames(getApplicationContext())) {
            ContentValues values = new ContentValues();
            values.put("path", game.getPackageName());
            values.put("system", "android");
            values.put("title", game.getLabel());
            getApplicationContext().getContentResolver().insert(RomsContentProvider.romsUri, values);
            // Icons are saved under the package name, the same value stored as the rom path; the
            // cast requires the icon to be a BitmapDrawable.
            if (game.getIcon() != null) {
                WebUtils.saveBitmap(((BitmapDrawable) game.getIcon()).getBitmap(), game.getPackageName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 103: {
                // Only request code 103 is handled, and only grantResults[0] decides the outcome:
                // with both permissions missing, index 0 is READ_EXTERNAL_STORAGE, so granting
                // read but denying write still calls showMain. An empty result array counts as
                // denied and finishes the activity.
                Log.e("Permission", "ESITO " + ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "OK" : "KO"));
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMain();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.permission_storage, Toast.LENGTH_LONG).show();
                    this.finish();
                }
            }
        }
    }
}
