package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

/**
 * Settings for the flashback effect: a single strength value, defaulting to 0.2. It is parcelled
 * after the common header and exchanged with the settings UI through a map keyed by R.id.strength.
 * FlashbackEffect reads the value once, when it is constructed.
 */
public class FlashbackEffectInfo extends EffectInfo {
	@Override
	public BaseFragment createFragment() {
		return null;
	}

	@Override
	public Effect createEffect(Context context) {
		return new FlashbackEffect(context, this);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public float strength = 0.2f;

	public FlashbackEffectInfo() {
		super(Type.Flashback, R.string.flashback, R.string.flashback_desc, R.drawable.ic_effect_flashback);
	}

	public FlashbackEffectInfo(Parcel in) {
		super(in);
		// Read after the header, matching the position writeToParcel gives it.
		strength = in.readFloat();
	}

	public static final Parcelable.Creator<FlashbackEffectInfo> CREATOR = new Parcelable.Creator<FlashbackEffectInfo>() {

		public FlashbackEffectInfo createFromParcel(Parcel in) {
			// A null parcel gives the default strength.
			return in != null ? new FlashbackEffectInfo(in) : new FlashbackEffectInfo();
		}

		public FlashbackEffectInfo[] newArray(int size) {
			return new FlashbackEffectInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeFloat(this.strength);
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	@Override
	public HashMap<Integer, Object> getParameters() {
		HashMap<Integer, Object> parameters = Maps.newHashMap();
		parameters.put(R.id.strength, strength);
		return parameters;
	}

	@Override
	public void putParameters(HashMap<Integer, Object> parameters) {
		// The map value must be a Float: another type throws ClassCastException, and a missing key
		// throws NullPointerException on unboxing.
		strength = (Float) parameters.get(R.id.strength);
	}

	@Override
	public int getLayout() {
		return R.layout.effect_flashback;
	}

}
