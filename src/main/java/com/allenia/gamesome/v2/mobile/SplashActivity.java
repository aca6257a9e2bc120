/*
 * Once startup reports ready, opens MainProActivity when UiHelper.debug is set and
 * MobileMainActivity otherwise, then finishes itself.
 */
package com.allenia.gamesome.v2.mobile;

import android.content.Intent;

import com.allenia.gamesome.v2.core.activities.MigrationActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;

public class SplashActivity extends MigrationActivity {

    @Override
    public void onStartupReady() {

        startActivity(new Intent(SplashActivity.this, !UiHelper.debug ? MobileMainActivity.class : MainProActivity.class));
        finish();

    }
}
