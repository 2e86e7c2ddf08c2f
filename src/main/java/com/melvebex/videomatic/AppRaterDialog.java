package com.melvebex.videomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melvebex.content.IntentHelper;
import com.melvebex.util.Log;

/**
 * Asks the user to rate the app and opens its store page when they agree.
 */
public class AppRaterDialog {
	private static final String TAG = AppRaterDialog.class.getSimpleName();

	/**
	 * Shows the dialog. OK opens market://details?id=<package>, or the store's web page where
	 * no app takes that link; Cancel only closes the dialog.
	 */
	public static void Show(final Activity activity) {
		Log.v(TAG, "Show()");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.rate);
		builder.setMessage(R.string.rate_message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String packageName = activity.getPackageName();
				Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
				IntentHelper.launchIntent(activity, primaryIntent, spareIntent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}
