/*
 * Base settings page for an effect: it keeps the latest EffectInfo handed to it and asks
 * BaseFragment to reload whenever one arrives.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

public abstract class EffectFragment extends BaseFragment {

	protected EffectInfo mEffectInfo;

	@Override
	public CharSequence getPageTitle(Context context) {
		return context.getText(R.string.settings);
	}

	@Override
	public
	void onDataChanged(Object data) {
		// Data of any other type, including null, is ignored and the stored info is kept.
		if (data instanceof EffectInfo) {
			mEffectInfo = (EffectInfo) data;
			needsReloading();
		}
	}
}
