/*
 * Lets the user pick a source video from the camera or the gallery, validates it, shows one of its
 * frames as a preview, and then starts processing with an effect chosen from a horizontal strip of
 * icons. The chosen path is saved under "video_source_path" in the default shared preferences and
 * restored each time the options menu is built. Effects that have settings first go through
 * EffectConfigurationActivity, and its result calls startProcessing. startProcessing re-validates
 * the input, starts VideoProcessorService with the effect and session, and opens PreviewActivity.
 * onResume opens a finished video once, when a path is left under "video_processed".
 */
package com.melvebex.videomatic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.Lists;
import com.melvebex.app.ServiceHelper;
import com.melvebex.content.IntentHelper;
import com.melvebex.io.FileHelper;
import com.melvebex.media.VideoMediaHelper;
import com.melvebex.util.Log;
import com.melvebex.videomatic.effects.EffectInfo;
import com.melvebex.videomatic.effects.EffectsFactory;

import java.io.File;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Request codes tell the results apart in onActivityResult. PROCESS_VIDEO_REQUEST_CODE has no
	 * branch there, so its result only reaches the final log line.
	 */
	private static final Integer CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 6000;
	private static final Integer PICK_VIDEO_ACTIVITY_REQUEST_CODE = 6001;
	private static final Integer EFFECT_CONFIGURATION_ACTIVITY_REQUEST_CODE = 6002;
	private static final Integer PROCESS_VIDEO_REQUEST_CODE = 6003;
	private static final Integer SETTINGS_ACTIVITY_REQUEST_CODE = 6004;
	
	/**
	 * A list built from the factory's effects. onEffectSelected finds an entry by comparing each
	 * entry's localized name string with the tapped icon's tag.
	 */
	private List<EffectInfo> mEffects;
	private HorizontalScrollView mEffectsScrollView;
	private ImageView mPreviewImageView;
	private ProgressDialog mProgressDialog;
	/**
	 * Set when an icon is tapped, and replaced by the configured copy that
	 * EffectConfigurationActivity returns. It is the effect sent to the service.
	 */
	private EffectInfo mSelectedEffect;
	private View mSelectedEffectView;
	/**
	 * Holds the validated input path. The settings screen's result replaces it, and
	 * startProcessing rebuilds it after each run starts.
	 */
	private SessionInfo mSessionInfo;
	/**
	 * The Uri that the capture helper chose when it launched the camera. It is used when the
	 * camera's result carries no usable Uri.
	 */
	private Uri mVideoRecordedUri;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(this, "onCreate()");
		
	    // Window features must be requested before content is set. This one enables the title-bar
	    // spinner used on newer platforms by setProgressIndicatorVisibility.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);      
	    getSupportActionBar().setTitle(R.string.app_name);		
	    
	    mEffects = Lists.newArrayList(EffectsFactory.AvailableEffects());
	    mSessionInfo = new SessionInfo();
	    mEffectsScrollView = (HorizontalScrollView)findViewById(R.id.effects_scroll);	    
	    mPreviewImageView = (ImageView)findViewById(R.id.preview_image);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v(this, "onCreateOptionsMenu()");
		
	    getSupportMenuInflater().inflate(R.menu.main, menu);	    
	    
	    Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
	    // Hides the camera menu item when no installed activity can handle a video-capture intent.
	    if (IntentHelper.IsIntentAvailable(this, intent) == false){
	    	menu.findItem(R.id.camera).setVisible(false);
	    }
	    
	    /* 
	     * Perform some preprocessing
	     */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);        
        // Restores the last valid source. A missing key gives null, which just shows the "no
        // video" label.
        preprocessVideo(sp.getString("video_source_path", null));
	    	    	    
	    return true;
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		
		ServiceHelper.IsServiceRunning(this, VideoProcessorService.class);
		
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if ( sp.contains("video_processed") ){
	        String path = sp.getString("video_processed", null);
	        // The key is removed before the viewer opens, so each processed path opens only once.
	        sp.edit().remove("video_processed").commit();
	        
	        // The viewer opens only if the file still exists. A stale path is dropped silently.
	        if ( FileHelper.Exists(path) ){
				Intent intent = new Intent(this, VideoItemActivity.class);
				intent.putExtra("show_ad", true);
				intent.putExtra("path", path);
				this.startActivity(intent);
	        }
        }	
	}
	
	@Override
    public void onStart(){
		Log.v(this, "onStart()");
		super.onStart();
		Videomatic.StartTracking(this);
    }
	
	@Override
	public void onStop(){
		super.onStop();
		Videomatic.StopTracking(this);
	}

	private boolean preprocessVideo(Uri videoUri){
		Log.v(this, "preprocessVideo(Uri)");
		
		// Turns the picker's or the camera's content Uri into a file path for the String overload.
		String path = FileHelper.FilePathFromUri(this, videoUri);
	    return preprocessVideo(path);
	}

	private boolean preprocessVideo(String fullPath){
		Log.v(this, "preprocessVideo(String)");
		
		boolean result = false;
		View label = findViewById(R.id.no_video_layout);
		
		// Null paths, missing files and ".flv" files are rejected before any decoding. Only the
		// label is shown, and the session keeps its old path.
		if ( fullPath == null || !FileHelper.Exists(fullPath) || fullPath.endsWith(".flv") ){
			label.setVisibility(View.VISIBLE);
		} else {		
		    setProgressIndicatorVisibility(true);
	    
		    // Only a video that TestVideo accepts updates the preview, the stored preference and
		    // the session. The result is whatever setInputAbsolutePath returns.
		    if ( VideoMediaHelper.TestVideo(fullPath) ){
		    	Bitmap frame = VideoMediaHelper.GetFrame(fullPath);
		    	mPreviewImageView.setImageBitmap( frame );		    	
	        
		    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		    	sp.edit().putString("video_source_path", fullPath).commit();
		    	
		    	result = mSessionInfo.setInputAbsolutePath(fullPath);
		    }
		    
		    setProgressIndicatorVisibility(false);
		}
		
	    // The label follows the final result, so it also stays visible when TestVideo or
	    // setInputAbsolutePath fails.
	    label.setVisibility(result ? View.GONE : View.VISIBLE);
		return result;
	}

	private void setProgressIndicatorVisibility(boolean enabled){
		Log.v2(this, "setProgressIndicatorVisibility()");

		// Before Ice Cream Sandwich a spinner dialog is used. The null checks stop a second dialog
		// from stacking, and dismiss runs only when one is showing.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
    		if ( enabled && mProgressDialog == null ){
    			mProgressDialog = new ProgressDialog(this);
	            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            mProgressDialog.setMessage( getResources().getString(R.string.loading) );
	            mProgressDialog.show();
    		} else if ( enabled == false && mProgressDialog != null ){
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    		}
    	} else {
    		setProgressBarIndeterminateVisibility(enabled);
    	}
	}

	
	public void pickVideoFromCamera(View v){
		Log.v(this, "pickVideoFromCamera()");
		
		// The returned Uri is kept so that onActivityResult can fall back to it.
		mVideoRecordedUri = IntentHelper.launchVideoRecordIntent(this, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE, "Videomatic", "mp4");

	}

	public void pickVideoFromGallery(View v){
		Log.v(this, "pickVideoFromGallery()");
		
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		this.startActivityForResult(intent, PICK_VIDEO_ACTIVITY_REQUEST_CODE);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(this, "onActivityResult()");
		
		if ( requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE ) {

			if ( resultCode == RESULT_OK ){
				// Camera results try the Uri in the result first, then the Uri saved at launch.
				// The toast appears only when both fail.
				if ( data == null || preprocessVideo(data.getData()) == false ){
					
					if ( preprocessVideo(mVideoRecordedUri) == false ){
						Toast t = Toast.makeText(this, getString(R.string.alert_invalid_video), Toast.LENGTH_LONG);
						t.show();
					}
					
				} else {
				    Log.d(this, "video");
				}		
			}
			
		} else if ( requestCode == PICK_VIDEO_ACTIVITY_REQUEST_CODE ) {
			if ( resultCode == RESULT_OK ) {
				
				if ( data == null || preprocessVideo(data.getData()) == false ){
					Toast t = Toast.makeText(this, getString(R.string.alert_invalid_video), Toast.LENGTH_LONG);	
                    t.show();
				} else {
					Log.d(this, "video");
				}
				
			}
			
		} else if ( requestCode == EFFECT_CONFIGURATION_ACTIVITY_REQUEST_CODE ) {
			if ( resultCode == RESULT_OK ){
				Log.v(this, "Effect settings returned successfully");
				// Uses the configured copy returned by the configuration screen and starts
				// processing at once. Effects without settings wait for the Process button
				// instead.
				mSelectedEffect = data.getParcelableExtra("effect");
				startProcessing(null);
			}
			
		} else if ( requestCode == SETTINGS_ACTIVITY_REQUEST_CODE ) {
			if ( resultCode == RESULT_OK ){
				Log.v(this, "Settings returned successfully");
				// The settings screen hands back the edited session, which replaces the current
				// one, input path included.
				mSessionInfo = data.getParcelableExtra("session");
			}
			
		} else {
			Log.d(this, "Unrecognized request with code: " + requestCode + " and result: " + resultCode);
		}		
	}
	
	/**
	 * Called when the user clicks on an Effect icon
	 */
	public void onEffectSelected(View view){
		Log.v(this, "onEffectSelected()");
		
		// With no existing input file, the user is asked for a source instead of selecting the
		// effect. Item 0 is the camera and item 1 is the gallery, in the order they are listed.
		if ( FileHelper.Exists(mSessionInfo.getInputAbsolutePath()) == false ){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.videomatic_select_video));
			builder.setItems(new CharSequence[] {getString(R.string.camera), getString(R.string.gallery)}, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case 0: pickVideoFromCamera(null); break;
					case 1: pickVideoFromGallery(null); break;
					}					
				}
			});
			builder.show();
			
			return;
		}
		
		// Highlight currently selected
		if ( mSelectedEffectView != null ){
			// Resource 0 removes the glow from the previously selected icon.
			mSelectedEffectView.setBackgroundResource(0);
		}
		
		mSelectedEffectView = view;
		mSelectedEffectView.setBackgroundResource(R.drawable.ic_background_glow_blue);
		
		// Scroll to center
		LinearLayout ll = (LinearLayout) mSelectedEffectView.getParent();		
		// Centers the icon's parent in the strip. For example, a parent at left 600 and 100 wide,
		// in a strip 400 wide, gives 600 - 200 + 50 = 450.
		int xOffset = ll.getLeft() - mEffectsScrollView.getWidth() / 2 + ll.getWidth() / 2;
		mEffectsScrollView.smoothScrollTo(xOffset, 0);
	
		// Find the effect according to selected icon
		String selectedTag = (String) mSelectedEffectView.getTag();
		
		// The first effect whose name matches wins. If none matches, mSelectedEffect keeps its
		// earlier value.
		for ( EffectInfo effect : mEffects ){
			String tag = getResources().getString(effect.nameId);		
			if ( tag.contentEquals(selectedTag) ) {
				mSelectedEffect = effect;
				// Effects with settings are configured first, and processing starts from the
				// result handled in onActivityResult.
				if ( effect.hasSettings() ){
					Intent intent = new Intent(this, EffectConfigurationActivity.class);
					intent.putExtra("effect", effect);
					this.startActivityForResult(intent, EFFECT_CONFIGURATION_ACTIVITY_REQUEST_CODE);
				}
				break;
			}
		}	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(this, "onOptionsItemSelected()");
		
		switch (item.getItemId()) {
			case R.id.about: AboutDialog.Show(this); break;
			case R.id.rate: AppRaterDialog.Show(this); break;
			case R.id.camera: pickVideoFromCamera(null); break;
			case R.id.gallery: {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				this.startActivityForResult(intent, PICK_VIDEO_ACTIVITY_REQUEST_CODE);
				break;
			}			
			case R.id.settings: {
				Intent intent = new Intent(this, SettingsActivity.class);
				intent.putExtra("session", mSessionInfo);
				this.startActivityForResult(intent, SETTINGS_ACTIVITY_REQUEST_CODE);
				break;
			}
			case R.id.videomatic_gallery: {
				startActivity(new Intent(this, VideomaticGalleryActivity.class));
				break;
			}
			default: Log.e(this, "Unknown option"); break;
		}

		// The menu event is reported as handled even for unknown items.
		return true;
	}
	
	/**
	 * Called when the Process button is pressed
	 */
	public void startProcessing(View v){
		
		// Validate once again if session information is valid
		if ( preprocessVideo(mSessionInfo.getInputAbsolutePath()) == false ){
			return;
		}
		
		// Lets clean previous thumbnail
		File thumb = new File(Videomatic.PREVIEW_THUMB_PATH);
		// The old thumbnail is deleted so that PreviewActivity, which updates only while this file
		// exists, does not show a frame from an earlier run.
		if ( thumb != null && thumb.exists() ){
			thumb.delete();
		}

		// Start service
		Intent videoProcessorIntent = new Intent(this, VideoProcessorService.class);
		// The service receives the effect and the session through the intent extras.
		videoProcessorIntent.putExtra("effect", mSelectedEffect);
		videoProcessorIntent.putExtra("session", mSessionInfo);
	    startService(videoProcessorIntent);
	    
	    Intent intent = new Intent(this, PreviewActivity.class);
	    startActivityForResult(intent, PROCESS_VIDEO_REQUEST_CODE);
	    
	    // Re-instantiate current SessionInfo to reserve values for recently started session		
	    mSessionInfo = new SessionInfo(mSessionInfo);
	}
}
