package com.melvebex.videomatic;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.melvebex.util.Log;

/** Base Fragment with common methods. Has to be
 * extended by all the child fragments. Implements
 * and abstract mechanism to transfer data between
 * activity and fragment.
 */
public abstract class BaseFragment extends SherlockFragment {
	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * True while a requested reload is still waiting for an activity and view.
	 */
	private boolean mNeedsReloading = false;

    /**
     * Called only while an activity and a view exist.
     */
    public abstract void reloadData();
    public abstract void onDataChanged(Object object);
    public abstract CharSequence getPageTitle(Context context);

    @Override
    public void onResume() {
        super.onResume();

        // If needsReloading is true, a reload was requested while the
        // fragment had no activity or view, so it is done now.
        if ( ( mNeedsReloading == true ) && ( getSherlockActivity() != null ) && ( getView() != null ) ) {
            reloadData();
            // Cleared so the next onResume does not reload again.
            mNeedsReloading = false;
        }
    }

    /**
     * This signals that the content of the fragment has reached a point where reloading
     * the data might be meaningful. If the fragment has no activity or view yet,
     * the reload is deferred until onResume().
     */
    public void needsReloading() {
        Log.v2(TAG, "needsReloading()");
        // The flag is set before the check, so a call while detached is picked up in onResume.
        // Repeated detached calls collapse into a single reload.
        mNeedsReloading = true;
        if ( ( getSherlockActivity() != null ) && ( getView() != null ) ) {
            reloadData();
            mNeedsReloading = false;
        }
    }
}
