/*
 * Shows a full-screen dialog with a game's cover and text details, taken from a string map passed
 * in the arguments under "GAME_DATA". onCreateView inflates the layout and binds the view fields.
 * onResume stretches the window to match its parent and then fills the views through
 * populateDetails. onStart copies the hosting activity's system UI visibility onto the dialog
 * window. populateDetails resolves the cover URI, hands it to the shared image loader, and writes
 * each detail as a localized label followed by its value, or "N/A" when the key is missing.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Dialog showing the cover art and details of a single game.
 */
public class GameDetailsDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.game_details_cover) ImageView gameCover;
    @Bind(R.id.game_details_title) TextView gameTitle;
    @Bind(R.id.game_details_releasedate) TextView gameReleaseDate;
    @Bind(R.id.game_details_developer) TextView gameDeveloper;
    @Bind(R.id.game_details_publisher) TextView gamePublisher;
    @Bind(R.id.game_details_num_players) TextView gameNumPlayers;
    @Bind(R.id.game_details_description) TextView gameDescription;

    /**
     * Shared by every instance: full ARGB_8888 colour, stretched exactly to the view, cached both
     * in memory and on disk, with EXIF orientation taken into account.
     */
    static final DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Filled in populateDetails; stays null when the arguments lack "GAME_DATA".
     */
    HashMap<String, String> gameData;

    public GameDetailsDialogFragment() {
        super();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout and bind views.
        View view = inflater.inflate(R.layout.game_info_layout, container, false);
        // Binding must happen here, before onResume calls populateDetails, because populateDetails
        // writes to the bound fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        // Make the dialog fill the screen
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // Both dimensions are set to MATCH_PARENT; the cast below relies on the dialog window's
        // attributes being WindowManager.LayoutParams.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        // Call populateDetails to get the game information to populate the view.
        populateDetails(getView());

        super.onResume();
    }

    @Override
    public void onStart() {
        // On API 11 and later, the dialog window is made unfocusable while it is shown, so the
        // activity's system UI flags can be applied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the dialog unfocusable so it can take over the activity's system UI visibility
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // super.onStart shows the dialog while the window is still unfocusable, and only after
            // that are the activity's visibility flags copied onto the dialog's decor view.
            super.onStart();
            //noinspection ResourceType,deprecation
            getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
            // Clearing the flag gives the dialog back its key input focus; without this step it
            // would stay unable to take input.
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // Older platforms only show the dialog, with no copying of the system UI flags.
            super.onStart();
        }
    }


    private void populateDetails(View view) {

        // Without arguments or without the key, nothing is filled and gameData stays null.
        if (getArguments()!=null && getArguments().containsKey("GAME_DATA")) {

            gameData = (HashMap<String, String>)getArguments().getSerializable("GAME_DATA");

            // Covers that are not local files get the ROM file name and system slug appended as query parameters.
            String coverUri = WebUtils.resolveCoverImage(gameData);

            if(coverUri != null) {
                // Only non-local covers are changed. For example, path /roms/snes/mario.sfc and
                // system snes append ?gamesomeRomFileName=mario.sfc&gamesomeSlug=snes, because
                // getName keeps only the last path segment.
                if(!coverUri.startsWith("file:///")) {
                    coverUri = Uri.parse(coverUri).buildUpon()
                            .appendQueryParameter("gamesomeRomFileName", new File(gameData.get("path")).getName())
                            .appendQueryParameter("gamesomeSlug", gameData.get("system")).toString();
                }
            }

            // The image loader fetches and decodes the cover in the background and sets it on
            // gameCover, using the shared options.
            ImageLoader.getInstance().displayImage(coverUri, gameCover, coverOptions);

            // The title goes into the dialog's title bar. The title view in the layout is set
            // INVISIBLE, so it still takes up its space.
            getDialog().setTitle(gameData.get("title"));
            gameTitle.setVisibility(View.INVISIBLE);

            // Release date
            String release_date = gameData.get("release_date") == null
                    ? "N/A"
                    : gameData.get("release_date");

            // Developer
            String developer = gameData.get("developer") == null
                    ? "N/A"
                    : gameData.get("developer");

            // Publisher
            String publisher = gameData.get("publisher") == null
                    ? "N/A"
                    : gameData.get("publisher");

            // Number of Players
            String num_players = gameData.get("num_players") == null
                    ? "N/A"
                    : gameData.get("num_players");

            // Description
            String description = gameData.get("description")== null
                    ? "N/A"
                    : gameData.get("description");

            // Each format string is the localized label plus ": %s", formatted in the default
            // locale. For example, a release_date of "1991" becomes "<label>: 1991", and a missing
            // key becomes "<label>: N/A".
            gameReleaseDate.setText(String.format(Locale.getDefault(), getString(R.string.release_date) + ": %s", release_date));
            gameDeveloper.setText(String.format(Locale.getDefault(), getString(R.string.developed_by) + ": %s", developer));
            gamePublisher.setText(String.format(Locale.getDefault(), getString(R.string.published_by) + ": %s", publisher));
            gameNumPlayers.setText(String.format(Locale.getDefault(), getString(R.string.number_of_players) + ": %s", num_players));
            // The description starts on a new line after its label.
            gameDescription.setText(String.format(Locale.getDefault(), getString(R.string.game_description) + ":\n%s", description));
        }
    }
}
