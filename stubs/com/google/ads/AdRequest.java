// A stand-in for the AdMob SDK's AdRequest, used because no registry serves that SDK and ads are
// not rebuilt here: a request carries nothing.
package com.google.ads;

/**
 * A request for an ad.
 */
public class AdRequest {

	/**
	 * Why an ad was not received. The stand-in never fails, so it names no codes.
	 */
	public enum ErrorCode {
	}
}
