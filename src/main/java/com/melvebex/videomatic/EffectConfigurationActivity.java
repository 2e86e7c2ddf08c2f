package com.melvebex.videomatic;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.Maps;
import com.melvebex.util.Log;
import com.melvebex.videomatic.effects.EffectInfo;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Activity in charge of configuring an effect
 * through the layout specified in the effect.
 */
public class EffectConfigurationActivity extends SherlockActivity implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = EffectConfigurationActivity.class.getSimpleName();

	private EffectInfo mEffectInfo;
	/**
	 * Replaced in onCreate by the effect's own parameter map.
	 */
	private HashMap<Integer, Object> mParameters = Maps.newHashMap();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");   
		
		// Get the selected effect to configure
		mEffectInfo = getIntent().getParcelableExtra("effect");
		
		// Set the layout of the effect
		setContentView(mEffectInfo.getLayout());
        
        getSupportActionBar().setTitle(mEffectInfo.nameId.intValue());
        
		// Get the current parameters of the effect
        mParameters = mEffectInfo.getParameters();
        // Loop all the float parameters and set the current value
        // in the seek bar with the same id.
        Integer key;
		// Only Float entries get a seek bar. Each such key must be the id of a SeekBar in the
		// effect's layout, or findViewById returns null or the cast fails.
		for (Entry<Integer, Object> entry : mParameters.entrySet()) {
			key = entry.getKey();
            if (mParameters.get(key) instanceof Float) {
                SeekBar seekBar = (SeekBar)findViewById(key);
                seekBar.setMax(1000);
                // This maps 0..1 onto 0..1000 by rounding: 0.25f gives 250, and 0.2505 gives 251.
                // SeekBar clamps values outside the range.
                seekBar.setProgress((int)(Math.round(((Float)mParameters.get(key)).floatValue()*1000.0)));
                // The listener is attached after setProgress, so loading the initial values does
                // not write back into mParameters.
                seekBar.setOnSeekBarChangeListener(this);
            }
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	Log.v(TAG, "onCreateOptionsMenu()");
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.effect, menu);
		// Set "Up" navigation and display an icon in the ActionBar left. 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.v(TAG, "onOptionsItemSelected()");
        switch (item.getItemId()) {
        
        	// Up and cancel share this path: RESULT_CANCELED, and seek bar edits are dropped.
        	case android.R.id.home:
        	case R.id.cancel:
        		setResult(RESULT_CANCELED);
                finish();
        		break;
        	
        	case R.id.about:
        		AboutDialog.Show(this);
                break;
        	
        	case R.id.rate:
        		AppRaterDialog.Show(this);
                break;
        		
            case R.id.done:
            	// Put the modified values in the effect and notify
            	// to the caller through intent extra and result.
            	mEffectInfo.putParameters(mParameters);
                Intent intent = new Intent();
                // This uses the same "effect" key that onCreate reads.
                intent.putExtra("effect", mEffectInfo);
                setResult(RESULT_OK, intent);
                finish();
                break;
        		
            default:
        		Log.e(TAG, "Unknown option");
                break;
        }
        // Every item, even an unknown one, is reported as handled.
        return true;
    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.v2(TAG, "onProgressChanged()"); 
		// This is the inverse of the onCreate scaling: 250 gives 0.25f, in steps of 0.001.
		// fromUser is ignored, so programmatic changes are stored as well.
		Float value = Float.valueOf(progress)/1000.0f;
		// The key is the seek bar's id, matching the parameter key it was created for.
		mParameters.put(seekBar.getId(), value);	
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.v2(TAG, "onStartTrackingTouch()");  		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.v2(TAG, "onStopTrackingTouch()");  		
	}
}
