/*
 * Holds one video conversion session: the input file and the size and rotation read from it, the
 * output naming and resolution settings, and progress timing. It travels between Android
 * components as a Parcelable: writeToParcel and the Parcel constructor must read and write fields
 * in exactly the same order. Progress follows a set call order. onStarted records the total frame
 * count and start time, onUpdated refreshes the processed count and a smoothed FPS, and onEnded
 * stamps the end time. percentageCompleted, timeElapsed and timeLeft derive their values from
 * those fields.
 */
package com.melvebex.videomatic;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.melvebex.io.FileHelper;
import com.melvebex.javacv.FrameGrabber;
import com.melvebex.media.VideoMediaHelper;
import com.melvebex.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import junit.framework.Assert;

public class SessionInfo implements Parcelable
 {
   public final static String TAG = SessionInfo.class.getSimpleName();

  /**
   * Rebuilds instances through the Parcel constructor, which reads the fields back in the order
   * writeToParcel wrote them.
   */
  static public final Parcelable.Creator<SessionInfo> CREATOR = new Parcelable.Creator<SessionInfo>()
   {
     @Override
     public SessionInfo createFromParcel(Parcel source)
     { Log.v2(TAG, "Parcelable.Creator.createFromParcel()"); return new SessionInfo(source); }
     @Override
     public SessionInfo[] newArray(int size)
     { Log.v2(TAG, "Parcelable.Creator.newArray()"); return new SessionInfo[size]; }
   };

   /**
    * Ordinals are written to the parcel and also map directly to the settings spinner positions,
    * so reordering the constants changes what both of them mean.
    */
   static public enum RESOLUTION { SD, LD, RAW };

// Date
   private Date mDateBegin = null, mDateEnd = null, mDateUpdate = null;

// Progress
   private float mFPS =   0.0f;
   /**
    * mFrames is the total set by onStarted; mFramesProcessed is overwritten by onUpdated and
    * onEnded rather than accumulated.
    */
   private int   mFrames =     0,
                 mFramesProcessed = 0;

// Input
   private String  mInputAbsolutePath = null;
   /**
    * Width and height stay at -1 until setInputAbsolutePath reads the file; callers such as
    * getInputPrintableResolution treat values of zero or below as unknown.
    */
   private Integer mInputHeight       = -1,
                   mInputRotation     = 0,
                   mInputWidth        = -1;

// Preferences
   private String mOutputDescription = null,
                  mOutputDisplayName = null,
                  mOutputFileName    = null;
   /**
    * Fixed extension appended by getOutputAbsolutePath; it is not parceled because every instance
    * has the same value.
    */
   private final String mOutputFormat      = "mp4";
   private String mOutputParentPath         = null;
   private RESOLUTION mOutputResolutionPreset = RESOLUTION.SD;
   private String mOutputTitle       = null;

// Preview
   private float mPreviewThumbRotation = 0.0f;

   public SessionInfo()
   {
     Log.v2(TAG, "SessionInfo()");
     init();
   }
   /**
    * init() runs first so that any field not written to the parcel still has a default; every read
    * below mirrors a write in writeToParcel.
    */
   public SessionInfo(Parcel source)
   {
     Log.v2(TAG, "SessionInfo(Parcel)");
     init();
     mDateBegin = readDate(source);
     mDateEnd = readDate(source);
     mDateUpdate = readDate(source);
     mFPS = source.readFloat();
     mFrames = source.readInt();
     mFramesProcessed = source.readInt();
     mInputAbsolutePath = source.readString();
     mInputHeight = source.readInt();
     mInputRotation = source.readInt();
     mInputWidth = source.readInt();
     mOutputDescription = source.readString();
     mOutputDisplayName = source.readString();
     mOutputFileName = source.readString();
     mOutputParentPath = source.readString();
     int ordinal = source.readInt();
     // An ordinal outside the enum range would throw ArrayIndexOutOfBoundsException here.
     mOutputResolutionPreset = RESOLUTION.values()[ordinal];
     mOutputTitle = source.readString();
     mPreviewThumbRotation = source.readFloat();
   }
   /**
    * Copies only the input path and re-reads its metadata from the file; output names, settings
    * and progress come fresh from init() instead of from other.
    */
   public SessionInfo(SessionInfo other)
   {
     Log.v2(TAG, "SessionInfo(SessionInfo)");
     init();
     setInputAbsolutePath(other.mInputAbsolutePath);
   }

   /**
    * Produces a name like VID_ followed by a 14-digit timestamp to the second; Locale.ROOT keeps
    * the digits independent of the device locale.
    */
   private String generateUniqueName()
   { 
     SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
     String basename = dateFormat.format(new Date());
     return "VID_" + basename;
   }
   private void init()
   {
     Log.v2(TAG, "init()");
     mOutputFileName    = generateUniqueName();
     mOutputParentPath  = FileHelper.GetVideoStorageDirPath("Videomatic");
     mOutputDescription = "Video created with Videomatic @EXAMPLECO";
     mOutputDisplayName = "Videomatic";
     mOutputResolutionPreset  = RESOLUTION.SD;
     mOutputTitle       = "Videomatic";
   }
   /**
    * Dates travel as formatted strings, with the literal text "null" marking an absent date; a
    * string that fails to parse also yields null.
    */
   private Date readDate(Parcel source)
   {
     Log.v2(TAG, "readDate()");
     Date date = null;
     DateFormat formatter = DateFormat.getDateTimeInstance();
     try { String text = source.readString(); if(!text.contentEquals("null")) date = formatter.parse(text); }
     catch(ParseException e) { date = null; }
     return date;
   }
   private void writeDate(Parcel dest, Date date)
   {
     Log.v2(TAG, "writeDate()");
     if(date != null)
      { DateFormat formatter = DateFormat.getDateTimeInstance(); dest.writeString(formatter.format(date)); }
     else
      { dest.writeString("null"); }
   }

   @Override
   public int describeContents()
   { Log.v2(TAG, "describeContents()"); return 0; }

   public int frames()
   { return mFrames; }
   public int framesProcessed()
   { return mFramesProcessed; }

   public float getFPS()
   { return mFPS; }

   public String getInputAbsolutePath()
   { return mInputAbsolutePath; }

   /**
    * Takes the text after the last dot, so "/sdcard/clip.mov" gives "mov"; with no dot, or a dot
    * only at position 0, the alternative is returned.
    */
   public String getInputFormat(String alternative)
   {
     String res = alternative;
     if(mInputAbsolutePath != null)
      {
        int i = mInputAbsolutePath.lastIndexOf('.');
        if(i > 0) res = mInputAbsolutePath.substring(i + 1);
      }
     return res;
   }
   public Integer getInputHeight()
   { return mInputHeight; }
   /**
    * Falls back to the alternative when the path is unset or the file no longer exists on disk.
    */
   public String getInputName(String alternative)
   {
     String res = alternative;
     if(mInputAbsolutePath != null)
      { File f = new File(mInputAbsolutePath); if((f != null) && f.exists()) res = f.getName(); }
     return res;
   }
   public String getInputParent(String alternative)
   {
     String res = alternative;
     if(mInputAbsolutePath != null)
      { File f = new File(mInputAbsolutePath); if((f != null) && f.exists()) res = f.getParent(); }
     return res;
   }
   /**
    * For a 1920 by 1080 input this gives "1920 x 1080"; the alternative is returned until a valid
    * path and positive dimensions are known.
    */
   public String getInputPrintableResolution(String alternative)
   {
     String res = alternative;
     if((mInputAbsolutePath != null) && (mInputHeight > 0) && (mInputWidth > 0))
      { res = mInputWidth + " x " + mInputHeight; }
     return res;
   }
   public Integer getInputRotation()
   { return mInputRotation; }
   public Integer getInputWidth()
   { return mInputWidth; }

   /**
    * Built as parent + separator + file name + ".mp4"; String.valueOf turns a null parent into the
    * text "null" instead of throwing.
    */
   public String getOutputAbsolutePath()
   {
     return new StringBuilder(String.valueOf(mOutputParentPath)).append(File.separator)
                                                .append(mOutputFileName)
                                                .append(".")
                                                .append(mOutputFormat).toString();
   }
   public String getOutputDescription()
   { return mOutputDescription; }
   public String getOutputDisplayName()
   { return mOutputDisplayName; }
   public String getOutputFormat()
   { return mOutputFormat; }
   public Pair<Integer, Integer> getOutputResolution()
   {
     Pair<Integer, Integer> res = new Pair<Integer, Integer>(mInputWidth, mInputHeight);
     // RAW matches no case and keeps the input size; LD is the last case, so no break is needed.
     switch(mOutputResolutionPreset)
      { case SD: res = VideoMediaHelper.Convert2SD(res); break; case LD: res = VideoMediaHelper.Convert2LD(res); }
     return res;
   }
   public RESOLUTION getOutputResolutionPreset()
   { return mOutputResolutionPreset; }
   public String getOutputTitle()
   { return mOutputTitle; }

   public float getPreviewThumbRotation()
   { return mPreviewThumbRotation; }

   public boolean hasEnded()
   { return (mDateEnd != null); }
   /**
    * percentageCompleted reaches 1.0 only when the processed count is at least the total, so this
    * also requires a full frame count.
    */
   public boolean hasEndedSuccessfully()
   { return (hasEnded() && (percentageCompleted() >= 1.0f)); }
   public boolean hasStarted()
   { return (mDateBegin != null); }

   public boolean isActive()
   { return (hasStarted() && !hasEnded()); }

   /**
    * For 200 frames with 50 processed this returns 0.25; it returns 0 when either count is zero,
    * and it is capped at 1.0 if processed exceeds the total.
    */
   public float percentageCompleted()
   {
     float res = 0.0f;
     if((mFrames > 0) && (mFramesProcessed > 0))
      { res = (mFramesProcessed < mFrames) ? (float)mFramesProcessed / mFrames : 1.0f; }
     return res;
   }

   /**
    * Returns true only when the media info was read; on either failure the path is cleared and the
    * size reset to -1, so writeToParcel's non-null path assertion then fails.
    */
   public boolean setInputAbsolutePath(String path)
   {
     try
      {
        Map<String, Object> info = VideoMediaHelper.GetInfo(path);
        mInputAbsolutePath = path;
        mInputHeight       = (Integer)info.get("height");
        mInputRotation     = (Integer)info.get("rotation");
        mInputWidth        = (Integer)info.get("width");
      }
     catch(FrameGrabber.Exception e)
      {
        Log.e(TAG, e.getLocalizedMessage());
        mInputAbsolutePath = null;
        mInputHeight       = -1;
        mInputWidth        = -1;
      }
    catch(UnsatisfiedLinkError e)
      {
        Log.e(TAG, e.getLocalizedMessage());
        mInputAbsolutePath = null;
        mInputHeight       = -1;
        mInputWidth        = -1;
      }
     return (mInputAbsolutePath != null);
   }
   public void setOutputDescription(String value)
   { mOutputDescription = value; }
   public void setOutputDisplayName(String value)
   { mOutputDisplayName = value; }
   public void setOutputResolutionPreset(RESOLUTION value)
   { mOutputResolutionPreset = value; }
   public void setOutputTitle(String value)
   { mOutputTitle = value; }

   public void setPreviewThumbRotation(float rotation)
   { mPreviewThumbRotation = rotation; }

   /**
    * Whole seconds, rounded: an end 12,600 ms after the start gives 13; a running session measures
    * against the current time, and an unstarted one gives 0.
    */
   public int timeElapsed()
   {
     int res = 0;
     if(hasEnded()) { res = Math.round((mDateEnd.getTime()-mDateBegin.getTime()) * 0.001f); }
     else if(hasStarted()) { res = Math.round(((new Date()).getTime()-mDateBegin.getTime()) * 0.001f); }
     return res;
   }
   /**
    * Integer.MAX_VALUE signals unknown, either not started or no positive FPS yet. For 200 frames
    * at 25% done and 10 FPS it gives round(200 * 0.75 / 10) = 15 seconds.
    */
   public int timeLeft()
   {
     Log.v2(TAG, "timeLeft()");
     int res = Integer.MAX_VALUE;
     if(hasStarted() && !(mFPS <= 0.0f))
      {
        res = 0;
        if(!hasEnded()) res = Math.round(mFrames * (1.0f - percentageCompleted()) / mFPS);
      }
     return res;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
     Log.v2(TAG, "writeToParcel()");
     // Parceling requires a successfully set input path and non-null output strings.
     Assert.assertNotNull(mInputAbsolutePath);
     Assert.assertNotNull(mOutputDescription);
     Assert.assertNotNull(mOutputDisplayName);
     Assert.assertNotNull(mOutputFileName);
     Assert.assertNotNull(mOutputFormat);
     Assert.assertNotNull(mOutputParentPath);
     Assert.assertNotNull(mOutputTitle);
     writeDate(dest, mDateBegin);
     writeDate(dest, mDateEnd);
     writeDate(dest, mDateUpdate);
     dest.writeFloat(mFPS);
     dest.writeInt(mFrames);
     dest.writeInt(mFramesProcessed);
     dest.writeString(mInputAbsolutePath);
     dest.writeInt(mInputHeight);
     dest.writeInt(mInputRotation);
     dest.writeInt(mInputWidth);
     dest.writeString(mOutputDescription);
     dest.writeString(mOutputDisplayName);
     dest.writeString(mOutputFileName);
     dest.writeString(mOutputParentPath);
     dest.writeInt(mOutputResolutionPreset.ordinal());
     dest.writeString(mOutputTitle);
     dest.writeFloat(mPreviewThumbRotation);
   }

   public void  onEnded(int framesProcessed)
   { mDateEnd = new Date(); mFramesProcessed = framesProcessed; }

   /**
    * Resets the end date and processed count, so a session can be restarted; mDateUpdate must be
    * set here because onUpdated reads it.
    */
   public void  onStarted(int frames)
   { mDateBegin = new Date(); mDateEnd = null; mDateUpdate = new Date(); mFrames = frames; mFramesProcessed = 0; }

   public void  onUpdated(int framesProcessed)
   {
     // Calling this before onStarted leaves mDateUpdate null and throws a NullPointerException.
     float dt = (new Date().getTime() - mDateUpdate.getTime()) / 1000.0f;
     float dframe = framesProcessed - mFramesProcessed;
     // Updates closer together than one second are dropped entirely, including their frame count,
     // so dframe spans the whole interval on the next accepted call.
     if(dt >= 1.0f)
      {
        mDateUpdate = new Date();
        mFramesProcessed = framesProcessed;
        float current_fps = dframe / dt;
        float completed = percentageCompleted();
        // completed is read after mFramesProcessed changes. Going from 50 to 80 of 200 frames over
        // 2 s gives current_fps 15 and completed 0.4, so mFPS becomes 0.4 * old + 0.6 * 15. The
        // estimate leans on new samples early and on the running value later.
        mFPS = completed * mFPS + (1.0f - completed) * current_fps;
      }
   }
 }
