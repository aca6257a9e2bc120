/*
 * A plain stand-in for com.google.android.gms.ads.AdView, written from its callers (MainActivity,
 * databinding/MainBinding): an empty View, inflatable from XML, that loads and shows nothing from
 * any server. a()/b()/c() are the obfuscated resume/pause/destroy the callers use.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts the request and loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    /** Resume: nothing to resume. */
    public void a() {
    }

    /** Pause: nothing to pause. */
    public void b() {
    }

    /** Destroy: nothing to release. */
    public void c() {
    }
}
