package com.allenia.gamesome.v2.core.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;

import com.allenia.gamesome.v2.core.utils.Callbacks;

public abstract class BaseMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Callbacks.TitleListener,
        Callbacks.ValueListener, Callbacks.PairListener, Callbacks.NavigationListener {

    public String currentTitle, currentSubtitle;
    public abstract void onInitialize(Bundle savedInstanceState);
    public abstract void setupViews();
    public abstract void onElapsed(long hash);
    public abstract void onRestoreState(Bundle state);
}
