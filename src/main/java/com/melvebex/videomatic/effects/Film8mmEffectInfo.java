/*
 * Settings for the 8mm film effect: two float settings, color and luminance, each defaulting to
 * 0.4. They are parcelled after the common EffectInfo header. isAvailable returns false, so
 * EffectsFactory.AvailableEffects leaves this type out of its list, although EffectInfo.create and
 * createRandom can still build it.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Maps;
import com.melvebex.videomatic.BaseFragment;
import com.melvebex.videomatic.R;

import java.util.HashMap;

public class Film8mmEffectInfo extends EffectInfo {
    /**
     * Both defaults apply only to instances made with the no-argument constructor; the Parcel
     * constructor overwrites them.
     */
    public float color = 0.4f;
    public float luminance = 0.4f;

    @Override
    public Effect createEffect(Context context) {
        return new Film8mmEffect(context, this);
    }

    @Override
    public BaseFragment createFragment() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    public Film8mmEffectInfo() {
        super(EffectInfo.Type.Film8mm, R.string.film_8mm, R.string.film_8mm_desc, R.drawable.ic_effect_film_8mm);
    }

    public Film8mmEffectInfo(Parcel in) {
        super(in);
        // color is read before luminance, the same order writeToParcel uses after the superclass
        // header.
        this.color = in.readFloat();
        this.luminance = in.readFloat();
    }

    public static final Parcelable.Creator<Film8mmEffectInfo> CREATOR = new Parcelable.Creator<Film8mmEffectInfo>() {

        public Film8mmEffectInfo createFromParcel(Parcel in) {
            // A null parcel gives the defaults instead of reading.
            return in != null ? new Film8mmEffectInfo(in) : new Film8mmEffectInfo();
        }

        public Film8mmEffectInfo[] newArray(int size) {
            return new Film8mmEffectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header must go first because EffectInfo's Parcel constructor consumes it before this
        // class reads its two floats.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.color);
        dest.writeFloat(this.luminance);
    }

    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public HashMap<Integer, Object> getParameters() {
        HashMap<Integer, Object> parameters = Maps.newHashMap();

        return parameters;
    }

    @Override
    public void putParameters(HashMap<Integer, Object> parameters) {
    }

    @Override
    public int getLayout() {
        return R.layout.effect_film8mm;
    }

}
