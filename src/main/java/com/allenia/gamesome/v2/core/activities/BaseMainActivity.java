/*
 * Abstract activity that joins navigation-drawer selection and four Callbacks listener interfaces
 * in one type, and makes subclasses supply showing roms, profile-install prompts, opening a game
 * by hash and opening the game editor.
 */
package com.allenia.gamesome.v2.core.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;

import com.allenia.gamesome.v2.core.utils.Callbacks;

public abstract class BaseMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Callbacks.TitleListener,
        Callbacks.ValueListener, Callbacks.PairListener, Callbacks.NavigationListener {

    public String currentSlug, currentPlatformName;
    public abstract void showRoms(Bundle savedInstanceState);
    public abstract void askToInstallProfiles();
    public abstract void openGame(long hash);
    public abstract void openGameEditor(Bundle state);
}
