/*
 * Adds immersive mode on top of the Jelly Bean flags, and only for mode 3. Bit 2 of the
 * constructor flags chooses between sticky immersive and plain immersive.
 */
package com.allenia.gamesome.v2.gui.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatImpl extends JellyBeanImpl {

    KitKatImpl(Activity activity, int mode, int flags,
               MainView.VisibilityListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getSystemUiFlags() {
        int flags = super.getSystemUiFlags();
        if (mode == 3) {
            // Example: flags 3 has bit 2 set, so mode 3 adds IMMERSIVE_STICKY. Flags 1 adds
            // IMMERSIVE.
            flags |= (this.flags & 2) != 0 ?
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        return flags;
    }
}
