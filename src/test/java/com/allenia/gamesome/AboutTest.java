/*
 * Robolectric test that opens the about screen from the main drawer and checks its version and
 * data folder summaries. It then clicks each link preference and checks the intent, dialog or
 * toast that results. Midway it installs a fake social app package and registers a fake mail
 * handler, which drives the second branch of those preferences.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.mobile.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Clicks the preference through SettingsTest's helper, then pops the next started activity
     * from the shadow. It returns null when the click started nothing, and each call consumes one
     * started intent.
     */
    Intent click(AboutActivity about, int keyRes) {
        SettingsTest.clickPreference(about, keyRes);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndDataFolderAndItsLinksStartTheirIntents() {
        Activity main = AppRun.startApp();
        AboutActivity about = (AboutActivity) AppRun.openFromDrawer(main, R.id.navigation_item_about);

        // Compared with a fixed string, so this check must change whenever the app's version does.
        assertEquals("2.0 - 1704230907", about.findPreference(about.getString(R.string.version)).getSummary());
        // The data folder summary is expected to be the absolute path of PathsManager's root
        // folder.
        assertEquals(PathsManager.getRootDir().getAbsolutePath(), about.findPreference(about.getString(R.string.base_folder)).getSummary());

        // Social pages: the web page without the app, the app's own link with it.
        assertEquals(Uri.parse(about.getString(R.string.twitter_url)), click(about, R.string.follow_twitter).getData());
        // With no social app installed, both links open their web URLs.
        assertEquals(Uri.parse(about.getString(R.string.facebook_url)), click(about, R.string.facebook).getData());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package with that name makes the same click use the app's intent URI
        // instead of the web URL.
        shadowOf(about.getPackageManager()).installPackage(twitter);
        assertEquals(Uri.parse(about.getString(R.string.twitter_intent_uri)), click(about, R.string.follow_twitter).getData());

        // The store page of the app itself.
        Intent rate = click(about, R.string.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the end of the data string is checked, so any store URL that ends with the package
        // name passes.
        assertTrue(rate.getDataString().endsWith(about.getPackageName()));

        // Translations: a dialog with the message.
        SettingsTest.clickPreference(about, R.string.translations);
        // This click starts no activity, so the latest dialog is the translations one.
        AlertDialog translations = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.translations_message),
                ((TextView) translations.findViewById(android.R.id.message)).getText().toString());

        // Contact: without a mail app the address is shown; with one, a mail to it is started.
        assertEquals(null, click(about, R.string.contact_us));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(about.getString(R.string.contact_us_uri)));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        // Registering a handler for ACTION_SENDTO with a mailto: URI makes the same preference
        // start a mail intent.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent mail = click(about, R.string.contact_us);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL must hold exactly one recipient, the contact address.
        assertArrayEquals(new String[]{about.getString(R.string.contact_us_uri)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
