/*
 * Shows a non-cancellable progress dialog driven by broadcasts with the action
 * downloader_broadcast. The receiver is registered in onResume and unregistered in onPause, so
 * progress is tracked only while the fragment is resumed. Each broadcast's download_status extra
 * decides how the ProgressView changes, and failure or completion closes the dialog.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.rey.material.widget.ProgressView;
import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;

public class DownloadProgressDialog extends DialogFragment {

	/**
	 * Broadcasts without a download_status extra are ignored; unknown status values reach default
	 * and change nothing.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("download_status")) {
				int status = intent.getIntExtra("download_status", -1);
				// The bar is looked up on every broadcast; the dialog exists by then because the
				// receiver is registered only from onResume, after onCreateDialog has run.
				final ProgressView progressView = (ProgressView) getDialog().findViewById(R.id.progress_view);
				switch (status) {
					// download started
					case 1: {
						Log.e("Donwload", "Start");
						progressView.setVisibility(View.VISIBLE);
						progressView.setProgress(0.0f);
						break;
					}
					// download failed
					case 2:
						Log.e("Donwload", "Fail");
						progressView.setProgress(0.0f);
						dismiss();
						break;
					// progress update
					case 4: {
						Log.e("Donwload", "Progress " + intent.getIntExtra("download_progress", 0));
						progressView.setProgress(0);
						// The percent extra is scaled to a fraction: download_progress 45 gives
						// 0.45.
						progressView.setProgress(intent.getIntExtra("download_progress", 0) / 100.0f);
						break;
					}
					// download finished
					case 3:
						progressView.setProgress(0.0f);
						progressView.setProgress(100.0F);
						Log.e("Donwload", "Complete");
						dismiss();
						break;
					default:
						break;
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("Register", "Receiver");
		getActivity().registerReceiver(downloadReceiver, new IntentFilter("downloader_broadcast"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if(!(context instanceof Callbacks.NavigationListener)) {
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cancelability is turned off on both the fragment and the builder, so back press and
		// outside touches do not close it; within this class only the fail and complete cases call
		// dismiss.
		setCancelable(false);


		return new AlertDialog.Builder(getActivity())
				   .setTitle(R.string.dialog_download_title)
				   .setView(R.layout.progress_layout)
				   .setCancelable(false)
				   .create();
	}
}
