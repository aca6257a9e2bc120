/*
 * Treats D-pad center, gamepad A and Enter as confirm presses; every other key code gives false.
 */
package com.allenia.gamesome.v2.core.utils;

import android.view.KeyEvent;

public class KeyUtils {

    public static boolean isConfirmKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
                return true;
        }
        return false;
    }

}
