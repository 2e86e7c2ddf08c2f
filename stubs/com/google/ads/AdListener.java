// A stand-in for the AdMob SDK's AdListener, used because no registry serves that SDK and ads are
// not rebuilt here.
package com.google.ads;

/**
 * Told what happens to an ad.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
