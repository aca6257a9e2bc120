/*
 * When the inherited splash flow reports that it is done, opens MobileMainActivity and finishes
 * the splash so Back does not return to it.
 */
package com.allenia.gamesome.mobile;

import android.content.Intent;

import com.allenia.gamesome.core.activities.SplashCoreActivity;

public class SplashActivity extends SplashCoreActivity {

    @Override
    public void onSplashFinished() {
        Intent mainActivity = new Intent(SplashActivity.this, MobileMainActivity.class);
        startActivity(mainActivity);
        finish();
    }

}
