/*
 * Lets the user edit a session's output title, description, display name and resolution preset.
 * The SessionInfo arrives as the "session" intent extra; without it the activity finishes at once.
 * Choosing a resolution updates the session immediately, while the text fields are read only when
 * Done is pressed. Done returns the edited session under "session" with RESULT_OK; Up returns
 * RESULT_CANCELED and no data.
 */
package com.melvebex.videomatic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melvebex.io.FileHelper;
import com.melvebex.util.Log;
import com.melvebex.widget.SpinnerArrayAdapter;

import junit.framework.Assert;

public class SettingsActivity extends SherlockFragmentActivity implements AdapterView.OnItemSelectedListener
 {
   private Spinner mResolutionSpinner;
   private SessionInfo mSessionInfo;

   private EditText mVideoDescription,
                    mVideoDisplayName,
                    mVideoTitle;
   private TextView mVideoPath;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
     Log.v(this, "onCreate()");
     super.onCreate(savedInstanceState);
     setContentView(R.layout.settings);

     // Theme

     getSupportActionBar().setTitle(R.string.settings);

     // Fields

     mResolutionSpinner = (Spinner)findViewById(R.id.resolution_spinner);
     Assert.assertNotNull(mResolutionSpinner);

     mVideoDescription = (EditText)findViewById(R.id.video_description);
     Assert.assertNotNull(mVideoDescription);

     mVideoDisplayName = (EditText)findViewById(R.id.video_display_name);
     Assert.assertNotNull(mVideoDisplayName);

     mVideoPath = (TextView)findViewById(R.id.video_path);
     Assert.assertNotNull(mVideoPath);

     mVideoTitle = (EditText)findViewById(R.id.video_title);
     Assert.assertNotNull(mVideoTitle);

     // Initialization

     SpinnerArrayAdapter resolutionAdapter = new SpinnerArrayAdapter(this, R.layout.videomatic_spinner, null);
     Assert.assertNotNull(resolutionAdapter);
     String[] resolutionOptions = getResources().getStringArray(R.array.videomatic_resolution_array);
     Assert.assertNotNull(resolutionOptions);
     // Spinner entries are added in resource-array order, which must match the RESOLUTION order
     // because positions are converted to enum values.
     for(String option : resolutionOptions) resolutionAdapter.add(option);

     mResolutionSpinner.setAdapter(resolutionAdapter);
     mResolutionSpinner.setOnItemSelectedListener(this);

     // The received object is the caller's session unparceled, so edits reach the caller only
     // through the result intent built in done().
     if(getIntent().hasExtra("session"))
      {
        mSessionInfo = getIntent().getParcelableExtra("session");
        reloadData();
      }
     else
      { finish(); }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
     getSupportMenuInflater().inflate(R.menu.settings, menu);
     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
     return true;
   }
   /**
    * Tracking starts here and stops in onStop, so each visible period is paired.
    */
   @Override
   public void onStart()
   { super.onStart(); Videomatic.StartTracking(this); }
   @Override
   public void onStop()
   { super.onStop(); Videomatic.StopTracking(this); }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
     // Position maps straight to RESOLUTION.values(), so position 0 is SD, 1 is LD and 2 is RAW.
     if(parent == mResolutionSpinner) mSessionInfo.setOutputResolutionPreset(SessionInfo.RESOLUTION.values()[position]);
   }
   @Override
   public void onNothingSelected(AdapterView<?> parent)
   { }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
     Log.v(this, "onOptionsItemSelected()");
     switch(item.getItemId())
      {
        // Up behaves as cancel and discards any changes, including a resolution already applied to
        // mSessionInfo.
        case android.R.id.home:
          { setResult(RESULT_CANCELED); finish(); break; }
        case R.id.done:
          done();
          break;
        case R.id.about:
          { AboutDialog.Show(this); break; }
        case R.id.rate:
          { AppRaterDialog.Show(this); break; }
        default:
          Log.e(this, "Unknown option");
          break;
      }
     // Returns true for every item, including unknown ones, which are only logged.
     return true;
   }

   /**
    * Copies the text fields into the session before parceling it, since only the spinner writes to
    * the session as it changes.
    */
   private void done()
   {
     mSessionInfo.setOutputDescription(mVideoDescription.getText().toString());
     mSessionInfo.setOutputDisplayName(mVideoDisplayName.getText().toString());
     mSessionInfo.setOutputTitle(mVideoTitle.getText().toString());
     Intent intent = new Intent(); intent.putExtra("session", mSessionInfo);
     setResult(RESULT_OK, intent); finish();
   }
   /**
    * setSelection passes false so the spinner jumps to the preset without animating. The path
    * label shows the shared storage directory from FileHelper rather than a value held in the
    * session.
    */
   private void reloadData()
   {
     mResolutionSpinner.setSelection(mSessionInfo.getOutputResolutionPreset().ordinal(), false);
     mVideoDescription.setText(mSessionInfo.getOutputDescription());
     mVideoDisplayName.setText(mSessionInfo.getOutputDisplayName());
     mVideoPath.setText(FileHelper.GetVideoStorageDirPath("Videomatic"));
     mVideoTitle.setText(mSessionInfo.getOutputTitle());
   }
 }
