package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

/**
 * Settings for ComicEffect.
 */
public class ComicEffectInfo extends EffectInfo {

    public float brightness = 0.2f;
    /**
     * The default dark level, 0.2, is below the light level, 0.8, so ComicEffect uses both levels
     * as they are.
     */
    public float colorDarkLevel = 0.2f;
    public float colorLightLevel = 0.8f;
    public float contrast = 0.5f;
    public float dotScale = 0.5f;
    public float dotSpace = 0.2f;

    public ComicEffectInfo() {
        super(Type.Comic,
                R.string.comic, R.string.comic_desc, R.drawable.ic_effect_comic);
    }

    public ComicEffectInfo(Parcel in) {
        super(in);

        // Must match writeToParcel: superclass data first, then these six floats in this order.
        brightness = in.readFloat();
        colorDarkLevel = in.readFloat();
        colorLightLevel = in.readFloat();
        contrast = in.readFloat();
        dotScale = in.readFloat();
        dotSpace = in.readFloat();
    }

    protected ComicEffectInfo(Type type, Integer nameId, Integer descriptionId, Integer thumbId) {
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
        super.writeToParcel(out, flags);

        out.writeFloat(brightness);
        out.writeFloat(colorDarkLevel);
        out.writeFloat(colorLightLevel);
        out.writeFloat(contrast);
        out.writeFloat(dotScale);
        out.writeFloat(dotSpace);
    }

    /**
     * A container object for creating the Parcelable objects in an Parcel.
     * When reading an object from a Parcel, you provide this object with the
     * Parcel containing the object's data. The creator object then returns the
     * populated object.
     * <p/>
     * See the Parcelable interface for more information.
     */
    public static final Parcelable.Creator<ComicEffectInfo> CREATOR
            = new Parcelable.Creator<ComicEffectInfo>() {
        @Override
        public ComicEffectInfo createFromParcel(Parcel in) {
            if (in != null) {
                return new ComicEffectInfo(in);
            } else {
                // A null parcel yields the default settings.
                return new ComicEffectInfo();
            }
        }

        @Override
        public ComicEffectInfo[] newArray(int i) {
            return new ComicEffectInfo[i];
        }
    };

    @Override
    public int getLayout() {
        return R.layout.effect_comic;
    }

    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> map = Maps.newHashMap();
        // The brightness and contrast ids are shared with BlueSkyEffectInfo. Comic-specific values
        // use their own ids.
        map.put(R.id.brightness, brightness);
        map.put(R.id.comic_color_dark_level, colorDarkLevel);
        map.put(R.id.comic_color_light_level, colorLightLevel);
        map.put(R.id.contrast, contrast);
        map.put(R.id.comic_dot_scale, dotScale);
        map.put(R.id.comic_dot_space, dotSpace);

        return map;
    }

    @Override
    public void putParameters(HashMap<Integer, Object> map) {
        // All six keys must hold Float values. A missing key throws on unboxing, leaving earlier
        // fields already changed.
        brightness = (Float) map.get(R.id.brightness);
        colorDarkLevel = (Float) map.get(R.id.comic_color_dark_level);
        colorLightLevel = (Float) map.get(R.id.comic_color_light_level);
        contrast = (Float) map.get(R.id.contrast);
        dotScale = (Float) map.get(R.id.comic_dot_scale);
        dotSpace = (Float) map.get(R.id.comic_dot_space);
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
        // The constructor reads the fields once, so later changes here do not reach an existing
        // effect.
        return new ComicEffect(context, this);
    }

    @Override
    public BaseFragment createFragment() {
        return null;
    }
}
