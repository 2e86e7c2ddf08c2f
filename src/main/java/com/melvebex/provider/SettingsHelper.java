/*
 * Derives a device identifier by hashing the secure ANDROID_ID setting with MD5 and rendering the
 * digest as 32 uppercase hex characters; returns null when the setting is absent.
 */
package com.melvebex.provider;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SettingsHelper {
  public static String GetDeviceID(Context aContext) {
  	final String lAndroidID = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
  	
  	String lHashString = null;
  	if (lAndroidID != null) {
  		try {
    	  /**
      	 * Prepare the MD5 crypto.
      	 */
    		final MessageDigest lDigest  = MessageDigest.getInstance("MD5");
      	if (lDigest != null) {
      		lDigest.update(lAndroidID.getBytes(), 0, lAndroidID.length());
      		
      		// Signum 1 reads the digest as unsigned, and %032X pads with leading zeros so a digest
      		// starting with zero bytes still gives 32 characters.
      		final BigInteger lHash = new BigInteger(1, lDigest.digest());
      		lHashString = String.format("%032X", lHash);
      	}
  		} catch (NoSuchAlgorithmException e) {
  			lHashString = lAndroidID.substring(0, 32);
  		}
  	}
  	
  	return lHashString;
  }
}
