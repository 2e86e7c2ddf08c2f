/*
 * Runs every available effect end to end. A synthetic clip is picked through MainActivity's
 * gallery button, each effect's icon is clicked and its configuration returned unchanged, and the
 * service start that follows is run through TestSupport. The first frame of each output is
 * compared with the input's first frame scaled to the same 640x480 size: first as an overall mean
 * difference, then against a colour rule chosen by the effect's kind. FirstFrame, Blocks, Share
 * and AssertShare all work on packed BGR arrays of 640*480*3 bytes.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.melvebex.javacv.FrameGrabber;
import com.melvebex.videomatic.effects.Color;
import com.melvebex.videomatic.effects.EffectInfo;
import com.melvebex.videomatic.effects.EffectsFactory;
import com.melvebex.videomatic.effects.PopsterEffectInfo;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AllEffectsProcessingTest {

	/**
	 * Each of the 20 effects, picked and confirmed in MainActivity, runs through
	 * VideoProcessorService and leaves a clip (640x480, with audio) changed the way it should be.
	 */
	@Test
	public void everyEffectProcessesThePickedClip() throws Exception {
		TestSupport.SetupMediaStore();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A small clip with audio. Its frames are read scaled up to 640x480, so input and output
		// bytes line up index by index.
		File clip = TestSupport.MakeClip(new File(activity.getCacheDir(), "clip.mp4"), 160, 120, 4, true);
		((ViewGroup) activity.findViewById(R.id.no_video_layout)).getChildAt(2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		assertEquals(View.GONE, activity.findViewById(R.id.no_video_layout).getVisibility());
		byte[] input = FirstFrame(clip.getPath(), 640, 480);

		EffectInfo[] effects = EffectsFactory.AvailableEffects();
		// The count is pinned, so an added or removed effect fails here first.
		assertEquals(20, effects.length);
		for (EffectInfo effect : effects) {
			String name = activity.getString(effect.nameId);
			// Effect icons are found by a tag equal to their display name.
			activity.getWindow().getDecorView().findViewWithTag(name).performClick();
			Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(EffectConfigurationActivity.class.getName(), configure.getComponent().getClassName());
			// Hands back the effect that was passed in, so each effect runs with its default
			// parameters.
			shadowOf(activity).receiveResult(configure, Activity.RESULT_OK,
					new Intent().putExtra("effect", (EffectInfo) configure.getParcelableExtra("effect")));
			// Accepting the configuration opens the preview and queues a service start whose
			// SessionInfo gives the output path.
			assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
			Intent start = shadowOf(activity.getApplication()).getNextStartedService();
			SessionInfo session = start.getParcelableExtra("session");
			TestSupport.RunService(start);
			String output = session.getOutputAbsolutePath();
			// A finished run stores its output path under video_processed. The effect name is the
			// failure message.
			assertEquals(name, output, PreferenceManager.getDefaultSharedPreferences(activity).getString("video_processed", null));

			// 0,0 keeps the output at its own size, which FirstFrame asserts is 640x480. It also
			// requires the output to carry audio.
			byte[] frame = FirstFrame(output, 0, 0);
			double diff = 0;
			// Mean absolute difference per byte, from 0 to 255. For example, if every byte moved
			// by 10, diff would be 10.
			for (int i = 0; i < frame.length; i++) {
				diff += Math.abs((frame[i] & 0xff) - (input[i] & 0xff));
			}
			diff /= frame.length;
			if (effect.type == EffectInfo.Type.PixelArt) {
				// The gradient hardly changes in blocks of 7 (strength 0.4, 91 columns), but its steps
				// gather on the block edges.
				assertTrue(name + " blocks " + Blocks(frame), Blocks(frame) > 1.2);
			} else {
				// Every other effect must move the average byte by more than 8.
				assertTrue(name + " differs by " + diff, diff > 8);
			}
			if (effect instanceof PopsterEffectInfo) {
				PopsterEffectInfo popster = (PopsterEffectInfo) effect;
				// Poster colours are 0..1 floats. The rule scales them to bytes and compares them
				// in B, G, R order, as the frame stores them.
				final Color[] colours = { popster.darkColor, popster.midDarkColor, popster.midLightColor, popster.lightColor };
				AssertShare(name, frame, p -> {
					for (Color colour : colours) {
						// A pixel matches when its distance to any poster colour, summed over the
						// three channels, is below 40.
						if (Math.abs(p[0] - colour.blue * 255) + Math.abs(p[1] - colour.green * 255) + Math.abs(p[2] - colour.red * 255) < 40) {
							return true;
						}
					}
					return false;
				});
				// p[2] is red in BGR, so more than a tenth of the pixels must have red above 200
				// with blue and green below 60.
				if (effect.type == EffectInfo.Type.Che) {
					// A red, black and white poster, as its description says.
					assertTrue(name + " red", Share(frame, p -> p[2] > 200 && p[0] < 60 && p[1] < 60) > 0.1);
				}
			} else if (effect.getImageMode() == FrameGrabber.ImageMode.GRAY) {
				// Grey output: a pixel's channels may differ by at most 4, to allow for codec
				// noise.
				AssertShare(name, frame, p -> Math.abs(p[0] - p[1]) <= 4 && Math.abs(p[1] - p[2]) <= 4);
			} else if (effect.type == EffectInfo.Type.Sepia) {
				// Sepia keeps red >= green >= blue, each comparison with 2 of slack.
				AssertShare(name, frame, p -> p[2] >= p[1] - 2 && p[1] >= p[0] - 2);
			} else if (effect.type == EffectInfo.Type.Cyan) {
				// Cyan reverses that order: blue >= green >= red.
				AssertShare(name, frame, p -> p[0] >= p[1] - 2 && p[1] >= p[2] - 2);
			} else if (effect.type == EffectInfo.Type.Daltonic) {
				// Red and green must stay within 6 of each other.
				AssertShare(name, frame, p -> Math.abs(p[2] - p[1]) <= 6);
			}
			// Every Retro type shares the vignette check, matched by the prefix of its enum name.
			if (effect.type.name().startsWith("Retro")) {
				// The vignette blacks out the bright bottom right corner.
				int corner = (475 * 640 + 635) * 3;
				// Byte offset of pixel (635, 475), five pixels in from the bottom right corner.
				// Its blue plus green must be under 20 where the input's blue was above 200.
				assertTrue(name + " vignette", (frame[corner] & 0xff) + (frame[corner + 1] & 0xff) < 20 && (input[corner] & 0xff) > 200);
			}
		}
	}

	/** The first video frame as BGR bytes, scaled to width x height unless those are 0. */
	private static byte[] FirstFrame(String path, int width, int height) throws Exception {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
		grabber.setImageWidth(width);
		grabber.setImageHeight(height);
		// BGR24 gives three bytes per pixel in blue, green, red order, the order the pixel rules
		// index as p[0..2].
		grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
		grabber.start();
		// Both the input and every output must carry audio.
		assertTrue(path, grabber.getAudioChannels() > 0);
		Frame frame = grabber.grabImage();
		assertNotNull(path, frame);
		// Both calls expect 640x480, so the input is scaled up while the output must already be
		// that size.
		assertEquals(640, frame.imageWidth);
		assertEquals(480, frame.imageHeight);
		byte[] bytes = new byte[640 * 480 * 3];
		ByteBuffer data = (ByteBuffer) frame.image[0];
		// Rows are copied one at a time because imageStride may exceed 640*3. The packed array
		// drops that padding.
		for (int y = 0; y < 480; y++) {
			data.position(y * frame.imageStride);
			data.get(bytes, y * 640 * 3, 640 * 3);
		}
		grabber.stop();
		grabber.release();
		return bytes;
	}

	/** The mean step between neighbours on the pixel art's block edges over that inside them. */
	private static double Blocks(byte[] frame) {
		// Index 0 sums steps inside blocks and index 1 steps on block edges, with counts kept to
		// average each.
		double[] step = new double[2];
		int[] count = new int[2];
		for (int y = 0; y < 480; y++) {
			for (int x = 1; x < 640; x++) {
				// 640 columns split into 91 blocks of about 7. x is an edge when x*91/640 differs
				// from the value for x-1; for example, x=8 gives 1 while x=7 gives 0.
				int edge = x * 91 / 640 != (x - 1) * 91 / 640 ? 1 : 0;
				for (int c = 0; c < 3; c++) {
					step[edge] += Math.abs((frame[(y * 640 + x) * 3 + c] & 0xff) - (frame[(y * 640 + x - 1) * 3 + c] & 0xff));
				}
				count[edge]++;
			}
		}
		// Mean edge step over mean inner step. Above 1.2, changes gather on block edges; 91 blocks
		// leave neither count at zero.
		return step[1] / count[1] / (step[0] / count[0]);
	}

	/**
	 * Fraction of pixels, from 0 to 1, for which the rule holds. Each pixel is passed as unsigned
	 * B, G, R ints.
	 */
	private static double Share(byte[] frame, Predicate<int[]> rule) {
		int count = 0;
		for (int i = 0; i < frame.length; i += 3) {
			if (rule.test(new int[] { frame[i] & 0xff, frame[i + 1] & 0xff, frame[i + 2] & 0xff })) {
				count++;
			}
		}
		// frame.length/3 is the pixel count, so 3*count/length is the share.
		return 3.0 * count / frame.length;
	}

	/** Most pixels (allowing for codec noise at edges) keep the effect's rule. */
	private static void AssertShare(String name, byte[] frame, Predicate<int[]> rule) {
		double share = Share(frame, rule);
		// Above 0.9, so up to a tenth of the pixels may break the rule.
		assertTrue(name + " keeps its rule in " + share, share > 0.9);
	}
}
