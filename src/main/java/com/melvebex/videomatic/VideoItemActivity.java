/*
 * Shows one video file named by the "path" intent extra, with a preview frame, name, folder,
 * extension, size, resolution and bitrate, and lets the user rename, delete, play or share it.
 * onCreate binds the views and then calls reloadData, which fills them or closes the screen when
 * the file is gone or no frame can be read. The name field's tag keeps the original title, so
 * checkFields and done can tell whether the user changed it. Done and delete return RESULT_OK, and
 * the up arrow returns RESULT_CANCELED.
 */
package com.melvebex.videomatic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.melvebex.content.IntentHelper;
import com.melvebex.io.FileHelper;
import com.melvebex.media.VideoMediaHelper;
import com.melvebex.util.Log;

import java.io.File;
import java.util.Map;

import junit.framework.Assert;

//----------------------------------------------------------------------------------------------------------------------------------
// primary activity class
//----------------------------------------------------------------------------------------------------------------------------------
public class VideoItemActivity extends SherlockActivity {

	private final static String TAG = VideoItemActivity.class.getSimpleName();
	
	/**
	 * Set once from the intent and never changed here, so after a rename it still points at the
	 * old name; every action reads the file through it.
	 */
	private String mAbsolutePath;
	
	private EditText mNameEdit;
	
	private TextView mFormatLabel;
	private TextView mMetadataBitrateLabel;
	private TextView mPathLabel;
	private TextView mResolutionLabel;
	private TextView mSizeLabel;
	
	private ImageView mPreviewImage;
	
	  
		
//----------------------------------------------------------------------------------------------------------------------------------
// Activity lifecycle methods
//----------------------------------------------------------------------------------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);
    
    	Log.v(TAG, "onCreate()");
    	
        // The caller must supply this extra; if it is missing, the junit assertion throws and
        // creation stops.
        mAbsolutePath = getIntent().getStringExtra("path");
        Assert.assertNotNull(mAbsolutePath);

        setContentView(R.layout.video_item);
       
        mFormatLabel = (TextView)findViewById(R.id.format);
        Assert.assertNotNull(mFormatLabel);
        
        mMetadataBitrateLabel = (TextView)findViewById(R.id.bitrate);
        Assert.assertNotNull(mMetadataBitrateLabel);
        
        mNameEdit = (EditText)findViewById(R.id.name);
        Assert.assertNotNull(mNameEdit);

        mPathLabel = (TextView)findViewById(R.id.path);
        Assert.assertNotNull(mPathLabel);
        
        mPreviewImage = (ImageView)findViewById(R.id.preview_image);
        Assert.assertNotNull(mPreviewImage);
        
        mResolutionLabel = (TextView)findViewById(R.id.resolution);
        Assert.assertNotNull(mResolutionLabel);
        
        mSizeLabel = (TextView)findViewById(R.id.size);
        Assert.assertNotNull(mSizeLabel);
         		        
        // This must run after the view lookups above, because reloadData writes into every one of
        // them.
        reloadData();
	}
  	    
   
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
    	Log.v(TAG,"onCreateOptionsMenu()");
		
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.video_item, menu);
		
		// The up arrow reports as android.R.id.home, which onOptionsItemSelected handles as a
		// cancel.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		return super.onCreateOptionsMenu(menu);
	}


    
//----------------------------------------------------------------------------------------------------------------------------------
// Activity lifecycle methods
//----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onStart() {
	
		super.onStart();
		
		Videomatic.StartTracking(this);    
		
		if (getIntent() != null){
			if (getIntent().getBooleanExtra("show_ad", false)){
				// The extra is removed so a later onStart for the same intent, such as returning
				// from another app, does not load the interstitial again.
				getIntent().removeExtra("show_ad");
				Videomatic.LoadInterstitialAd(this, null);
			}
		}	
	}
	
	@Override
	public void onStop() {
 
		super.onStop();
		
		Videomatic.StopTracking(this);
	}
	

	
//----------------------------------------------------------------------------------------------------------------------------------
// aux methods
//----------------------------------------------------------------------------------------------------------------------------------   
	private boolean checkFields(){
		
		Log.v(TAG, "checkFields()");
				
		String format = mFormatLabel.getText().toString();
		// This holds the title that reloadData stored, meaning the original file name without its
		// extension.
		String tag = (String)mNameEdit.getTag();
			
		String name = mNameEdit.getText().toString();
		String path = mPathLabel.getText().toString();
		
		// A missing source file fails the check before the name is looked at.
		if (!FileHelper.Exists(mAbsolutePath)){
			Log.d(TAG, "Video file does not exists. Maybe was deleted" );
			return false;	
		}
		
		if (name == null || name.length() == 0){
			Log.d(TAG, "Invalid name");
			mNameEdit.requestFocus();		
			return false;
		}
				
		// The target collision is tested only for a changed name; for example, folder
		// /sdcard/Movies, name clip2 and format mp4 give /sdcard/Movies/clip2.mp4, and if that
		// file exists the form is refused.
		if (!name.contentEquals(tag)){
			String absolutePath = path + File.separator + name + "." + format;
			if (FileHelper.Exists(absolutePath)){
				Log.d(TAG, "File already exists with the same name");
				mNameEdit.requestFocus();
				return false;
			}
		}
			
		return true;
	}

	
	@SuppressLint("InlinedApi")
	private void reloadData(){
		
		Log.v(TAG, "reloadData()");
	
		// finish() does not return from the method, so the rest of the work sits in the else
		// branches.
		if (!FileHelper.Exists(mAbsolutePath)){
			
			Log.d(TAG, "file does not exist");
			finish();
		}
		else{
			
			Bitmap bitmap = VideoMediaHelper.GetFrame(mAbsolutePath);
			if (bitmap == null){
				
				Log.d(TAG, "bitmap is null");
				
				finish();
			}
			else{

				Map<Integer, String> metadata = VideoMediaHelper.GetMetadata(mAbsolutePath);
								
				File file = new File(mAbsolutePath);
				String format = "";
				String title = file.getName();
				// The test point > 0 leaves names with no dot, or with only a leading dot, whole
				// as the title with an empty format; "trip.final.mp4" splits into "trip.final" and
				// "mp4".
				int point = title.lastIndexOf('.');
				if (point > 0){
					format = title.substring(point + 1);
					title = title.substring(0, point);
				}
				// The resolution comes from the decoded frame's bitmap, not from the file
				// metadata.
				String resolution = bitmap.getWidth() + " x " + bitmap.getHeight();
				String size = FileHelper.GetPrintableSize(mAbsolutePath, getString(R.string.unavailable));
											
				mFormatLabel.setText(format);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					try{
						if (metadata.containsKey(MediaMetadataRetriever.METADATA_KEY_BITRATE))
						{
							String value = metadata.get(MediaMetadataRetriever.METADATA_KEY_BITRATE);
							// The value is scaled by magnitude: "800" gives "800.0 bps", "128000"
							// gives "128.00 kbps" and "2500000" gives "2.50 Mbps"; zero or a
							// negative value keeps the raw string, and unparseable text leaves the
							// label unchanged.
							Float bitrate = Float.parseFloat(value);
							if (bitrate > 0 && bitrate < 1000)
								value = (bitrate + " bps");
							else if (bitrate > 0 && bitrate < 1000000)
								value = String.format("%3.2f kbps", bitrate / 1000);
							else if (bitrate > 0 && bitrate >= 1000000)
								value = String.format("%.2f Mbps", bitrate / 1000000);				
							mMetadataBitrateLabel.setText(value);
						}
					}
					catch(NumberFormatException e){
						e.printStackTrace();
					}	
				}
				
				mNameEdit.setText(title);
				// The tag keeps the original title for the comparisons in checkFields and done.
				mNameEdit.setTag(title);
				mPathLabel.setText(file.getParent());
				mPreviewImage.setImageBitmap(bitmap);
				mResolutionLabel.setText(resolution);
				mSizeLabel.setText(size);
			}
		}
	}

	
//----------------------------------------------------------------------------------------------------------------------------------
// menu interaction methods
//----------------------------------------------------------------------------------------------------------------------------------   

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Log.v(TAG, "onOptionsItemSelected()");
				
		// Every branch falls through to return true, so unknown ids are also reported as handled.
		switch (item.getItemId()) {
			
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.about:
				AboutDialog.Show(this);
				break;
			case R.id.rate:
				AppRaterDialog.Show(this);
				break;
			case R.id.share:
				share();
				break;
			case R.id.done:
				done();
				break;
			case R.id.delete:
				// The caller gets RESULT_OK whatever FileHelper.Delete did.
				FileHelper.Delete(mAbsolutePath);
				setResult(RESULT_OK);
				finish();
				break;
			
			default:
				Log.e(TAG, "Unknown option");
				break;
		}

		return true;
	}


	/**
	 * Renames the file only when the form passes checkFields() and the name differs from the
	 * original title. It then returns RESULT_OK; a rename that fails keeps the screen open.
	 */
	public void done() {	
	    
		Log.v(TAG, "done()");
		
		if (checkFields()){
			
			File file = new File(mAbsolutePath);
			
			String tag = (String)mNameEdit.getTag();
			String name = mNameEdit.getText().toString();
			
			if (!tag.contentEquals(name)){
				String format = mFormatLabel.getText().toString();
				String path = mPathLabel.getText().toString();
				String absolutePath = path + File.separator + name + "." + format;
				File newFile = new File(absolutePath);
				// renameTo runs only when the target is absent; if a file with that name exists,
				// no rename is tried and the screen still closes with RESULT_OK.
				if (!newFile.exists() && !file.renameTo(newFile)){
					Log.d(TAG, "Rename failed");
					mNameEdit.requestFocus();
					return;
				}
			}
			
			setResult(RESULT_OK);
			finish();
		}
	}
	
	
	public void play(View v) {	
	   
		Log.v(TAG, "play()");
		
		File file = new File(mAbsolutePath);
		if (file.exists()){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAbsolutePath));
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (IntentHelper.IsIntentAvailable(this, intent)){
				startActivity(intent);
			}
		}
		else
			Log.e(TAG, "Video file doesn't exists");
	}
	
	
	 public void share() {	       
		   
		 Log.v(TAG, "share()");
		 
		 if (FileHelper.Exists(mAbsolutePath)){
			 
			 Log.d(this, "Uri:" + Uri.parse(mAbsolutePath));
			 
			 Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("file://" + mAbsolutePath));
			 intent.setDataAndType(Uri.parse("file://" + mAbsolutePath), "video/*");
			 intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mAbsolutePath));
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 if (IntentHelper.IsIntentAvailable(this, intent)){
				 startActivity(intent);
			 }
		 }
		 else
			 Log.e(TAG, "Video file doesn't exists");
	 }
}
