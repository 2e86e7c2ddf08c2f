/*
 * Presents the Popster settings as a preset with its own four-color palette under the LennonWarhol
 * type, name, description and thumbnail, and marks it available; processing, parceling and
 * parameter mapping are inherited from PopsterEffectInfo.
 */
package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

public class LennonWarholEffectInfo extends PopsterEffectInfo {
    
    public static final Parcelable.Creator<LennonWarholEffectInfo> CREATOR = new Parcelable.Creator<LennonWarholEffectInfo>() {
        @Override
        public LennonWarholEffectInfo createFromParcel(Parcel source) {
            return (source != null ? new LennonWarholEffectInfo(source) : new LennonWarholEffectInfo());
        }
        
        @Override
        public LennonWarholEffectInfo[] newArray(int size) {
            return new LennonWarholEffectInfo[size];
        }
    };
    
    public LennonWarholEffectInfo() {
        super();
        
        // This overwrites the Popster type that the parent constructor set; the resource ids below
        // are replaced the same way.
        this.type = Type.LennonWarhol;
        
        this.nameId = R.string.lennon_warhol;
        this.descriptionId = R.string.lennon_warhol_desc;
        this.thumbId = R.drawable.ic_effect_lennon_warhol;
        
        // settings
        this.brightness = 0.2f;
        this.contrast = 0.5f;
        this.dark = 0.5f;
        // Only the four colors differ from the parent defaults; the tone weights, brightness and
        // contrast repeat the parent values.
        this.darkColor = new Color(81, 7, 140);
        this.midDark = 0.5f;
        this.midDarkColor = new Color(22, 26, 255);
        this.midLight = 0.5f;
        this.midLightColor = new Color(63, 213, 247);
        this.light = 0.5f;
        this.lightColor = new Color(217, 205, 217);
    }
    
    public LennonWarholEffectInfo(Parcel source) {
        // No preset values are applied here; the palette restored is whatever was written to the
        // parcel.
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
