/*
 * Builds a settings screen from an XML preference resource and wires each preference to a click
 * handler that writes a string value through UiHelper.putPreference, sometimes restarting the
 * activity so theme or orientation changes take effect. When the vending package is installed,
 * onCreate starts billing setup before super.onCreate. A successful setup leads to
 * configureGetPro, which queries the pro SKU and offers a purchase flow whose result comes back
 * through onActivityResult under request code 10001. Request code 10002 carries the Storage Access
 * Framework folder pick started from showSafDialog. onSaveInstanceState dismisses both dialogs,
 * and the SAF dialog is shown again after recreation through the "safIsShowing" flag.
 */
package com.allenia.gamesome.v2.mobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jenzz.materialpreference.Preference;
import com.jenzz.materialpreference.SwitchPreference;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PreferenceListFragmentBinding;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.billing.BillingHelper;
import com.allenia.gamesome.v2.core.utils.billing.BillingResult;
import com.allenia.gamesome.v2.core.utils.billing.Entitlement;
import com.allenia.gamesome.v2.core.utils.billing.Product;
import com.allenia.gamesome.v2.core.utils.billing.PurchaseCatalog;
import com.allenia.gamesome.v2.gui.activity.DelegatingActivity;
import com.allenia.gamesome.v2.gui.adapter.FileBrowserAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Callbacks.SlugListener so the FileBrowserAdapter built in
 * configureRetroarchConfigPath can report the chosen file back through onPathChosen.
 */
public class SettingsActivity extends DelegatingActivity implements Callbacks.SlugListener{

    PreferenceListFragmentBinding binding;

    boolean billingReady = false;
    /**
     * Set only when the vending package is installed, and cleared to null on failed setup or in
     * onDestroy; every use below checks it for null first.
     */
    BillingHelper billingClient;
    /**
     * Kept so onSaveInstanceState can tell whether the SAF prompt is showing, dismiss it and flag
     * it for re-creation.
     */
    AlertDialog safDialog;
    /**
     * The config-file browser dialog; onPathChosen dismisses it once a file is picked, and
     * onSaveInstanceState dismisses it without saving any flag, so it is not restored after
     * recreation.
     */
    private AlertDialog pathDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppUtils.applyTheme(this);
        // Billing is set up only when the package named by ProjectionColumns.vendingPackage is
        // installed; otherwise billingClient stays null and configureGetPro is never called, so
        // the get-pro preference keeps its XML state.
        if(AppUtils.isPackageInstalled(ProjectionColumns.vendingPackage, this)){
            billingClient = new BillingHelper(this, GamesomeApplication.getDecodedKey());
            billingClient.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    // On failure the helper is disposed and nulled, so the later checks in
                    // onActivityResult, the purchase click and onDestroy treat billing as absent.
                    if(!result.isSuccess()){
                        Toast.makeText(SettingsActivity.this, "ERROR: "+result.getMessage(), Toast.LENGTH_LONG).show();
                        if(billingClient != null){
                            billingClient.dispose();
                            billingClient = null;
                        }
                    }else{
                        // Only reached on a successful setup; configureGetPro then queries the pro
                        // SKU.
                        configureGetPro();
                    }
                }
            });
        }

        super.onCreate(savedInstanceState);

        // Orientation is locked only when the stored string equals "true"; a missing value
        // defaults to "false", the same strings configureForceLandscape writes.
        if ("true".equals(UiHelper.getPreference("force_landscape_mode", "false"))){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.preference_list_fragment);

        setSupportActionBar2(binding.toolbar);
        getSupportActionBar2().setDisplayHomeAsUpEnabled(true);

        // Preferences must be added before the configure calls below, because each one looks its
        // preference up by key and findPreference returns null for a key that is not there.
        addPreferencesFromResource(R.xml.preferences_settings);

        configureDarkTheme();
        configureCropGameCovers();
        configureHideBoxarts();
        configureStartupBoot();
        configureGridColumns();
        configureRetroarchConfigPath();
        configureForceLandscape();
        configureSafCheck();
        configureGameDataPath();

        // Reopens the SAF prompt after recreation, matching the flag set in onSaveInstanceState; a
        // bundle without the key leaves the prompt closed.
        if(savedInstanceState != null && savedInstanceState.containsKey("safIsShowing") && savedInstanceState.getBoolean("safIsShowing")){
            showSafDialog();
        }
    }

    private void configureGameDataPath(){
        // Shows the current metadata path as the summary, and hands the choice of a new path to
        // DataPathChooserActivity.
        Preference gamedataPath = (Preference) findPreference(getResources().getString(R.string.game_data_path));
        gamedataPath.setSummary(PathsManager.getMetadataPath());
        gamedataPath.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                startActivity(new Intent(SettingsActivity.this, DataPathChooserActivity.class));
                return true;
            }
        });
    }

    private void configureForceLandscape() {
        SwitchPreference preference = (SwitchPreference) findPreference(getResources().getString(R.string.force_landscape));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                // Writes "true" or "false" from the switch's a() result, then restarts the
                // activity so onCreate applies or drops the landscape lock.
                UiHelper.putPreference("force_landscape_mode", ((SwitchPreference) preference).a() ? "true" : "false");
                AppUtils.restartActivity(SettingsActivity.this);
                return true;
            }
        });
    }

    private void configureRetroarchConfigPath() {
        Preference choosePreference = (Preference) findPreference(getResources().getString(R.string.retroarch_config_path));
        // Falls back to a fixed default path when none has been chosen; onPathChosen writes the
        // same key.
        String rcPath = UiHelper.getPreference("RETROARCH_CONFIG_PATH", "/storage/sdcard0/Android/data/com.retroarch/files/retroarch.cfg");
        choosePreference.setSummary(rcPath);

        choosePreference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {

                // A fresh dialog is built on each click and stored in pathDialog, replacing any
                // earlier reference.
                final View v = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.picker_fragment_layout, null);
                pathDialog = new AlertDialog.Builder(SettingsActivity.this).setView(v).create();

                View bcancel = v.findViewById(R.id.dialog_button_cancel);
                // The cancel and choose buttons are hidden; the selection comes back through the
                // SlugListener passed to the adapter, which lands in onPathChosen.
                bcancel.setVisibility(View.GONE);
                View bchoose = v.findViewById(R.id.dialog_button_choose);
                bchoose.setVisibility(View.GONE);

                LinearLayoutManager llm = new LinearLayoutManager(SettingsActivity.this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView recycler = (RecyclerView) v.findViewById(R.id.dialog_recycler_view);
                recycler.setLayoutManager(llm);
                RecyclerView.ItemDecoration itemDecoration =
                        new DividerItemDecoration(SettingsActivity.this, null);
                recycler.addItemDecoration(itemDecoration);
                Toolbar tb = (Toolbar) v.findViewById(R.id.dialog_toolbar);

                tb.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.primary_dark));
                tb.setTitleTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                // Browsing starts at the external storage root, and the activity itself is passed
                // as the listener together with the "cfg" string array.
                FileBrowserAdapter adapter = new FileBrowserAdapter(SettingsActivity.this, Environment.getExternalStorageDirectory(),
                        tb, SettingsActivity.this, false, new String[]{"cfg"} );

                recycler.setAdapter(adapter);

                pathDialog.show();
                return true;
            }
        });
    }

    private void configureGridColumns() {
        Preference preference = (Preference) findPreference(getResources().getString(R.string.grid_columns));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                final View v = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.grid_columns_layout, null);
                final EditText land = (EditText) v.findViewById(R.id.grid_cols_landscape);
                final EditText port = (EditText) v.findViewById(R.id.grid_cols_portrait);
                // Prefills both fields with the current column counts, turned into text by string
                // concatenation.
                port.setText(""+AppUtils.getPortraitColumns());
                land.setText(""+AppUtils.getLandscapeColumns());
                // the positive button is overridden below so the dialog stays open on invalid input
                final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.grid_columns).setView(v)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

                // getButton returns the button only after show() has run, which is why the
                // replacement listener is installed here rather than through the builder.
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String pt = port.getText().toString();
                        String lt = land.getText().toString();
                        boolean ok = true;
                        try {
                            // Both fields must parse; empty text or non-digits throw
                            // NumberFormatException, which marks the input invalid.
                            Integer p = Integer.parseInt(pt);
                            Integer l = Integer.parseInt(lt);
                            // Portrait accepts 1 to 6 and landscape 1 to 8, inclusive; for
                            // example, portrait 7 with landscape 4 fails on p > 6 and nothing is
                            // saved.
                            if ((p < 1) || (p > 6) || (l < 1) || (l > 8))
                                ok = false;
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            ok = false;
                        }

                        if (ok){
                            // Saves the raw strings rather than the parsed ints, landscape under
                            // key "6" and portrait under key "3".
                            UiHelper.putPreference("6", lt);
                            UiHelper.putPreference("3", pt);
                            Toast.makeText(getApplicationContext(), R.string.ok, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }else{
                            // On invalid input the dialog stays open and shows the range hint, so
                            // the user can correct the values.
                            Toast.makeText(getApplicationContext(), R.string.grid_column_ranges, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureDarkTheme() {
        final SwitchPreference preference = (SwitchPreference) findPreference(getResources().getString(R.string.dark_theme));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                // Stores "dark" or "light" depending on a(), then restarts so that onCreate runs
                // AppUtils.applyTheme again with the new value.
                UiHelper.putPreference("theme", ((SwitchPreference) preference).a() ? "dark" : "light");
                AppUtils.restartActivity(SettingsActivity.this);
                return true;
            }
        });
    }

    private void configureSafCheck() {
        Preference safCheckPreference = (Preference) findPreference(getResources().getString(R.string.saf_check));
        // The title is built at runtime from an "SD " prefix and the folder string.
        safCheckPreference.setTitle("SD "+getResources().getString(R.string.folder));

        // The picker uses ACTION_OPEN_DOCUMENT_TREE, which was added in API 21, so below Lollipop
        // the preference is disabled and gets no listener.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            safCheckPreference.setEnabled(false);
        else{
            StringBuilder sb = new StringBuilder();
            // The summary shows the stored URI in brackets, or the not-set string when none is
            // saved.
            sb.append("[").append(UiHelper.getPreference("URI", getResources().getString(R.string.not_set))).append("]");
            safCheckPreference.setSummary(sb.toString());
            safCheckPreference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    showSafDialog();
                    return true;
                }
            });
        }
    }

    private void configureCropGameCovers() {
        final SwitchPreference preference = (SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                // Maps the switch to "centercrop" or "fit" under crop_mode; unlike the theme and
                // orientation switches, this one triggers no restart.
                UiHelper.putPreference("crop_mode", ((SwitchPreference) preference).a() ? "centercrop" : "fit");
                return true;
            }
        });
    }

    private void configureHideBoxarts() {
        final SwitchPreference preference = (SwitchPreference) findPreference(getResources().getString(R.string.hide_boxarts));
        // Matches the click handler at startup: if a() is already true on the hide-boxarts switch,
        // the crop switch starts disabled.
        if(preference.a()){
            SwitchPreference cgc = (SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers));
            cgc.setEnabled(false);
        }
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                String value = null;
                // Keeps the crop switch enabled only while hide_boxarts is "false", and stores the
                // matching string for this key.
                if(((SwitchPreference) preference).a()){
                    value = "true";
                    SwitchPreference cgc = (SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers));
                    cgc.setEnabled(false);
                }else{
                    SwitchPreference cgc = (SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers));
                    cgc.setEnabled(true);
                    value = "false";
                }
                UiHelper.putPreference("hide_boxarts", value);
                return true;
            }
        });
    }

    private void configureStartupBoot() {
        final SwitchPreference preference = (SwitchPreference) findPreference(getResources().getString(R.string.startup_boot));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                String value = ((SwitchPreference) preference).a() ? "true" : "false";
                // Unlike the other handlers, this one stores the value under the preference's own
                // key rather than a fixed string.
                UiHelper.putPreference(preference.getKey(), value);
                return true;
            }
        });
    }

    private void configureGetPro(){
        final Preference getProPreference = (Preference) findPreference(getResources().getString(R.string.get_pro));

        // Disables the option when no billing helper exists.
        if(billingClient == null){
            getProPreference.setEnabled(false);
            return;
        }

        final String sku = getResources().getString(R.string.sku_pro);
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        // Queries inventory for the single pro SKU; the results arrive in onInventoryLoaded.
        billingClient.queryInventory(true, skuList, new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryLoaded(BillingResult result, PurchaseCatalog catalog) {

                if (result.isSuccess()) {
                    // When the catalog has entitlement details, the price is appended to the
                    // title; for example, a price of 1.99 yields the get_pro string followed by "
                    // [1.99]".
                    if (catalog.hasEntitlement(sku)) {
                        Entitlement en = catalog.getEntitlement(sku);
                        getProPreference.setTitle(getResources().getString(R.string.get_pro) + " [" + en.getPrice() + "]");
                    }

                    // Skipped entirely once UiHelper.debug is true, so after a recorded purchase
                    // the option stays as it is.
                    if (!UiHelper.debug) {
                        // No owned product for the SKU means it has not been bought, so the option
                        // is enabled and wired to the purchase flow; if the product is already
                        // owned, UiHelper.debug is set instead.
                        if (!catalog.hasProduct(sku)) {
                            getProPreference.setEnabled(true);
                            getProPreference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(android.preference.Preference preference) {
                                    // billingClient can be nulled by onDestroy between the
                                    // inventory load and the click; returning false then reports
                                    // the click as unhandled.
                                    if(billingClient != null){
                                        // Request code 10001 must match the check in
                                        // onActivityResult so the result is routed back to the
                                        // helper.
                                        billingClient.launchPurchaseFlow(SettingsActivity.this, sku, 10001, new BillingHelper.PurchaseFinishedListener() {
                                            @Override
                                            public void onPurchaseFinished(BillingResult result, Product purchase) {
                                                if(result.isSuccess()){
                                                    Log.d("Gamesome", "PURCHASE OK: "+result.getMessage());
                                                    getProPreference.setEnabled(false);
                                                    // A successful purchase sets UiHelper.debug, which
                                                    // SplashActivity reads when it chooses the pro main
                                                    // activity.
                                                    UiHelper.debug = true;
                                                }else{
                                                    Toast.makeText(SettingsActivity.this, "ERROR: "+result.getMessage(), Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        }, "_*_\u00b0\u00b0\u00b0\u00b0\u00b0_*_");
                                        return true;
                                    }else{
                                        return false;
                                    }
                                }
                            });
                        } else {
                            UiHelper.debug = true;
                        }
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "INV ERROR: " + result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if(requestCode == 10001){
            // Falls back to the default handling when billing is gone or the helper does not
            // consume the result.
            if(billingClient == null || !billingClient.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else if (requestCode == 10002 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Keeps the previously stored URI before the picker result can overwrite it.
            String oldUri = UiHelper.getPreference("URI", null);
            Uri oldUriT = oldUri != null ? Uri.parse(oldUri) : null;
            Uri uri = null;
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                uri = data.getData();
                // A null data URI leaves the stored preference untouched.
                if(uri != null)
                    UiHelper.putPreference("URI", uri.toString());
            }

            if (resultCode != Activity.RESULT_OK) {
                if (uri != null) {
                    UiHelper.putPreference("URI", oldUriT.toString());
                }
            } else {
                // On success the summary shows the new URI, and a persistable read/write grant is
                // taken so access to the folder survives process restarts.
                Preference safCheckPreference = (Preference) findPreference(getResources().getString(R.string.saf_check));
                safCheckPreference.setSummary("[" + uri.toString() + "]");
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dialogs are dismissed before the state is saved; only the SAF dialog sets a flag, which
        // onCreate uses to rebuild it.
        if(safDialog != null && safDialog.isShowing()) {
            outState.putBoolean("safIsShowing", true);
            safDialog.dismiss();
            safDialog = null;
        }
        if(pathDialog != null && pathDialog.isShowing()) {
            pathDialog.dismiss();
            pathDialog = null;
        }
        super.onSaveInstanceState(outState);
    }

    private void showSafDialog() {
        // Html.fromHtml lets the saf_message resource carry markup.
        safDialog = new AlertDialog.Builder(this).setTitle("SD "+ getResources().getString(R.string.folder))
                .setMessage(Html.fromHtml(getString(R.string.saf_message))).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system folder-tree picker; the chosen URI comes back in
                // onActivityResult under request code 10002.
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(i, 10002);
            }

        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        safDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing helper and nulls it, so the purchase click and onActivityResult see
        // it as gone.
        if(billingClient != null)
            billingClient.dispose();
        billingClient = null;
    }

    /**
     * callback from the FileBrowserAdapter,
     * @param slug
     */
    @Override
    public void onPathChosen(String path) {
        // Stores the chosen path, updates the summary that configureRetroarchConfigPath set from
        // the same key, and closes the browser if it is still showing.
        UiHelper.putPreference("RETROARCH_CONFIG_PATH", path);
        Preference choosePreference = (Preference) findPreference(getResources().getString(R.string.retroarch_config_path));
        choosePreference.setSummary(path);
        if(pathDialog != null && pathDialog.isShowing())
            pathDialog.dismiss();
    }
}
