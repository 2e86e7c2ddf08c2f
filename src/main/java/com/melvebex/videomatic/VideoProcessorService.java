/*
 * Applies one effect to a video in a started service. onStartCommand reads EffectInfo and
 * SessionInfo from the intent, opens an FFmpeg grabber on the input at the session's output
 * resolution and a recorder that copies the grabber's settings, then runs VideoProcessingRunnable
 * on a new thread. That thread passes each image through the Effect and records it, saves preview
 * thumbnails, and periodically broadcasts the session and refreshes the foreground notification. A
 * local broadcast or a recording failure sets mStopProcessingFlag, and the output is then deleted;
 * on success the output is saved to the gallery and its path stored in preferences.
 */
package com.melvebex.videomatic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;
import com.melvebex.io.FileHelper;
import com.melvebex.javacv.FFmpegFrameGrabber;
import com.melvebex.javacv.FFmpegFrameRecorder;
import com.melvebex.javacv.Frame;
import com.melvebex.javacv.FrameGrabber;
import com.melvebex.javacv.FrameRecorder;
import com.melvebex.media.VideoMediaHelper;
import com.melvebex.util.Log;
import com.melvebex.videomatic.effects.Effect;
import com.melvebex.videomatic.effects.EffectInfo;
import com.melvebex.videomatic.effects.EffectsFactory;

import java.io.File;

public class VideoProcessorService extends Service {
	
	private static final String TAG = VideoProcessorService.class.getSimpleName();
	
	private Effect      							mEffect = null;
	private EffectInfo 							mEffectInfo = null;
	private FFmpegFrameGrabber 					mGrabber;
	private FFmpegFrameRecorder 				mRecorder;
	private VideoProcessingRunnable 			mProcessingRunnable = null;
	/**
	 * Set in startProcessing; while it is true, onStartCommand ignores new requests, and the
	 * worker loop runs only while it stays true.
	 */
	private boolean 							mRunProcessingThread = false;
	private SessionInfo 						mSessionInfo = null;
	/**
	 * Set by the cancel broadcast, a record failure or a grab failure; it ends the loop and sends
	 * run() down the cancel path, which deletes the output.
	 */
	private boolean 							mStopProcessingFlag = false;
	/**
	 * This starts from the audio probe of the input and is cleared when the recorder has to fall
	 * back to video only, so the loop stops asking for audio the recorder cannot take.
	 */
	private boolean								mGrabAudio = false;
   
    /**
     * Any local broadcast with the video_service_broadcast action is a stop request; the receiver
     * is registered in onStartCommand and unregistered in onDestroy.
     */
    private BroadcastReceiver 					mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d(TAG, "BroadcastReceiver.onReceive()");
			mStopProcessingFlag = true;
		}
	};
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.v(TAG, "onStartCommand()");

		// A second start while a video is processing only logs, and it leaves the running
		// session's fields untouched.
		if (mRunProcessingThread)
			Log.w(TAG, "Service is processing another video");
		else{
			
			mEffectInfo = intent.getParcelableExtra("effect");
			mSessionInfo = intent.getParcelableExtra("session");
		
			IntentFilter filter = new IntentFilter();
			filter.addAction(getString(R.string.video_service_broadcast));
			LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
			
			if (mSessionInfo.getInputAbsolutePath() != null && new File(mSessionInfo.getInputAbsolutePath()).exists())
			{
				File outputDir = FileHelper.GetVideoStorageDir("Videomatic");
				if (outputDir != null && outputDir.exists())
				{
											
					// The probe result decides whether the first recorder attempt includes audio.
					mGrabAudio = VideoMediaHelper.TestVideoAudio(mSessionInfo.getInputAbsolutePath());
							
					try {
						// The grabber must start first, because startRecorder copies size,
						// rotation, frame rate, bitrate and audio settings from it.
						startGrabber();
					} catch (com.melvebex.javacv.FrameGrabber.Exception e){
												
						Log.e(TAG, e.getLocalizedMessage());
								
						Toast.makeText(getApplicationContext(), "Video codec not supported", Toast.LENGTH_LONG).show();
						
						FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
						
						this.stopSelf();
						
						return Service.START_NOT_STICKY;
					}
					
					try {
						
						// The first attempt records with audio; on failure the half-built recorder
						// is closed and a video-only retry follows, and a second failure deletes
						// the output and stops the service.
						startRecorder(true);
					} 
					catch (com.melvebex.javacv.FrameRecorder.Exception e) 
					{
						Log.e(TAG, e.getLocalizedMessage());
							
						stopRecorder();
						try {
							
							startRecorder(false);
							mGrabAudio = false;
						} 
						catch (com.melvebex.javacv.FrameRecorder.Exception ex) {
							
							Log.e(TAG, ex.getLocalizedMessage());
							
							Toast.makeText(getApplicationContext(), getString(R.string.videomatic_video_input_error), Toast.LENGTH_LONG).show();
							
							FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
							
							this.stopSelf();
							
							return Service.START_NOT_STICKY;
						}				
					} 
					
					
					// The grabber's rotation is copied into the session, which every
					// sendSessionBroadcast carries to listeners.
					mSessionInfo.setPreviewThumbRotation(mGrabber.getRotation());
									
					mEffect = EffectsFactory.Create(this, mEffectInfo);		
					
					try {
						
						startProcessing();
											
					} 
					catch (com.melvebex.javacv.FrameGrabber.Exception e) {
									
						Log.e(TAG, e.getLocalizedMessage());
					} catch (com.melvebex.javacv.FrameRecorder.Exception e) {
						
						Log.e(TAG, e.getLocalizedMessage());
					}
				}
				else
				{
					Log.e(TAG, "Output Directory doesn't exists");
					
					this.stopSelf();
				}
			}
			else
			{
				Log.e(TAG, "Input video doesn't exists");
				
				this.stopSelf();
			}
		}
		
		// We don't want the service to be restarted if the process is killed due to low memory
	    return Service.START_NOT_STICKY;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		
		Log.v(TAG, "onBind()");
		
		return null;
	}
	
	
	@Override
    public void onDestroy() {
    	
		Log.v(TAG, "onDestroy()");    	
		
		stopGrabber();
		stopRecorder();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		
		// In case we have a system shutdown or just killed if there is an unfinished
		// session we need to remove half cooked file
		if (mSessionInfo != null && !mSessionInfo.hasEndedSuccessfully()){
			Log.w(TAG, "Process ended with error on service destroyed");

			FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
		}
		
		super.onDestroy();
    }

	
	@Override
	public void onLowMemory(){
		 
		Log.w(TAG, "onLowMemory()");
	}
	
	
//----------------------------------------------------------------------------------------------------------------------------------
// aux methods
//----------------------------------------------------------------------------------------------------------------------------------
	private void sendSessionBroadcast()
	{
		// Listeners get the current EffectInfo and SessionInfo; the worker sends this at start,
		// about once per elapsed unit, and at the end.
		Intent intent = new Intent();
		intent.setAction(getString(R.string.video_processing_broadcast));
		intent.putExtra("effect", mEffectInfo);
		intent.putExtra("session", mSessionInfo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	
	private void sendGoogleAnalyticsEvent(boolean aCanceled, boolean aError, String aEffectName, Long aSessionTime){
		
		// Test devices send no analytics.
		if (!Videomatic.IsTestDevice(this)){
		
			GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
			if (ga != null){
				
				Tracker tracker = ga.getTracker(getString(R.string.ga_trackingId));
				if (tracker != null){
					
					Log.d(TAG, "Google Analytics event created");
					// Cancel outranks error when choosing the action: (false, true) gives
					// "video_processed_with_errors" and (true, false) gives
					// "video_processing_canceled".
					tracker.send(MapBuilder.createEvent(
							"app_interaction",  // Event category (required)
			                aCanceled ? "video_processing_canceled" : aError ? "video_processed_with_errors" : "video_processed_successfully",  // Event action (required)
			                aEffectName,  // Event label
			                aSessionTime)
			                
			            	.build());
				}
			}
		}
	}
	
	
	@SuppressLint("InlinedApi")
	private void startForeground() {
		
		Log.v(TAG, "startForeground()");
				
		// The activity is addressed by an action string equal to PreviewActivity's class name.
		Intent resultIntent = new Intent(PreviewActivity.class.getName());
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, resultIntent, 0);
			
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setTicker("Videomatic")
				.setContentTitle("Videomatic")
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent);
					
		if (mSessionInfo != null){
			// The fraction from percentageCompleted is shown as a percentage; 0.4253 becomes
			// "42.53% completed".
			builder.setContentText(String.format("%3.2f%% %s", mSessionInfo.percentageCompleted() * 100, getString(R.string.completed)));
		}
				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		}
								
		final Notification notification = builder.build();
	   	// A fixed id taken from TAG's hash means each progress refresh replaces the same
	   	// notification instead of adding a new one.
	   	startForeground(TAG.hashCode(), notification);	
	}
	

	private void startGrabber() throws FrameGrabber.Exception {
		
		Log.v(TAG, "startGrabber()");
		
		// Pre-load frame grabber for further processing
		mGrabber = FFmpegFrameGrabber.createDefault(mSessionInfo.getInputAbsolutePath());
		
		// The grabber hands out frames already scaled to the session's output size and in the
		// image mode the effect expects.
		Pair<Integer, Integer> resolution = mSessionInfo.getOutputResolution();		
		mGrabber.setImageWidth(resolution.first);
		mGrabber.setImageHeight(resolution.second);
		mGrabber.setImageMode(mEffectInfo.getImageMode());
		
		mGrabber.start();
	}

		
	private void startRecorder(boolean aUseAudio) throws FrameRecorder.Exception {
		
		Log.v(TAG, "startRecorder()");

		// Any existing output is removed first, including a partial file left by a failed audio
		// attempt before the video-only retry.
		FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
		
		mRecorder = FFmpegFrameRecorder.createDefault(
				mSessionInfo.getOutputAbsolutePath(),
				mGrabber.getImageWidth(), mGrabber.getImageHeight());
		mRecorder.setRotation(mGrabber.getRotation());
		mRecorder.setFormat(mSessionInfo.getOutputAbsolutePath());
		mRecorder.setFrameRate(mGrabber.getFrameRate());
		
		int videoBitrate = mGrabber.getVideoBitrate();
		// The bitrate is copied only when the grabber reports a positive value; otherwise the
		// recorder keeps its default.
		if (videoBitrate > 0)
			mRecorder.setVideoBitrate(videoBitrate);
		
		Log.d(TAG, "bit rate " + mGrabber.getAudioBitrate());
		Log.d(TAG, "channels " + mGrabber.getAudioChannels());
		Log.d(TAG, "format " + mGrabber.getSampleFormat());
		Log.d(TAG, "sample rate " + mGrabber.getSampleRate());
		Log.d(TAG, "codec name " + mGrabber.getAudioCodecName());
		
		if (aUseAudio){
			mRecorder.setAudioChannels(mGrabber.getAudioChannels());
			mRecorder.setAudioBitrate(mGrabber.getAudioBitrate());
			mRecorder.setSampleFormat(mGrabber.getSampleFormat());
			mRecorder.setSampleRate(mGrabber.getSampleRate());
		}
		
		mRecorder.setMetadata("title", mSessionInfo.getOutputTitle());
		mRecorder.setMetadata("description", mSessionInfo.getOutputDescription());
		
		mRecorder.start();
	}
	
	
	public void startProcessing() throws FrameGrabber.Exception, FrameRecorder.Exception {
		
		Log.v(TAG, "startProcessing()");
		 	
		// The notification is posted before the thread starts, so the service is in the foreground
		// for the whole loop.
		startForeground();

		mRunProcessingThread = true;
		mProcessingRunnable = new VideoProcessingRunnable();
		new Thread(mProcessingRunnable).start();
	}

	
	private void stopGrabber(){
		
		Log.v(TAG, "stopGrabber()");
		
		// This is safe to call repeatedly: run() and onDestroy both call it, and the second call
		// finds null; if stop throws, release is skipped.
		if (mGrabber != null){
			try{
				mGrabber.stop();
				mGrabber.release();
			}
			catch(FrameGrabber.Exception e){
				e.printStackTrace();
			}
		}
		mGrabber = null;
	}

	
	private void stopRecorder(){
		
		Log.v(TAG, "stopRecorder()");
		
		if (mRecorder != null){
			
			try {
				mRecorder.stop();
				mRecorder.release();
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			}
			mRecorder = null;
		}
	}
	
	
//----------------------------------------------------------------------------------------------------------------------------------
// VideoProcessingRunnable class
//----------------------------------------------------------------------------------------------------------------------------------    
	class VideoProcessingRunnable implements Runnable{
	    
		public void run(){
			
			Log.v(TAG, "VideoProcessingRunnable.run()");
						
			sendSessionBroadcast();
			
			// This raises the cap of the thread group first, because a thread's priority is
			// limited by its group's maximum.
			Thread.currentThread().getThreadGroup().setMaxPriority(Thread.MAX_PRIORITY);
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
			Frame frame = null;
			int frameCount = 0;
			// The total frame count is passed to onStarted so the session can compute
			// percentageCompleted.
			int totalFrames = mGrabber.getLengthInFrames();
			long thumbnailTriggerTime = -1;
			long notificationTriggerTime = -1;
			
			mSessionInfo.onStarted(totalFrames);
									
			try {		
						
				do
				{
					// A null frame ends the loop and counts as normal completion.
					frame = mGrabber.grabFrame(true, mGrabAudio);
	
					if (frame != null){
						
						opencv_core.IplImage iplImage = frame.image;
						// Frames without an image, such as audio-only frames, skip the effect and
						// the frame count but are still recorded.
						if (iplImage != null){
															
							iplImage = mEffect.processFrame(iplImage);
							frame.image = iplImage;
																					
							frameCount++;
							
							// Save a preview thumbnail every few seconds
							if (mSessionInfo.timeElapsed() > thumbnailTriggerTime && iplImage != null)
							{
								thumbnailTriggerTime = mSessionInfo.timeElapsed() + 5;
								opencv_highgui.cvSaveImage(Videomatic.PREVIEW_THUMB_PATH, iplImage);
							}
						}
							
						try {
							
							mRecorder.record(frame);

						} catch (FrameRecorder.Exception e) {
							
							Log.e(this, e.getLocalizedMessage());
							// A write failure does not throw out of the loop; the flag ends it and
							// routes the session to the cancel path.
							mStopProcessingFlag = true;
						}
					}
						
					mSessionInfo.onUpdated(frameCount);

					// This trigger also starts at -1, so status goes out on the first pass and
					// then when timeElapsed passes the last value plus 1.
					if (mSessionInfo.timeElapsed() > notificationTriggerTime){
						
						notificationTriggerTime = mSessionInfo.timeElapsed() + 1;
							
						// Broadcast message periodically to notify the status of the processing to whoever in the app is interested
						sendSessionBroadcast();
								
						// Update Progress Notification
						startForeground();	
					}
				}
				while (mRunProcessingThread && frame != null && !mStopProcessingFlag);
				
			} 
			catch (FrameGrabber.Exception e) {
						
				// Because the flag is set here, the code after the loop also takes its stop
				// branch, which sends a canceled event as well and deletes the output again.
				Log.e(TAG, e.getLocalizedMessage());
				sendGoogleAnalyticsEvent(false, true, getString(mEffectInfo.nameId), mSessionInfo.timeElapsed() * 1000L);
				mStopProcessingFlag = true;
							
				FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
			}
	
			// Both ends are closed before the output is deleted or handed to the gallery.
			stopGrabber();
			stopRecorder();
						
		    try {
		    	Thread.sleep(100);
		    } catch (InterruptedException e) {
		    	Log.e(TAG, e.getLocalizedMessage());
		    }
	    	    	
			if (mStopProcessingFlag)
			{
				Log.d(TAG, "Stop processing requested");
				
				sendGoogleAnalyticsEvent(true, false, getString(mEffectInfo.nameId), mSessionInfo.timeElapsed() * 1000L);
				
				FileHelper.Delete(mSessionInfo.getOutputAbsolutePath());
			}
			else
			{
				Log.v(TAG, "Processing finished successfully");
				
				sendGoogleAnalyticsEvent(false, false, getString(mEffectInfo.nameId), mSessionInfo.timeElapsed() * 1000L);
				
				// Setting the count to the total makes onEnded report full completion even when
				// the stream's frame count differed.
				frameCount = totalFrames;
				
				Pair<Integer, Integer> resolution = mSessionInfo.getOutputResolution();
				VideoMediaHelper.SaveToGallery(getApplicationContext(), mSessionInfo.getOutputAbsolutePath(), resolution.first, resolution.second, mSessionInfo.getOutputTitle(), mSessionInfo.getOutputDisplayName(), mSessionInfo.getOutputDescription());

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The "video_processed" preference keeps the path of the most recent successful
				// output.
				settings
						.edit()
						.putString("video_processed",
								mSessionInfo.getOutputAbsolutePath()).commit();
			}
						
		    try {
		    	Thread.sleep(100);
		    } catch (InterruptedException e) {
		    	Log.e(TAG, e.getLocalizedMessage());
		    }
	        
			// onEnded runs before the final broadcast so listeners see the ended state.
			mSessionInfo.onEnded(frameCount);		
			
			sendSessionBroadcast();
			
			stopForeground(true);
			
			// stopSelf leads to onDestroy, whose stop calls find null handles and which deletes
			// the output unless the session reports a successful end.
			stopSelf();			
	    }	    
	}
}
