// A stand-in for the AdMob SDK's InterstitialAd, used because no registry serves that SDK and ads
// are not rebuilt here: loadAd reports a received ad at once, and show() displays nothing. Each
// call is logged under the tag "InterstitialAd", so tests can see it through ShadowLog.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

/**
 * A full-screen ad.
 */
public class InterstitialAd implements Ad {
	private static final String TAG = "InterstitialAd";

	private final String mUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Activity activity, String unitId) {
		mUnitId = unitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Reports a received ad to the listener, on the caller's thread.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.d(TAG, "loadAd " + mUnitId);
		if (mAdListener != null) {
			mAdListener.onReceiveAd(this);
		}
	}

	/**
	 * Displays nothing.
	 */
	public void show() {
		Log.d(TAG, "show " + mUnitId);
	}
}
