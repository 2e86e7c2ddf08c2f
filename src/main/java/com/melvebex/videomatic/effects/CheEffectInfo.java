package com.melvebex.videomatic.effects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.videomatic.R;

/**
 * A PopsterEffectInfo preset. It only changes the identity and default values.
 */
public class CheEffectInfo extends PopsterEffectInfo {
    /**
     * The implicit super() call runs first, and these assignments then overwrite what it set.
     */
    public CheEffectInfo() {
        type = Type.Che;
        nameId = R.string.che;
        descriptionId = R.string.che_desc;
        thumbId = R.drawable.ic_effect_che;

        brightness = 0.2f;
        contrast = 0.5f;
        dark = 0.5f;
        darkColor = new Color(0, 0, 0);
        midDark = 0.5f;
        midDarkColor = new Color(0, 0, 0xFF);
        midLight = 0.5f;
        midLightColor = new Color(0, 0, 0xFF);
        light = 0.5f;
        lightColor = new Color(0xFF, 0xFF, 0xFF);
    }

    /**
     * Adds no fields, so the parcel layout is exactly the PopsterEffectInfo layout.
     */
    public CheEffectInfo(Parcel in) {
        super(in);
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
     * A container object for creating the Parcelable objects in an Parcel.
     * When reading an object from a Parcel, you provide this object with the
     * Parcel containing the object's data. The creator object then returns the
     * populated object.
     * <p/>
     * See the Parcelable interface for more information.
     */
    public static final Parcelable.Creator<CheEffectInfo> CREATOR
            = new Parcelable.Creator<CheEffectInfo>() {
        // The CREATOR is what makes unparcelling give a CheEffectInfo rather than the parent type.
        public CheEffectInfo createFromParcel(Parcel in) {
            if (in != null) {
                return new CheEffectInfo(in);
            } else {
                return new CheEffectInfo();
            }
        }

        public CheEffectInfo[] newArray(int size) {
            return new CheEffectInfo[size];
        }
    };
}
