/*
 * Defines sepia as a fixed color matrix on ColorMatrixEffectInfo: the no-arg constructor sets the
 * nine channel weights, and the parcel constructor leaves them to the base class.
 */
package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

public class SepiaEffectInfo extends ColorMatrixEffectInfo
{

	public static final Parcelable.Creator<SepiaEffectInfo> CREATOR = new Parcelable.Creator<SepiaEffectInfo>()
	{
		@Override
		public SepiaEffectInfo createFromParcel(Parcel source)
		{
			if (source != null) {
				return new SepiaEffectInfo(source);
			}
			else {
				return new SepiaEffectInfo();
			}
		}
	
		@Override
		public SepiaEffectInfo[] newArray(int size) {
			return new SepiaEffectInfo[size];
		}
	};
	
	public SepiaEffectInfo() {
		super(Type.Sepia,
				R.string.sepia, R.string.sepia_desc, R.drawable.ic_effect_sepia);
		
		// The row sums are 0.937 for blue, 1.203 for green and 1.351 for red, so the red output is
		// raised the most, which gives the warm tint.
		blueBlue = 0.272f;
		blueGreen = 0.534f;
		blueRed = 0.131f;
		
		greenBlue = 0.349f;
		greenGreen = 0.686f;
		greenRed = 0.168f;
		
		redBlue = 0.393f;
		redGreen = 0.769f;
		redRed = 0.189f;
	}
	
	/**
	 * No weights are set here, so they come only from what the base constructor reads from the
	 * parcel.
	 */
	public SepiaEffectInfo(Parcel source) {
		super(source);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
