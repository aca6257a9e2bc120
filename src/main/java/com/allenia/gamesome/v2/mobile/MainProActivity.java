/*
 * Hosts the drawer-based mobile screen. The side NavigationView swaps fragments for platforms, rom
 * lists, genres and single-game details into one content frame, and starts background services
 * that scan, identify and scrape games. Fragments and dialogs report back through the Callbacks
 * interfaces. onValueChanged records the visible screen in currentFragment and reshapes the drawer
 * menu, while onNavigate turns tagged dialog results into content-provider inserts, updates and
 * deletes. The shared fields currentFragment, romsFragmentMode, slug and name are read by the menu
 * handlers and survive recreation through the saved-state bundle. Three broadcast receivers exist
 * only between onResume and onPause, and the storage permission must be granted before the
 * platform list can appear.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.MainProBinding;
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
 * Activity for Mobile/Pro mode with drawer navigation view.
 */
public class MainProActivity extends BaseMainActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        Callbacks.TitleListener,
        Callbacks.ValueListener,
        Callbacks.PairListener,
        Callbacks.NavigationListener
{
    /**
     * Created in setupDrawer, so onPostCreate, onConfigurationChanged, onBackPressed and onKeyUp
     * all rely on onCreate having run setupDrawer first.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * Built lazily on the first showPlatforms call, then the same instance is reused each time the
     * platform list is shown again.
     */
    Fragment platformsFragment;
    /**
     * Tag of the visible screen, such as "PLATFORMS", "ROMS", "GENRES" or "SINGLE_GAME", as
     * reported through onValueChanged. showPlatforms, showRoms, showGenres and onBackPressed check
     * it so the same screen is not added twice.
     */
    String currentFragment;
    /**
     * ROMS_MODE argument of the last showRoms call. onValueChanged uses it to decide which
     * platform-specific drawer items are visible.
     */
    String romsFragmentMode;
    /**
     * Platform identifier taken from the last showRoms arguments. The emulator, paths, scan,
     * identifier, scraper and clear-roms actions all work on this value, and it is null until a
     * rom list has been opened with a slug.
     */
    public String slug;
    /**
     * Display name of the current platform, formatted into the success and failure toasts and
     * passed to the paths screen.
     */
    public String name;

    /**
     * Generated from main_layout_pro in onCreate. Every view access goes through it, so nothing
     * that touches views may run before setContentView.
     */
    MainProBinding binding;

    /* ---------------
     * -- Receivers --
     * --------------- */

    @SuppressWarnings("deprecated")
    private BroadcastReceiver gameLauncherReceiver = new BroadcastReceiver() {

        // Turns GameLauncherService result codes into toasts: 0 shows the launching message, and
        // -1 or -2 show the error message. Any other code, or an intent without the extra, shows
        // nothing. getIntExtra falls back to -1 when the value is not an int, which also lands on
        // the error toast.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.hasExtra("resultCode"))
            {
                int resultCode = intent.getIntExtra("resultCode", -1);

                switch(resultCode)
                {
                    case 0:
                        Toast.makeText(MainProActivity.this, R.string.launching_game, Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                    case -2:
                        Toast.makeText(MainProActivity.this, R.string.launching_game_error, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /**
     * Reacts only to code 1, which opens a SelectionListDialog. Its tag "identifier_choice" is the
     * same string onNavigate checks before storing the chosen identifier for the current slug.
     */
    private BroadcastReceiver identifierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("resultCode"))
            {
                int resultCode = intent.getIntExtra("resultCode", -1);

                switch(resultCode)
                {
                    case 1:

                        SelectionListDialog chooserDialog = new SelectionListDialog();
                        // The whole extras bundle of the broadcast becomes the dialog's arguments,
                        // so the dialog sees exactly what IdentifierService sent.
                        chooserDialog.setArguments(intent.getExtras());
                        chooserDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        chooserDialog.show(getSupportFragmentManager(), "identifier_choice");
                        break;
                }
            }

        }
    };

    /**
     * Reacts only to code 1 by opening a ScraperSelectorDialog that receives the broadcast's
     * extras unchanged. Every other code is ignored.
     */
    private BroadcastReceiver scraperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.hasExtra("resultCode"))
            {
                int resultCode = intent.getIntExtra("resultCode", -1);

                switch(resultCode)
                {
                    case 1:

                        ScraperSelectorDialog dialog = new ScraperSelectorDialog();
                        dialog.setArguments(intent.getExtras());
                        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dialog.show(getSupportFragmentManager(), "scraper_choice");
                        break;
                }
            }
        }
    };

    /* --------------------------------------
     * -- Lifecycle stuff, define main views --
     * -------------------------------------- */


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and before the layout is inflated, so every
        // view created below picks it up.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // The preference is stored as a string. Only the exact value "true" forces landscape, and
        // a missing preference defaults to "false".
        if("true".equals(UiHelper.getPreference("force_landscape_mode", "false")))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        binding = DataBindingUtil.setContentView(this, R.layout.main_layout_pro);

        // Order matters here: both setup calls need binding, and setupDrawer creates drawerToggle,
        // which onPostCreate uses right after onCreate returns.
        setupActionBar();
        setupDrawer();
        initExtra();

        // The platform list is added only on a fresh start. After recreation, the fragment manager
        // restores the shown fragment and onRestoreInstanceState restores the fields.
        if(savedInstanceState==null)
        {
            showPlatforms();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new MainView is built and applied on every resume, before the drawer menu is
        // refreshed.
        MainView mv = new MainView(this,3,2);
        mv.apply();

        // Replaying the stored screen tag rebuilds drawer group and item visibility, for example
        // after recreation. A null tag, as on a first launch before any fragment has reported,
        // leaves the menu as inflated.
        onValueChanged(currentFragment);

        // The three registrations are paired one to one with the unregistrations in onPause, so
        // service results reach the activity only while it is resumed.
        registerReceiver(gameLauncherReceiver,new IntentFilter(GameLauncherService.RESULT_ACTION));

        registerReceiver(identifierReceiver, new IntentFilter(IdentifierService.BROADCAST_ACTION));
        registerReceiver(scraperReceiver,new IntentFilter(ScraperService.broadcastAction));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this list must stay in step with onResume.
        unregisterReceiver(gameLauncherReceiver);
        unregisterReceiver(identifierReceiver);
        unregisterReceiver(scraperReceiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // These keys must match the ones read in onRestoreInstanceState. Any key missing from the
        // bundle comes back as null.
        outState.putString("mCurrentFragment", currentFragment);
        outState.putString("mRomsFragmentMode", romsFragmentMode);
        outState.putString("mSlug", slug);
        outState.putString("mName", name);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState)
    {
        // With a null bundle the fields keep their current values. With a bundle, each field takes
        // the saved string, which may itself be null.
        if(inState!=null)
        {
            name = inState.getString("mName");
            currentFragment = inState.getString("mCurrentFragment");
            romsFragmentMode = inState.getString("mRomsFragmentMode");
            slug = inState.getString("mSlug");
        }
        super.onRestoreInstanceState(inState);
    }

    private void initExtra()
    {
    }

    /**
     * Enabling the home button sends android.R.id.home to onOptionsItemSelected, which opens the
     * drawer.
     */
    private void setupActionBar()
    {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /* -----------------------------------------------------
     * -- Drawer stuff, getting side menu items to respond --
     * ----------------------------------------------------- */


    private void setupDrawer()
    {
        // Taps on drawer items arrive in onNavigationItemSelected of this activity.
        binding.navigationView.setNavigationItemSelectedListener(this);

        // The toggle uses app_name for both its open and close descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.app_name, R.string.app_name)
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);

                /* let the menu items take focus once the navigation view has it */
                if(binding.navigationView.requestFocus())
                {
                    // The cast assumes the child that took focus is the NavigationMenuView list.
                    // FOCUS_AFTER_DESCENDANTS then lets key and gamepad navigation move through
                    // the menu rows.
                    final NavigationMenuView view = (NavigationMenuView) binding.navigationView.getFocusedChild();
                    view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Focus goes back to the content frame on close, so key navigation continues in
                // the visible fragment instead of the hidden menu.
                super.onDrawerClosed(drawerView);
                binding.mainContentFrame.requestFocus();
            }
        };
        // Registering the toggle as the drawer listener keeps the home icon state and the focus
        // hooks above in step with the drawer.
        binding.drawerLayout.setDrawerListener(drawerToggle);
    }

    private void showPlatforms()
    {
        // There are three outcomes. Without the write permission, a request with code 103 is sent
        // and nothing is shown yet; a grant later reaches this method again through onPostResume.
        // If the platform list is already showing, nothing happens. Otherwise the list replaces
        // the content.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },103);
        }
        else if(!"PLATFORMS".equals(currentFragment))
        {
            if(platformsFragment==null)
                platformsFragment = new PlatformsFragment();

            FragmentManager fm = getSupportFragmentManager();

            try
            {
                // Clearing the whole back stack makes the platform list the root screen. An
                // IllegalStateException, which the fragment manager throws after state has been
                // saved, is swallowed so the replace is still attempted.
                fm.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            catch(IllegalStateException e){}

            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is not added to the back stack, so pressing back on the platform list
            // falls through to the activity's default back behaviour.
            ft.replace(binding.mainContentFrame.getId(),platformsFragment,"platformsFragment");
            ft.commit();
            // Running the commit immediately attaches the fragment before the delayed copy below
            // is posted.
            fm.executePendingTransactions();

            if(binding.mainContentFrame!=null)
            {
                // Each time the platform list is shown, copyDatabase runs once on the main thread,
                // 2000 ms later, through the content frame's handler.
                binding.mainContentFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        copyDatabase();
                    }
                }, 2000);
            }
        }
    }

    public void downloadProfiles()
    {
        // The progress dialog is shown first, then FileDownloadService is started. The zip is
        // saved to a temporary file, extracted into the root directory and then deleted. Callers
        // are the drawer item, which requires a network, and the "INSTALL_PROFILES" branch of
        // onNavigate.
        DialogFragment downloadDialog = new DownloadProgressDialog();
        downloadDialog.show(getSupportFragmentManager(), "download_fragment");

        String downloadUri = getString(R.string.latest_profiles_uri);

        String extractPath = PathsManager.getRootDir().getAbsolutePath();
        String outputPath = PathsManager.getTmpFile("latest-profiles.zip").getAbsolutePath();

        FileDownloadService.DownloadDetails details =
                new FileDownloadService.DownloadDetails(downloadUri,outputPath);
        details.setExtract(true);
        details.setDeleteAfter(true);

        details.setExtractPath(extractPath);

        Intent intent = new Intent(this,FileDownloadService.class);
        // The details object travels as an intent extra, so DownloadDetails must stay Parcelable
        // or Serializable for putExtra to accept it.
        intent.putExtra("download_details", details);
        startService(intent);
    }

    @Override
    public void showRoms(Bundle args)
    {
        // The guard compares screens, not modes. If All Games is showing and Favorites is tapped,
        // currentFragment is already "ROMS", so nothing changes.
        if(!"ROMS".equals(currentFragment))
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = new RomsFragment();
            if(args!=null)
                f.setArguments(args);
            // The three fields are copied from args. The All Games and Favorites items pass only
            // ROMS_MODE, so name and slug become null. The emulator and paths items then do
            // nothing, and onValueChanged hides the platform-specific items.
            name = args.getString("name");
            slug = args.getString("slug");
            romsFragmentMode = args.getString("ROMS_MODE");
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(binding.mainContentFrame.getId(), f, "romsFragment");
            // The back-stack entry lets back return to the screen that opened the list.
            ft.addToBackStack("romList");
            ft.commit();
        }
    }

    private void showGenres()
    {
        // Unlike showPlatforms, the stack is popped without catching IllegalStateException. The
        // genre list then replaces the content as a root screen with no back-stack entry.
        if(!"GENRES".equals(currentFragment))
        {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment f = new GenresFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(binding.mainContentFrame.getId(), f, "genresFragment");
            ft.commit();
        }
    }

    @Override
    public void openGame(long id)
    {
        // There is no currentFragment guard, so each call pushes a new SingleGameFragment. The
        // "singleGameDetails" back-stack entry lets back return to the list.
        FragmentManager fm = getSupportFragmentManager();

        Bundle args = new Bundle();
        args.putLong("game_id",id);

        Fragment fragment = new SingleGameFragment();
        fragment.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(binding.mainContentFrame.getId(), fragment, "singleGameFragment");
        ft.addToBackStack("singleGameDetails");
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean optionSelected;

        // Only the home button is handled here, and it always opens the drawer. Any other id goes
        // to the superclass.
        switch(item.getItemId())
        {
            case android.R.id.home:
                binding.drawerLayout.openDrawer(GravityCompat.START);
                optionSelected = true;
                break;
            default:
                optionSelected = super.onOptionsItemSelected(item);
        }
        return optionSelected;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the home icon match whether the drawer is open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about configuration changes so it can update its icon.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        boolean itemSelected = false;

        final int id = menuItem.getItemId();
        // The drawer is closed before any action, for every item. Each listed id returns true,
        // even when its action does nothing, which NavigationView treats as selected. Unknown ids
        // return false.
        binding.drawerLayout.closeDrawer(GravityCompat.START);

        switch(id)
        {
            case R.id.navigation_item_platforms:
                itemSelected = true;
                showPlatforms();
                break;
            case R.id.navigation_item_all_games:
            {
                Bundle args = new Bundle();
                args.putString("ROMS_MODE", "ALL_GAMES");
                showRoms(args);
                itemSelected = true;
            }
            break;
            case R.id.navigation_item_genres:
            {
                showGenres();
                itemSelected = true;
            }
            break;
            case R.id.navigation_item_favorites:
            {
                Bundle args = new Bundle();
                args.putString("ROMS_MODE", "FAVORITES");
                showRoms(args);
                itemSelected = true;
            }
            break;
            // Without a network, nothing is started and no message is shown.
            case R.id.navigation_item_download_profiles:
                if(WebUtils.isNetworkAvailable(getApplicationContext()))
                    downloadProfiles();
                itemSelected = true;
                break;
            case R.id.navigation_item_back:
                // Pops one back-stack entry, then re-checks the drawer item that matches
                // currentFragment.
                getSupportFragmentManager().popBackStackImmediate();
                syncMenuSelection();
                itemSelected = true;
                break;
            case R.id.navigation_item_shuffle:
            {
                Fragment fragment;
                // Shuffle acts only when the content frame currently holds a RomsFragment.
                if((fragment = getSupportFragmentManager().findFragmentById(binding.mainContentFrame.getId()))!=null
                        && fragment instanceof RomsFragment)
                {
                    ((RomsFragment) fragment).openRandomRom();
                }
                itemSelected = true;
            }
            break;
            case R.id.navigation_item_setemulator:
            {
                // Without a slug, as after All Games or Favorites, the item does nothing. The
                // emulator list for the slug is passed as the serializable "data" argument, and
                // the dialog tag matches the "emulator_choice" branch of onNavigate.
                if(slug!=null)
                {
                    EmulatorLoader loader = new EmulatorLoader(slug);
                    EmulatorPickerDialog dialog = new EmulatorPickerDialog();

                    Bundle args = new Bundle();
                    args.putSerializable("data", loader.loadEmulators());
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "emulator_choice");
                }
                itemSelected = true;
            }
            break;
            case R.id.navigation_item_setpaths:
                if(slug!=null)
                {
                    openPathsList(name, slug);
                }
                itemSelected = true;
                break;
            case R.id.navigation_item_searchnewgames:
            {
                // The "android" slug has no rom paths, so the installed-apps picker is shown
                // instead. For other slugs, configured rom paths are counted: for example, two
                // path rows give a count of 2 and the scanner starts, while zero rows give a
                // snackbar whose action opens the paths screen.
                if(!"android".equals(slug))
                {
                    final Cursor c = getContentResolver().query(PlatformsContentProvider.romPathsUri,ProjectionColumns.pathColumns,
                            "slug = ?", new String[] { slug }, null);
                    // The cursor is used only for its row count and is closed immediately.
                    int i = c.getCount();
                    c.close();

                    if(i==0)
                        Snackbar.make(binding.coordinator, R.string.no_paths_message, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.set, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openPathsList(name, slug);
                                    }
                                }).show();
                    else
                        startScannerService(slug);
                }
                else
                {
                    new InstalledAppsPickerFragment().show(getSupportFragmentManager(),"installed_apps");
                }
                itemSelected = true;
            }
            break;
            case R.id.navigation_item_setidentifier:
                // The result of identification arrives later through identifierReceiver.
                startIdentifierService(slug);
                itemSelected = true;
                break;
            case R.id.navigation_item_setsource:
                // The result of scraping arrives later through scraperReceiver.
                startScraperService();
                itemSelected = true;
                break;
            case R.id.navigation_item_clearallroms:
                // The dialog tag matches the "clear_roms" branch of onNavigate, which deletes
                // every rom row of the current slug.
                new ClearAllRomsDialog().show(getSupportFragmentManager(), "clear_roms");
                itemSelected = true;
                break;
            case R.id.navigation_item_settings:
                // Settings opens with request code 1100, whose result restarts this activity in
                // onActivityResult.
                openSettings();
                itemSelected = true;
                break;
            case R.id.navigation_item_about:
            {
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                itemSelected = true;
            }
            break;
            case R.id.navigation_item_exit:
                showExitDialog(1);
                itemSelected = true;
                break;
        }

        return itemSelected;
    }

    /**
     * Only request 1 opens the exit dialog, whose tag "EXIT" leads onNavigate to exit the
     * application. Any other value does nothing.
     */
    private void showExitDialog(int request)
    {
        switch(request)
        {
            case 1:
                new ExitDialogFragment().show(getSupportFragmentManager(), "EXIT");
                break;
        }
    }

    /**
     * Only PLATFORMS and GENRES have a matching drawer item to check. On every other screen the
     * previous check mark stays.
     */
    private void syncMenuSelection()
    {
        if("PLATFORMS".equals(currentFragment))
            binding.navigationView.getMenu().findItem(R.id.navigation_item_platforms).setChecked(true);
        else
        {
            if("GENRES".equals(currentFragment))
                binding.navigationView.getMenu().findItem(R.id.navigation_item_genres).setChecked(true);
        }
    }

    @Override
    public void onNavigate(@Nullable String tag, @Nullable Bundle bundle)
    {
        // Dispatches results from dialogs and fragments by tag. Tags are compared exactly and mix
        // upper and lower case, so a dialog must send the same spelling, and unknown tags are
        // ignored. Branches that read bundle expect it to be non-null.
        if("INSTALL_PROFILES".equals(tag))
        {
            downloadProfiles();
        }
        else if("EXIT".equals(tag))
        {
            ExitActivity.exitApplication(this);
        }
        else if("REMOVE_GAME".equals(tag))
        {
            boolean deleteFile = bundle.getBoolean("deleteFile");
            // GAME_DATA is a map with at least "path" and "_id", plus whatever
            // WebUtils.resolveCoverImage reads.
            HashMap<String,String> data = (HashMap<String,String>)bundle.getSerializable("GAME_DATA");

            if(deleteFile)
            {
                // On Lollipop and newer, deleting the rom file needs the stored "URI" preference.
                // Without it, the method returns before anything is deleted, so the database row
                // stays too.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        UiHelper.getPreference("URI",null)==null)
                {
                    Toast.makeText(this,R.string.set_sd_path_first,Toast.LENGTH_LONG).show();
                    return;
                }

                // If the file cannot be deleted, the method returns early, leaving the cover image
                // and the database row in place.
                if(!StorageUtils.deleteFile(new File(data.get("path")),getApplicationContext()))
                {
                    Toast.makeText(this,R.string.file_delete_failed,Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String url = WebUtils.resolveCoverImage(data);
            if(url!=null && url.startsWith("file:///"))
            {
                File f = new File(Uri.parse(url).getPath());
                f.delete();
            }

            // The details screen is popped before its row is deleted, so the user lands back on
            // the previous screen.
            getSupportFragmentManager().popBackStackImmediate();
            //remove rom entry from db
            getContentResolver().delete(RomsContentProvider.romsUri,"_id = ?",
                    new String[] { data.get("_id") });
        }
        else if("NEW_GENRE".equals(tag))
        {
            // The local name hides the name field. A genre is inserted only if it is non-empty and
            // has no "/": for example, "Racing" is inserted, while "Shoot/Run" gets the error
            // snackbar.
            String name = bundle.getString("genre_name");
            if(name!=null && !name.isEmpty() && !name.contains("/"))
            {
                ContentValues values = new ContentValues();
                values.put("genre", name);
                getContentResolver().insert(RomsContentProvider.genresUri, values);

                Fragment f;
                // The genre list is reloaded only when it is the fragment currently shown.
                if((f = getSupportFragmentManager().findFragmentById(binding.mainContentFrame.getId()))!=null
                        && f instanceof GenresFragment)
                {
                    ((GenresFragment) f).reloadGenres();
                }
            }
            else
                Snackbar.make(binding.coordinator,R.string.genre_name_error,Snackbar.LENGTH_SHORT).show();
        }
        else if("delete_genre".equals(tag))
        {
            // A missing genre_id becomes -1. Ids of zero or less are skipped, so only positive row
            // ids are deleted.
            long id = bundle.getLong("genre_id",-1);

            Log.e("del_genre", ""+id+" . ");

            if(id>0)
            {

                 //remove genre entry from db

                getContentResolver().delete(RomsContentProvider.genresUri,
                        "_id = ?", new String[] { "" + id });

                Fragment f;
                if((f = getSupportFragmentManager().findFragmentById(binding.mainContentFrame.getId()))!=null
                        && f instanceof GenresFragment)
                {
                    ((GenresFragment) f).reloadGenres();
                }
            }

        }
        else if("SCRAPERCHOICE".equals(tag))
        {
            boolean success;

            // Both "alias" and "id" must be present; otherwise nothing is written and the failure
            // toast is shown. On success, a row linking the current slug to the scraper source and
            // platform id is inserted.
            if(!bundle.containsKey("alias") || !bundle.containsKey("id"))
            {
                Log.e("setScraper","Incomplete Arguments!");
                success = false;
            }
            else
            {
                success = true;

                ContentValues values = new ContentValues();

                values.put("slug", slug);
                values.put("scraper_source", bundle.getString("alias"));
                values.put("scraper_platform_id", bundle.getString("id"));

                Log.e("scraper", bundle.getString("alias")+" ("+bundle.getString("id")+")");

                getContentResolver().insert(PlatformsContentProvider.scrapersUri,values);

            }

            Resources res = getResources();
            // The chosen string resource is a format string that receives the platform display
            // name.
            String msg = res.getString((success ? R.string.setscraper_success : R.string.setscraper_fail));
            String message = String.format(Locale.getDefault(), msg, name);

            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        }
        else if("identifier_choice".equals(tag)) {
            boolean success;

            // Only "alias" is required. It is stored as default_identifier for the current slug,
            // and either way a toast naming the platform is shown.
            if (!bundle.containsKey("alias")) {
                Log.e("setIdentifier", "Incomplete Arguments!");
                success = false;
            } else {
                success = true;

                ContentValues values = new ContentValues();

                values.put("slug", slug);
                values.put("default_identifier", bundle.getString("alias"));
                Log.e("identifier", bundle.getString("alias"));

                getContentResolver().insert(PlatformsContentProvider.identifiersUri, values);
            }

            Resources res = getResources();
            String msg = res.getString( (success ? R.string.setidentifier_success : R.string.setidentifier_fail) );
            String message = String.format(Locale.getDefault(), msg, name);

            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        }
        else if("scraper_warn".equals(tag))
        {
            // A "scraper_warn" result simply starts the scraper service again, which still
            // requires a network.
            startScraperService();
        }
        else if("clear_roms".equals(tag))
        {
            Log.e("mSlug","mSlug is "+slug);
            // This intent names the same ScannerService component as startScannerService. It stops
            // the scanner before every rom row whose system equals the current slug is deleted.
            Intent i= new Intent(Intent.ACTION_SYNC,null,this,ScannerService.class);
            stopService(i);
            getContentResolver().delete(RomsContentProvider.romsUri,
                    "system = ?", new String[]{ slug });
        }
        else if("emulator_choice".equals(tag))
        {
            String alias = bundle.getString("alias");
            String human = bundle.getString("name");
            String packageName = bundle.getString("package_name");

            // Both alias and package name are required. If the emulator app is missing, only the
            // store page is opened and no default is saved. Otherwise the alias becomes the
            // default emulator for the current slug.
            if(alias!=null && packageName!=null)
            {
                if(!AppUtils.isPackageInstalled(packageName,this))
                {
                    //open play store or another store
                    startActivity(AppUtils.getStoreIntent(packageName,getApplicationContext()));
                }
                else
                {
                    PlatformConfigs
                            .saveDefaultEmulator(
                                    this,
                                    alias,
                                    slug
                            );

                    Resources res = getResources();
                    String msg = res.getString(R.string.emulator_set_message);
                    // The format receives the emulator's display name first and then the platform
                    // name.
                    String message = String.format(Locale.getDefault(), msg, human, name);
                    Log.e("Choice",message);
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if("RENAME_GAME_FRAGMENT".equals(tag))
        {
            // The game id arrives as a string, not a long. The title is updated only when both id
            // and new name are present, and the details fragment is then detached and reattached
            // to show it.
            String _id = bundle.getString("game_id");
            String newName = bundle.getString("game_name");

            ContentValues values = new ContentValues();
            Log.e("Check",newName+" "+_id);

            if(newName!=null && _id!=null)
            {
                values.put("title",
                        newName);
                getContentResolver().update(
                        RomsContentProvider.romsUri,
                        values,
                        "_id = ?",
                        new String[] { _id }
                );
                reloadFragment("singleGameFragment");
            }

        }
    }

    /**
     * Required by Callbacks.NavigationListener. No tag has any effect here.
     */
    @Override
    public void onReplace(@Nullable String tag, @Nullable Bundle args)
    {

    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed first. On the rom list, the fragment found by the
        // "romsFragment" tag from showRoms gets to close its search; default back handling runs
        // only when closeSearch returns false.
        if(binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerToggle.syncState();
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            if ("ROMS".equals(currentFragment))
            {
                FragmentManager fm = getSupportFragmentManager();
                final RomsFragment rf = (RomsFragment) fm.findFragmentByTag("romsFragment");

                if(!rf.closeSearch())
                    super.onBackPressed();
            }
            else
                super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean onKeyUp;
        // The gamepad Y button toggles the drawer. Every other key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BUTTON_Y)
        {
            drawerToggle.syncState();

            if(binding.drawerLayout.isDrawerOpen(Gravity.START|Gravity.LEFT))
                binding.drawerLayout.closeDrawer(Gravity.START|Gravity.LEFT);
            else
                binding.drawerLayout.openDrawer(Gravity.START|Gravity.LEFT);

            onKeyUp = true;
        }
        else
        {
            onKeyUp = super.onKeyUp(keyCode, event);
        }

        return onKeyUp;
    }

    @Override
    public void onValueChanged(String newValue)
    {
        // Null reports are ignored. Every non-null report unlocks the drawer first, so leaving
        // Settings, the only branch that locks it, frees the drawer again. PLATFORMS, HOME and
        // GENRES show the home group; ROMS and SINGLE_GAME show the rom-list group.
        if (newValue != null)
        {
            currentFragment = newValue;

            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);

            if ("PLATFORMS".equals(newValue) || "HOME".equals(newValue))
            {
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_romlist, false);
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_home, true);
            }
            else if ("ROMS".equals(newValue) || "SINGLE_GAME".equals(newValue))
            {
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_romlist, true);
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_home, false);

                // Shuffle is hidden when either the mode or the screen is SINGLE_GAME. For
                // example, "ROMS" with mode "FAVORITES" keeps it visible.
                if("SINGLE_GAME".equals(romsFragmentMode) || "SINGLE_GAME".equals(newValue))
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_shuffle).setVisible(false);
                else
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_shuffle).setVisible(true);

                //Allow user to set up an emulator
                if ("PLATFORM".equals(romsFragmentMode))
                {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setemulator).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setpaths).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setsource).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_searchnewgames).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_clearallroms).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setidentifier).setVisible(true);
                }
                else if("ANDROID".equals(romsFragmentMode))
                {
                    // no need to allow options not applicable for Android Applications
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setemulator).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setpaths).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setsource).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_searchnewgames).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_clearallroms).setVisible(true);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setidentifier).setVisible(false);
                }
                else
                {
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setemulator).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setpaths).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setsource).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_searchnewgames).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_clearallroms).setVisible(false);
                    binding.navigationView.getMenu().findItem(R.id.navigation_item_setidentifier).setVisible(false);
                }

            }
            else if ("GENRES".equals(newValue))
            {
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_romlist, false);
                binding.navigationView.getMenu().setGroupVisible(R.id.navigation_group_home, true);
            }
            else if ("SETTINGS".equals(newValue))
            {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START); //lock out menu
            }
            else if ("ABOUT".equals(newValue))
            {
                //do nothing for now
            }
        }
    }



    @Override
    public void onPairChosen(final String name,final String slug)
    {
        // The parameters hide the name and slug fields, which stay unchanged. The format string
        // receives the platform name.
        Resources res = getResources();
        String msg = res.getString(R.string.has_no_games);
        String message = String.format(Locale.getDefault(), msg, name);

        // For non-Android platforms, the snackbar's search action counts rom paths at tap time, so
        // paths added after the snackbar appeared are still seen. It then either starts the
        // scanner or opens the paths screen.
        if(!"android".equals(slug))
        {
            Snackbar.make(binding.coordinator, message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.search, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //check if the platform has a path set
                            Cursor c = getContentResolver().query(PlatformsContentProvider.romPathsUri, ProjectionColumns.pathColumns,
                                    "slug = ?", new String[]{slug}, null);
                            int i = c.getCount();
                            c.close();
                            if (i > 0)
                                startScannerService(slug);
                            else
                                openPathsList(name, slug);
                        }
                    }).show();
        }
        else
        {
            Snackbar.make(binding.coordinator,message,Snackbar.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Request codes match the launches elsewhere in this class: 1010 from openGameEditor and
        // 1100 from openSettings. The 1302 code from openPathsList has no case, so its result does
        // nothing here.
        switch(requestCode)
        {
            case 1010:
                // Changes are applied only when the editor returned RESULT_OK together with both
                // GAME_DATA and COVER_URL. Six text columns are then updated on the row whose _id
                // is in the map.
                if(resultCode == Activity.RESULT_OK && data.hasExtra("GAME_DATA") && data.hasExtra("COVER_URL"))
                {
                    HashMap<String,String> data_ = (HashMap<String,String>)data.getSerializableExtra("GAME_DATA");

                    final ContentValues values = new ContentValues();

                    values.put("title",data_.get("title"));
                    values.put("release_date",data_.get("release_date"));
                    values.put("developer",data_.get("developer"));
                    values.put("publisher",data_.get("publisher"));
                    values.put("num_players",data_.get("num_players"));
                    values.put("description",data_.get("description"));

                    getContentResolver().update(RomsContentProvider.romsUri,values,"_id= ?",new String[] { data_.get("_id") });

                    String coverPath = data.getStringExtra("COVER_URL");

                    Log.e("CoverURI",""+coverPath);
                    Log.e("Slug",""+data_.get("system"));

                    // A local cover is copied into the box-art directory of the game's system and
                    // named after the rom file. For example, path .../snes/Mario.sfc gives
                    // Mario.png. Android entries keep their extension, so Game.apk gives
                    // Game.apk.png.
                    if(coverPath!=null && coverPath.startsWith("file:///"))
                    {
                        String name = new File(data_.get("path")).getName();

                        if(!"android".equals(data_.get("system")))
                            name = FilenameUtils.removeExtension(name);

                        Log.e("FileName",""+name);

                        final File input = new File(Uri.parse(coverPath).getPath());
                        final File output = new File(PathsManager.getBoxartsDir(data_.get("system")),name+".png");

                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppUtils.copyFile(input,output);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // run is called directly, so the copy happens right here on the calling
                        // thread before the details are refreshed. An IOException is printed and
                        // the rest continues.
                        r.run();
                    }

                    // The details screen is refreshed with the edited map only when it is the one
                    // showing.
                    if("SINGLE_GAME".equals(currentFragment))
                    {
                        Fragment f = getSupportFragmentManager().findFragmentByTag("singleGameFragment");
                        if(f!=null)
                            ((SingleGameFragment) f).showGameData(data_);
                    }

                }
                break;
            case 1100:
                // The activity is restarted whatever result Settings returned, so onCreate applies
                // the theme and orientation preferences again.
                AppUtils.restartActivity(this);
                break;
        }
    }

    private void openPathsList(String name,String slug)
    {
        // Opens the rom-path editor for one platform, passing its slug and display name.
        Intent launcher = new Intent(this,PathsListActivity.class);
        launcher.putExtra("slug",slug);
        launcher.putExtra("name",name);
        startActivityForResult(launcher,1302);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void openGameEditor(Bundle state)
    {
        // All of the caller's state becomes extras. The 1010 result is written back in
        // onActivityResult.
        Intent launcher = new Intent(this,EditGameActivity.class);
        launcher.putExtras(state);
        startActivityForResult(launcher,1010);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    private void openSettings()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1100);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void askToInstallProfiles()
    {
        // The dialog tag "INSTALL_PROFILES" is the onNavigate tag that starts downloadProfiles.
        new NoProfilesDialogFragment().show(getSupportFragmentManager(),"INSTALL_PROFILES");
    }

    private void startScraperService()
    {
        // The service is started with no slug extra. Without a network, only a snackbar is shown.
        if(WebUtils.isNetworkAvailable(this))
        {
            Intent scraper = new Intent(Intent.ACTION_SYNC,null,this,ScraperService.class);
            startService(scraper);
        }
        else
            Snackbar.make(binding.coordinator, R.string.no_connection, Snackbar.LENGTH_SHORT).show();
    }

    private void startIdentifierService(String slug)
    {
        // Starts without any network check. A null slug is passed through as it is.
        Intent identifier = new Intent(Intent.ACTION_SYNC,null,this,IdentifierService.class);
        identifier.putExtra("slug",slug);
        startService(identifier);
    }

    private void startScannerService(String slug)
    {
        // A new scan starts only when the application instance exists and reports no running
        // scanner. In every other case, including a null instance, the "already running" snackbar
        // is shown.
        if(GamesomeApplication.getInstance()!=null && !GamesomeApplication.getInstance().isScannerServiceRunning())
        {
            Log.i("Start","ScanService");
            Intent i= new Intent(Intent.ACTION_SYNC,null,this,ScannerService.class);
            i.putExtra("slug",slug);
            startService(i);
        }
        else
            Snackbar.make(binding.coordinator, R.string.scanner_already_running, Snackbar.LENGTH_SHORT).show();
    }

    private void copyDatabase()
    {
        // Copies the app's private roms_db database file to roms.sqlite in the root directory. The
        // list of the database directory is read but not used further.
        File sdDir = PathsManager.getRootDir();
        File dataDir = Environment.getDataDirectory();

        String[] files = new File(dataDir,"/data/com.allenia.gamesome/databases/").list();

        File database = new File(dataDir,"/data/com.allenia.gamesome/databases/roms_db");
        File target = new File(sdDir,"roms.sqlite");

        FileChannel sourceChannel = null;
        FileChannel targetChannel = null;
        try
        {
            sourceChannel = new FileInputStream(database).getChannel();
            targetChannel = new FileOutputStream(target).getChannel();

            // The copy starts at position 0 of the target and asks for the whole source size.
            // Opening the FileOutputStream truncates any earlier roms.sqlite.
            targetChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each channel is closed in its own try, so a failure closing the source still lets
            // the target close.
            try
            {
                if(sourceChannel!=null)
                    sourceChannel.close();
            }
            catch (IOException e) {}
            try
            {
                if(targetChannel!=null)
                    targetChannel.close();
            }
            catch (IOException e) {}
        }
    }

    @Override
    public void reloadFragment(String tag)
    {
        // Detaching and reattaching in one transaction rebuilds the fragment's views, so it
        // rereads its data. An unknown tag does nothing.
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if(f!=null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(f);
            ft.attach(f);
            ft.commit();
        }
    }

    /**
     * Set in onRequestPermissionsResult and consumed in onPostResume, so showPlatforms commits its
     * fragment transaction only after the activity has fully resumed.
     */
    boolean storagePermissionGranted = false;

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int grantResults[])
    {
        switch(requestCode)
        {
            case 103:
                // A grant for request 103 only sets the flag. A denial, or an empty result array,
                // shows a snackbar whose action asks again with the same code.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    storagePermissionGranted = true;

                }
                else
                {
                    Snackbar.make(binding.coordinator,R.string.permission_storage,Snackbar.LENGTH_LONG)
                            .setAction(R.string.change_permissions, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityCompat.requestPermissions(MainProActivity.this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },103);
                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();

        if(storagePermissionGranted)
        {
            // The flag is cleared before use, so one grant shows the platform list only once.
            storagePermissionGranted = false;
            showPlatforms();
        }
    }
}
