/*
 * A plain stand-in for com.jenzz.materialpreference.Preference, written from its callers
 * (SettingsActivity, AboutActivity): the framework preference as it is, inflatable from
 * preference XML. The callers use only members inherited from android.preference.Preference.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
