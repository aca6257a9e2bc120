/*
 * Lets the user edit one game's text details and cover image, then hands the edited map back to
 * the caller. The map comes from the launching intent's "GAME_DATA" extra on first creation and
 * from saved state after recreation. onResume copies its values into the bound views and loads the
 * cover, while onSaveInstanceState and onNavigate copy the views back into it. newCoverUrl holds
 * the file URI of a cover picked through ImagePickerFragment and wins over the URL resolved from
 * the map. Back and the home button open ConfirmGamesDialog; onNavigate then returns RESULT_OK
 * with the map and cover, and onReplace returns RESULT_CANCELED.
 */
package com.allenia.gamesome.v2.mobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.GameInfoEditLayoutBinding;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.utils.WebUtils;
import com.allenia.gamesome.v2.gui.dialogs.ConfirmGamesDialog;
import com.allenia.gamesome.v2.gui.dialogs.ImagePickerFragment;

import java.io.File;
import java.util.HashMap;

public class EditGameActivity extends AppCompatActivity implements View.OnClickListener, Callbacks.SlugListener,
        Callbacks.NavigationListener {

    /**
     * Shared by loadCover and onPathChosen, so a picked cover and a resolved cover are displayed
     * with the same scaling and bitmap config.
     */
    static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Keys read here are title, release_date, developer, publisher, num_players, description,
     * system and path; it stays null unless the intent or saved state supplied it, yet onResume,
     * onSaveInstanceState, loadCover and onNavigate all dereference it.
     */
    HashMap<String, String> gameData;
    GameInfoEditLayoutBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);

        if("true".equals(UiHelper.getPreference("force_landscape_mode", "false"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.game_info_edit_layout);

        // UI Setup
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the map is skipped here because onRestoreInstanceState, which runs after
        // onCreate and before onResume, restores it together with the picked cover.
        if(savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();

            if(args.containsKey("GAME_DATA")) {
                gameData = (HashMap<String, String>) args.getSerializable("GAME_DATA");
            }
        }

        binding.gameCoverChange.setOnClickListener(this);
        binding.gameCoverReset.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        Log.i("EditGame", "OnResume");
        super.onResume();

        // Runs on every resume and overwrites whatever the views hold, so typed edits survive
        // recreation only because onSaveInstanceState copies them into the map first.
        getSupportActionBar().setTitle(gameData.get("title"));

        loadCover();

        binding.gameDetailsTitle.setText(gameData.get("title"));
        binding.gameDetailsReleasedate.setText(gameData.get("release_date"));
        binding.gameDetailsDeveloper.setText(gameData.get("developer"));
        binding.gameDetailsPublisher.setText(gameData.get("publisher"));
        binding.gameDetailsNumPlayers.setText(gameData.get("num_players"));
        binding.gameDetailsDescription.setText(gameData.get("description"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Views are copied into the map before it is serialized, so the restored map already
        // carries the user's unsaved edits.
        gameData.put("title", binding.gameDetailsTitle.getText().toString());
        gameData.put("release_date", binding.gameDetailsReleasedate.getText().toString());
        gameData.put("developer", binding.gameDetailsDeveloper.getText().toString());
        gameData.put("publisher", binding.gameDetailsPublisher.getText().toString());
        gameData.put("num_players", binding.gameDetailsNumPlayers.getText().toString());
        gameData.put("description", binding.gameDetailsDescription.getText().toString());

        outState.putSerializable("GAME_DATA", gameData);
        // May be null; getString then reads null back on restore, and loadCover falls back to the
        // resolved cover.
        outState.putString("GAME_NEW_IMG", newCoverUrl);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("EditGame", "OnRestoreInstanceState");
        newCoverUrl = savedInstanceState.getString("GAME_NEW_IMG");
        gameData = (HashMap<String, String>) savedInstanceState.getSerializable("GAME_DATA");
    }

    ConfirmGamesDialog confirmDialog;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog is created when none exists or its Dialog has been torn down; a live but
        // hidden one is shown again, and one already showing is left alone, so repeated back
        // presses never stack dialogs.
        if(confirmDialog == null || confirmDialog.getDialog() == null) {
            confirmDialog = new ConfirmGamesDialog();
            confirmDialog.show(getSupportFragmentManager(), "CONFIRM_DIALOG");
        } else if(confirmDialog.getDialog() != null && !confirmDialog.getDialog().isShowing()) {
            confirmDialog.getDialog().show();
        }
    }

    private void loadCover() {
        // Cover background color
        String slug = gameData.get("system");
        // The platform's cached color is the default; an entry in PlatformConfigs.colorsBySlug
        // replaces it only if Color.parseColor accepts it, and a malformed string is ignored so
        // the default stays.
        int defColor = GamesomeApplication.getCache().getPlatformColor(slug);
        String overrideColor = PlatformConfigs.colorsBySlug.get(slug);
        int coverBgColor = defColor;

        if(overrideColor != null) {
            try {
                coverBgColor = Color.parseColor(overrideColor);
            } catch (IllegalArgumentException e) { ; }
        }

        binding.gameCoverBg.setBackgroundColor(coverBgColor);

        // Cover URL
        Log.e("LoadCover", "" + newCoverUrl);
        // A picked cover takes precedence; otherwise the URL is resolved from the game map.
        String coverUrl =
                newCoverUrl == null ? WebUtils.resolveCoverImage(this.gameData) : newCoverUrl;

        if(coverUrl != null && !coverUrl.startsWith("file:///")) {
            coverUrl = Uri.parse(coverUrl)
                    .buildUpon()
                    .appendQueryParameter("gamesomeRomFileName", new File(gameData.get("path")).getName())
                    .appendQueryParameter("gamesomeSlug", gameData.get("system"))
                    .toString();
        }
        Log.e("Loading", "" + coverUrl);
        ImageLoader.getInstance().displayImage(coverUrl, binding.gameDetailsCover, displayOptions);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.game_cover_change:
                ImagePickerFragment fragment = new ImagePickerFragment();
                fragment.show(getSupportFragmentManager(), "GAME_COVER_CHANGE");
                break;
            case R.id.game_cover_reset:
                // Clears the picked cover; if the resolved cover is a local file, that file is
                // deleted and loadCover runs again, while a remote resolved cover leaves the image
                // view as it is.
                newCoverUrl = null;
                String coverUrl = WebUtils.resolveCoverImage(gameData);
                Log.e("CoverURL", "" + coverUrl);
                if(coverUrl != null && coverUrl.startsWith("file:///")) {
                    File file = new File(Uri.parse(coverUrl).getPath());
                    file.delete();
                    loadCover();
                }
                break;
        }
    }

    String newCoverUrl;

    @Override
    public void onPathChosen(String coverPath) {
        String slug = gameData.get("system");
        newCoverUrl = Uri.fromFile(new File(coverPath)).toString();
        ImageLoader.getInstance().displayImage(newCoverUrl, binding.gameDetailsCover, displayOptions);
    }

    @Override
    public void onNavigate(String action, Bundle extras) {
        Intent result = new Intent();
        // Same copy as in onSaveInstanceState, so the result carries the text currently in the
        // views.
        gameData.put("title", binding.gameDetailsTitle.getText().toString());
        gameData.put("release_date", binding.gameDetailsReleasedate.getText().toString());
        gameData.put("developer", binding.gameDetailsDeveloper.getText().toString());
        gameData.put("publisher", binding.gameDetailsPublisher.getText().toString());
        gameData.put("num_players", binding.gameDetailsNumPlayers.getText().toString());
        gameData.put("description", binding.gameDetailsDescription.getText().toString());

        result.putExtra("GAME_DATA", gameData);
        // An empty string tells the caller no new cover was picked, since a null newCoverUrl is
        // not sent.
        result.putExtra("COVER_URL", newCoverUrl == null ? "" : newCoverUrl);
        Log.e("NewCoverIMG", "" + newCoverUrl);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onReplace(String action, Bundle extras) {
        // Edits are discarded; no data is attached to the result.
        setResult(RESULT_CANCELED);
        finish();
    }
}
