/*
 * Once start-up is ready, opens MainProActivity when UiHelper.debug is set and MobileMainActivity
 * otherwise, then finishes so the splash screen leaves the back stack.
 */
package com.allenia.gamesome.v2.tv;

import android.content.Intent;

import com.allenia.gamesome.v2.core.activities.MigrationActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.mobile.MainProActivity;
import com.allenia.gamesome.v2.mobile.MobileMainActivity;

public class SplashActivity extends MigrationActivity {

    @Override
    public void onStartupReady() {
        startActivity(new Intent(this, UiHelper.debug ? MainProActivity.class : MobileMainActivity.class));
        finish();
    }
}
