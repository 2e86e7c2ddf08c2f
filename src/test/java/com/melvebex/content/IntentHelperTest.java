/*
 * Calls IntentHelper.SendEmail twice on one Robolectric activity with the same subject map. The
 * first call runs with activity checking on and no app for mailto, so nothing starts. The second
 * comes after TestSupport.Handles registers a SENDTO filter for the mailto scheme, and the started
 * intent must carry that action and scheme, the support recipient and the subject. The
 * registration has to come after the first call, since it stays in place for the rest of the test.
 */
package com.melvebex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvebex.videomatic.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The support e-mail opens a mailto intent with the subject.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {
	@Test
	public void sendEmailToSupportWithSubject() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> params = new HashMap<String, String>();
		// SendEmail reads this key into EXTRA_SUBJECT, as the last assertion shows.
		params.put("EMail-subject", "Feedback");
		// Without a mail app nothing opens.
		shadowOf(activity.getApplication()).checkActivities(true);
		IntentHelper.SendEmail(activity, params);
		assertNull(shadowOf(activity).getNextStartedActivity());

		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addDataScheme("mailto");
		TestSupport.Handles("mail", mail);
		IntentHelper.SendEmail(activity, params);

		// The first call started nothing, so this is the intent from the second call.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto", intent.getData().getScheme());
		assertEquals("support@melvebex.com", intent.getData().getSchemeSpecificPart());
		assertEquals("Feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
