/*
 * Builds on the Ice Cream Sandwich flags and adds layout flags according to mode. Show and hide
 * stop toggling the window's FLAG_FULLSCREEN, and only mode 0 still shows or hides the action bar.
 */
package com.allenia.gamesome.v2.gui.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class JellyBeanImpl extends IceCreamSandwichImpl {

    JellyBeanImpl(Activity activity, int mode, int flags,
                  MainView.VisibilityListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getSystemUiFlags() {
        // Example: mode 2 gives LOW_PROFILE | HIDE_NAVIGATION from the parent, plus FULLSCREEN,
        // LAYOUT_STABLE, LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION. Mode 0 adds nothing.
        int flags = super.getSystemUiFlags();
        if (mode >= 1) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (mode >= 2) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flags;
    }

    @Override
    protected void showSystemUi() {
        // From mode 1 up the action bar is left alone. Only the listener is told of the change.
        if (mode == 0) {
            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        setSystemUiVisible(true);
    }

    @Override
    protected void hideSystemUi() {
        if (mode == 0) {
            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        setSystemUiVisible(false);
    }
}
