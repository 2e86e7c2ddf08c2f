/*
 * Holds the Popster settings, which are brightness, contrast, four tone weights and a color for
 * each tone, and serves as the base for the preset infos that change only defaults, type and
 * resources. The Parcel constructor and writeToParcel exchange the same ten values in the same
 * order, with each color written as the string from hex() and rebuilt through Color(String). The
 * view-id map covers only the six floats, so a preset's colors survive putParameters unchanged.
 * createEffect hands this object to PopsterEffect, which computes its values once and keeps the
 * Color references.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.javacv.FrameGrabber;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class PopsterEffectInfo extends EffectInfo {
    
    public static final Parcelable.Creator<PopsterEffectInfo> CREATOR = new Parcelable.Creator<PopsterEffectInfo>() {
        @Override
        public PopsterEffectInfo createFromParcel(Parcel source) {
            // A null parcel gives these field defaults under the Popster type.
            return (source != null ? new PopsterEffectInfo(source) : new PopsterEffectInfo());
        }
        
        @Override
        public PopsterEffectInfo[] newArray(int size) {
            return new PopsterEffectInfo[size];
        }
    };
    
    public float brightness = 0.2f;
    public float contrast = 0.5f;
    /**
     * Tone weights act only through their ratios: PopsterEffect divides each by their sum when
     * that sum exceeds 0.2, so doubling all four changes nothing.
     */
    public float dark = 0.5f;
    public Color darkColor = new Color(77, 50, 0);
    public float midDark = 0.5f;
    public Color midDarkColor = new Color(33, 26, 215);
    public float midLight = 0.5f;
    public Color midLightColor = new Color(159, 150, 113);
    public float light = 0.5f;
    public Color lightColor = new Color(169, 229, 253);
    
    public PopsterEffectInfo() {
        super(Type.Popster, R.string.popster, R.string.popster_desc, R.drawable.ic_effect_popster);
    }
    
    public PopsterEffectInfo(Parcel source) {
        super(source);
        brightness = source.readFloat();
        contrast = source.readFloat();
        dark = source.readFloat();
        // Each color is rebuilt from the string that hex() wrote, so those two must agree on its
        // format.
        darkColor = new Color(source.readString());
        midDark = source.readFloat();
        midDarkColor = new Color(source.readString());
        midLight = source.readFloat();
        midLightColor = new Color(source.readString());
        light = source.readFloat();
        lightColor = new Color(source.readString());
    }
    
    @Override
    public Effect createEffect(Context context) {
        return new PopsterEffect(context, this);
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
    public FrameGrabber.ImageMode getImageMode() {
        // This reports GRAY, while the other infos here keep the inherited mode; the preset
        // subclasses inherit GRAY from this class.
        return FrameGrabber.ImageMode.GRAY;
    }
    
    @Override
    public int getLayout() {
        return R.layout.effect_popster;
    }
    
    @Override
    public HashMap<Integer, Object> getParameters() {
        final HashMap<Integer, Object> values = Maps.newHashMap();
        
        values.put(R.id.brightness, Float.valueOf(brightness));
        values.put(R.id.contrast, Float.valueOf(contrast));
        values.put(R.id.popster_dark, Float.valueOf(dark));
        values.put(R.id.popster_mid_dark, Float.valueOf(midDark));
        values.put(R.id.popster_mid_light, Float.valueOf(midLight));
        values.put(R.id.popster_light, Float.valueOf(light));
        
        return values;
    }
    
    @Override
    public boolean hasSettings() {
        return true;
    }
    
    @Override
    public boolean isAvailable() {
        // The plain Popster entry reports itself unavailable; each preset subclass here overrides
        // this to return true.
        return false;
    }
    
    @Override
    public void putParameters(HashMap<Integer, Object> values) {
        // Each key must hold a Float or the unboxing throws; the four colors are not part of the
        // map and keep their current values.
        brightness = ((Float) values.get(R.id.brightness)).floatValue();
        contrast = ((Float) values.get(R.id.contrast)).floatValue();
        dark = ((Float) values.get(R.id.popster_dark)).floatValue();
        midDark = ((Float) values.get(R.id.popster_mid_dark)).floatValue();
        midLight = ((Float) values.get(R.id.popster_mid_light)).floatValue();
        light = ((Float) values.get(R.id.popster_light)).floatValue();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must mirror the Parcel constructor exactly: brightness, contrast, then a
        // weight followed by a color string for each tone from dark to light.
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(dark);
        dest.writeString(darkColor.hex());
        dest.writeFloat(midDark);
        dest.writeString(midDarkColor.hex());
        dest.writeFloat(midLight);
        dest.writeString(midLightColor.hex());
        dest.writeFloat(light);
        dest.writeString(lightColor.hex());
    }
    
}
