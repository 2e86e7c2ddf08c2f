/*
 * Opens fixed pages on several social sites by building ACTION_VIEW intents; no state is kept, and
 * each method needs only the context to launch from. openBlogger and openCurrents start a single
 * web intent directly. The other six build an app-scheme intent plus a web intent and hand both to
 * IntentHelper.launchIntent. None of the intents sets FLAG_ACTIVITY_NEW_TASK, so callers should
 * pass an Activity context, as AboutDialog does.
 */
package com.melvebex.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvebex.content.IntentHelper;

/**
 * Static class. Its function is to start the activity for
 * the social network specified.
 */
public final class SocialHelper {
	/**
	 * Calls startActivity directly, so if no installed app handles the URI, Android throws
	 * ActivityNotFoundException to the caller; openCurrents behaves the same way.
	 */
	public static void openBlogger(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.examplecompany.example"));
		context.startActivity(intent);
	}
	
	public static void openCurrents(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/producer/editions/EDITION_ID/examplecompany"));
		context.startActivity(intent);
	}
	
	public static void openFacebook(Context context) {
		Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/ExampleCompany/000000000000000"));
        // Both intents are built before the call; which one is started, and what happens when
        // neither resolves, is left to IntentHelper.launchIntent. The same pattern repeats in
        // every method below.
        IntentHelper.launchIntent(context, primaryIntent, spareIntent);
	}
	
	public static void openGooglePlus(Context context) {
		Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mgc://000000000000000000000"));
		Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000"));
		IntentHelper.launchIntent(context, primaryIntent, spareIntent);
	}
	
	public static void openPinterest(Context context) {
		Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://examplecompany"));
		Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pinterest.com/examplecompany/"));
		IntentHelper.launchIntent(context, primaryIntent, spareIntent);
	}
	
	public static void openLinkedin(Context context) {
		Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://#company/000000000")); 
		Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/company/examplecompany"));  
		IntentHelper.launchIntent(context, primaryIntent, spareIntent);
	}
	
	public static void openTwitter(Context context) {
		Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://examplecompany"));
		Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/examplecompany"));
		IntentHelper.launchIntent(context, primaryIntent, spareIntent);
	}
	
	public static void openYoutube(Context context) {
		Intent primaryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("youtube://examplecompanyVideos"));
		Intent spareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/examplecompanyVideos"));
		IntentHelper.launchIntent(context, primaryIntent, spareIntent);
	}
}
