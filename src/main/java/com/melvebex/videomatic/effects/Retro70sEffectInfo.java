/*
 * Keeps the contrast, brightness and color settings for the Retro 70s effect. Values move to and
 * from a Parcel after the base EffectInfo state, and to and from a map keyed by view IDs for the
 * effect_retro70s layout. createEffect turns these values into a Retro70sEffect. The read order in
 * the parcel constructor must match the write order in writeToParcel: brightness, color, contrast.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class Retro70sEffectInfo extends EffectInfo
{
	
	public static final Parcelable.Creator<Retro70sEffectInfo> CREATOR = new Parcelable.Creator<Retro70sEffectInfo>()
	{
		@Override
		public Retro70sEffectInfo createFromParcel(Parcel source)
		{
			// Without a parcel, a fresh instance with the default settings is returned.
			if (source != null) {
				return new Retro70sEffectInfo(source);
			}
			else {
				return new Retro70sEffectInfo();
			}
		}

		@Override
		public Retro70sEffectInfo[] newArray(int size)
		{
			return new Retro70sEffectInfo[size];
		}

	};
	
	public float contrast = 0.5f;
	public float brightness = 0.2f;
	public float color = 0.5f;
	
	public Retro70sEffectInfo() {
		super(Type.Retro70s, R.string.retro_70s, R.string.retro_70s_desc, R.drawable.ic_effect_retro_70s);
	}
	
	/**
	 * The floats are read in the order writeToParcel writes them; a change to one order must be
	 * made in the other too.
	 */
	public Retro70sEffectInfo(Parcel source) {
		super(source);
		brightness = source.readFloat();
		color = source.readFloat();
		contrast = source.readFloat();
	}

	/**
	 * Retro70sEffect computes its blend factors once in its constructor, so changes made here
	 * later reach only effects created afterwards.
	 */
	@Override
	public Effect createEffect(Context context) {
		return new Retro70sEffect(context, this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public BaseFragment createFragment() {
		return null;
	}

	@Override
	public int getLayout() {
		return R.layout.effect_retro70s;
	}

	@Override
	public HashMap<Integer, Object> getParameters() {
		HashMap<Integer, Object> params = Maps.newHashMap();
		params.put(R.id.brightness, brightness);
		params.put(R.id.color, color);
		params.put(R.id.contrast, contrast);
		return params;
	}

	@Override
	public boolean hasSettings() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Each key must map to a Float; a missing entry fails on unboxing with NullPointerException.
	 */
	@Override
	public void putParameters(HashMap<Integer, Object> params) {
		brightness = (Float) params.get(R.id.brightness);
		color = (Float) params.get(R.id.color);
		contrast = (Float) params.get(R.id.contrast);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeFloat(brightness);
		dest.writeFloat(color);
		dest.writeFloat(contrast);
	}

}
