/*
 * Checks MainActivity as launched: the application class and its static paths, the effect strip
 * against EffectsFactory, the menu items, the camera item's dependence on a capture app, and the
 * prompt shown when an effect is chosen without a video. The tests reach the screen only through
 * views, menu clicks, preferences and Robolectric's record of started activities. Print dumps the
 * view tree when the videomatic.show system property is true.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvebex.io.FileHelper;
import com.melvebex.util.Log;
import com.melvebex.videomatic.effects.EffectInfo;
import com.melvebex.videomatic.effects.EffectsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The launcher starts through the Videomatic application and shows the main screen. */
	@Test
	public void startShowsMainScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Builds the options menu so its items can be looked up below.
		RoboMenu menu = TestSupport.OptionsMenu(activity);

		// Robolectric creates the manifest's application class, and its start-up sets the static
		// fields checked next.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Videomatic);
		assertNotNull(Videomatic.CACHE_PATH);
		// The preview thumbnail sits directly under the cache path.
		assertEquals(Videomatic.CACHE_PATH + "/preview_thumb.jpg", Videomatic.PREVIEW_THUMB_PATH);
		// Not debuggable here: no test mode, and the log level suppresses everything.
		assertFalse(Videomatic.TEST_MODE);
		assertEquals(Log.SUPPRESS_ALL, Log.LOG_LEVEL);
		assertEquals("Videomatic", activity.getSupportActionBar().getTitle().toString());

		List<String> tags = new ArrayList<String>();
		// The strip holds one row. Each child is a LinearLayout whose first child is the icon
		// TextView.
		ViewGroup row = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.effects_scroll)).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView icon = (TextView) ((LinearLayout) row.getChildAt(i)).getChildAt(0);
			// Index 1 of getCompoundDrawables is the top drawable, so each icon sits above its
			// label.
			assertNotNull(icon.getCompoundDrawables()[1]);
			// Each icon's tag equals its label text; other tests find and click effects by that
			// tag.
			assertEquals(icon.getTag(), icon.getText().toString());
			tags.add((String) icon.getTag());
		}
		List<String> names = new ArrayList<String>();
		for (EffectInfo effect : EffectsFactory.AvailableEffects()) {
			names.add(activity.getString(effect.nameId));
		}
		assertEquals(20, names.size());
		// Equal counts plus containment show that every effect has an icon.
		assertEquals(names.size(), tags.size());
		assertTrue(tags.containsAll(names));

		// With no clip loaded, the no-video layout is showing.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video_layout).getVisibility());
		assertNotNull(activity.findViewById(R.id.preview_image));
		for (int id : new int[] { R.id.camera, R.id.gallery, R.id.settings, R.id.videomatic_gallery, R.id.about, R.id.rate }) {
			assertNotNull(menu.findItem(id));
		}

		// Run with -Dvideomatic.show=true to print the title, the view tree and the menu items,
		// hidden ones marked.
		if (Boolean.getBoolean("videomatic.show")) {
			System.out.println("Title: " + activity.getSupportActionBar().getTitle());
			Print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
			for (int i = 0; i < menu.size(); i++) {
				System.out.println("Menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
			}
		}
	}

	/** The camera item, hidden until an app captures video, records into the Videomatic folder; the recorded file is loaded. */
	@Test
	public void cameraRecordsIntoVideomaticFolder() throws Exception {
		TestSupport.SetupMediaStore();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no app handling ACTION_VIDEO_CAPTURE, the camera item is hidden.
		assertFalse(TestSupport.OptionsMenu(activity).findItem(R.id.camera).isVisible());

		// Registers a capture app; the rebuilt menu then shows the item.
		TestSupport.Handles("camera", new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE));
		assertTrue(TestSupport.OptionsMenu(activity).findItem(R.id.camera).isVisible());

		shadowOf(activity).clickMenuItem(R.id.camera);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The platform hands the capture app the file:// output as the media store's content Uri.
		File output = new File(FileHelper.FilePathFromUri(activity, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// The output goes to the shared Videomatic video folder and is named VID_ followed by 8
		// digits, an underscore and 6 digits.
		assertEquals(FileHelper.GetVideoStorageDirPath("Videomatic"), output.getParent());
		assertTrue(output.getName(), output.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));

		// Plays the capture app by writing a clip at the requested path, then answers RESULT_OK
		// with no data. MainActivity must load the file from the path it chose itself.
		TestSupport.MakeClip(output, 64, 48, 5, false);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(View.GONE, activity.findViewById(R.id.no_video_layout).getVisibility());
		assertEquals(output.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("video_source_path", null));
	}

	/** An effect chosen with no video asks for one (camera or gallery) and opens no configuration. */
	@Test
	public void effectWithoutVideoAsksForOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first effect icon is clicked while no video is loaded.
		ViewGroup row = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.effects_scroll)).getChildAt(0);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();

		// The prompt lists camera first and gallery second.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.camera), dialog.getItems()[0]);
		assertEquals(activity.getString(R.string.gallery), dialog.getItems()[1]);
		// Nothing has started yet, so no configuration screen opens without a video.
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
	}

	/**
	 * Prints one line per view, indented two spaces per level, with its class, resource name, tag,
	 * text and a hidden mark.
	 */
	private static void Print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String tag = view.getTag() != null ? " tag=" + view.getTag() : "";
		// Only positive ids are looked up, since NO_ID (-1) has no entry name.
		String id = view.getId() > 0 ? " id=" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + tag + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Recurses into every child with a deeper indent.
				Print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
