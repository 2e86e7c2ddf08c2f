package com.melvebex.videomatic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melvebex.social.SocialHelper;

public class AboutDialog extends SherlockFragmentActivity {
	
	/**
	 * Starts AboutDialog as a new activity on the caller's task.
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
	
	/**
	 * The handlers are public with one View parameter, the signature layout onClick attributes
	 * need. Renaming one means updating the layout too.
	 */
	public void connectWithBlogger(View destination) {
		SocialHelper.openBlogger(this);	
	}
	
	public void connectWithCurrents(View destination) {
		SocialHelper.openCurrents(this);
	}

	public void connectWithFacebook(View destination) {
		SocialHelper.openFacebook(this);	
	}

	public void connectWithGooglePlus(View destination) {
		SocialHelper.openGooglePlus(this);
	}

	public void connectWithLinkedin(View destination) {	   
		SocialHelper.openLinkedin(this);
	}

	public void connectWithPinterest(View destination) {
		SocialHelper.openPinterest(this);
	}

	public void connectWithTwitter(View destination) {
	    SocialHelper.openTwitter(this);
	}

	public void connectWithYoutube(View destination) {	
	    SocialHelper.openYoutube(this);
	}

	public void cancel(View source) {
		// Closes the screen without setting a result.
		AboutDialog.this.finish();
	}
}
