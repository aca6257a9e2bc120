/*
 * Base splash screen that requires storage permission, migrates legacy data and checks for a pro
 * purchase before handing control to the subclass through onSplashFinished. Each onResume
 * registers the migration receiver, then either requests WRITE_EXTERNAL_STORAGE (code 103) or
 * takes the sync path; onPause unregisters the receiver, so migration broadcasts are heard only
 * while the activity is resumed. The sync path starts MigrateService when the legacy directory
 * exists, and its success broadcast leads on to checkProPurchase; otherwise checkProPurchase runs
 * at once. Each of checkProPurchase's three exits calls onSplashFinished.
 */
package com.allenia.gamesome.core.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import com.allenia.gamesome.core.GamesomeApplication;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.services.MigrateService;
import com.allenia.gamesome.core.storage.Initializer;
import com.allenia.gamesome.core.storage.StoragePaths;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.billing.BillingHelper;
import com.allenia.gamesome.core.utils.billing.BillingInventory;
import com.allenia.gamesome.core.utils.billing.BillingResult;
import com.allenia.gamesome.gui.dialogs.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashCoreActivity extends AppCompatActivity {
    /**
     * Created only when the store package is installed and stays null otherwise; onActivityResult
     * and onDestroy both check for null.
     */
    private BillingHelper billingHelper;


    @Bind(R.id.splash_text)
    TextView splash_text;

    /**
     * Broadcasts without a resultCode extra are ignored. Code -1 shows an error, 0 a start notice,
     * and 2 progress using the file_name extra. Only 1 goes on to the purchase check; any other
     * value does nothing.
     */
    private BroadcastReceiver migrateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intentResponse) {
            if (intentResponse.hasExtra("resultCode")) {
                final Bundle extras = intentResponse.getExtras();
                switch (intentResponse.getIntExtra("resultCode", -1)) {
                    case -1:
                        Toast.makeText(SplashCoreActivity.this, "Migration error, please report!", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Toast.makeText(SplashCoreActivity.this, "Data Migrated successfully...", Toast.LENGTH_LONG).show();
                        splash_text.setText("");
                        checkProPurchase();
                        break;
                    case 2:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing file_name extra shows as "Moving: null ", because
                                // string concatenation prints null.
                                splash_text.setText("Moving: " + extras.getString("file_name") + " ");
                            }
                        });

                        break;
                    case 0:
                        Toast.makeText(SplashCoreActivity.this, "Migrating data...", Toast.LENGTH_LONG).show();

                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is stored as a string, so only the exact value "true" forces landscape;
        // the default "false" leaves the orientation unchanged.
        String force_landscape_mode = SettingsStore.getPreference(getApplicationContext(), "force_landscape_mode", "false");
        if ("true".equals(force_landscape_mode)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.splash_layout);
        // Must come after setContentView so the generated binder can find R.id.splash_text in the
        // inflated layout.
        ButterKnife.bind(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, which keeps registration balanced across
        // pause and resume cycles.
        registerReceiver(migrateReceiver, new IntentFilter(MigrateService.BROADCAST_ACTION));
        // Request code 103 is matched in onRequestPermissionsResult, which calls startSync when
        // permission is granted and finishes the activity when it is denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    103);
        } else {
            // Same steps as startSync, for the case where permission is already granted; because
            // this runs on every resume, coming back to this screen repeats the migration or the
            // purchase check.
            new ProgressDialogHelper(this, 3, 2).show();
            if (StoragePaths.getLegacyDirectory().exists()) {
                Intent intent = new Intent(Intent.ACTION_SYNC, null, this, MigrateService.class);
                this.startService(intent);
            } else {
                checkProPurchase();
            }
        }

    }

    /**
     * Called when the splash work ends, whether billing succeeded, failed or was skipped; the
     * subclass decides what comes next.
     */
    abstract public void onSplashFinished();

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(migrateReceiver);
    }


    void startSync() {
        new ProgressDialogHelper(this, 3, 2).show();
        if (StoragePaths.getLegacyDirectory().exists()) {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, MigrateService.class);
            this.startService(intent);
        } else {
            checkProPurchase();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10002 reaches the base class, and only when no helper exists or the
        // helper did not handle the result; other request codes stop here.
        if (requestCode == 10002 && (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        // Set to null so later checks against billingHelper treat it as absent.
        billingHelper = null;
    }

    private void checkProPurchase() {
        // Runs before the store check, so it happens even when billing is skipped.
        Initializer.initialize();
        // Without the store package, billing is skipped and isPro is left untouched.
        if (!AppUtils.isPackageInstalled(ColumnProjections.STORE_PACKAGE, this)) {
            onSplashFinished();
            return;
        }
        // Each purchase check unpacks the key again through getDecryptedKey.
        billingHelper = new BillingHelper(this, GamesomeApplication.getDecryptedKey());
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult bResult) {
                if (!bResult.isSuccess()) {
                    Toast.makeText(SplashCoreActivity.this, "ERROR: " + bResult.getMessage(), Toast.LENGTH_LONG).show();
                    onSplashFinished();
                    return;
                }
                final String sku = getResources().getString(R.string.sku_pro);
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                billingHelper.queryInventoryAsync(true, skuList, new BillingHelper.OnInventoryListener() {
                    @Override
                    public void onInventoryLoaded(BillingResult billingResult, BillingInventory inv) {
                        if (billingResult.isSuccess()) {
                            // Pro needs both a purchase for the sku and a non-null token; this
                            // code only ever sets isPro to true and never resets it.
                            if (inv.hasPurchase(sku) && inv.getPurchase(sku).getToken() != null) {
                                SettingsStore.isPro = true;
                            }
                        } else {
                            // A failed inventory query still reaches onSplashFinished below and
                            // leaves isPro unchanged.
                            Toast.makeText(SplashCoreActivity.this, "ERROR: " + billingResult.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        onSplashFinished();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (103 == requestCode) {
            Log.e("Permission", "ESITO " + ((grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "OK" : "KO"));
            // Only the first result is read, because a single permission was requested under code
            // 103.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSync();
            } else {
                Toast.makeText(getApplicationContext(), R.string.permission_storage, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


}
