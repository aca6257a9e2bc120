/*
 * Builds the settings screen from a preference XML and gives each preference a click handler that
 * writes a string value into SettingsStore; some handlers then restart the activity so onCreate
 * rereads the theme and orientation. When the billing feature is present, a BillingHelper is set
 * up asynchronously. Once it is ready, it queries the pro SKU to show the price and enable the
 * purchase entry. Purchase results and the SD-folder picker both come back through
 * onActivityResult, told apart by request codes 10001 and 10002. The SD-folder dialog is kept in a
 * field so that whether it was showing survives recreation through the saved-state bundle, and the
 * RetroArch path picker reports back through onPathSelected.
 */
package com.allenia.gamesome.mobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jenzz.materialpreference.SwitchPreference;
import com.allenia.gamesome.R;
import com.allenia.gamesome.core.GamesomeApplication;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.ColumnProjections;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.core.utils.billing.BillingHelper;
import com.allenia.gamesome.core.utils.billing.BillingInventory;
import com.allenia.gamesome.core.utils.billing.BillingPurchase;
import com.allenia.gamesome.core.utils.billing.BillingResult;
import com.allenia.gamesome.core.utils.billing.SkuDetails;
import com.allenia.gamesome.gui.activities.BaseActivity;
import com.allenia.gamesome.gui.adapters.FileSystemAdapter;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements FragmentCallbacks.OnDirectoryChosenListener {

    /**
     * Assigned by ButterKnife.bind in onCreate through the matching view binder and null until
     * then, so setSupportActionBar must come after the bind call.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Set to null when setup fails and in onDestroy, so later uses check for null before touching
     * it.
     */
    BillingHelper billingHelper;
    /**
     * The most recent SD-folder dialog, kept so onSaveInstanceState can ask whether it is still
     * showing.
     */
    AlertDialog safDialog;
    boolean dialogPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up; the dark-theme switch relies on this by restarting the activity after saving.
        AppUtils.applyTheme(this);

        // Billing is only attempted when the feature is enabled; otherwise billingHelper stays
        // null and setupProPurchase is never called, so the pro entry keeps its state from the
        // preference XML.
        if (AppUtils.hasFeature(ColumnProjections.FEATURE_BILLING, this)) {
            billingHelper = new BillingHelper(this, GamesomeApplication.getDecryptedKey());
            billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult billingResult) {
                    // On failed setup the helper is disposed and dropped, so onActivityResult and
                    // the purchase click handler see null and skip billing work.
                    if (!billingResult.isSuccess()) {
                        Toast.makeText(SettingsActivity.this, "ERROR: " + billingResult.getMessage(), Toast.LENGTH_LONG).show();
                        if (billingHelper != null) {
                            billingHelper.dispose();
                            billingHelper = null;
                        }
                        return;
                    }
                    // setupProPurchase looks up a preference by key, so it needs the hierarchy
                    // added by addPreferencesFromResource to exist by the time this callback runs.
                    setupProPurchase();
                }
            });
        }

        super.onCreate(savedInstanceState);

        // Stored values are strings; only the exact text "true" forces landscape, and an absent
        // key falls back to "false".
        boolean forceLand = "true".equals(SettingsStore.getValue(getApplicationContext(), "force_landscape_mode", "false"));
        if (forceLand) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.preference_list_fragment);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loads the preference hierarchy; every setup method below finds its preference by key
        // string, so they must all run after this call.
        addPreferencesFromResource(R.xml.preferences_settings);

        setupDarkTheme();
        setupCropCovers();
        setupHideBoxarts();
        setupStartupBoot();
        setupGridColumns();
        setupRetroarchPath();
        setupForceLandscape();

        setupSafCheck();

        // Reopens the SD-folder dialog after recreation, for example a rotation;
        // onSaveInstanceState writes safIsShowing only when the dialog was visible, so a missing
        // key or false leaves it closed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("safIsShowing")) {
                if (savedInstanceState.getBoolean("safIsShowing"))
                    showSafDialog();
            }
        }
    }

    private void setupForceLandscape() {
        SwitchPreference switchPreference = (SwitchPreference) findPreference(getResources().getString(R.string.force_landscape));
        switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String val;
                if (((SwitchPreference) preference).isChecked())
                    val = "true";
                else
                    val = "false";

                SettingsStore.putValue(SettingsActivity.this, "force_landscape_mode", val);
                // Saving before restarting lets the new onCreate read force_landscape_mode and
                // lock the orientation before the layout is set.
                AppUtils.restartActivity(SettingsActivity.this);
                return true;
            }
        });

    }

    private void setupRetroarchPath() {
        com.jenzz.materialpreference.Preference preference = (com.jenzz.materialpreference.Preference) findPreference(getResources().getString(R.string.retroarch_config_path));
        // Shows the stored path, or the default RetroArch config location when none has been saved
        // yet.
        preference.setSummary(SettingsStore.getValue(getApplicationContext(), "RETROARCH_CONFIG_PATH", "/storage/sdcard0/Android/data/com.retroarch/files/retroarch.cfg"));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The picker layout is reused with its cancel and choose buttons hidden, so a
                // choice can only come from the adapter's list.
                final View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.picker_fragment_layout, null);
                final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setView(view)
                        .create();

                view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
                view.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);

                LinearLayoutManager layoutManager = new LinearLayoutManager(SettingsActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_recycler_view);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new ListDividerDecoration(SettingsActivity.this, null));
                Toolbar toolbar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.primary_dark));
                toolbar.setTitleTextColor(ContextCompat.getColor(SettingsActivity.this, R.color.white));
                // The adapter starts at the external storage root and receives the toolbar, the
                // dialog and this activity as its directory-chosen listener; a chosen path comes
                // back through onPathSelected, which stores it and updates this summary.
                FileSystemAdapter fileSystemAdapter = new FileSystemAdapter(SettingsActivity.this, Environment.getExternalStorageDirectory(), toolbar, SettingsActivity.this, dialog);
                recyclerView.setAdapter(fileSystemAdapter);

                dialog.show();

                return true;
            }
        });
    }

    private void setupGridColumns() {
        com.jenzz.materialpreference.Preference preference = (com.jenzz.materialpreference.Preference) findPreference(getResources().getString(R.string.grid_columns));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final View dialogView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.grid_columns_layout, null);

                final EditText colsLandscapeEt = (EditText) dialogView.findViewById(R.id.grid_cols_landscape);
                final EditText colsPortraitEt = (EditText) dialogView.findViewById(R.id.grid_cols_portrait);

                // The fields are prefilled with the current column counts from AppUtils, turned
                // into text by concatenating with an empty string.
                colsPortraitEt.setText("" + AppUtils.getGridColumnsPortrait(SettingsActivity.this.getApplicationContext()));
                colsLandscapeEt.setText("" + AppUtils.getGridColumnsLandscape(SettingsActivity.this.getApplicationContext()));

                // The builder's positive listener is empty; the real handler is attached after
                // show(), because getButton only returns the button once the dialog is shown.
                final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.grid_columns)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                // The positive button is overridden so the dialog stays open on invalid input
                Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newColumnsPortrait = colsPortraitEt.getText().toString();
                        String newColumnsLandscape = colsLandscapeEt.getText().toString();
                        boolean proceed = true;
                        // Blank or non-numeric text, such as "" or "4a", makes parseInt throw, and
                        // that case is treated the same as an out-of-range value.
                        try {
                            int vPort = Integer.parseInt(newColumnsPortrait);
                            int vLand = Integer.parseInt(newColumnsLandscape);

                            // Valid ranges are 1 to 6 for portrait and 1 to 8 for landscape; for
                            // example portrait 4 with landscape 8 passes, while portrait 0 or 7,
                            // or landscape 9, fails.
                            if (vPort <= 0 || vPort >= 7 || vLand <= 0 || vLand >= 9) {
                                proceed = false;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            proceed = false;
                        }

                        if (proceed) {
                            // The original text is stored, not the parsed int, under the keys "6"
                            // for landscape and "3" for portrait.
                            SettingsStore.putValue(SettingsActivity.this.getApplicationContext(), "6", newColumnsLandscape);
                            SettingsStore.putValue(SettingsActivity.this.getApplicationContext(), "3", newColumnsPortrait);
                            Toast.makeText(SettingsActivity.this.getApplicationContext(), R.string.ok, Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        } else {
                            // On rejection the dialog stays open with the entered text so it can
                            // be corrected, and the toast uses the grid_column_ranges message.
                            Toast.makeText(SettingsActivity.this.getApplicationContext(), R.string.grid_column_ranges, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the up arrow enabled in onCreate, and it simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupDarkTheme() {
        final SwitchPreference switchPreference = (SwitchPreference) findPreference(getResources().getString(R.string.dark_theme));
        switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String val;
                if (((SwitchPreference) preference).isChecked())
                    val = "dark";
                else
                    val = "light";

                // Writes "dark" or "light" under "theme", then restarts so applyTheme in the next
                // onCreate uses the new value.
                SettingsStore.putValue(SettingsActivity.this, "theme", val);
                AppUtils.restartActivity(SettingsActivity.this);
                return true;
            }
        });
    }

    private void setupSafCheck() {
        com.jenzz.materialpreference.Preference preference = (com.jenzz.materialpreference.Preference) findPreference(getResources().getString(R.string.saf_check));

        preference.setTitle("SD " + getResources().getString(R.string.folder));

        // Picking a document tree needs ACTION_OPEN_DOCUMENT_TREE, which exists from Lollipop on,
        // so older devices get the entry disabled with no click handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            preference.setEnabled(false);
        } else {
            // The summary shows the stored tree URI in brackets, or the not_set text in brackets
            // when nothing has been chosen.
            String uri = SettingsStore.getValue(this, "URI", getResources().getString(R.string.not_set));
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(uri).append("]");
            preference.setSummary(sb.toString());

            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showSafDialog();
                    return true;
                }
            });
        }
    }

    private void setupCropCovers() {
        final SwitchPreference switchPreference = (SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers));
        switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String val;
                if (((SwitchPreference) preference).isChecked())
                    val = "centercrop";
                else
                    val = "fit";

                // Only stores the crop mode, "centercrop" or "fit"; unlike the theme and
                // orientation switches, no restart is triggered.
                SettingsStore.putValue(SettingsActivity.this, "crop_mode", val);
                return true;
            }
        });
    }

    private void setupHideBoxarts() {
        final SwitchPreference switchPreference = (SwitchPreference) findPreference(getResources().getString(R.string.hide_boxarts));
        // The crop option is disabled while boxarts are hidden, both here for the initial state
        // and in the click handler when the switch changes.
        boolean hide = switchPreference.isChecked();
        if (hide) {
            ((SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers))).setEnabled(false);
        }

        switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String val;
                if (((SwitchPreference) preference).isChecked()) {
                    ((SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers))).setEnabled(false);
                    val = "true";
                } else {
                    ((SwitchPreference) findPreference(getResources().getString(R.string.crop_game_covers))).setEnabled(true);
                    val = "false";
                }

                SettingsStore.putValue(SettingsActivity.this, "hide_boxarts", val);
                return true;
            }
        });
    }

    private void setupStartupBoot() {
        final SwitchPreference prefs = (SwitchPreference) findPreference(getResources().getString(R.string.startup_boot));
        prefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String val;
                if (((SwitchPreference) preference).isChecked()) {
                    val = "true";
                } else {
                    val = "false";
                }
                // Unlike the other switches, the value is stored under the preference's own key
                // rather than a fixed literal.
                SettingsStore.putValue(SettingsActivity.this, preference.getKey(), val);
                return true;
            }
        });
    }

    private void setupProPurchase() {
        final com.jenzz.materialpreference.Preference preference = (com.jenzz.materialpreference.Preference) findPreference(getResources().getString(R.string.get_pro));
        // Reached only from a successful setup callback, so billingHelper is null here only after
        // onDestroy has run.
        if (billingHelper == null) {
            preference.setEnabled(false);
        } else {
            final String sku = getResources().getString(R.string.sku_pro);
            final List<String> skuList = new ArrayList<String>();
            skuList.add(sku);

            // Queries purchases and details for the single pro SKU; the listener fills in the
            // price and decides whether the entry becomes clickable.
            billingHelper.queryInventoryAsync(true, skuList, new BillingHelper.OnInventoryListener() {
                @Override
                public void onInventoryReceived(BillingResult billingResult, BillingInventory billingInventory) {
                    if (!billingResult.isSuccess()) {
                        Toast.makeText(SettingsActivity.this, "INV ERROR: " + billingResult.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // With details available, the title becomes the get_pro text followed by the
                    // price in brackets; without details the title is left as it is.
                    if (billingInventory.hasDetails(sku)) {
                        SkuDetails skuDetails = billingInventory.getSkuDetails(sku);
                        String title = getResources().getString(R.string.get_pro) + " [" + skuDetails.getPrice() + "]";
                        preference.setTitle(title);
                    }

                    // SettingsStore.proUnlocked is a shared static flag, and nothing here changes
                    // when it is already set; if the inventory already holds the purchase, the
                    // flag is set without enabling the entry.
                    if (!SettingsStore.proUnlocked) {
                        if (!billingInventory.hasPurchase(sku)) {
                            preference.setEnabled(true);
                            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    // The helper may have been disposed since this listener was
                                    // attached; returning false then leaves the click unhandled.
                                    if (billingHelper != null) {

                                        // Request code 10001 is the one onActivityResult forwards
                                        // to handleActivityResult, so the two numbers must stay
                                        // equal.
                                        billingHelper.launchPurchaseFlow(SettingsActivity.this, sku, 10001, new BillingHelper.OnPurchaseFinishedListener() {
                                            @Override
                                            public void onPurchaseFinished(BillingResult billingResult, BillingPurchase billingPurchase) {
                                                if (!billingResult.isSuccess()) {
                                                    Toast.makeText(SettingsActivity.this, "ERROR: " + billingResult.getMessage(), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                Log.d("Gamesome", "PURCHASE OK: " + billingResult.getMessage());
                                                // On success the entry is disabled and the shared
                                                // flag is set, so later inventory callbacks skip
                                                // re-enabling the entry.
                                                preference.setEnabled(false);
                                                SettingsStore.proUnlocked = true;
                                            }
                                        }, "_*_°°°°°_*_");

                                        return true;
                                    }
                                    return false;
                                }
                            });
                        } else {
                            SettingsStore.proUnlocked = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two request codes share this method: 10001 from the purchase flow and 10002 from the
        // SD-folder picker started in showSafDialog.
        if (requestCode == 10001) {
            // The helper gets the first chance at the purchase result; the superclass receives it
            // only when there is no helper or the helper does not consume it.
            if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 10002) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The previously stored URI is read first, and it is null when none was stored.
                String uriString = SettingsStore.getValue(SettingsActivity.this, "URI", null);
                Uri oldUri = null;
                Uri uri = null;
                if (uriString != null)
                    oldUri = Uri.parse(uriString);

                // On success the picked tree URI replaces the stored one, while a cancelled picker
                // leaves the stored value untouched.
                if (resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                    if (uri != null) {
                        SettingsStore.putValue(SettingsActivity.this, "URI", uri.toString());
                    }
                }

                if (resultCode != Activity.RESULT_OK) {
                    if (uri != null)
                        SettingsStore.putValue(SettingsActivity.this, "URI", oldUri.toString());
                } else {
                    com.jenzz.materialpreference.Preference preference = (com.jenzz.materialpreference.Preference) findPreference(getResources().getString(R.string.saf_check));
                    StringBuilder sb = new StringBuilder();
                    sb.append("[").append(uri.toString()).append("]");
                    preference.setSummary(sb.toString());
                    // Persisting the read and write grant keeps access to the chosen tree after
                    // the app process ends; without it the stored URI would lose its permission
                    // later.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a visible dialog is recorded, and onCreate reads this key to reopen it.
        if (safDialog != null && safDialog.isShowing())
            outState.putBoolean("safIsShowing", true);

        super.onSaveInstanceState(outState);
    }

    /**
     * Each call builds a new dialog and replaces the safDialog field, so only the latest one is
     * tracked for saved state.
     */
    private void showSafDialog() {
        safDialog = new AlertDialog.Builder(SettingsActivity.this)
                .setTitle("SD " + getResources().getString(R.string.folder))
                .setMessage(Html.fromHtml(getString(R.string.saf_message)))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The result comes back to onActivityResult with code 10002, which stores
                        // the URI and takes the persistable permission.
                        startActivityForResult(intent, 10002);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        safDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing and nulling the helper makes any pending purchase click or activity result
        // skip billing work.
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;
    }

    @Override
    public void onPathSelected(String path) {
        // Receives the path chosen in the picker opened by setupRetroarchPath, where this activity
        // was passed as the listener; it stores the path under the key that method reads and
        // refreshes the summary at once.
        SettingsStore.putValue(getApplicationContext(), "RETROARCH_CONFIG_PATH", path);
        ((com.jenzz.materialpreference.Preference) findPreference(getResources().getString(R.string.retroarch_config_path))).setSummary(path);
    }

}
