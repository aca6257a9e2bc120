/*
 * Fullscreen handling for Honeycomb-level devices, built on a decor-view system UI visibility
 * listener. apply() asks for the flags from getSystemUiFlags. When the system reports a visibility
 * change, the callback tests the bit from getFullscreenFlag, then hides or shows the action bar
 * and window FLAG_FULLSCREEN and reports the new state through setSystemUiVisible. Subclasses
 * change behaviour by overriding those two flag methods and the show and hide steps.
 */
package com.allenia.gamesome.v2.gui.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoneycombImpl extends MainView.FullscreenImpl
        implements View.OnSystemUiVisibilityChangeListener {

    final View decorView;

    HoneycombImpl(Activity activity, int mode, int flags,
                  MainView.VisibilityListener listener) {
        super(activity, mode, flags, listener);
        decorView = activity.getWindow().getDecorView();
        // The listener is registered in the constructor, so changes are reported for this object's
        // whole life.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void apply() {
        decorView.setSystemUiVisibility(getSystemUiFlags());
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // STATUS_BAR_HIDDEN has the same value as SYSTEM_UI_FLAG_LOW_PROFILE, so a reported
        // low-profile state counts as hidden here.
        if ((getFullscreenFlag() & visibility) != 0) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    protected void showSystemUi() {
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setSystemUiVisible(true);
    }

    protected void hideSystemUi() {
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setSystemUiVisible(false);
    }

    protected int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    protected int getFullscreenFlag() {
        return View.STATUS_BAR_HIDDEN;
    }
}
