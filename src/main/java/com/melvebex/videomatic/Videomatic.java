/*
 * Sets up process-wide state when the application starts, and offers static helpers that
 * activities call for ads and analytics. onCreate decides test mode from the debuggable flag of
 * the installed package and sets the log level. It also derives the cache and preview-thumbnail
 * paths from the cache directory. The static fields it writes are read by the other helpers, so
 * they hold their defaults until onCreate has run, which Android does before any activity is
 * created. On debuggable builds the ad and tracking helpers skip their network calls.
 */
package com.melvebex.videomatic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.melvebex.io.FileHelper;
import com.melvebex.util.Log;

import java.io.File;

public class Videomatic extends Application
{
	// ########## Defines ##########
	public static final int LOG_LEVEL = Log.VERBOSE;
	
	public static String CACHE_PATH;
	public static String PREVIEW_THUMB_PATH;
	
	private static final String TAG = Videomatic.class.getName();

	// ########## Methods ##########
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.v(TAG, "onCreate()");
		
		Videomatic.TEST_MODE = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (Videomatic.TEST_MODE)
		{
			// Raise the log level on test devices
			Log.LOG_LEVEL = Log.VERBOSE;
		}
		
		Videomatic.CACHE_PATH = FileHelper.GetCacheDir(this).getAbsolutePath();
		// Builds one fixed file path inside the cache directory, e.g. <cache>/preview_thumb.jpg.
		Videomatic.PREVIEW_THUMB_PATH = Videomatic.CACHE_PATH + File.separator + "preview_thumb.jpg";
		
		// Log level depends on whether the app is debuggable
		boolean debuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		// This last assignment decides the level, replacing the value set above.
		Log.LOG_LEVEL = debuggable ? Log.VERBOSE2 : Log.SUPPRESS_ALL;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged()");
    }
	
	public static boolean TEST_MODE = false;
	/**
	 * Returns the flag computed in onCreate; the context argument is not read.
	 */
	public static boolean IsTestDevice(Context context)
	{
		return TEST_MODE;
	}
	
	/**
	 * Builds an interstitial with the unit id from resources. A listener passed in by the caller
	 * gets all callbacks. With null, a default listener shows the ad as soon as it is received and
	 * ignores every other event.
	 */
	public static void LoadInterstitialAd(Activity activity, AdListener adListener)
	{
		Log.v(TAG, "LoadInterstitialAd()");
		
		final InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.admobUnitInterstitialId));
		
		if (adListener != null)
		{
			interstitialAd.setAdListener(adListener);
		}
		else
		{
			interstitialAd.setAdListener(new AdListener()
		    {
				@Override
		        public void onReceiveAd(Ad ad)
		        {
					if (ad == interstitialAd)
					{
						interstitialAd.show();
					}
		        }
		
		        @Override
		        public void onDismissScreen(Ad ad)
		        {
		        }
		
		        @Override
		        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
		        {
		        }
		
		        @Override
		        public void onLeaveApplication(Ad ad)
		        {
		        }
		
		        @Override
		        public void onPresentScreen(Ad ad)
		        {
		        }
		    });
		}
		
		AdRequest adRequest = new AdRequest();
		// On test devices the ad object is created but no request is made.
		if (!Videomatic.IsTestDevice(activity))
		{
			interstitialAd.loadAd(adRequest);
		}
	}
	
	public static void StartTracking(Activity activity)
	{
		// Start and stop are gated on the same flag, so in any one build either both run or
		// neither does.
		if (!Videomatic.IsTestDevice(activity))
		{
			EasyTracker.getInstance(activity).activityStart(activity);
		}
	}
	public static void StopTracking(Activity activity)
	{
		if (!Videomatic.IsTestDevice(activity))
		{
			EasyTracker.getInstance(activity).activityStop(activity);
		}
	}
}
