/*
 * Holds overall brightness and contrast plus a separate red brightness and contrast. It moves them
 * through a Parcel, through the view-id map of getParameters and putParameters, and into a
 * RedLipsEffect, which turns them into gain-and-offset pairs once when it is created. Reading and
 * writing the parcel must keep the same four-float order after the parent's fields.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class RedLipsEffectInfo extends EffectInfo {
    
    public static final Parcelable.Creator<RedLipsEffectInfo> CREATOR = new Parcelable.Creator<RedLipsEffectInfo>() {
        @Override
        public RedLipsEffectInfo createFromParcel(Parcel source) {
            // A null parcel yields an object with the field defaults.
            return (source != null ? new RedLipsEffectInfo(source) : new RedLipsEffectInfo());
        }
        
        @Override
        public RedLipsEffectInfo[] newArray(int size) {
            return new RedLipsEffectInfo[size];
        }
    };
    
    /**
     * With these defaults, RedLipsEffect derives a gain of 1.5 and an offset of -76 for luminance,
     * and the same pair for color.
     */
    public float brightness = 0.2f;
    public float contrast = 0.5f;
    public float redBrightness = 0.2f;
    public float redContrast = 0.5f;
    
    public RedLipsEffectInfo() {
        super(Type.RedLips, R.string.red_lips, R.string.red_lips_desc, R.drawable.ic_effect_red_lips);
    }
    
    public RedLipsEffectInfo(Parcel source) {
        // The parent consumes its fields first; the four floats then follow in the order
        // writeToParcel writes them: brightness, contrast, red brightness, red contrast.
        super(source);
        this.brightness = source.readFloat();
        this.contrast = source.readFloat();
        this.redBrightness = source.readFloat();
        this.redContrast = source.readFloat();
    }
    
    @Override
    public Effect createEffect(Context context) {
        return new RedLipsEffect(context, this);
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
        return R.layout.effect_redlips;
    }
    
    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> map = Maps.newHashMap();
        
        map.put(R.id.brightness, Float.valueOf(this.brightness));
        map.put(R.id.contrast, Float.valueOf(this.contrast));
        // The red pair uses its own view ids, so it is never confused with the overall brightness
        // and contrast.
        map.put(R.id.red_lips_brightness, Float.valueOf(this.redBrightness));
        map.put(R.id.red_lips_contrast, Float.valueOf(this.redContrast));
        
        return map;
    }
    
    @Override
    public boolean hasSettings() {
        return true;
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public void putParameters(HashMap<Integer, Object> map) {
        // Every key must hold a Float; a missing key or another type throws partway through,
        // leaving the fields before it already updated.
        this.brightness = ((Float) map.get(R.id.brightness)).floatValue();
        this.contrast = ((Float) map.get(R.id.contrast)).floatValue();
        this.redBrightness = ((Float) map.get(R.id.red_lips_brightness)).floatValue();
        this.redContrast = ((Float) map.get(R.id.red_lips_contrast)).floatValue();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.contrast);
        dest.writeFloat(this.redBrightness);
        dest.writeFloat(this.redContrast);
    }
    
}
