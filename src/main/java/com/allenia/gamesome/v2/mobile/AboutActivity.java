/*
 * Shows the about screen as a preference list inflated through data binding. onCreate sets up
 * theme, orientation, toolbar and the preferences, then gives each known entry its summary or
 * click handler. Social links open the installed app when its package is found, and a web URL
 * otherwise. Whether the translations dialog was showing is saved in onSaveInstanceState under
 * "translatorsIsShowing", and the dialog is rebuilt from that key in the next onCreate.
 */
package com.allenia.gamesome.v2.mobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import com.jenzz.materialpreference.Preference;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PreferenceListFragmentBinding;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.activity.DelegatingActivity;

public class AboutActivity extends DelegatingActivity {

    PreferenceListFragmentBinding binding;
    AlertDialog translationsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before the base class's creation steps.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // The preference is stored as a string. Only the exact value "true" locks landscape, and
        // the default "false" or any other value leaves orientation unchanged.
        String forceLandscape = UiHelper.getPreference("force_landscape_mode", "false");
        if ("true".equals(forceLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.preference_list_fragment);

        setSupportActionBar2(binding.toolbar);
        // The result is used without a null check, so setSupportActionBar2 must have installed the
        // toolbar first.
        getSupportActionBar2().setDisplayHomeAsUpEnabled(true);

        // Must come before the setup calls, which look up entries in this XML through
        // findPreference.
        addPreferencesFromResource(R.xml.preferences_about);

        // Version, base folder and contact are null-checked. Twitter, Facebook, rate and
        // translations are cast and used directly, so those keys must exist in preferences_about.
        setupVersionPreference();
        setupTwitterPreference();
        setupFacebookPreference();
        setupRatePreference();
        setupTranslationsPreference();
        updateBaseFolderSummary();
        setupContactPreference();

        if (savedInstanceState != null && savedInstanceState.containsKey("translatorsIsShowing")
                && savedInstanceState.getBoolean("translatorsIsShowing")) {
            showTranslationsDialog();
        }
    }

    private void updateBaseFolderSummary() {

        Preference preference = (Preference) findPreference(getResources().getString(R.string.base_folder));
        if (preference != null) {

            preference.setSummary(PathsManager.getMetadataPath());
        }
    }

    private void showTranslationsDialog() {

        // Every call builds a new dialog and replaces the field, so only the latest one is tracked
        // for saving and dismissal. Html.fromHtml turns markup in the string resource into styled
        // text.
        translationsDialog = new AlertDialog.Builder(this).setTitle(R.string.translations)
                .setMessage(Html.fromHtml(getString(R.string.translations_message))).create();
        translationsDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The key is written only while the dialog is visible. When it is absent, onCreate does
        // not reopen the dialog.
        if (translationsDialog != null && translationsDialog.isShowing()) {
            outState.putBoolean("translatorsIsShowing", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window does not outlive
        // the activity that owns it.
        if (translationsDialog != null && translationsDialog.isShowing()) {
            translationsDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the item still goes on to super, and super's result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupContactPreference() {

        Preference preference = (Preference) findPreference(getResources().getString(R.string.contact_us));
        if (preference != null) {
            preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    // ACTION_SENDTO with a bare "mailto:" limits matches to email apps. The
                    // address goes in EXTRA_EMAIL as a one-element array.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setData(Uri.parse("mailto:"));
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contact_us_uri)});
                    email.putExtra(Intent.EXTRA_SUBJECT, "[Gamesome] - Your subject here");

                    // resolveActivity returns null when no app handles the intent. A toast with
                    // the address is shown instead of starting an activity that cannot be found.
                    if (email.resolveActivity(getPackageManager()) != null) {
                        startActivity(email);
                    } else {
                        Toast.makeText(AboutActivity.this,
                                "You don't have an email client. Contact us at: " + getResources().getString(R.string.contact_us_uri),
                                Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
        }
    }

    private void setupVersionPreference() {

        Preference preference = (Preference) findPreference(getResources().getString(R.string.version));
        if (preference != null) {

            // The summary is a fixed literal, not read from the package's version info.
            preference.setSummary("2.0 - 1704230907");
        }
    }

    private void setupFacebookPreference() {

        Preference preference = (Preference) findPreference(
                getResources().getString(R.string.facebook));
        // The intent is started without a resolve check, unlike the contact entry.
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                startActivity(createFacebookIntent());
                return true;
            }
        });
    }

    private void setupRatePreference() {

        Preference preference = (Preference) findPreference(getResources().getString(R.string.rate_app));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                startActivity(createRateAppIntent());
                return true;
            }
        });
    }

    private void setupTwitterPreference() {

        Preference preference = (Preference) findPreference(getResources().getString(R.string.follow_twitter));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                startActivity(createTwitterIntent());
                return true;
            }
        });
    }

    private void setupTranslationsPreference() {

        Preference preference = (Preference) findPreference(getResources().getString(R.string.translations));
        preference.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(android.preference.Preference preference) {
                showTranslationsDialog();
                return true;
            }
        });
    }

    public Intent createTwitterIntent() {
        Intent twitterIntent;
        try {
            // getPackageInfo throws when the package is not installed. The catch takes any
            // exception and falls back to the web URL resource.
            getApplicationContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitterIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.twitter_intent_uri)));
        } catch (Exception e) {
            twitterIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.twitter_url)));
        }
        return twitterIntent;
    }

    public Intent createFacebookIntent() {
        Intent facebookIntent;
        try {
            // Same installed-app test as createTwitterIntent, using the Facebook package and URL
            // resources.
            getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.facebook_intent_url)));
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.facebook_url)));
        }
        return facebookIntent;
    }

    public Intent createRateAppIntent() {

        // Builds the store intent for this app's own package name through AppUtils.
        Intent goToMarket = AppUtils.getStoreIntent(getApplicationContext().getPackageName(),
                getApplicationContext());

        return goToMarket;
    }

}
