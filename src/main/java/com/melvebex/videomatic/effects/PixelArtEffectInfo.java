/*
 * Stores the single strength setting of the pixel-art effect and carries it through a Parcel,
 * through the view-id map used by getParameters and putParameters, and into a PixelArtEffect. That
 * effect reads strength only once, in its constructor, so a later change affects only effects
 * created afterwards.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class PixelArtEffectInfo extends EffectInfo {
    
    public static final Parcelable.Creator<PixelArtEffectInfo> CREATOR = new Parcelable.Creator<PixelArtEffectInfo>() {
        @Override
        public PixelArtEffectInfo createFromParcel(Parcel source) {
            // A null parcel gives an object with the default strength of 0.4.
            return (source != null ? new PixelArtEffectInfo(source) : new PixelArtEffectInfo());
        }
        
        @Override
        public PixelArtEffectInfo[] newArray(int size) {
            return new PixelArtEffectInfo[size];
        }
    };
    /**
     * PixelArtEffect turns this into a block size of round(15 * strength) + 1, so 0 leaves frames
     * at full size and 1 gives blocks of 16 pixels.
     */
    public float strength = 0.4f;
    
    public PixelArtEffectInfo() {
        super(Type.PixelArt, R.string.pixelart, R.string.pixelart_desc, R.drawable.ic_effect_pixelart);
    }
    
    public PixelArtEffectInfo(Parcel source) {
        super(source);
        // This is read after the parent's fields, matching the order writeToParcel writes them.
        strength = source.readFloat();
    }
    
    @Override
    public Effect createEffect(Context context) {
        return (new PixelArtEffect(context, this));
    }
    
    @Override
    public int describeContents() {
        return (0);
    }
    
    @Override
    public BaseFragment createFragment() {
        return null;
    }
    
    @Override
    public int getLayout() {
        return R.layout.effect_pixelart;
    }
    
    @Override
    public HashMap<Integer, Object> getParameters() {
        final HashMap<Integer, Object> values = Maps.newHashMap();
        
        // The key is the view id that putParameters reads back.
        values.put(R.id.strength, Float.valueOf(strength));
        
        return (values);
    }
    
    @Override
    public boolean hasSettings() {
        return (true);
    }
    
    @Override
    public boolean isAvailable() {
        return (true);
    }
    
    @Override
    public void putParameters(HashMap<Integer, Object> values) {
        // The map must hold a Float under R.id.strength; a missing entry or a different type
        // throws.
        strength = ((Float) values.get(R.id.strength)).floatValue();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(strength);
    }
    
}
