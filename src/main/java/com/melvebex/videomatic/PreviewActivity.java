/*
 * Shows the live progress of a run in VideoProcessorService. It listens for local broadcasts whose
 * action is R.string.video_processing_broadcast and that carry "effect" and "session". Each
 * broadcast refreshes the labels and the thumbnail, and an ended session sets RESULT_OK or
 * RESULT_CANCELED and finishes the activity. Back or the cancel menu item asks for confirmation
 * and then sends R.string.video_service_broadcast. After a successful run, onDestroy shows a
 * summary toast and posts a notification that opens the output video.
 */
package com.melvebex.videomatic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.melvebex.app.ServiceHelper;
import com.melvebex.content.IntentHelper;
import com.melvebex.io.BitmapHelper;
import com.melvebex.io.FileHelper;
import com.melvebex.util.Log;
import com.melvebex.videomatic.effects.EffectInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import junit.framework.Assert;

public class PreviewActivity extends SherlockFragmentActivity implements AdListener {

	/**
	 * Set true in onCreate once the receiver is registered, and false in onDestroy. Other code
	 * reads it through isActive.
	 */
	private static boolean sActive = false;
	
	private InterstitialAd mAd;
    private EffectInfo mEffectInfo;
	private TextView mFPSLabel;
	private TextView mFramesLabel;
	private TextView mResolutionLabel;
	private SessionInfo mSessionInfo;
	private TextView mStatusLabel;
	private ImageView mThumbView;
	private TextView mTimeElapsedLabel;
	private TextView mTimeLeftLabel;

	/**
	 * Each broadcast replaces both the stored effect and the session snapshot, so onDestroy
	 * reports on the last one received.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(this, "onReceive()");

			mEffectInfo = intent.getParcelableExtra("effect");
			mSessionInfo = intent.getParcelableExtra("session");
			Assert.assertNotNull(mSessionInfo);

			// For example, 12.5 FPS prints as "[12.50 FPS]".
			mFPSLabel.setText(String.format("[%3.2f FPS]", mSessionInfo.getFPS()));
			mFramesLabel.setText(String.format("%d / %d", mSessionInfo.framesProcessed(), mSessionInfo.frames()));

			Pair<Integer, Integer> out_res = mSessionInfo.getOutputResolution();
			mResolutionLabel.setText(String.format("[%d x %d]", out_res.first, out_res.second));

			// percentageCompleted is scaled by 100 and truncated, so 0.456 shows as "45%".
			mStatusLabel.setText(String.format("%d%%", (int) (mSessionInfo.percentageCompleted() * 100)));

			int timeElapsed = mSessionInfo.timeElapsed();
			// Whole seconds are split into minutes and seconds, so 125 becomes "2:05".
			int min = timeElapsed / 60;
			int sec = timeElapsed % 60;

			if (FileHelper.Exists(Videomatic.PREVIEW_THUMB_PATH)) {
				updateThumb();
			}

			mTimeElapsedLabel.setText(String.format("%d:%02d", min, sec));

			int timeLeft = mSessionInfo.timeLeft();
			// Only estimates under 10 hours (36000 s) update the label. Larger values leave the
			// previous text.
			if (timeLeft < 10 * 3600) {
				min = timeLeft / 60;
				sec = timeLeft % 60;

				mTimeLeftLabel.setText(String.format("%d:%02d", min, sec));
			}

			if (mSessionInfo.hasEnded()) {
				// Success needs both the session's flag and an existing output file. Otherwise any
				// partial output is deleted and the result is RESULT_CANCELED.
				if (mSessionInfo.hasEndedSuccessfully() && FileHelper.Exists(mSessionInfo.getOutputAbsolutePath())) {
					PreviewActivity.this.setResult(RESULT_OK);
				} else {
					PreviewActivity.this.setResult(RESULT_CANCELED);
					Log.w(this, "Session didn't end successfully");
					FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
				}				
				PreviewActivity.this.finish();
			}
		}

		private void updateThumb() {
			Log.v(this, "updateThumb()");
			try {
			    // Decodes at least the configured minimum, or the view's larger side if that is
			    // bigger, so a view not yet laid out (0 by 0) still gets a usable size.
			    final int maxDim = Math.max(getResources().getInteger(R.integer.frame_minimum_dim), Math.max(mThumbView.getWidth(), mThumbView.getHeight()));

			    // Decoding runs off the main thread, and the bitmap is posted back to the view,
			    // because views may only be touched on the UI thread.
			    new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							Bitmap thumb = BitmapHelper.decode(Videomatic.PREVIEW_THUMB_PATH, maxDim, maxDim);
							if ( thumb != null ){
								thumb = BitmapHelper.RotateBitmap(thumb, mSessionInfo.getPreviewThumbRotation());
							}
							if ( thumb != null ){
								final Bitmap fthumb = thumb;
								mThumbView.post(new Runnable(){
									@Override
									public void run() {
										mThumbView.setImageBitmap(fthumb);
									}				    			
								});
							}
						} catch (FileNotFoundException e) {
							Log.e(this, e.getLocalizedMessage());
						} catch (OutOfMemoryError e) {
							Log.e(this, e.getLocalizedMessage());
						}			    					
					}
			    	
			    }).start();

			} catch (Exception e) {
				Log.e(this, e.getLocalizedMessage());
			}
		}
		
	};


	@Override
	public void onDestroy() {
		Log.v(this, "onDestroy()");
		
		// Matches the registration in onCreate, so no broadcast reaches a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		sActive = false;
		
		// Only a session that ended successfully produces the toast and the notification.
		if ( mSessionInfo == null ) {
			Log.w(this, "Session is null");
		} else if ( mSessionInfo.hasEnded() == false ) {
			Log.w(this, "Activity destroyed but session has not ended");
		} else if ( mSessionInfo.hasEndedSuccessfully() ) {
			// Locale.ROOT keeps the decimal point the same on every device locale. FPS is frames
			// over elapsed seconds as float division, so 300 frames in 60 s gives 5.00.
			String txt = String.format(Locale.ROOT, 
					"Effect:%s time:%d:%02d frames:%d FPS:%4.2f", 
					getString(mEffectInfo.nameId), 
					mSessionInfo.timeElapsed()/60, 
					mSessionInfo.timeElapsed()%60, 
					mSessionInfo.framesProcessed(), 
					((float)mSessionInfo.framesProcessed()/mSessionInfo.timeElapsed())
					);
            Toast toast = Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG);
            toast.show();
			
			File file = new File(mSessionInfo.getOutputAbsolutePath());
			if ( file.exists() ){
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSessionInfo.getOutputAbsolutePath()));    
		        intent.setDataAndType(Uri.fromFile(file), "video/*");
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        
		        // The notification is posted only when some app can play the video.
		        if ( IntentHelper.IsIntentAvailable(this, intent) ){
		        
					final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
				    final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
										.setSmallIcon(R.drawable.ic_launcher)
										.setContentTitle( getResources().getString(R.string.app_name) )
										.setContentText( getString(R.string.videomatic_video_processed_successfully) );
					builder.setContentIntent(contentIntent);
														
					final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					builder.setAutoCancel(true);
					
					// The ID comes from the class name, so each new notification replaces the
					// previous one from this screen.
					int id = PreviewActivity.class.getName().hashCode();
					
					final Notification notification = builder.build();
					manager.notify(id, notification);
		        }
				
			}
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(this, "onCreate()");
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.preview);
	    getSupportActionBar().setTitle(R.string.videomatic_processing_video);
			
		mFPSLabel = (TextView) findViewById(R.id.fps);
		Assert.assertNotNull(mFPSLabel);
		mFramesLabel = (TextView) findViewById(R.id.frames);
		Assert.assertNotNull(mFramesLabel);
		mResolutionLabel = (TextView) findViewById(R.id.resolution);
		Assert.assertNotNull(mResolutionLabel);
		mStatusLabel = (TextView) findViewById(R.id.label_status);
		Assert.assertNotNull(mStatusLabel);
		mThumbView = (ImageView) findViewById(R.id.thumb);
		Assert.assertNotNull(mThumbView);
		mTimeElapsedLabel = (TextView) findViewById(R.id.time_elapsed);
		Assert.assertNotNull(mTimeElapsedLabel);
		mTimeLeftLabel = (TextView) findViewById(R.id.time_left);
		Assert.assertNotNull(mTimeLeftLabel);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( getString(R.string.video_processing_broadcast) );
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

		sActive = true;

		// With no service running there is nothing to watch, so the screen closes at once, and
		// onDestroy still unregisters the receiver.
		if ( ServiceHelper.IsServiceRunning(this, VideoProcessorService.class) == false ){
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v(this, "onCreateOptionsMenu()");
		
		this.getSherlock().getMenuInflater().inflate(R.menu.preview, menu);	    
	    return true;
	}
		
	@Override
    public void onStart(){
		super.onStart();
		Videomatic.StartTracking(this);
    }

	@Override
	public void onStop(){
		super.onStop();
		Videomatic.StopTracking(this);
	}
	
	/**
	 * Asks the service to stop and sets the result, but does not finish. The receiver finishes the
	 * activity when a broadcast reports the session has ended.
	 */
	private void cancel(){
		Log.v(this, "cancel()");

		Intent intent = new Intent();
		intent.setAction(getString(R.string.video_service_broadcast));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		setResult(RESULT_CANCELED);
	}
	
	@SuppressLint("InlinedApi")
	private void confirmCancel(){
		Log.v(this, "confirmCancel()");

		AlertDialog.Builder builder = null;
		// A Holo-themed dialog is used above Honeycomb. The lint suppression covers that newer
		// style constant.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ){
		    builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
		} else {
		    builder = new AlertDialog.Builder(this);
		}		
		// Not cancelable, so only the two buttons close it.
		builder.setCancelable(false);
        builder.setTitle(getString(R.string.videomatic_cancel_video_processing));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	cancel();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
	}
	
	public static boolean isActive() {
		Log.v(PreviewActivity.class, "isActive()");
		return sActive;
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.v(this, "onDismissScreen()");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.v(this, "onFailedToReceiveAd()");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     Log.v(this, "onKeyDown()");
	     boolean ret;
	        switch (keyCode)
	        {
	            // Back is intercepted, so leaving this screen always goes through the cancel
	            // confirmation.
	            case KeyEvent.KEYCODE_BACK: {
	            	confirmCancel();
	            	ret = true;
	            	break;
	            }
	            default:{
	            	ret = super.onKeyDown(keyCode, event);
	            }
	        }
	        return ret;    
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.v(this, "onLeaveApplication()");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(this, "onOptionsItemSelected()");
		switch (item.getItemId()) {
			case R.id.about: AboutDialog.Show(this); break;
			case R.id.rate: AppRaterDialog.Show(this); break;
			case R.id.cancel: {
				Log.v(this, "Cancel option selected");
				
				confirmCancel();

				break;
			}
			default: Log.e(this, "Unknown option"); break;
		}

		return true;
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.v(this, "onPresentScreen()");
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.v(this, "onReceiveAd()");

		// Shows the ad only when the loaded ad is the one held in mAd.
		if ( mAd == ad ){
		    mAd.show();
		}
	}
	
}
