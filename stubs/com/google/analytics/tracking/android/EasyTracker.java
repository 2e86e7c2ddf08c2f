// A stand-in for Google Analytics v3's EasyTracker, used because no registry serves that SDK and
// tracking is not rebuilt here: it sends nothing anywhere. Each call is logged under the tag
// "EasyTracker", so tests can see it through ShadowLog.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Tracks when activities start and stop.
 */
public class EasyTracker {
	private static final String TAG = "EasyTracker";

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		return new EasyTracker();
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
