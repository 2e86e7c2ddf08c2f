/*
 * Gives the shared Popster settings a fixed set of defaults under their own type, name,
 * description and thumbnail, and marks the result available; rendering, parceling and parameter
 * mapping all come from PopsterEffectInfo.
 */
package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

public class HopeEffectInfo extends PopsterEffectInfo {
    
    public static final Parcelable.Creator<HopeEffectInfo> CREATOR = new Parcelable.Creator<HopeEffectInfo>() {
        @Override
        public HopeEffectInfo createFromParcel(Parcel source) {
            return (source != null ? new HopeEffectInfo(source) : new HopeEffectInfo());
        }
        
        @Override
        public HopeEffectInfo[] newArray(int size) {
            return new HopeEffectInfo[size];
        }
    };
    
    public HopeEffectInfo() {
        super();
        
        // This is set after super(), replacing the Popster type and resource ids that the parent
        // constructor assigned.
        this.type = Type.Hope;
        
        this.nameId = R.string.hope;
        this.descriptionId = R.string.hope_desc;
        this.thumbId = R.drawable.ic_effect_hope;
        
        // settings
        this.brightness = 0.2f;
        this.contrast = 0.5f;
        this.dark = 0.5f;
        // These colors and weights are exactly the parent's field defaults, so only the type,
        // name, description and thumbnail differ.
        this.darkColor = new Color(77, 50, 0);
        this.midDark = 0.5f;
        this.midDarkColor = new Color(33, 26, 215);
        this.midLight = 0.5f;
        this.midLightColor = new Color(159, 150, 113);
        this.light = 0.5f;
        this.lightColor = new Color(169, 229, 253);
    }
    
    public HopeEffectInfo(Parcel source) {
        // None of the defaults above are applied here; every value is whatever the parent Parcel
        // constructors restore.
        super(source);
    }
    
    @Override
    public boolean hasSettings() {
        return true;
    }
    
    @Override
    public boolean isAvailable() {
        // This overrides the parent, which reports false.
        return true;
    }
    
}
