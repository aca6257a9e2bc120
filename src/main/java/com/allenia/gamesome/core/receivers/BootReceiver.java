/*
 * Checks the stored startup setting whose key comes from the startup_boot string resource. Only
 * when it equals exactly "true" does it show the app name as a toast and open the splash screen.
 */
package com.allenia.gamesome.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.SettingsStore;
import com.allenia.gamesome.mobile.SplashActivity;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SettingsStore.getString(context, context.getResources().getString(R.string.startup_boot), "false").equals("true")) {
            Toast.makeText(context, R.string.app_name, Toast.LENGTH_LONG).show();

            Intent startupIntent = new Intent(context, SplashActivity.class);
            // Needed because a receiver's context is not an activity.
            startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startupIntent);
        }
    }
}
