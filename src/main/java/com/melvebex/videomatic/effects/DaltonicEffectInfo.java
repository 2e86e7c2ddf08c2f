/*
 * Describes the Daltonic color-matrix preset. It follows the same pattern as the other matrix
 * presets: fixed coefficients in the default constructor and superclass restoration from a Parcel.
 * Its creator falls back to the preset on a null parcel.
 */
package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

public class DaltonicEffectInfo extends ColorMatrixEffectInfo {

	@Override
	public boolean isAvailable() {
		return true;
	}

	public DaltonicEffectInfo() {
		super(Type.Daltonic, R.string.daltonic, R.string.daltonic_desc, R.drawable.ic_effect_daltonic);

		// Only blueBlue is set in the blue row, while the green and red rows are identical, each
		// splitting weight 0.5 between their green and red entries.
		this.blueBlue = 1.0f;
		this.blueGreen = 0.0f;
		this.blueRed = 0.0f;

		this.greenBlue = 0.0f;
		this.greenGreen = 0.5f;
		this.greenRed = 0.5f;

		this.redBlue = 0.0f;
		this.redGreen = 0.5f;
		this.redRed = 0.5f;
	}

	public DaltonicEffectInfo(Parcel in) {
		super(in);
	}
	
    public static final Parcelable.Creator<DaltonicEffectInfo> CREATOR = new Parcelable.Creator<DaltonicEffectInfo>() {
        public DaltonicEffectInfo createFromParcel(Parcel in) {
        	// A null parcel yields the fixed preset, which is how EffectsFactory and createRandom
        	// obtain default instances.
        	return in != null ? new DaltonicEffectInfo(in) : new DaltonicEffectInfo();
        }

        public DaltonicEffectInfo[] newArray(int size) {
            return new DaltonicEffectInfo[size];
        }
    };
}
