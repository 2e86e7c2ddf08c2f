package com.melvebex.videomatic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melvebex.stubs.MediaStoreProvider;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;
import org.junit.Assert;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * What the tests share: clips made with FFmpeg, the host's media store, menus and the service run.
 */
public final class TestSupport {

	/**
	 * Writes a short MPEG-4 clip at 10 fps: a colour gradient that moves each frame, with a tone
	 * when audio is asked.
	 */
	public static File MakeClip(File file, int width, int height, int frames, boolean audio) throws Exception {
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, width, height, audio ? 1 : 0);
		recorder.setFormat("mp4");
		recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
		recorder.setVideoQuality(2);
		recorder.setFrameRate(10);
		if (audio) {
			recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
			recorder.setSampleRate(22050);
			recorder.setAudioBitrate(32000);
		}
		recorder.setMetadata("title", "input");
		recorder.start();
		Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
		ByteBuffer data = (ByteBuffer) frame.image[0];
		for (int i = 0; i < frames; i++) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int at = y * frame.imageStride + x * 3;
					data.put(at, (byte) (x * 255 / width));
					data.put(at + 1, (byte) (y * 255 / height));
					data.put(at + 2, (byte) ((x + y + i * 16) & 0xff));
				}
			}
			recorder.record(frame);
			if (audio) {
				ShortBuffer tone = ShortBuffer.allocate(2205);
				for (int s = 0; s < 2205; s++) {
					tone.put(s, (short) (8000 * Math.sin(2 * Math.PI * 440 * (i * 2205 + s) / 22050.0)));
				}
				recorder.recordSamples(22050, 1, tone);
			}
		}
		recorder.stop();
		recorder.release();
		return file;
	}

	/**
	 * The bitmap, a frame of a width x height clip scaled or not, shows MakeClip's frame i at
	 * (x, y), give or take the codec's noise (the red of one frame and the next differ by 16).
	 */
	public static void AssertClipPixel(Bitmap bitmap, int width, int height, int i, int x, int y) {
		int pixel = bitmap.getPixel(x, y);
		x = x * width / bitmap.getWidth();
		y = y * height / bitmap.getHeight();
		String at = "frame " + i + " at " + x + "," + y + ": " + Integer.toHexString(pixel);
		Assert.assertEquals(at, (x + y + i * 16) & 0xff, Color.red(pixel), 6);
		Assert.assertEquals(at, y * 255 / height, Color.green(pixel), 6);
		Assert.assertEquals(at, x * 255 / width, Color.blue(pixel), 6);
	}

	/** The host's part: the media store provider, which Robolectric does not have. */
	public static void SetupMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Builds the options menu as the action bar would (ActionBarSherlock keeps its own final). */
	public static RoboMenu OptionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Answers the activity's last request with RESULT_OK and the given data. */
	public static void Answer(Activity activity, Intent data) {
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	/** Picks the clip through MainActivity's gallery item. */
	public static void Pick(MainActivity main, File clip) {
		shadowOf(main).clickMenuItem(R.id.gallery);
		Answer(main, new Intent().setData(Uri.fromFile(clip)));
	}

	/**
	 * Selects Pixel Art and takes its configuration's Done: MainActivity then starts the service
	 * and the progress screen.
	 */
	public static void ProcessWithPixelArt(MainActivity main) {
		main.getWindow().getDecorView().findViewWithTag(main.getString(R.string.pixelart)).performClick();
		EffectConfigurationActivity effect = Robolectric.buildActivity(EffectConfigurationActivity.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		shadowOf(effect).clickMenuItem(R.id.done);
		Answer(main, shadowOf(effect).getResultIntent());
	}

	/** Starts the processing service with the intent the activity handed over. */
	public static ServiceController<VideoProcessorService> StartService(Intent intent) {
		return Robolectric.buildService(VideoProcessorService.class, intent).create().startCommand(0, 1);
	}

	/** Runs the service with the intent the activity handed over until it stops itself, then destroys it. */
	public static void RunService(Intent intent) throws InterruptedException {
		ServiceController<VideoProcessorService> service = StartService(intent);
		AwaitStopped(service.get());
		service.destroy();
	}

	/** Runs the main looper until the service stopped itself, for at most a minute. */
	public static void AwaitStopped(Service service) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: an app, by that name, whose activity takes the intents of the filter. */
	public static void Handles(String name, IntentFilter filter) {
		ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Main");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager host = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		host.addActivityIfNotPresent(app);
		host.addIntentFilterForActivity(app, filter);
	}

	/** The host's part: an app that views links of this scheme. */
	public static void HandlesScheme(String scheme) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme(scheme);
		Handles(scheme, filter);
	}

	/** The button of the screen that shows this text. */
	public static View Button(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				return view;
			}
		}
		throw new AssertionError("No button " + activity.getString(text));
	}
}
