package com.allenia.gamesome.v2.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app again from its launcher activity on a cleared task, so the splash runs the
 * startup (and a pending data folder migration) anew.
 */
public class RestartActivity extends Activity {

    public static void restart(Activity activity) {
        Intent intent = new Intent(activity, RestartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launch);
        finish();
    }
}
