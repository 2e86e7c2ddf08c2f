// A stand-in for Google Analytics v3's Tracker, used because no registry serves that SDK and
// tracking is not rebuilt here: send() sends nothing anywhere. Each hit is logged under the tag
// "Tracker", so tests can see it through ShadowLog.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits to one property.
 */
public class Tracker {
	private static final String TAG = "Tracker";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.d(TAG, "send " + mTrackingId + " " + hit);
	}
}
