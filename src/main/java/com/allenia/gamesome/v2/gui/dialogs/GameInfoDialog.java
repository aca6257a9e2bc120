/*
 * Shows one game's details in a full-screen dialog, read from a string map passed under the
 * GAME_DATA argument. onCreateView only inflates the layout. onResume stretches the window and
 * then fills the views through loadGameInfo each time the dialog resumes, loading the cover with
 * Universal Image Loader and the shared displayOptions. onStart copies the activity's system UI
 * visibility onto the dialog window.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.GameDetailsContentBinding;
import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class GameInfoDialog extends AppCompatDialogFragment {
	GameDetailsContentBinding binding;
	HashMap<String, String> gameData;
    /**
     * Shared by every instance: full-color bitmaps stretched to the view, cached in memory and on
     * disk, and rotated per EXIF data.
     */
    final static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    		  .bitmapConfig(Bitmap.Config.ARGB_8888)
    		  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    		  .cacheInMemory(true)
    		  .cacheOnDisk(true)
    		  .considerExifParams(true)
    		  .build();


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	binding = DataBindingUtil.inflate(inflater, R.layout.game_info_layout, container, false);
		return binding.getRoot();
	}

	@Override
	public void onResume() {
		// The window exists by onResume, so its size can be set here; both dimensions fill the
		// parent.
		LayoutParams params = getDialog().getWindow().getAttributes( );
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(params);
		loadGameInfo(getView( ));	
		super.onResume();
	}
	
	@Override
	public void onStart() {
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	        // The window stays non-focusable while super.onStart shows it. The activity's system
	        // UI flags are then copied to the dialog's decor view, and only after that is focus
	        // allowed, so the dialog does not take focus before it matches the activity's system
	        // UI visibility.
	        getDialog().getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
	        super.onStart();
	        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity( ).getWindow().getDecorView().getSystemUiVisibility());
	        getDialog().getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
	    }
	    else
	        super.onStart();
	}
		
	private void loadGameInfo(View v)  {
		if (getArguments() != null && getArguments().containsKey("GAME_DATA"))  {
			gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
			String tempUri = WebUtils.resolveCoverImage(gameData);

			if (tempUri != null && !tempUri.startsWith("file:///")) {
				tempUri = Uri.parse(tempUri).buildUpon()
						.appendQueryParameter("gamesomeRomFileName", new File(gameData.get("path")).getName())
						.appendQueryParameter("gamesomeSlug", gameData.get("system"))
						.toString();
			}
			ImageLoader.getInstance().displayImage(tempUri, binding.gameDetailsCover, displayOptions);
			getDialog().setTitle(gameData.get("title"));
			// The title goes to the dialog's title bar; the in-layout title is made invisible but
			// keeps its space.
			binding.gameDetailsTitle.setVisibility(View.INVISIBLE);
			// Any missing field is shown as N/A.
			String fullDate = gameData.get("release_date")  == null ? "N/A" : gameData.get("release_date");
			String developer = gameData.get("developer") == null ? "N/A" : gameData.get("developer");
			String pubBy = gameData.get("publisher") == null ? "N/A" : gameData.get("publisher");
			String players  = gameData.get("num_players") == null ? "N/A" : gameData.get("num_players");
			String description = gameData.get("description") == null ? "N/A" : gameData.get("description");
			binding.gameDetailsReleasedate.setText(String.format(Locale.getDefault(), getString(R.string.release_date)+ ": %s", fullDate));
			binding.gameDetailsDeveloper.setText(String.format(Locale.getDefault(), getString(R.string.developed_by)+ ": %s", developer));
			binding.gameDetailsPublisher.setText(String.format(Locale.getDefault(), getString(R.string.published_by)+ ": %s", pubBy));
			binding.gameDetailsNumPlayers.setText(String.format(Locale.getDefault(), getString(R.string.number_of_players)+ ": %s", players));
			// Each line is the localized label, a colon and the value; the description gets a
			// newline so its text starts below the label.
			binding.gameDetailsDescription.setText(String.format(Locale.getDefault(), getString(R.string.game_description)+ ":\n%s", description));
		}
	}	
}
