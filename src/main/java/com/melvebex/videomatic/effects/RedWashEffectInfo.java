/*
 * Holds the brightness, color and contrast settings of the red wash effect, carries them through
 * an Android Parcel and through a map keyed by resource ids, and builds a RedWashEffect from them.
 * The parcel constructor must read the three floats in the same order that writeToParcel writes
 * them, each after the base-class fields.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class RedWashEffectInfo extends EffectInfo
{
    public static final Parcelable.Creator<RedWashEffectInfo> CREATOR = new Creator<RedWashEffectInfo>()
    {
        @Override
        public RedWashEffectInfo createFromParcel(Parcel in)
        {
            // A null parcel yields an instance with the default settings instead of failing.
            return (in != null) ? new RedWashEffectInfo(in) : new RedWashEffectInfo();
        }

        @Override
        public RedWashEffectInfo[] newArray(int size)
        {
            return new RedWashEffectInfo[size];
        }
    };

    public float brightness;
    public float color;
    public float contrast;

    public RedWashEffectInfo()
    {
        super(Type.RedWash, R.string.red_wash, R.string.red_wash_desc, R.drawable.ic_effect_red_wash);

        brightness = 0.2f;
        color = 0.5f;
        contrast = 0.5f;
    }

    public RedWashEffectInfo(Parcel in)
    {
        super(in);

        // The order must match writeToParcel: brightness, color, contrast; swapping any pair would
        // silently exchange values.
        brightness = in.readFloat();
        color = in.readFloat();
        contrast = in.readFloat();
    }

    @Override
    public Effect createEffect(Context context)
    {
        return new RedWashEffect(context, this);
    }

    @Override
    public BaseFragment createFragment()
    {
        return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int getLayout()
    {
        return R.layout.effect_redwash;
    }

    @Override
    public HashMap<Integer, Object> getParameters()
    {
        HashMap<Integer, Object> params = Maps.newHashMap();

        params.put(R.id.brightness, brightness);
        params.put(R.id.color, color);
        params.put(R.id.contrast, contrast);

        return params;
    }

    @Override
    public boolean hasSettings()
    {
        return true;
    }

    @Override
    public boolean isAvailable()
    {
        // Reports the effect as unavailable, unlike the retro effect infos in this package, which
        // return true.
        return false;
    }

    @Override
    public void putParameters(HashMap<Integer, Object> params)
    {
        // Each key must be present and hold a Float; a missing key unboxes null and throws
        // NullPointerException, leaving earlier fields already assigned.
        brightness = (Float)params.get(R.id.brightness);
        color = (Float)params.get(R.id.color);
        contrast = (Float)params.get(R.id.contrast);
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
