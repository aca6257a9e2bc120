/*
 * Runs the mobile main screen: a navigation drawer plus one content frame into which the platform,
 * genre, rom-list and single-game fragments are swapped. Each fragment reports its kind through
 * onValueChanged. That call stores it in currentFragment and decides which drawer menu groups and
 * items are visible. That field, together with slug, name and romsFragmentMode, is saved and
 * restored across recreation and steers the later drawer and dialog actions. Drawer items and
 * dialog callbacks arriving through onNavigate either start background services (scan, identify,
 * scrape, download) or write through the content providers. Three broadcast receivers, registered
 * in onResume and unregistered in onPause, turn service results into toasts or choice dialogs.
 */
package com.allenia.gamesome.v2.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.MainBinding;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.activities.ExitActivity;
import com.allenia.gamesome.v2.core.domain.EmulatorLoader;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.files.storage.StorageUtils;
import com.allenia.gamesome.v2.core.services.FileDownloadService;
import com.allenia.gamesome.v2.core.services.GameLauncherService;
import com.allenia.gamesome.v2.core.services.IdentifierService;
import com.allenia.gamesome.v2.core.services.ScannerService;
import com.allenia.gamesome.v2.core.services.ScraperService;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;
import com.allenia.gamesome.v2.gui.dialogs.ClearAllRomsDialog;
import com.allenia.gamesome.v2.gui.dialogs.DownloadProgressDialog;
import com.allenia.gamesome.v2.gui.dialogs.EmulatorPickerDialog;
import com.allenia.gamesome.v2.gui.dialogs.ExitDialogFragment;
import com.allenia.gamesome.v2.gui.dialogs.InstalledAppsPickerFragment;
import com.allenia.gamesome.v2.gui.dialogs.NoProfilesDialogFragment;
import com.allenia.gamesome.v2.gui.dialogs.ScraperSelectorDialog;
import com.allenia.gamesome.v2.gui.dialogs.SelectionListDialog;
import com.allenia.gamesome.v2.gui.fullscreen.MainView;
import com.allenia.gamesome.v2.mobile.details.GenresFragment;
import com.allenia.gamesome.v2.mobile.details.PlatformsFragment;
import com.allenia.gamesome.v2.mobile.details.RomsFragment;
import com.allenia.gamesome.v2.mobile.details.SingleGameFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements the navigation listener and the Callbacks interfaces, so that the drawer, the hosted
 * fragments and the dialogs can all report back into this activity instead of switching screens
 * themselves.
 */
public class MainActivity extends BaseMainActivity implements NavigationView.OnNavigationItemSelectedListener,
        Callbacks.TitleListener, Callbacks.ValueListener, Callbacks.PairListener, Callbacks.NavigationListener {

    /**
     * Platform slug of the rom list last opened through showRoms, also used by the
     * platform-specific drawer actions. It is null after an all-games or favorites list, because
     * those bundles carry no "slug" extra.
     */
    public String slug;
    /**
     * Display name that goes with slug. It is formatted into the scraper, identifier and emulator
     * confirmation toasts and passed to the paths list screen.
     */
    public String name;
    /**
     * Data binding for main_layout. It gives access to the toolbar, drawer, navigation view,
     * content frame, coordinator and ad view. It is set in onCreate and used by every later
     * callback.
     */
    MainBinding binding;

    /**
     * Built in setupDrawer and kept so that onPostCreate, onConfigurationChanged, onBackPressed
     * and onKeyUp can resync the hamburger icon with the drawer state.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Kind of screen last reported through onValueChanged, such as "PLATFORMS", "ROMS", "GENRES"
     * or "SINGLE_GAME". The show methods compare against it to avoid replacing a screen with the
     * same kind.
     */
    String currentFragment;
    /**
     * ROMS_MODE extra of the last showRoms bundle, such as "ALL_GAMES" or "FAVORITES".
     * onValueChanged checks it for "PLATFORM", "ANDROID" and "SINGLE_GAME" to pick which drawer
     * items appear.
     */
    String romsFragmentMode;
    /**
     * Created lazily once and reused, so going back to platforms later replaces the content with
     * the same fragment instance.
     */
    Fragment platformsFragment;

    /**
     * Receives GameLauncherService results. A resultCode of 0 shows the launching toast, and -1 or
     * -2 show the error toast. Any other code, or a broadcast without the extra, is ignored.
     */
    private BroadcastReceiver launchGameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("resultCode")) {
                switch (intent.getIntExtra("resultCode", -1)) {
                    case 0:
                        String successMsg = getString(R.string.launching_game);
                        Toast.makeText(MainActivity.this, successMsg, Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                    case -1:
                        String errorMsg = getString(R.string.launching_game_error);
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };
    /**
     * Receives IdentifierService broadcasts. Only resultCode 1 reacts, by showing a
     * SelectionListDialog that takes the whole broadcast extras as its arguments. The dialog is
     * shown under the tag "identifier_choice", the same name onNavigate handles as an action.
     */
    private BroadcastReceiver identifierReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("resultCode")) {
                switch (intent.getIntExtra("resultCode", -1)) {
                    case 1:

                        SelectionListDialog selectionDialog = new SelectionListDialog();
                        selectionDialog.setArguments(intent.getExtras());
                        selectionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        selectionDialog.show(getSupportFragmentManager(), "identifier_choice");
                        break;
                }
            }
        }
    };
    /**
     * Receives ScraperService broadcasts. On resultCode 1 it opens a ScraperSelectorDialog that
     * uses the broadcast extras as its arguments, so the choices offered come from the service.
     */
    private BroadcastReceiver scraperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("resultCode")) {
                switch (intent.getIntExtra("resultCode", -1)) {
                    case 1:

                        ScraperSelectorDialog scraperDialog = new ScraperSelectorDialog();
                        scraperDialog.setArguments(intent.getExtras());
                        scraperDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        scraperDialog.show(getSupportFragmentManager(), "scraper_choice");

                        break;
                }
            }
        }
    };

    /**
     * Set by onRequestPermissionsResult when storage access is granted and consumed once by
     * onPostResume, which then retries showPlatforms.
     */
    boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before the layout is inflated, so the
        // inflated views pick it up.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // The preference is stored as a string. Only the exact value "true" forces landscape, and
        // a missing preference falls back to "false".
        if ("true".equals(UiHelper.getPreference("force_landscape_mode", "false"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.main_layout);

        setupActionBar();
        setupDrawer();
        setupPlaceholder();

        // Only a fresh start shows platforms. After recreation the fragment manager restores the
        // previous fragments, and onRestoreInstanceState brings back the navigation fields.
        if (savedInstanceState == null) {
            showPlatforms();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new MainView(this, 3, 2).apply();

        // Reapplies drawer menu visibility for the current screen. On a first start
        // currentFragment is still null, so onValueChanged does nothing until a fragment reports
        // its kind.
        onValueChanged(currentFragment);

        // A new ad request is built and loaded on every resume.
        AdRequest adRequest = new AdRequest.Builder().build();
        binding.adView.loadAd(adRequest);
        if (binding.adView.getVisibility() == View.VISIBLE) {
            binding.adView.a();
        }

        // The three receivers are registered here and unregistered in onPause. They therefore only
        // react while the activity is in the foreground, and each register is matched by exactly
        // one unregister.
        registerReceiver(launchGameReceiver, new IntentFilter(GameLauncherService.RESULT_ACTION));
        registerReceiver(identifierReceiver, new IntentFilter(IdentifierService.BROADCAST_ACTION));
        registerReceiver(scraperReceiver, new IntentFilter(ScraperService.broadcastAction));
    }

    @Override
    public void onPause() {
        // The ad view is only touched when it is visible, the same check used in onResume and
        // onDestroy.
        if (binding.adView.getVisibility() == View.VISIBLE) {
            binding.adView.b();
        }
        super.onPause();
        // Unregistering here matches the registration in onResume. Moving either call to another
        // lifecycle step would unbalance the pair.
        unregisterReceiver(launchGameReceiver);
        unregisterReceiver(identifierReceiver);
        unregisterReceiver(scraperReceiver);
    }

    @Override
    public void onDestroy() {
        if (binding.adView.getVisibility() == View.VISIBLE) {
            binding.adView.c();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Store the view mode in the bundle

        outState.putString("mCurrentFragment", currentFragment);
        // The keys written here are read back one to one in onRestoreInstanceState, so renaming
        // one side requires renaming the other.
        outState.putString("mRomsFragmentMode", romsFragmentMode);
        outState.putString("mSlug", slug);
        outState.putString("mName", name);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart and before onResume, so the onValueChanged call in onResume
        // already sees the restored currentFragment and romsFragmentMode.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("mName");
            currentFragment = savedInstanceState.getString("mCurrentFragment");
            romsFragmentMode = savedInstanceState.getString("mRomsFragmentMode");
            slug = savedInstanceState.getString("mSlug");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setupPlaceholder() {
    }

    private void setupActionBar() {
        // The home button enabled here is handled in onOptionsItemSelected, where it opens the
        // drawer.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupDrawer() {
        // This activity receives drawer item clicks through onNavigationItemSelected.
        binding.navigationView.setNavigationItemSelectedListener(this);
        // Both accessibility description strings are app_name. The overrides move focus into the
        // menu when the drawer opens and back to the content frame when it closes, so gamepad or
        // key navigation follows the visible part.
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // requestFocus returns true only when the navigation view actually took focus. The
                // focused child is then cast to NavigationMenuView and allowed to pass focus on to
                // its items.
                if (binding.navigationView.requestFocus()) {
                    ((NavigationMenuView) binding.navigationView.getFocusedChild()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                binding.mainContentFrame.requestFocus();
            }
        };
        // The toggle is registered as the drawer listener, so its open and close overrides fire on
        // every drawer movement.
        binding.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Shows the main platforms UI
     */

    private void showPlatforms() {
        // Without storage write permission, the permission is requested with request code 103 and
        // nothing else happens. The grant then goes through onRequestPermissionsResult, the
        // permissionGranted flag and onPostResume back into this method.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    103);
        } else {
            // Skipped when platforms is already the current screen, so picking it again in the
            // drawer neither rebuilds it nor schedules another database copy.
            if (!"PLATFORMS".equals(currentFragment)) {

                if (platformsFragment == null) {
                    platformsFragment = new PlatformsFragment();

                }

                FragmentManager fragmentManager = getSupportFragmentManager();

                // Pops every back stack entry so platforms becomes the root screen. An
                // IllegalStateException from the pop is swallowed so that the replace below still
                // runs.
                try {
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException ignored) {
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The replace is not added to the back stack, so pressing back from platforms
                // leaves the activity instead of restoring an earlier screen.
                transaction.replace(binding.mainContentFrame.getId(), platformsFragment, "platformsFragment");
                transaction.commit();

                // Runs the commit at once rather than waiting for the next main loop pass.
                fragmentManager.executePendingTransactions();

                // The database copy is posted with a 2000 ms delay on the content frame's handler,
                // so it runs on the UI thread after the platforms fragment is in place.
                if (binding.mainContentFrame != null) {
                    // Copy the database a little later
                    binding.mainContentFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            copyDatabase();
                        }
                    }, 2000);
                }
            }
        }
    }

    public void startProfileDownload() {
        // The progress dialog is shown before the service starts. Its tag "download_fragment" is
        // the name under which the fragment manager keeps it.
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        dialog.show(getSupportFragmentManager(), "download_fragment");

        String url = getString(R.string.latest_profiles_uri);
        // The zip goes to a temporary file named latest-profiles.zip. With extract and
        // delete-after both set, it is unpacked into the app root folder and then removed.
        String path = PathsManager.getTmpFile("latest-profiles.zip").getAbsolutePath();

        FileDownloadService.DownloadDetails downloadDetails = new FileDownloadService.DownloadDetails(url, path);

        //Activation of EXTRACT and DELETE options
        downloadDetails.setExtract(true);
        downloadDetails.setDeleteAfter(true);

        //Extract files in the rootFolder of gamesome
        downloadDetails.setExtractPath(PathsManager.getRootDir().getAbsolutePath());

        //Start the download
        Intent intent = new Intent(this, FileDownloadService.class);
        intent.putExtra("download_details", downloadDetails);
        // The details object travels to FileDownloadService as the "download_details" extra, so it
        // must stay serializable or parcelable as Intent extras require.
        startService(intent);
    }

    /**
     * Shows the roms list
     *
     * @param extras bundle with edited properties of the list
     */
    @Override
    public void showRoms(Bundle extras) {
        // A new RomsFragment replaces the content and is added to the back stack as "romList", so
        // back returns to the previous screen. While a roms list is already current, asking for
        // another list mode does nothing.
        if (!"ROMS".equals(currentFragment)) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment romsFragment = new RomsFragment();
            if (extras != null) {
                romsFragment.setArguments(extras);
            }

            // These fields are taken from the bundle even when they are absent. For example, the
            // all-games bundle from the drawer sets name and slug to null and romsFragmentMode to
            // "ALL_GAMES".
            name = extras.getString("name");
            slug = extras.getString("slug");
            romsFragmentMode = extras.getString("ROMS_MODE");

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(binding.mainContentFrame.getId(), romsFragment, "romsFragment");
            transaction.addToBackStack("romList");
            transaction.commit();
        }
    }

    /**
     * Unlike showPlatforms, the back stack pop here is not wrapped in a try. The genres screen
     * replaces the content as a new root without a back stack entry.
     */
    private void showGenres() {
        if (!"GENRES".equals(currentFragment)) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Fragment genresFragment = new GenresFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(binding.mainContentFrame.getId(), genresFragment, "genresFragment");
            transaction.commit();
        }
    }

    /**
     * Each call creates a new SingleGameFragment carrying the game_id argument. Its tag
     * "singleGameFragment" is what reloadFragment and onActivityResult look up later. The back
     * stack entry makes back return to the list.
     */
    @Override
    public void openGame(long game_id) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle extras = new Bundle();
        extras.putLong("game_id", game_id);

        Fragment singleGameFragment = new SingleGameFragment();
        singleGameFragment.setArguments(extras);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(binding.mainContentFrame.getId(), singleGameFragment, "singleGameFragment");
        transaction.addToBackStack("singleGameDetails");
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean currentResults;
        // Only the home button is handled, by opening the drawer, which returns true. Every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                binding.drawerLayout.openDrawer(GravityCompat.START);
                currentResults = true;
                break;
            default:
                currentResults = super.onOptionsItemSelected(item);
                break;
        }
        return currentResults;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has built drawerToggle and any saved state has been restored, so the
        // icon matches the drawer's real open state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Handles navigation menu item selection
     *
     * @param menuItem item to resolve the action from
     * @return true if this method handles the action
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // The drawer is closed for every item before its action runs, including items this switch
        // does not handle and that return false.
        int id = menuItem.getItemId();
        binding.drawerLayout.closeDrawer(GravityCompat.START);

        switch (id) {
            case R.id.navigation_item_platforms:
                showPlatforms();
                return true;
            case R.id.navigation_item_all_games:
                Bundle allbundle = new Bundle();
                allbundle.putString("ROMS_MODE", "ALL_GAMES");
                showRoms(allbundle);
                return true;
            case R.id.navigation_item_genres:
                showGenres();
                return true;
            case R.id.navigation_item_favorites:
                Bundle favbundle = new Bundle();
                favbundle.putString("ROMS_MODE", "FAVORITES");
                showRoms(favbundle);
                return true;
            // Without a network the item is still consumed and nothing else happens, with no
            // message shown.
            case R.id.navigation_item_download_profiles:
                if (WebUtils.isNetworkAvailable(getApplicationContext())) {
                    startProfileDownload();
                }
                return true;
            case R.id.navigation_item_back:
                // Pops one back stack entry at once, then re-checks the platforms or genres item
                // according to currentFragment.
                getSupportFragmentManager().popBackStackImmediate();
                syncNavCheckedItem();
                return true;
            case R.id.navigation_item_shuffle:

                // Shuffle only acts when the fragment in the content frame is a RomsFragment. The
                // local variable here shadows the String field currentFragment.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(binding.mainContentFrame.getId());
                if (currentFragment instanceof RomsFragment) {
                    ((RomsFragment) currentFragment).openRandomRom();
                }

                return true;
            case R.id.navigation_item_setemulator:
                // Emulator choice needs a platform slug. The loaded emulator list is passed as the
                // serializable "data" argument, and the dialog's tag "emulator_choice" is an
                // action name onNavigate handles.
                if (slug != null) {
                    EmulatorPickerDialog dialog = new EmulatorPickerDialog();

                    EmulatorLoader emuLoader = new EmulatorLoader(slug);

                    Bundle args = new Bundle();
                    args.putSerializable("data", emuLoader.loadEmulators());

                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "emulator_choice");
                }
                return true;
            case R.id.navigation_item_setpaths:
                if (slug != null) {
                    openPathsList(name, slug);
                }
                return true;
            case R.id.navigation_item_searchnewgames:
                // For any slug other than "android", the rom path rows for this slug are counted.
                // With no rows, a snackbar offers to open the paths list; otherwise a scan starts.
                // The "android" slug opens the installed apps picker instead.
                if (!"android".equals(slug)) {

                    Cursor c = getContentResolver().query(PlatformsContentProvider.romPathsUri, ProjectionColumns.pathColumns, "slug = ?", new String[]{slug}, null);
                    // The cursor is closed right after counting, because only the number of rows
                    // matters here.
                    int cnt = c.getCount();
                    c.close();
                    if (cnt == 0) {
                        Snackbar.make(binding.coordinator, R.string.no_paths_message, Snackbar.LENGTH_SHORT).setAction(R.string.set, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPathsList(name, slug);
                            }
                        }).show();
                    } else {
                        startScan(slug);
                    }
                } else {
                    new InstalledAppsPickerFragment().show(getSupportFragmentManager(), "installed_apps");
                }
                return true;
            case R.id.navigation_item_setidentifier:
                startIdentifier(slug);
                return true;
            case R.id.navigation_item_setsource:
                startScraper();
                return true;
            case R.id.navigation_item_clearallroms:
                // The dialog is shown under the tag "clear_roms", an action name onNavigate
                // handles by deleting the platform's rows.
                new ClearAllRomsDialog().show(getSupportFragmentManager(), "clear_roms");

                return true;
            case R.id.navigation_item_settings:
                openSettings();
                return true;
            case R.id.navigation_item_about:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            case R.id.navigation_item_exit:
                // Type 1 is the exit dialog, the only type showDialogOfType handles.
                showDialogOfType(1);
                return true;
        }
        return false;
    }

    /**
     * Maps a dialog type number to a dialog. Only 1, the exit confirmation, is handled, and any
     * other value shows nothing.
     */
    private void showDialogOfType(int dialogType) {
        ExitDialogFragment exitDialog;

        switch (dialogType) {
            case 1:
                exitDialog = new ExitDialogFragment();
                exitDialog.show(getSupportFragmentManager(), "EXIT");
                break;
            default:
                break;
        }
    }

    /**
     * Only the platforms and genres screens have a drawer item to check. Any other currentFragment
     * value leaves the checked item unchanged.
     */
    private void syncNavCheckedItem() {
        if ("PLATFORMS".equals(currentFragment)) {
            binding.navigationView.getMenu().findItem(R.id.navigation_item_platforms).setChecked(true);
        } else if ("GENRES".equals(currentFragment)) {
            binding.navigationView.getMenu().findItem(R.id.navigation_item_genres).setChecked(true);
        }
    }

    /**
     * Handles an action sent by a dialog or fragment
     *
     * @param action provides what action needs to be delivered
     * @param data   contains additional data set
     */
    @Override
    public void onNavigate(String action, Bundle data) {
        // Dispatches on the exact action string, and the comparison is case-sensitive: "NEW_GENRE"
        // and "delete_genre" must be sent with exactly that casing. Actions that match no branch
        // are ignored.
        if ("INSTALL_PROFILES".equals(action)) {
            startProfileDownload();
        } else if ("EXIT".equals(action)) {
            ExitActivity.exitApplication(this);
        } else if ("REMOVE_GAME".equals(action)) {
            // When the file itself is to be deleted, both failure paths return early. The database
            // row, cover and back stack then stay untouched, so the game remains listed.
            boolean delete = data.getBoolean("deleteFile");

            @SuppressWarnings("unchecked")
            HashMap<String, String> gameData = (HashMap<String, String>) data.getSerializable("GAME_DATA");

            if (delete) {
                // On Lollipop and later, deleting requires a stored "URI" preference. Without it,
                // the user is asked to set the SD path first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && UiHelper.getPreference("URI", null) == null) {
                    Toast.makeText(this, R.string.set_sd_path_first, Toast.LENGTH_LONG).show();
                    return;
                } else if (!StorageUtils.deleteFile(new File(gameData.get("path")), getApplicationContext())){
                    Toast.makeText(this, R.string.file_delete_failed, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String coverPath = WebUtils.resolveCoverImage(gameData);
            if (coverPath != null && coverPath.startsWith("file:///")) {
                File coverFile = new File(Uri.parse(coverPath).getPath());
                if (coverFile.exists()) {
                    coverFile.delete();
                }
            }

            // The single game screen is popped before its row is deleted, so the user returns to
            // the list.
            getSupportFragmentManager().popBackStackImmediate();
            getContentResolver().delete(RomsContentProvider.romsUri, "_id = ?", new String[]{gameData.get("_id")});
        } else if ("NEW_GENRE".equals(action)) {
            String genreName = data.getString("genre_name");
            // The genre name must be non-null, non-empty and free of "/". For example, "Puzzle" is
            // inserted, but "Puzzle/Action" or "" only shows the genre name error.
            if (genreName != null && !genreName.isEmpty() && !genreName.contains("/")) {
                ContentValues values = new ContentValues();

                values.put("genre", genreName);

                getContentResolver().insert(RomsContentProvider.genresUri, values);

                // The genres list is refreshed only if it is the fragment currently in the content
                // frame.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(binding.mainContentFrame.getId());
                if (currentFragment instanceof GenresFragment) {
                    ((GenresFragment) currentFragment).reloadGenres();
                }
            } else {
                Snackbar.make(binding.coordinator, R.string.genre_name_error, Snackbar.LENGTH_SHORT).show();
            }
        } else if ("delete_genre".equals(action)) {
            // A missing genre_id falls back to -1. Only ids above zero lead to a delete, so 0 and
            // -1 are ignored.
            long id = data.getLong("genre_id", -1);
            Log.e("del_genre", id + " . ");
            if (id > 0) {
                getContentResolver().delete(RomsContentProvider.genresUri, "_id = ?", new String[]{id + ""});

                Fragment currentFragment = getSupportFragmentManager().findFragmentById(binding.mainContentFrame.getId());
                if (currentFragment instanceof GenresFragment) {
                    ((GenresFragment) currentFragment).reloadGenres();
                }
            }
        } else if ("SCRAPERCHOICE".equals(action)) {

            // A scraper row needs both "alias" and "id". It is inserted for the current slug, and
            // the toast reports success or failure with the platform name formatted in.
            boolean complete = false;

            if (data.containsKey("alias") && data.containsKey("id")) {

                ContentValues v = new ContentValues();
                v.put("slug", slug);
                v.put("scraper_source", data.getString("alias"));
                v.put("scraper_platform_id", data.getString("id"));

                Log.e("scraper", data.getString("alias") + " (" + data.getString("id") + ")");


                getContentResolver().insert(PlatformsContentProvider.scrapersUri, v);

                complete = true;
            } else {
                Log.e("setScraper", "Incomplete Arguments!");
            }

            String info = getResources().getString(complete ? R.string.setscraper_success : R.string.setscraper_fail);

            Toast.makeText(this, String.format(Locale.getDefault(), info, name), Toast.LENGTH_SHORT).show();

        } else if ("identifier_choice".equals(action)) {

            // Same pattern as the scraper choice: the alias becomes default_identifier for the
            // current slug. Without an alias, only the failure toast is shown.
            boolean complete = false;

            if (data.containsKey("alias")) {

                ContentValues v = new ContentValues();
                v.put("slug", slug);
                v.put("default_identifier", data.getString("alias"));

                Log.e("identifier", data.getString("alias"));


                getContentResolver().insert(PlatformsContentProvider.identifiersUri, v);

                complete = true;
            } else {
                Log.e("setIdentifier", "Incomplete Arguments!");
            }

            String info = getResources().getString(complete ? R.string.setidentifier_success : R.string.setidentifier_fail);

            Toast.makeText(this, String.format(Locale.getDefault(), info, name), Toast.LENGTH_SHORT).show();

        } else if ("scraper_warn".equals(action)) {
            startScraper();
        } else if ("clear_roms".equals(action)) {
            // The scanner service is stopped before the rom rows whose system equals the current
            // slug are deleted.
            stopService(new Intent(Intent.ACTION_SYNC, null, this, ScannerService.class));
            getContentResolver().delete(RomsContentProvider.romsUri, "system = ?", new String[]{slug});
        } else if ("emulator_choice".equals(action)) {
            String alias = data.getString("alias");

            String emulatorName = data.getString("name");
            String packageName = data.getString("package_name");

            // Both alias and package name are required. An installed package becomes the
            // platform's default emulator. Otherwise the store page for that package is opened
            // instead of saving anything.
            if (alias != null && packageName != null) {
                if (AppUtils.isPackageInstalled(packageName, this)) {
                    //Save Default Emulator to use it in the future
                    PlatformConfigs.saveDefaultEmulator(this, alias, slug);

                    String choiceMessage = getResources().getString(R.string.emulator_set_message);
                    choiceMessage = String.format(Locale.getDefault(), choiceMessage, emulatorName, name);
                    Log.e("Choice", choiceMessage);
                    Toast.makeText(this, choiceMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Intent storeIntent = AppUtils.getStoreIntent(packageName, getApplicationContext());
                    startActivity(storeIntent);
                }
            }
        } else if ("RENAME_GAME_FRAGMENT".equals(action)) {
            // game_id is read as a String here, unlike openGame's long extra, because it is used
            // directly as the selection argument of the update.
            String id = data.getString("game_id");
            String title = data.getString("game_name");

            ContentValues values = new ContentValues();

            Log.e("Check", title + " " + id);

            // The title is updated only when both id and title are present. Reloading
            // "singleGameFragment" afterwards rebuilds its view so the new title appears.
            if (title != null && id != null) {
                values.put("title", title);

                getContentResolver().update(RomsContentProvider.romsUri, values, "_id = ?", new String[]{id});

                reloadFragment("singleGameFragment");
            }
        }
    }

    @Override
    public void onReplace(String title, Bundle data) {

    }

    /**
     * Handles the back button keystrokes
     */
    @Override
    public void onBackPressed() {
        // Back is handled in order: close the open drawer, then let a roms list close its search,
        // and only then the default back behavior.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerToggle.syncState();
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if ("ROMS".equals(currentFragment)
                && ((RomsFragment) getSupportFragmentManager().findFragmentByTag("romsFragment")).closeSearch()) {
            // pass
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toggles the navigation drawer with a gamepad button
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The gamepad Y button toggles the drawer and is always reported as handled. Every other
        // key goes to the superclass.
        boolean currentResults = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_Y:
                drawerToggle.syncState();
                if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    binding.drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            default:
                currentResults = super.onKeyUp(keyCode, event);
                break;
        }
        return currentResults;
    }

    @Override
    public void onValueChanged(String title) {
        // A null title leaves the current screen and menu as they are. Any non-null title first
        // unlocks the drawer, and only "SETTINGS" locks it closed again.
        if (title != null) {
            currentFragment = title;

            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);

            // Platforms, home and genres show the home group and hide the rom-list group. Roms and
            // single game do the opposite.
            if ("PLATFORMS".equals(title) || "HOME".equals(title)) {
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_romlist, false);
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_home, true);
            } else if ("ROMS".equals(title) || "SINGLE_GAME".equals(title)) {

                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_romlist, true);
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_home, false);

                // Shuffle is hidden on a single game screen, or when the list mode itself is
                // "SINGLE_GAME".
                if ("SINGLE_GAME".equals(romsFragmentMode) || "SINGLE_GAME".equals(title)) {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_shuffle).setVisible(false);
                } else {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_shuffle).setVisible(true);
                }

                // The platform-only items depend on romsFragmentMode. For example, title "ROMS"
                // with mode "ANDROID" shows search new games and clear all roms but hides
                // emulator, paths, source and identifier. Modes such as "ALL_GAMES" or "FAVORITES"
                // hide all six items.
                if ("PLATFORM".equals(romsFragmentMode)) {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setemulator).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setpaths).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setsource).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_searchnewgames).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_clearallroms).setVisible(true);

                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setidentifier).setVisible(true);
                } else if ("ANDROID".equals(romsFragmentMode)) {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setemulator).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setpaths).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setsource).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_searchnewgames).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_clearallroms).setVisible(true);

                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setidentifier).setVisible(false);
                } else {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setemulator).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setpaths).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setsource).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_searchnewgames).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_clearallroms).setVisible(false);

                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setidentifier).setVisible(false);
                }
            } else if ("GENRES".equals(title)) {
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_romlist, false);
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_home, true);
            } else if ("SETTINGS".equals(title)) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            } else if ("ABOUT".equals(title)) {
                // pass
            }
        }
    }

    @Override
    public void onPairChosen(final String name, final String slug) {
        // The has_no_games string gets the platform name formatted in. The parameters shadow the
        // fields and are final so the snackbar listener can use them.
        String text = getResources().getString(R.string.has_no_games);
        text = String.format(Locale.getDefault(), text, name);

        // For an ordinary platform, the Search action runs the same path count check as the drawer
        // item: with paths set it scans, otherwise it opens the paths list. For "android" only the
        // message is shown.
        if (!"android".equals(slug)) {
            Snackbar.make(binding.coordinator, text, Snackbar.LENGTH_LONG).setAction(R.string.search,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Cursor c = getContentResolver().query(PlatformsContentProvider.romPathsUri, ProjectionColumns.pathColumns, "slug = ?", new String[]{slug}, null);
                            int cnt = c.getCount();
                            c.close();
                            if (cnt > 0) {
                                startScan(slug);
                            } else {
                                openPathsList(name, slug);
                            }
                        }
                    }).show();
        } else {
            Snackbar.make(binding.coordinator, text, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1010: // Received EditFramgent data
                // Request 1010 comes from openGameEditor. The result is applied only on RESULT_OK
                // with both the GAME_DATA and COVER_URL extras present.
                if (resultCode == Activity.RESULT_OK
                        && data.hasExtra("GAME_DATA")
                        && data.hasExtra("COVER_URL")) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> mData = (HashMap<String, String>) data.getSerializableExtra("GAME_DATA");

                    // save strings to DB
                    ContentValues v = new ContentValues();
                    v.put("title", mData.get("title"));
                    v.put("release_date", mData.get("release_date"));
                    v.put("developer", mData.get("developer"));
                    v.put("publisher", mData.get("publisher"));
                    v.put("num_players", mData.get("num_players"));
                    v.put("description", mData.get("description"));

                    // The edited text fields are written to the row whose _id comes from the
                    // returned game data.
                    getContentResolver().update(RomsContentProvider.romsUri, v, "_id= ?", new String[]{mData.get("_id")});

                    // save cover image using existing methods
                    String cover = data.getStringExtra("COVER_URL");
                    Log.e("CoverURI", "" + cover);
                    Log.e("Slug", "" + mData.get("system"));
                    // A local cover is copied into the system's boxarts folder, named after the
                    // ROM file. For example, path ".../snes/Mario.sfc" gives "Mario.png", while an
                    // android entry keeps its full file name before ".png".
                    if (cover != null && cover.startsWith("file:///")) {
                        File ROM = new File(mData.get("path"));
                        String name = ROM.getName();
                        if (!"android".equals(mData.get("system")))
                            name = FilenameUtils.removeExtension(name);

                        Log.e("FileName", "" + name);

                        final File IMG = new File(Uri.parse(cover).getPath());
                        final File DST = new File(PathsManager.getBoxartsDir(mData.get("system")), name + ".png");

                        // run() is called directly, so the copy finishes on this thread before the
                        // fragment refresh below. A failed copy is only printed.
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtils.copyFile(IMG, DST);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.run();

                    }

                    //Reload the corresponding SingleGameFragment if its open
                    if ("SINGLE_GAME".equals(currentFragment)) {
                        // The open single game screen is refreshed with the edited map rather than
                        // reloaded from the database.
                        SingleGameFragment singleGameFragment = (SingleGameFragment) getSupportFragmentManager().findFragmentByTag("singleGameFragment");

                        if (singleGameFragment != null) {
                            singleGameFragment.showGameData(mData);
                        }
                    }
                }
                break;
            // Request 1100 comes from openSettings. The activity is restarted whatever resultCode
            // the settings screen returned.
            case 1100:
                AppUtils.restartActivity(this);
                break;
        }
    }

    private void openPathsList(String name, String slug) {
        // The paths screen receives slug and name as extras and is started with request code 1302
        // and a fade transition.
        Intent intent = new Intent(this, PathsListActivity.class);
        intent.putExtra("slug", slug);
        intent.putExtra("name", name);
        startActivityForResult(intent, 1302);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void openGameEditor(Bundle details) {
        // All details are forwarded as extras. Request code 1010 links the result to the editor
        // handling in onActivityResult.
        Intent intent = new Intent(this, EditGameActivity.class);
        intent.putExtras(details);
        startActivityForResult(intent, 1010);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openSettings() {
        // Request code 1100 makes the return from settings restart this activity.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1100);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Asks the user to install the profiles
     */
    @Override
    public void askToInstallProfiles() {
        // The dialog's tag "INSTALL_PROFILES" is an action name onNavigate handles by starting the
        // profile download.
        new NoProfilesDialogFragment().show(getSupportFragmentManager(), "INSTALL_PROFILES");
    }

    private void startScraper() {
        // The scraper service is started without a slug extra and only when a network is
        // available. Otherwise a no-connection snackbar is shown.
        if (WebUtils.isNetworkAvailable(this)) {
            startService(new Intent(Intent.ACTION_SYNC, null, this, ScraperService.class));
        } else {
            Snackbar.make(binding.coordinator, R.string.no_connection, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void startIdentifier(String slug) {
        // Unlike the scraper, the identifier starts without a network check and receives the
        // current slug, which may be null.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, IdentifierService.class);
        intent.putExtra("slug", slug);
        startService(intent);
    }

    private void startScan(String slug) {

        // A missing application instance is treated like a running scanner. Both cases show the
        // same already-running snackbar and start nothing.
        if (GamesomeApplication.getInstance() == null || GamesomeApplication.getInstance().isScannerServiceRunning()) {
            Snackbar.make(binding.coordinator, R.string.scanner_already_running, Snackbar.LENGTH_SHORT).show();
            return;
        }

        Log.i("Start", "ScanService");
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ScannerService.class);
        intent.putExtra("slug", slug);
        startService(intent);
    }

    // Copies the ROM database into the root folder
    private void copyDatabase() {
        // Copies the roms_db file from the app's databases folder under the data directory to
        // roms.sqlite in the app root folder. The whole file is transferred through
        // FileChannel.transferFrom, and the nested finally blocks close the destination, then the
        // source, even on failure. An IOException is only printed.
        File rootDir = PathsManager.getRootDir();
        File dataDir = Environment.getDataDirectory();
        new File(dataDir, "/data/com.allenia.gamesome/databases/").list();
        File src = new File(dataDir, "/data/com.allenia.gamesome/databases/roms_db");
        File dest = new File(rootDir, "roms.sqlite");
        try {
            FileChannel srcC = new FileInputStream(src).getChannel();
            try {
                FileChannel destC = new FileOutputStream(dest).getChannel();
                try {
                    destC.transferFrom(srcC, 0, srcC.size());
                } finally {
                    destC.close();
                }
            } finally {
                srcC.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the fragment with the given tag by detaching and attaching it again
     */
    @Override
    public void reloadFragment(String tag) {
        // Detaching and attaching the same instance in one transaction rebuilds its view while
        // keeping its arguments. A missing tag does nothing.
        Fragment singleGame = getSupportFragmentManager().findFragmentByTag(tag);
        if (singleGame != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(singleGame);
            ft.attach(singleGame);
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 103, the storage request from showPlatforms, is handled. A grant only
        // sets the flag, and the platforms screen is shown later in onPostResume. A denial shows a
        // snackbar whose action asks again with the same code.
        switch (requestCode) {
            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    Snackbar.make(binding.coordinator, R.string.permission_storage, Snackbar.LENGTH_LONG).setAction(R.string.change_permissions, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    103);
                        }
                    }).show();
                }
                break;
            }
            default:
                break;
        }
    }

    // Shows the platforms once the storage permission has been granted
    @Override
    public void onPostResume() {
        // The flag is cleared before showPlatforms runs, so one grant shows platforms once, with
        // fragment commits made only after the activity has fully resumed.
        super.onPostResume();
        if (permissionGranted) {
            permissionGranted = false;
            showPlatforms();
        }
    }

}
