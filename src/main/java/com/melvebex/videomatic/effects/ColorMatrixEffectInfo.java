package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

/**
 * Settings for ColorMatrixEffect: nine channel-mixing weights.
 */
public class ColorMatrixEffectInfo extends EffectInfo {
    /**
     * Each weight starts random in [0, 1), so every new instance, including one from a null
     * parcel, gets a different matrix.
     */
    public float blueBlue = (float) Math.random();
    public float blueGreen = (float) Math.random();
    public float blueRed = (float) Math.random();
    public float greenBlue = (float) Math.random();
    public float greenGreen = (float) Math.random();
    public float greenRed = (float) Math.random();
    public float redBlue = (float) Math.random();
    public float redGreen = (float) Math.random();
    public float redRed = (float) Math.random();

    public ColorMatrixEffectInfo() {

        super(Type.ColorMatrix, R.string.color_matrix, R.string.color_matrix_desc,
                R.drawable.ic_effect_color_matrix);
    }

    public ColorMatrixEffectInfo(Parcel in) {
        super(in);

        // The read order must mirror writeToParcel exactly. Any reordering shifts every weight to
        // the wrong field.
        blueBlue = in.readFloat();
        blueGreen = in.readFloat();
        blueRed = in.readFloat();
        greenBlue = in.readFloat();
        greenGreen = in.readFloat();
        greenRed = in.readFloat();
        redBlue = in.readFloat();
        redGreen = in.readFloat();
        redRed = in.readFloat();
    }

    /**
     * For subclasses. The weights still start random unless the subclass sets them.
     */
    protected ColorMatrixEffectInfo(Type type, Integer nameId, Integer descriptionId, Integer thumbId) {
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
        // Superclass data comes first, then the nine weights in this fixed order.
        super.writeToParcel(out, flags);

        out.writeFloat(blueBlue);
        out.writeFloat(blueGreen);
        out.writeFloat(blueRed);
        out.writeFloat(greenBlue);
        out.writeFloat(greenGreen);
        out.writeFloat(greenRed);
        out.writeFloat(redBlue);
        out.writeFloat(redGreen);
        out.writeFloat(redRed);
    }

    /**
     * A container object for creating the Parcelable objects in an Parcel.
     * When reading an object from a Parcel, you provide this object with the
     * Parcel containing the object's data. The creator object then returns the
     * populated object.
     * <p/>
     * See the Parcelable interface for more information.
     */
    public static final Parcelable.Creator<ColorMatrixEffectInfo> CREATOR
            = new Parcelable.Creator<ColorMatrixEffectInfo>() {
        @Override
        public ColorMatrixEffectInfo createFromParcel(Parcel in) {
            if (in != null) {
                return new ColorMatrixEffectInfo(in);
            } else {
                // A null parcel yields a fresh instance with random weights.
                return new ColorMatrixEffectInfo();
            }
        }

        @Override
        public ColorMatrixEffectInfo[] newArray(int i) {
            return new ColorMatrixEffectInfo[i];
        }
    };

    @Override
    public int getLayout() {
        return R.layout.effect_colormatrix;
    }

    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> map = Maps.newHashMap();
        // Keys are the matrix view ids, one per weight. putParameters needs the same set.
        map.put(R.id.color_matrix_blue_blue, blueBlue);
        map.put(R.id.color_matrix_blue_green, blueGreen);
        map.put(R.id.color_matrix_blue_red, blueRed);
        map.put(R.id.color_matrix_green_blue, greenBlue);
        map.put(R.id.color_matrix_green_green, greenGreen);
        map.put(R.id.color_matrix_green_red, greenRed);
        map.put(R.id.color_matrix_red_blue, redBlue);
        map.put(R.id.color_matrix_red_green, redGreen);
        map.put(R.id.color_matrix_red_red, redRed);
        return map;
    }

    @Override
    public void putParameters(HashMap<Integer, Object> map) {
        // All nine keys must be present with Float values, or unboxing throws before later fields
        // are set.
        blueBlue = (Float) map.get(R.id.color_matrix_blue_blue);
        blueGreen = (Float) map.get(R.id.color_matrix_blue_green);
        blueRed = (Float) map.get(R.id.color_matrix_blue_red);
        greenBlue = (Float) map.get(R.id.color_matrix_green_blue);
        greenGreen = (Float) map.get(R.id.color_matrix_green_green);
        greenRed = (Float) map.get(R.id.color_matrix_green_red);
        redBlue = (Float) map.get(R.id.color_matrix_red_blue);
        redGreen = (Float) map.get(R.id.color_matrix_red_green);
        redRed = (Float) map.get(R.id.color_matrix_red_red);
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
        return new ColorMatrixEffect(context, this);
    }

    @Override
    public BaseFragment createFragment() {
        return null;
    }
}
