/*
 * Shows one game's details, held as a map of strings in the "GAME_DATA" argument, in a dialog that
 * fills the screen. onCreateView only inflates and binds the views. onResume widens the dialog
 * window and then fills the views through bindDetails, so the contents are rebuilt on every
 * resume. onStart shows the dialog with the activity's system UI visibility copied onto it. The
 * cover image is loaded through the shared ImageLoader instance.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.allenia.gamesome.R;
import com.allenia.gamesome.core.utils.CoverResolver;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class GameDetailsDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.game_details_cover) ImageView gameCover;
    @Bind(R.id.game_details_title) TextView gameTitle;
    @Bind(R.id.game_details_releasedate) TextView gameReleaseDate;
    @Bind(R.id.game_details_developer) TextView gameDeveloper;
    @Bind(R.id.game_details_publisher) TextView gamePublisher;
    @Bind(R.id.game_details_num_players) TextView gameNumPlayers;
    @Bind(R.id.game_details_description) TextView gameDescription;

    /**
     * Set from the arguments in bindDetails; stays null when there is no "GAME_DATA" argument.
     */
    HashMap<String, String> gameData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_info_layout, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onResume() {
        // Access the dialog window and its layout params
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set the width and height
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Writing the changed params back to the window is what makes the new size take effect.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        bindDetails(getView());
        super.onResume();
    }

    @Override
    public void onStart() {
        // Above Gingerbread MR1, the not-focusable flag is set before super.onStart shows the
        // dialog and is cleared after the visibility copy; on older versions the dialog is simply
        // shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // keep the dialog unfocusable while it is being shown
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            //show the dialog with the flags set
            super.onStart();
            // copy the visibility state to the dialog's decor view
            getDialog().getWindow().getDecorView().setSystemUiVisibility(
                    getActivity().getWindow().getDecorView().getSystemUiVisibility());
            // make the dialog focusable again
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.onStart();
        }
    }

    private void bindDetails(View view){
        // Without the argument the method returns at once, and the views keep their layout
        // defaults.
        if (getArguments() != null && getArguments().containsKey("GAME_DATA")) {
            gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
        }
        else
            return;

        String cover = CoverResolver.resolveCover(gameData);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .b(true)
                .c(true)
                .build();
        if(cover != null && !cover.startsWith("file:///")) {
            cover = Uri.parse(cover).buildUpon()
                    .appendQueryParameter("gamesomeRomFileName", new File(gameData.get("path")).getName())
                    .appendQueryParameter("gamesomeSlug", gameData.get("system")).toString();
        }

        ImageLoader.getInstance().displayImage(cover, gameCover, options);
        // The title goes into the dialog's own title bar, so the title view in the layout is
        // hidden; INVISIBLE rather than GONE keeps its space in the layout.
        getDialog().setTitle(gameData.get("title"));
        gameTitle.setVisibility(View.INVISIBLE);
        // Each missing field becomes "N/A" before it is put into its format string resource using
        // the default locale.
        String releaseDate = gameData.get("release_date") == null ? "N/A" : gameData.get("release_date");
        String developer = gameData.get("developer") == null ? "N/A" : gameData.get("developer");
        String publisher = gameData.get("publisher") == null ? "N/A" : gameData.get("publisher");
        String numPlayers = gameData.get("num_players") == null ? "N/A" : gameData.get("num_players");
        String description = gameData.get("description") == null ? "N/A" : gameData.get("description");

        gameReleaseDate.setText(String.format(Locale.getDefault(), getString(R.string.release_date), releaseDate));
        gameDeveloper.setText(String.format(Locale.getDefault(), getString(R.string.developed_by), developer));
        gamePublisher.setText(String.format(Locale.getDefault(), getString(R.string.published_by), publisher));
        gameNumPlayers.setText(String.format(Locale.getDefault(), getString(R.string.number_of_players), numPlayers));
        gameDescription.setText(String.format(Locale.getDefault(), getString(R.string.game_description), description));
    }
}
