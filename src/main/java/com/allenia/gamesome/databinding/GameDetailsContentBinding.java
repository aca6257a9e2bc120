/*
 * Declares the seven views of the game details content panel, one cover ImageView and six
 * TextViews, as public final fields, so code holding this abstract type can reach them whichever
 * concrete binding built them. GameDetailsContentPrimaryBinding and
 * GameDetailsContentSecondaryBinding extend it: each locates the views in its inflated tree and
 * passes them up through the protected constructor.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class GameDetailsContentBinding extends ViewDataBinding {
    public final ImageView gameDetailsCover;
    public final TextView gameDetailsDescription;
    public final TextView gameDetailsDeveloper;
    public final TextView gameDetailsNumPlayers;
    public final TextView gameDetailsPublisher;
    public final TextView gameDetailsReleasedate;
    public final TextView gameDetailsTitle;

    /**
     * Subclasses must pass views they have already found in the tree. This constructor only stores
     * them, so a null argument stays null in its field.
     */
    protected GameDetailsContentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                        ImageView gameDetailsCover,
                                        TextView gameDetailsDescription,
                                        TextView gameDetailsDeveloper,
                                        TextView gameDetailsNumPlayers,
                                        TextView gameDetailsPublisher,
                                        TextView gameDetailsReleasedate,
                                        TextView gameDetailsTitle) {
        super(bindingComponent, root, localFieldCount);
        this.gameDetailsCover = gameDetailsCover;
        this.gameDetailsDescription = gameDetailsDescription;
        this.gameDetailsDeveloper = gameDetailsDeveloper;
        this.gameDetailsNumPlayers = gameDetailsNumPlayers;
        this.gameDetailsPublisher = gameDetailsPublisher;
        this.gameDetailsReleasedate = gameDetailsReleasedate;
        this.gameDetailsTitle = gameDetailsTitle;
    }

}
