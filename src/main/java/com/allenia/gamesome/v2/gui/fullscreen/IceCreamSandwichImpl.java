/*
 * Behaves like the Honeycomb version for modes 0 and 1. From mode 2 up it also requests a hidden
 * navigation bar, and treats the navigation-hidden bit as the sign that the system UI is hidden.
 */
package com.allenia.gamesome.v2.gui.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class IceCreamSandwichImpl extends HoneycombImpl {

    IceCreamSandwichImpl(Activity activity, int mode, int flags,
                         MainView.VisibilityListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getFullscreenFlag() {
        return mode < 2 ?
                View.STATUS_BAR_HIDDEN :
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    @Override
    protected int getSystemUiFlags() {
        return mode < 2 ?
                View.SYSTEM_UI_FLAG_LOW_PROFILE :
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
}
