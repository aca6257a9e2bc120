/*
 * Wraps a Genre for data binding: the name and localized game count come from the model, while
 * colour and icon are looked up by the display name in the application cache and on disk.
 */
package com.allenia.gamesome.v2.core.mvvm.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.mvvm.model.Genre;

import java.io.File;
import java.util.Locale;

public class GenreViewModel extends BaseObservable {

    private Genre genre;
    private Context context;

    public GenreViewModel(Genre genre, Context context) {
        this.genre = genre;
        this.context = context;
    }

    public String getName() {
        return genre.name;
    }

    public String getGameCountText() {
        return String.format(
                Locale.getDefault(),
                context.getResources().getString(R.string.games_found),
                genre.gameCount
        );
    }

    public int getColor() {
        // Keyed by the display name, so "Action/Adventure" is looked up as "Action Adventure".
        return GamesomeApplication.getCache().getColor(getName());
    }

    public String getCoverUri() {
        File icon = PathsManager.getGenreIconFile(getName());

        // An empty string, not null, signals that no icon file exists.
        return icon.exists() ? "file://" + icon.getAbsolutePath() : "";
    }

}
