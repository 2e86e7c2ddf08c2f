/*
 * Holds the settings of the green-field effect, which are overall brightness and contrast plus a
 * separate brightness and contrast for the green field. It moves them between three forms: the
 * Parcel written by writeToParcel and read back by the Parcel constructor, the map keyed by view
 * id that getParameters fills and putParameters reads, and a GreenFieldEffect built from this
 * object by createEffect. The Parcel constructor and writeToParcel must handle the four floats in
 * the same order, after the fields the parent handles.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class GreenFieldEffectInfo extends EffectInfo {
    
    public static final Parcelable.Creator<GreenFieldEffectInfo> CREATOR = new Parcelable.Creator<GreenFieldEffectInfo>() {
        @Override
        public GreenFieldEffectInfo createFromParcel(Parcel source) {
            // A null parcel yields an object with the field defaults instead of failing.
            return (source != null ? new GreenFieldEffectInfo(source) : new GreenFieldEffectInfo());
        }
        
        @Override
        public GreenFieldEffectInfo[] newArray(int size) {
            return new GreenFieldEffectInfo[size];
        }
    };
    
    /**
     * These are the defaults when the object is built without a parcel; reading from a parcel
     * overwrites all four.
     */
    public float brightness = 0.2f;
    public float contrast = 0.5f;
    public float greenBrightness = 0.2f;
    public float greenContrast = 0.5f;
    
    public GreenFieldEffectInfo() {
        super(Type.GreenField, R.string.green_field, R.string.green_field_desc, R.drawable.ic_effect_green_field);
    }
    
    public GreenFieldEffectInfo(Parcel source) {
        // The parent constructor runs first and consumes its own fields, which is why
        // writeToParcel also calls super first; the stream is then positioned at brightness.
        super(source);
        this.brightness = source.readFloat();
        this.contrast = source.readFloat();
        this.greenBrightness = source.readFloat();
        this.greenContrast = source.readFloat();
    }
    
    @Override
    public Effect createEffect(Context context) {
        return new GreenFieldEffect(context, this);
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
        return R.layout.effect_greenfield;
    }
    
    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> map = Maps.newHashMap();
        
        // The keys are the same view ids putParameters reads, so a map returned here can be passed
        // straight back.
        map.put(R.id.brightness, Float.valueOf(this.brightness));
        map.put(R.id.contrast, Float.valueOf(this.contrast));
        map.put(R.id.green_field_brightness, Float.valueOf(this.greenBrightness));
        map.put(R.id.green_field_contrast, Float.valueOf(this.greenContrast));
        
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
        // Each key must be present and hold a Float: a missing key fails with a
        // NullPointerException on unboxing, and another type fails with a ClassCastException,
        // leaving any earlier fields already updated.
        this.brightness = ((Float) map.get(R.id.brightness)).floatValue();
        this.contrast = ((Float) map.get(R.id.contrast)).floatValue();
        this.greenBrightness = ((Float) map.get(R.id.green_field_brightness)).floatValue();
        this.greenContrast = ((Float) map.get(R.id.green_field_contrast)).floatValue();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.contrast);
        dest.writeFloat(this.greenBrightness);
        dest.writeFloat(this.greenContrast);
    }
    
}
