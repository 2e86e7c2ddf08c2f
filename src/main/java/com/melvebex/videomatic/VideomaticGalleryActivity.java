/*
 * Shows the videos in the app's video storage folder as a list, loading them through a media
 * manager and opening a detail screen when a row is tapped. onStart and the refresh action call
 * reloadData, which shows a progress indicator, empties the current list and asks the manager to
 * reload. The manager answers through mediaPartiallyUpdated and mediaUpdated; both push the list
 * into the adapter, and only the final one hides the indicator. The detail screen is started for a
 * result, and an OK result forces a reload. Menu actions sort the list through the adapter, which
 * keeps the chosen order across reloads.
 */
package com.melvebex.videomatic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melvebex.io.FileHelper;
import com.melvebex.media.VideoMediaItem;
import com.melvebex.media.VideoMediaManager;
import com.melvebex.util.Log;

import java.util.List;

public class VideomaticGalleryActivity extends SherlockFragmentActivity implements
																				   AdapterView.OnItemClickListener,
																				   VideoMediaManager.VideoMediaListener
{
	// ########## Defines ##########
	private static final Integer VIDEO_ITEM_ACTIVITY_REQUEST_CODE = 6000;

	// ########## Vars & Objects ##########
	private ListView mListView;
	
	private VideoMediaManager mVideoMediaManager;
	
	private MenuItem mRefreshItem;
	private ProgressDialog mProgressDialog;
	/**
	 * Remembers the last requested indicator state so that onCreateOptionsMenu, which can run
	 * after loading has begun, shows or hides the refresh item correctly.
	 */
	private boolean mProgressIndicatorVisibility;
	
	// ########## Methods ##########
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(this, "onCreate()");
		
		// Window features have to be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videomatic_gallery);

		mListView = (ListView)this.findViewById(R.id.list);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.v(this, "onCreateOptionsMenu()");
		
		getSupportMenuInflater().inflate(R.menu.videomatic_gallery, menu);
		mRefreshItem = menu.findItem(R.id.refresh);
		mRefreshItem.setVisible(!mProgressIndicatorVisibility);
		return true;
	}
	
	@Override
	public void onStart()
	{
		Log.v(this, "onStart()");
		
		super.onStart();
		
		Videomatic.StartTracking(this);
		
		// onStart asks for a normal reload; the refresh action and an OK result from the detail
		// screen pass forceUpdate as true.
		reloadData(false);
	}
	
	@Override
	public void onStop()
	{
		Log.v(this, "onStop()");
		
		super.onStop();
		
		Videomatic.StopTracking(this);
		
		// onStart shows the dialog again as it reloads.
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * forceUpdate is passed straight to the manager. The manager is created once, for the storage
	 * folder named "Videomatic", and kept for the activity's life. The listener is set again on
	 * every call, before reload starts.
	 */
	private void reloadData(boolean forceUpdate)
	{
		Log.v(this, "reloadData()");
		
		setProgressIndicatorVisibility(true);
		
		// Clear previous adapter
		if (mListView.getAdapter() != null)
		{
			VideomaticGalleryListAdapter adapter = (VideomaticGalleryListAdapter)mListView.getAdapter();
			// Emptying the old adapter at once keeps old rows from showing while the reload runs;
			// the adapter itself is kept and refilled by updateViews.
			adapter.clear();
		}
		
		// Create the manager on first use
		if (mVideoMediaManager == null)
		{
			mVideoMediaManager = new VideoMediaManager(FileHelper.GetVideoStorageDir("Videomatic"));
		}
		
		mVideoMediaManager.setListener(this);
		mVideoMediaManager.reload(this, forceUpdate);
	}
	
	/**
	 * Runs its work on the UI thread so it can be called from the manager callbacks. Before Ice
	 * Cream Sandwich a modal spinner dialog is used; on later versions the window's indeterminate
	 * progress bar, requested in onCreate, is toggled instead.
	 */
	private void setProgressIndicatorVisibility(final boolean visible)
	{
		Log.v2(this, "setProgressIndicatorVisibility()");
		
		mProgressIndicatorVisibility = visible;
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mRefreshItem != null)
        		{
        			// Hide the refresh item while loading
            		mRefreshItem.setVisible(!visible);
        		}
                
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        		{
        			// The null checks stop a second show from stacking dialogs and a second hide
        			// from dismissing nothing.
        			if (visible && (mProgressDialog == null))
            		{
            			mProgressDialog = new ProgressDialog(VideomaticGalleryActivity.this);
            			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            			mProgressDialog.setMessage(getResources().getString(R.string.loading));
            			mProgressDialog.show();
            		}
            		else if (!visible && (mProgressDialog != null))
            		{
            			mProgressDialog.dismiss();
            			mProgressDialog = null;
            		}
        		}
        		else
        		{
        			setProgressBarIndeterminateVisibility(visible);
        		}
            }
        });
	}
	
	/**
	 * Posted to the list view so the adapter is touched on the UI thread. The first result creates
	 * the adapter; later results replace its data, which reapplies the current sort order.
	 */
	private void updateViews(final List<VideoMediaItem> videos)
	{
		Log.v(this, "updateViews()");
		
		mListView.post(new Runnable()
		{
			@Override
			public void run()
			{
				if ((mListView.getAdapter() != null) &&
					(mListView.getAdapter() instanceof VideomaticGalleryListAdapter))
				{
					// Adapter already set, update data
					VideomaticGalleryListAdapter adapter = (VideomaticGalleryListAdapter)mListView.getAdapter();
					adapter.updateData(videos);
				}
				else
				{
					mListView.setAdapter(new VideomaticGalleryListAdapter(VideomaticGalleryActivity.this, videos));
				}
				mListView.setOnItemClickListener(VideomaticGalleryActivity.this);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v(this, "onActivityResult()");
		
		if (requestCode == VIDEO_ITEM_ACTIVITY_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// Reload the data
				reloadData(true);
			}
		}
		else
		{
			Log.d(this, "Unrecognized request with code: " + requestCode + " and result: " + resultCode);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    Log.v(this, "onOptionsItemSelected()");
	    
	    switch (item.getItemId())
	    {
			case android.R.id.home:
				// Up navigation closes the gallery and reports a cancelled result to whatever
				// started it.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.about:
				AboutDialog.Show(this);
				break;
			case R.id.rate:
				AppRaterDialog.Show(this);
				break;
			case R.id.refresh:
				reloadData(true);
				break;
			case R.id.sort_alphabetically:
				// Each sort action does nothing until the first result has created the adapter;
				// choosing the same action again reverses the order.
				if (mListView.getAdapter() != null)
				{
					((VideomaticGalleryListAdapter)mListView.getAdapter()).sortByName();
				}
				break;
			case R.id.sort_by_size:
				if (mListView.getAdapter() != null)
				{
					((VideomaticGalleryListAdapter)mListView.getAdapter()).sortBySize();
				}
				break;
			case R.id.sort_by_date:
				if (mListView.getAdapter() != null)
				{
					((VideomaticGalleryListAdapter)mListView.getAdapter()).sortByDate();
				}
				break;
			default:
				Log.e(this, "Unknown option");
				break;
		}
	    
	    return true;
	}
	
	// ########## Interface: OnItemClickListener ##########
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Log.v(this, "onItemClick()");
		
		// The adapter returns the VideoMediaItem at that position; its file path goes to the
		// detail screen under the extra key "path".
		VideoMediaItem videoData = (VideoMediaItem)parent.getAdapter().getItem(position);
		if (videoData != null)
		{
			Intent intent = new Intent(this, VideoItemActivity.class);
			intent.putExtra("path", videoData.filePath);
			this.startActivityForResult(intent, VIDEO_ITEM_ACTIVITY_REQUEST_CODE);
		}
	}

	// ########## Interface: VideoMediaListener ##########
	@Override
	public void mediaPartiallyUpdated(List<VideoMediaItem> videos)
	{
		// Partial results refresh the list but leave the progress indicator on; only mediaUpdated
		// turns it off.
		Log.v(this, "mediaPartiallyUpdated()");
		
		updateViews(videos);
	}

	@Override
	public void mediaUpdated(List<VideoMediaItem> videos)
	{
		Log.v(this, "mediaUpdated()");
		
		updateViews(videos);
		setProgressIndicatorVisibility(false);
	}
}
