/*
 * Gives a PreferenceActivity AppCompat features by forwarding content views, menu inflation,
 * action bar access and lifecycle events to one AppCompatDelegate. The activity creates the
 * delegate lazily and keeps it. Subclasses call setContentView and the toolbar methods as usual,
 * and each call reaches that single delegate.
 */
package com.allenia.gamesome.v2.gui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatingActivity extends PreferenceActivity {
    /**
     * Created on first use by getDelegate and kept for the life of the activity.
     */
    private AppCompatDelegate delegate;

    /**
     * The view factory must be installed and the delegate created before super.onCreate, so
     * AppCompat can inflate views and apply its setup ahead of the platform.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * The post-create, post-resume and configuration hooks run after the platform's own step, so
     * the delegate sees the state the platform has finished setting up.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    /**
     * Returns the delegate's AppCompat action bar, which is separate from the platform
     * getActionBar.
     */
    public ActionBar getSupportActionBar2() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * The toolbar becomes the AppCompat action bar managed by the delegate.
     */
    public void setSupportActionBar2(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    /**
     * Copies title changes into the delegate so its action bar shows the same title; the color
     * argument is not passed on.
     */
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    /**
     * Menu invalidation goes only through the delegate, and super is not called.
     */
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // Created with no AppCompatCallback.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
