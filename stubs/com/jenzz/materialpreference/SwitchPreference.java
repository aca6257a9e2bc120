/*
 * A plain stand-in for com.jenzz.materialpreference.SwitchPreference, written from its caller
 * (SettingsActivity): the framework switch preference, inflatable from preference XML, with the
 * obfuscated a() the caller uses to read the state.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the switch is on (isChecked()).
     */
    public boolean a() {
        return isChecked();
    }
}
