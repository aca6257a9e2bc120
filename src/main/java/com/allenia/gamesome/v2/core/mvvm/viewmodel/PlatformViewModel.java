/*
 * Wraps a Platform for data binding, passing name, slug and colour straight through, building the
 * icon URI from a file in the icons directory and formatting the game count with a localized
 * string.
 */
package com.allenia.gamesome.v2.core.mvvm.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.net.Uri;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.mvvm.model.Platform;

import java.io.File;
import java.util.Locale;

public class PlatformViewModel extends BaseObservable {

    private Platform platform;
    private Context context;

    public PlatformViewModel(Context context, Platform platform) {
        this.context = context;
        this.platform = platform;
    }

    public String getName() {
        return platform.name;
    }

    public String getSlug() {
        return platform.slug;
    }

    public int getColor() {
        return platform.color;
    }

    public String getIconUri() {
        // The icon file name is built from the slug, e.g. slug "snes" gives "icon_snes.png".
        File icon =  new File(PathsManager.getIconsDir(), "icon_" + getSlug() + ".png");

        // Returns an empty string when the icon is absent, otherwise a file URI.
        return icon.exists() ? Uri.fromFile(icon).toString() : "";
    }

    public String getGameCountText() {
        if (platform.gameCount != null) {
            String gameCount = platform.gameCount;
        }

        // Fills the games_found resource with the platform's count string.
        return String.format(
                Locale.getDefault(),
                context.getResources().getString(R.string.games_found),
                platform.gameCount
        );
    }

}
