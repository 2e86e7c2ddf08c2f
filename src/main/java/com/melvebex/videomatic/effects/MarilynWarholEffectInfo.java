/*
 * Presents the Popster settings as a preset with its own four-color palette under the
 * MarylinWarhol type, name, description and thumbnail, and marks it available; rendering,
 * parceling and the parameter map are all inherited from PopsterEffectInfo.
 */
package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

public class MarilynWarholEffectInfo extends PopsterEffectInfo {
    
    public static final Parcelable.Creator<MarilynWarholEffectInfo> CREATOR = new Parcelable.Creator<MarilynWarholEffectInfo>() {
        @Override
        public MarilynWarholEffectInfo createFromParcel(Parcel source) {
            return (source != null ? new MarilynWarholEffectInfo(source) : new MarilynWarholEffectInfo());
        }
        
        @Override
        public MarilynWarholEffectInfo[] newArray(int size) {
            return new MarilynWarholEffectInfo[size];
        }
    };
    
    public MarilynWarholEffectInfo() {
        super();
        
        // This replaces the Popster type assigned by super(); the three resource ids that follow
        // are overwritten in the same way.
        this.type = Type.MarylinWarhol;
        
        this.nameId = R.string.marilyn_warhol;
        this.descriptionId = R.string.marilyn_warhol_desc;
        this.thumbId = R.drawable.ic_effect_marilyn_warhol;
        
        // settings
        this.brightness = 0.2f;
        this.contrast = 0.5f;
        this.dark = 0.5f;
        // Of the settings, only the colors differ from the parent defaults; brightness, contrast
        // and all four tone weights keep the parent values.
        this.darkColor = new Color(0, 0, 0);
        this.midDark = 0.5f;
        this.midDarkColor = new Color(104, 78, 215);
        this.midLight = 0.5f;
        this.midLightColor = new Color(85, 205, 255);
        this.light = 0.5f;
        this.lightColor = new Color(161, 207, 254);
    }
    
    public MarilynWarholEffectInfo(Parcel source) {
        // No preset values are applied here; the colors restored are whatever the parcel holds.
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
