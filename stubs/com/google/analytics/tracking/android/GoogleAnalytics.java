// A stand-in for Google Analytics v3's GoogleAnalytics, used because no registry serves that SDK
// and tracking is not rebuilt here: its trackers send nothing anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Hands out trackers.
 */
public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/**
	 * @param trackingId The property the hits would go to.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
