/*
 * Checks the project's Log wrapper through Robolectric's ShadowLog. Each block sets the static
 * LOG_LEVEL, clears the shadow buffer, logs at several levels and compares the recorded entries as
 * one string.
 */
package com.melvebex.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages print only from LOG_LEVEL up, under the given or the class's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
	@Test
	public void levelFilter() {
		com.melvebex.util.Log.LOG_LEVEL = com.melvebex.util.Log.INFO;
		ShadowLog.clear();
		com.melvebex.util.Log.v2("T", "v2");
		com.melvebex.util.Log.v("T", "v");
		com.melvebex.util.Log.d("T", "d");
		com.melvebex.util.Log.i("T", "i");
		com.melvebex.util.Log.w(LogTest.class, "w");
		com.melvebex.util.Log.e(this, "e");
		// Verbose and debug fall below INFO and are dropped. type is the platform priority (4
		// info, 5 warn, 6 error), and a Class or an object gives its simple name as the tag.
		assertEquals("[4 T i, 5 LogTest w, 6 LogTest e]", Logs().toString());

		com.melvebex.util.Log.LOG_LEVEL = com.melvebex.util.Log.VERBOSE2;
		ShadowLog.clear();
		com.melvebex.util.Log.v2(this, "v2");
		com.melvebex.util.Log.d(this, "d");
		// v2 is recorded at the platform VERBOSE priority.
		assertEquals("[" + Log.VERBOSE + " LogTest v2, 3 LogTest d]", Logs().toString());

		com.melvebex.util.Log.LOG_LEVEL = com.melvebex.util.Log.SUPPRESS_ALL;
		ShadowLog.clear();
		com.melvebex.util.Log.e("T", "e");
		assertEquals(0, Logs().size());
	}

	private static List<String> Logs() {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each item becomes "type tag msg".
			logs.add(item.type + " " + item.tag + " " + item.msg);
		}
		return logs;
	}
}
