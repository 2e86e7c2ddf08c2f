/*
 * Parcelable description of one effect: string and drawable resource ids plus a Type tag, with
 * subclasses appending their own settings. It also acts as the factory that maps each Type to its
 * subclass's Parcelable creator. Passing a null parcel to that factory yields a default instance,
 * which is how EffectsFactory and createRandom build effects from nothing. Every subclass parcel
 * starts with the same header: three ints and then the type name.
 */
package com.melvebex.videomatic.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvebex.javacv.FrameGrabber;
import com.melvebex.videomatic.BaseFragment;

import java.util.HashMap;

@SuppressLint("ParcelCreator")
public abstract class EffectInfo implements Parcelable {

	public Integer descriptionId;
	public Integer nameId;
	public Integer thumbId;
	public Type type;

	/**
	 * Each of the 23 Type constants has a case, so effect is null here only if a creator returns
	 * null. A null type throws on the switch. When a parcel is given, it must still begin with the
	 * full base header, because the subclass constructors read the type string again.
	 */
	public static EffectInfo create(Type type, Parcel in) {
		EffectInfo effect = null;

		switch (type) {
		case Comic:
			effect = ComicEffectInfo.CREATOR.createFromParcel(in);
			break;
		case ColorMatrix:
			effect = ColorMatrixEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Sepia:
			effect = SepiaEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Daltonic:
			effect = DaltonicEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Che:
			effect = CheEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Hope:
			effect = HopeEffectInfo.CREATOR.createFromParcel(in);
			break;
		case MarylinWarhol:
			effect = MarilynWarholEffectInfo.CREATOR.createFromParcel(in);
			break;
		case LennonWarhol:
			effect = LennonWarholEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Cyan:
			effect = CyanEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Retro20s:
			effect = Retro20sEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Retro30s:
			effect = Retro30sEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Retro50s:
			effect = Retro50sEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Retro60s:
			effect = Retro60sEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Retro70s:
			effect = Retro70sEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Flashback:
			effect = FlashbackEffectInfo.CREATOR.createFromParcel(in);
			break;
		case PixelArt:
			effect = PixelArtEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Cartoon:
			effect = CartoonEffectInfo.CREATOR.createFromParcel(in);
			break;
		case BlueSky:
			effect = BlueSkyEffectInfo.CREATOR.createFromParcel(in);
			break;
		case RedLips:
			effect = RedLipsEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Popster:
			effect = PopsterEffectInfo.CREATOR.createFromParcel(in);
			break;
		case GreenField:
			effect = GreenFieldEffectInfo.CREATOR.createFromParcel(in);
			break;
		case RedWash:
			effect = RedWashEffectInfo.CREATOR.createFromParcel(in);
			break;
		case Film8mm:
			effect = Film8mmEffectInfo.CREATOR.createFromParcel(in);
			break;
		}

		return effect;
	}

	public static
	EffectInfo createRandom() {
		Type[] types = Type.values();
		// Scaling by 1000 before the modulo spreads the rounded value over many multiples of the
		// length. For example, with 23 types and a random value of 0.5, round(11500) % 23 = 0,
		// which picks BlueSky.
		int index = (int) (Math.round(1000 * types.length * Math.random()) % types.length);
		return create(types[index], null);
	}

	public abstract BaseFragment createFragment();
	public abstract Effect createEffect(Context context);
	public abstract boolean isAvailable();
	public abstract int getLayout();
	public abstract boolean hasSettings();
	public abstract HashMap<Integer, Object> getParameters();
	public abstract void putParameters(HashMap<Integer, Object> parameters);

	protected EffectInfo(Type type, Integer nameId, Integer descId,
			Integer thumbId) {
		super();
		this.descriptionId = descId;
		this.nameId = nameId;
		this.thumbId = thumbId;
		this.type = type;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; reordering either side
	 * shifts every following value. valueOf throws IllegalArgumentException if the stored name is
	 * not a current constant.
	 */
	protected EffectInfo(Parcel in) {
		super();
		this.descriptionId = in.readInt();
		this.nameId = in.readInt();
		this.thumbId = in.readInt();
		this.type = Type.valueOf(in.readString());
	}

	public
	FrameGrabber.ImageMode getImageMode() {
		return FrameGrabber.ImageMode.COLOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Integer fields are unboxed here, so none of them may be null when an instance is
		// parcelled.
		dest.writeInt(this.descriptionId);
		dest.writeInt(this.nameId);
		dest.writeInt(this.thumbId);
		dest.writeString(this.type.name());
	}

	/**
	 * Constants are parcelled by name, so renaming one breaks reading older parcels. Declaration
	 * order sets the order of EffectsFactory's list and createRandom's index.
	 */
	public static enum Type {
		BlueSky, 
		Cartoon, 
		Che, 
		ColorMatrix, 
		Comic, 
		Cyan, 
		Daltonic, 
		Film8mm, 
		Flashback, 
		GreenField, 
		Hope, 
		LennonWarhol, 
		MarylinWarhol, 
		PixelArt, 
		Popster, 
		RedLips, 
		Retro20s, 
		Retro30s, 
		Retro50s, 
		Retro60s, 
		Retro70s,
		RedWash,
		Sepia
	}

}
