/*
 * On a received broadcast, reads the startup_boot preference, defaulting to "false", and only when
 * it equals "true" shows a toast with the app name and starts SplashActivity.
 */
package com.allenia.gamesome.v2.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.mobile.SplashActivity;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String startup = UiHelper.getPreference(
				context.getResources().getString(R.string.startup_boot),
				"false"
		);

		if (startup.equals("true")) {
			Toast.makeText(context, R.string.app_name, Toast.LENGTH_LONG).show();

			Intent startActivity = new Intent(context, SplashActivity.class);
			// Required because the receiver's context is not an Activity, and Android refuses to
			// start an activity from such a context without this flag.
			startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startActivity);
		}
	}

}
