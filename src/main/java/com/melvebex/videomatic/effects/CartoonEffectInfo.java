package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.javacv.FrameGrabber;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

/**
 * Settings for CartoonEffect, with a single strength value.
 */
public class CartoonEffectInfo extends EffectInfo {
    /**
     * CartoonEffect turns this into round(360 * strength) + 8, so the default 0.4 gives 152.
     */
    public float strength = 0.4f;

    public CartoonEffectInfo() {

        super(Type.Cartoon, R.string.cartoon, R.string.cartoon_desc, R.drawable.ic_effect_cartoon);
    }

    public CartoonEffectInfo(Parcel in) {
        super(in);

        // Must match the order in writeToParcel: superclass data first, then strength.
        strength = in.readFloat();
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

        out.writeFloat(strength);
    }

    /**
     * A container object for creating the Parcelable objects in an Parcel.
     * When reading an object from a Parcel, you provide this object with the
     * Parcel containing the object's data. The creator object then returns the
     * populated object.
     * <p/>
     * See the Parcelable interface for more information.
     */
    public static final Parcelable.Creator<CartoonEffectInfo> CREATOR
            = new Parcelable.Creator<CartoonEffectInfo>() {
        @Override
        public CartoonEffectInfo createFromParcel(Parcel in) {
            if (in != null) {
                return new CartoonEffectInfo(in);
            } else {
                // A null parcel yields the default settings.
                return new CartoonEffectInfo();
            }
        }

        @Override
        public CartoonEffectInfo[] newArray(int i) {
            return new CartoonEffectInfo[i];
        }
    };

    @Override
    public int getLayout() {
        return R.layout.effect_pixelart;
    }

    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> map = Maps.newHashMap();
        map.put(R.id.strength, strength);
        return map;
    }

    @Override
    public void putParameters(HashMap<Integer, Object> map) {
        // The key must be present and hold a Float, or unboxing throws.
        strength = (Float) map.get(R.id.strength);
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
    public FrameGrabber.ImageMode getImageMode() {
        // Frames for this effect are requested in grayscale.
        return FrameGrabber.ImageMode.GRAY;
    }

    /**
     * Creates an effect instance based on an EffectInfo object.
     *
     * @param context Context to pass to the Effect constructor
     * @return Effect instance created
     */
    @Override
    public Effect createEffect(Context context) {
        return new CartoonEffect(context, this);
    }

    @Override
    public BaseFragment createFragment() {
        return null;
    }
}
