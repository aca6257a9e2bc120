/*
 * Closes the app in two steps: a static helper starts this activity on a fresh, cleared task, and
 * the activity then finishes as soon as it is created.
 */
package com.allenia.gamesome.v2.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Ends the app: started on a cleared task, it removes that task and itself.
 */
public class ExitActivity extends Activity {

    public static void exitApplication(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity already in the target task before this one
        // starts. NO_ANIMATION and EXCLUDE_FROM_RECENTS keep the short-lived activity from being
        // seen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAndRemoveTask only exists from Lollipop on; older releases only finish the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
