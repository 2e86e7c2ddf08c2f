package com.melvebex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device id is the MD5 of ANDROID_ID as 32 uppercase hex digits.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
	@Test
	public void deviceIdIsPaddedMd5OfAndroidId() {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("CF95DC53F383F9A836FD749F3EF439CD", SettingsHelper.GetDeviceID(context));
		// A digest starting with a zero byte keeps its leading zeros.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0000000000000060");
		assertEquals("00750E2DA05C23B71793A4B4A45E4BA7", SettingsHelper.GetDeviceID(context));
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
		assertNull(SettingsHelper.GetDeviceID(context));
	}
}
