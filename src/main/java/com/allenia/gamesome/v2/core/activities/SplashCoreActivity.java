/*
 * Runs the start-up sequence behind a splash screen. On create it writes the platform marker file,
 * optionally forces landscape and binds the splash text. Each resume registers two broadcast
 * receivers and, once write-external-storage permission is held, calls startSetup; pause
 * unregisters the receivers. Setup either starts MigrateService and waits for its success
 * broadcast, or goes straight to continueSetup, which may import installed games once and then
 * finishes at once or starts InventoryService and waits for its result. An inventory success or
 * error, and a missing vending package, all end in the abstract onSetupFinished.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.files.PlatformLoader;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.services.InventoryService;
import com.allenia.gamesome.v2.core.services.MigrateService;
import com.allenia.gamesome.v2.core.utils.WebUtils;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.gui.fullscreen.MainView;

import java.io.File;
import java.io.IOException;

public abstract class SplashCoreActivity extends AppCompatActivity{

    /**
     * Filled by ButterKnife.bind in onCreate and written by the migration receiver to show
     * progress.
     */
    @Bind(R.id.splash_text)
    TextView splash_text;

    private MainView mainView;

    /**
     * True only between a startSetup run from a permission grant and the onResume that follows the
     * permission dialog, which then skips its own run.
     */
    private boolean setupStartedByGrant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the old system flag present
        File platformFile = new File(PathsManager.getSettingsDir(), "platform_android");
        File platformHiddenFile = new File(PathsManager.getSettingsDir(),"_platform_android");
        // The marker is created only when neither the plain nor the underscore-prefixed name
        // exists, so the underscore-prefixed file prevents its creation.
        if(!platformFile.exists() && !platformHiddenFile.exists()) {
            try {
                platformFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //se impostato nelle opzioni diventa landscape
        if("true".equals(UiHelper.getPreference("force_landscape_mode","false"))) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.splash_layout);
        // Must follow setContentView so splash_text exists in the layout when it is bound.
        ButterKnife.bind(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Receivers are live only while resumed, so broadcasts sent while paused are not seen
        // here.
        registerReceiver(migrationReceiver, new IntentFilter(MigrateService.broadcastAction));
        registerReceiver(inventoryReceiver, new IntentFilter(InventoryService.broadcastAction));


        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            // Request code 103 must match the check in onRequestPermissionsResult; after a grant,
            // setup starts from that callback rather than from here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                }else if(setupStartedByGrant){
            // The grant callback already ran startSetup; clearing the flag lets later resumes run
            // it normally.
            setupStartedByGrant = false;
        }else{
            startSetup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(migrationReceiver);
        unregisterReceiver(inventoryReceiver);
    }

    /**
     * Runs on every resume while the permission is held; after a grant it runs from the result
     * instead of the following resume. Each run applies the main view again and can start a
     * service again.
     */
    void startSetup(){
        mainView = new MainView(this ,3,2);
        mainView.apply();

        // Migration starts only when the need_migration preference is "true".
        if(UiHelper.getPreference("need_migration", "false").equals("true")){
            // Completion arrives through migrationReceiver, which calls continueSetup on result 1.
            startService(new Intent("android.intent.action.SYNC", null, this, MigrateService.class));
        }else{
            continueSetup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the view built in startSetup.
        mainView = null;
    }

    /**
     * Called by continueSetup when the vending package is absent and by inventoryReceiver on
     * result 1 or -1; subclasses decide what follows the splash.
     */
    public abstract void onSetupFinished();

    private BroadcastReceiver migrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a resultCode extra are ignored; because the extra is checked
            // first, the -1 case handles a code the sender actually set.
            if(intent.hasExtra("resultCode")){
                final Bundle extras = intent.getExtras();

                switch(intent.getIntExtra("resultCode", -1)){
                    case 2:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the file_name extra as progress, e.g. "Moving: a.zip ".
                                splash_text.setText("Moving: " + extras.getString("file_name") + " ");
                            }
                        });
                        break;
                    case 1:
                        splash_text.setText("");
                        // Clears the progress text and resumes setup at the step startSetup takes
                        // when no migration is needed.
                        continueSetup();
                        break;
                    case -1:
                        // Setup stops here: after a migration error nothing calls continueSetup or
                        // onSetupFinished.
                        Toast.makeText(SplashCoreActivity.this,"Migration error, please report!", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }

            }
        }
    };

    private BroadcastReceiver inventoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("resultCode")){
                final Bundle extras = intent.getExtras();

                switch(intent.getIntExtra("resultCode", -1)){
                    // Result 0 only logs; the splash stays until a 1 or -1 arrives.
                    case 0:
                        Log.d("InventoryService", "Started");
                        break;
                    case 1:
                        Log.d("InventoryService", "Ok");
                        Log.e("IsPro","Pro: "+ UiHelper.debug);
                        onSetupFinished();
                        break;
                    case -1:
                        Log.d("InventoryService", "Error");
                        // The message comes from the result_message extra; setup still finishes
                        // after the error.
                        Toast.makeText(SplashCoreActivity.this,"ERROR: "+ extras.getString("result_message"), Toast.LENGTH_LONG).show();
                       onSetupFinished();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    private void continueSetup()
    {
        // The import runs only on API 21 and up and only while flwa is "true", its default, so the
        // first such run imports.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UiHelper.getPreference("flwa","true").equals("true")){
            // Cleared before importing, so later runs skip the import whatever its outcome.
            UiHelper.putPreference("flwa", "false");
            importRoms();
        }

        // The return value is not used here.
        PlatformLoader.getPlatforms();

        // Without the vending package setup ends at once; otherwise InventoryService runs and
        // inventoryReceiver ends setup.
        if(!AppUtils.isPackageInstalled(ProjectionColumns.vendingPackage,this)){
            onSetupFinished();
        }
        else
        {
            startService(new Intent("android.intent.action.SYNC", null, this, InventoryService.class));
        }
    }


    /**
     * Inserts one row per scanned app with system "android". The icon is saved under the app path,
     * which AppUtils already turned into a BitmapDrawable.
     */
    private void importRoms()
    {
        for(AppUtils.AppInfo app : AppUtils.getInstalledGames(getApplicationContext()))
        {
            ContentValues values = new ContentValues();
            values.put("path", app.getPackageName());
            values.put("system", "android");
            values.put("title", app.getLabel());

            // Nothing here checks for an existing row with the same path; how repeats are handled
            // is up to the provider.
            getApplicationContext().getContentResolver().insert(
                                    RomsContentProvider.romsUri,
                                    values);

            if(app.getIcon()!=null){
                // The icon is keyed by package name, the same value stored as path, so a row and
                // its icon share one key.
                WebUtils.saveBitmap(((BitmapDrawable)app.getIcon()).getBitmap(),app.getPackageName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Other request codes are ignored.
        if(requestCode==103) {
            // an interrupted request delivers empty results
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.e("Permission", "ESITO " + (granted ? "OK" : "KO"));
            if (granted) {
                // Set before startSetup so the onResume that follows the dialog does not run setup
                // a second time.
                setupStartedByGrant = true;
                startSetup();
            }else{
                Toast.makeText(getApplicationContext(),R.string.permission_storage,Toast.LENGTH_LONG).show();
                // Without storage permission the activity closes instead of asking again.
                finish();
            }
        }
    }

}
