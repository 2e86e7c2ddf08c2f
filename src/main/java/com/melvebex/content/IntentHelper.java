package com.melvebex.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvebex.io.FileHelper;
import com.melvebex.util.Log;
import com.melvebex.videomatic.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for checking and launching intents.
 */
public class IntentHelper {

    private static final String TAG = IntentHelper.class.getSimpleName();

    /**
     * Tells you if a intent is available.
     *
     * @param ctx
     * @param intent
     * @return
     */
    public static boolean IsIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones
        // startActivity resolves. An empty list means startActivity would throw
        // ActivityNotFoundException.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Opens a mail app addressed to the support e-mail, with the subject
     * taken from the "EMail-subject" entry.
     */
    public static void SendEmail(Context context, HashMap<String, String> params) {
        Log.v(TAG, "SendEmail()");
        String to = context.getResources().getString(R.string.melvebex_support_email);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", to, null));
        // If params has no "EMail-subject" key, get returns null and the subject extra is null.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, params.get("EMail-subject"));
        launchIntent(context, sendIntent, null);
    }

    /**
     * Launches an intent if it is available, otherwise it launchs a backup intent.
     *
     * @param context        The context used to call launch the intent. Required.
     * @param primaryIntent  The primary intent.
     * @param secondaryIntent The secondary intent.
     */
    public static void launchIntent(final Context context, final Intent primaryIntent, final Intent secondaryIntent) {
    	// The secondary intent may be null and is tried only when nothing handles the primary. If
    	// neither resolves, nothing is launched and the caller is not told.
    	if (IsIntentAvailable(context, primaryIntent)) {
            context.startActivity(primaryIntent);
    	} else if (secondaryIntent != null && IsIntentAvailable(context, secondaryIntent)) {
            context.startActivity(secondaryIntent);
    	}
    }

    /**
     * Launches an intent if it is available, otherwise it launchs a backup intent.
     *
     * @param activity       The activity used to launch the intent. Required.
     * @param primaryIntent  The primary intent.
     * @param secondaryIntent The secondary intent.
     * @param requestCode
     */
    public static void launchIntentForResult(final Activity activity, final Intent primaryIntent, final Intent secondaryIntent, int requestCode) {
    	// The result comes back to the activity's onActivityResult under requestCode, whichever
    	// intent was launched.
    	if (IsIntentAvailable(activity, primaryIntent)) {
            activity.startActivityForResult(primaryIntent, requestCode);
    	} else if (secondaryIntent != null && IsIntentAvailable(activity, secondaryIntent)) {
            activity.startActivityForResult(secondaryIntent, requestCode);
    	}
    }

    /**
     * Records a video.
     * 
     * @param activity 
     * @param dir 
     */
    public static Uri launchVideoRecordIntent(final Activity activity, final Integer requestCode, final String dir, final String ext) {
    	Uri fileUri = null;
        // Returns null when the storage directory is missing, since it is not created here.
        File storageDir = FileHelper.GetVideoStorageDir(dir); 
        if (storageDir != null && storageDir.exists()) {
	    	fileUri = launchVideoRecordIntent(activity, requestCode, storageDir, ext);
        }
        return fileUri;
    }

    /**
     * Records a video.
     * 
     * @param activity 
     * @param storageDir 
     * @param ext 
     */
    public static Uri launchVideoRecordIntent(final Activity activity, final Integer requestCode, final File storageDir, final String ext) {
        File mediaFile = null;
    	// Names have one-second resolution, so a clash gets a suffix from "_0" to "_127". If all
    	// 128 names exist, the file still exists and null is returned.
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    	mediaFile = new File(storageDir, "VID_" + timeStamp + "." + ext);
		final int max = 128;
		int i = 0;
		while (mediaFile.exists() && i < max) {
	    	mediaFile = new File(storageDir, "VID_" + timeStamp + "_" + i + "." + ext);
	    	i++;
		}

        Uri uri = null;
        if (mediaFile != null && !mediaFile.exists()) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
            if (IsIntentAvailable(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
            }
            // The URI is returned even when no capture activity was found, so the file may never
            // be written.
            uri = Uri.fromFile(mediaFile);
        } 

        return uri;
    }

}
