/*
 * Describes the Cyan color-matrix preset. The no-argument constructor sets nine fixed coefficients
 * on fields inherited from ColorMatrixEffectInfo. The Parcel constructor restores them through the
 * superclass instead.
 */
package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

public class CyanEffectInfo extends ColorMatrixEffectInfo {
	@Override
	public boolean isAvailable() {
		return true;
	}

	public CyanEffectInfo() {
		super(Type.Cyan, R.string.cyan, R.string.cyan_desc, R.drawable.ic_effect_cyan);

		// These values are assigned only on the default path; an instance read from a Parcel never
		// runs this block.
		this.blueBlue = 0.189f;
		this.blueGreen = 0.769f;
		this.blueRed = 0.393f;

		this.greenBlue = 0.168f;
		this.greenGreen = 0.686f;
		this.greenRed = 0.349f;

		this.redBlue = 0.131f;
		this.redGreen = 0.534f;
		this.redRed = 0.272f;
	}

	public CyanEffectInfo(Parcel in) {
		super(in);
	}
	
    public static final Parcelable.Creator<CyanEffectInfo> CREATOR = new Parcelable.Creator<CyanEffectInfo>() {
        public CyanEffectInfo createFromParcel(Parcel in) {
        	// A null parcel, as EffectInfo.create passes when it wants defaults, gives the fixed
        	// preset instead of reading.
        	return in != null ? new CyanEffectInfo(in) : new CyanEffectInfo();
        }

        public CyanEffectInfo[] newArray(int size) {
            return new CyanEffectInfo[size];
        }
    };
}
