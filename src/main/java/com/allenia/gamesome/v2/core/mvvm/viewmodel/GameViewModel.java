package com.allenia.gamesome.v2.core.mvvm.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.view.View;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.mvvm.model.Game;

import java.util.Locale;

/**
 * Binding wrapper around one Game row; color is the platform colour it was created with and is
 * never changed here.
 */
public class GameViewModel extends BaseObservable {

    private Game game;
    private int color;
    private Context context;

    public GameViewModel(Game game, Context context, int color) {
        this.game = game;
        this.color = color;
        this.context = context;
    }

    public int getColor() {
        return color;
    }

    public String getPath() {
        return game.path;
    }

    public String getSystem() {
        return game.system;
    }

    public String getTitle() {
        return game.title;
    }

    public String getCoverUrl() {
        return game.coverUrl;
    }

    /**
     * A null finished flag counts as not finished, so the finished marker stays hidden.
     */
    public boolean isFinished() {
        return game.finished != null ? game.finished : false;
    }

    /**
     * The title and played-times text of a list row always show.
     */
    public int getTextVisibility() {
        return View.VISIBLE;
    }

    public int getFinishedVisibility() {
        return isFinished() ? View.VISIBLE : View.GONE;
    }

    /**
     * timesPlayed is turned into a String first, so the played_times format must use %s; a null
     * count prints as "null".
     */
    public String getPlayedTimesText() {
        return String.format(
                Locale.getDefault(),
                context.getResources().getString(R.string.played_times),
                game.timesPlayed + ""
        );
    }
}
