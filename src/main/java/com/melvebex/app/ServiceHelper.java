package com.melvebex.app;

import android.app.ActivityManager;
import android.content.Context;

import com.melvebex.util.Log;

/**
 * Helper methods for services.
 */
public class ServiceHelper {
	private static final String TAG = ServiceHelper.class.getSimpleName();

	/**
	 * @param context
	 * @param serviceClass
	 * @return Whether the system lists the service as running.
	 */
	public static boolean IsServiceRunning(Context context, Class<?> serviceClass) {
		Log.v(TAG, "IsServiceRunning()");
		
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
