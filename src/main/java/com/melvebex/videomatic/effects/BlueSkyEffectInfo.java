package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

/**
 * Settings for BlueSkyEffect: an overall brightness/contrast pair and a pair for the blue parts.
 */
public class BlueSkyEffectInfo extends EffectInfo {
    public float brightness = 0.2f;
    public float contrast = 0.5f;

    public float blueBrightness = 0.2f;
    public float blueContrast = 0.5f;

    public BlueSkyEffectInfo() {
        super(Type.BlueSky,
                R.string.blue_sky, R.string.blue_sky_desc, R.drawable.ic_effect_blue_sky);
    }

    public BlueSkyEffectInfo(Parcel in) {
        super(in);

        // Reads in the same order writeToParcel writes, which differs from the field order. Change
        // both methods together.
        blueBrightness = in.readFloat();
        blueContrast = in.readFloat();
        brightness = in.readFloat();
        contrast = in.readFloat();
    }

    protected BlueSkyEffectInfo(Type type, Integer nameId, Integer descriptionId, Integer thumbId) {
        super(type, nameId, descriptionId, thumbId);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass fields come first in the parcel, so its constructor must read them before
        // these four floats.
        super.writeToParcel(out, flags);

        out.writeFloat(blueBrightness);
        out.writeFloat(blueContrast);
        out.writeFloat(brightness);
        out.writeFloat(contrast);
    }

    /**
     * A container object for creating the Parcelable objects in an Parcel.
     * When reading an object from a Parcel, you provide this object with the
     * Parcel containing the object's data. The creator object then returns the
     * populated object.
     * <p/>
     * See the Parcelable interface for more information.
     */
    public static final Parcelable.Creator<BlueSkyEffectInfo> CREATOR
            = new Parcelable.Creator<BlueSkyEffectInfo>() {
        @Override
        public BlueSkyEffectInfo createFromParcel(Parcel in) {
            if (in != null) {
                return new BlueSkyEffectInfo(in);
            } else {
                // A null parcel yields the default settings rather than an exception.
                return new BlueSkyEffectInfo();
            }
        }

        @Override
        public BlueSkyEffectInfo[] newArray(int i) {
            return new BlueSkyEffectInfo[i];
        }
    };

    @Override
    public int getLayout() {
        return R.layout.effect_bluesky;
    }

    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> map = Maps.newHashMap();
        // Keys are view ids. R.id.brightness and R.id.contrast are also used by ComicEffectInfo.
        map.put(R.id.blue_sky_brightness, blueBrightness);
        map.put(R.id.blue_sky_contrast, blueContrast);
        map.put(R.id.brightness, brightness);
        map.put(R.id.contrast, contrast);

        return map;
    }

    @Override
    public void putParameters(HashMap<Integer, Object> map) {
        // Every key must be present and hold a Float. A missing key unboxes null and throws
        // NullPointerException.
        blueBrightness = (Float) map.get(R.id.blue_sky_brightness);
        blueContrast = (Float) map.get(R.id.blue_sky_contrast);
        brightness = (Float) map.get(R.id.brightness);
        contrast = (Float) map.get(R.id.contrast);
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
     * Creates an effect instance based on an EffectInfo object.
     *
     * @param context Context to pass to the Effect constructor
     * @return Effect instance created
     */
    @Override
    public Effect createEffect(Context context) {
        return new BlueSkyEffect(context, this);
    }

    @Override
    public BaseFragment createFragment() {
        return null;
    }
}
