/*
 * When the splash sequence finishes, it starts the mobile main activity and finishes itself, so
 * Back does not return to the splash screen.
 */
package com.allenia.gamesome.tv;

import android.content.Intent;

import com.allenia.gamesome.core.activities.SplashCoreActivity;
import com.allenia.gamesome.mobile.MobileMainActivity;

public class SplashActivity extends SplashCoreActivity {
    @Override
    public void onSplashFinished() {

        Intent intent = new Intent(SplashActivity.this, MobileMainActivity.class);
        startActivity(intent);
        finish();
    }
}
