/*
 * Shows the about screen as an activity whose buttons link to social sites. Each public method
 * taking a View has the signature Android expects for android:onClick handlers and passes this
 * activity to the matching SocialHelper method; cancel closes the screen.
 */
package com.melvebex.videomatic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melvebex.social.SocialHelper;

public class AboutDialog extends SherlockFragmentActivity {
	
	/**
	 * Starts a new instance from any activity with an explicit intent and returns at once; no
	 * result is delivered back.
	 */
	public static void Show(Activity activity) {
		Intent intent = new Intent(activity, AboutDialog.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.about);
		setContentView(R.layout.about);
	}
	
	public void connectWithBlogger(View source) {
		SocialHelper.openBlogger(this);	
	}
	
	public void connectWithCurrents(View source) {
		SocialHelper.openCurrents(this);
	}

	public void connectWithFacebook(View source) {
		SocialHelper.openFacebook(this);	
	}

	public void connectWithGooglePlus(View source) {
		SocialHelper.openGooglePlus(this);
	}

	public void connectWithLinkedin(View source) {	   
		SocialHelper.openLinkedin(this);
	}

	public void connectWithPinterest(View source) {
		SocialHelper.openPinterest(this);
	}

	public void connectWithTwitter(View source) {
	    SocialHelper.openTwitter(this);
	}

	public void connectWithYoutube(View source) {	
	    SocialHelper.openYoutube(this);
	}

	public void cancel(View source) {
		AboutDialog.this.finish();
	}
}
