/*
 * Builds small 8-bit frames with Frame, runs each one through an effect's processFrame and reads
 * bytes back with Get, which addresses y*widthStep + x*nChannels + c in blue, green, red order.
 * Frame fills each row's bytes past width*channels with PAD, and AssertPaddingKept rereads them,
 * so an effect that writes past a row's pixels fails. Expected values come from the same Pixels
 * function that built the input, and AssertNear allows a difference of one for rounding.
 */
package com.melvebex.videomatic.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules libvideomatic's routines rest on, through the effects that call them, on small frames
 * of odd widths so that the rows carry padding (which must stay untouched).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeEffectsTest {

	/**
	 * Get masks with 0xff, so this must stay within 0..255 for the comparison to hold.
	 */
	private static final int PAD = 77;

	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Pixel source: value of channel c at x, y. */
	private interface Pixels {
		int At(int x, int y, int c);
	}

	/** A frame whose row padding holds PAD. */
	private static IplImage Frame(int width, int height, int channels, Pixels pixels) {
		// Rows are 4-byte aligned: for width 5 with 3 channels, widthStep is 16, which leaves one
		// padding byte per row.
		IplImage frame = IplImage.create(width, height, opencv_core.IPL_DEPTH_8U, channels);
		ByteBuffer data = frame.imageData().asBuffer();
		for (int y = 0; y < height; y++) {
			// Walks the whole stride; below width*channels, byte i is pixel i/channels, channel
			// i%channels, so i=7 with 3 channels is pixel 2's green.
			for (int i = 0; i < frame.widthStep(); i++) {
				data.put(y * frame.widthStep() + i, (byte) (i < width * channels ? pixels.At(i / channels, y, i % channels) : PAD));
			}
		}
		return frame;
	}

	private static int Get(IplImage frame, int x, int y, int c) {
		// The mask turns the signed byte into 0..255.
		return frame.imageData().asBuffer().get(y * frame.widthStep() + x * frame.nChannels() + c) & 0xff;
	}

	private static void AssertPaddingKept(IplImage frame) {
		for (int y = 0; y < frame.height(); y++) {
			// Starts at the first byte after the row's last pixel.
			for (int i = frame.width() * frame.nChannels(); i < frame.widthStep(); i++) {
				assertEquals("padding at row " + y, PAD, frame.imageData().asBuffer().get(y * frame.widthStep() + i) & 0xff);
			}
		}
	}

	private static void AssertNear(String what, int expected, int actual) {
		assertTrue(what + ": expected " + expected + " got " + actual, Math.abs(expected - actual) <= 1);
	}

	/** The nine weights reach the output channels blue, green, red, each weighting b, g, r. */
	@Test
	public void colorMatrixWeighsChannelsInOrder() {
		// Each channel and position gets its own value, and the largest, 30+80+28+6=144 at x=4,
		// y=2, red, stays below 255, so no expected value clips.
		Pixels pixels = (x, y, c) -> 30 + 40 * c + 7 * x + 3 * y;
		ColorMatrixEffectInfo swap = new ColorMatrixEffectInfo();
		// Only three weights stay: blue from red, green at half of green, red from blue.
		swap.blueBlue = swap.blueGreen = swap.greenBlue = swap.greenRed = swap.redGreen = swap.redRed = 0;
		swap.blueRed = 1;
		swap.greenGreen = 0.5f;
		swap.redBlue = 1;
		// Each effect gets a fresh input frame, so none sees another's output.
		IplImage frame = swap.createEffect(mContext).processFrame(Frame(5, 3, 3, pixels));
		IplImage sepia = new SepiaEffectInfo().createEffect(mContext).processFrame(Frame(5, 3, 3, pixels));
		IplImage cyan = new CyanEffectInfo().createEffect(mContext).processFrame(Frame(5, 3, 3, pixels));
		IplImage daltonic = new DaltonicEffectInfo().createEffect(mContext).processFrame(Frame(5, 3, 3, pixels));
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 5; x++) {
				int b = pixels.At(x, y, 0), g = pixels.At(x, y, 1), r = pixels.At(x, y, 2);
				assertEquals(r, Get(frame, x, y, 0));
				AssertNear("half green", g / 2, Get(frame, x, y, 1));
				assertEquals(b, Get(frame, x, y, 2));
				// Sepia red is the weighted sum over 256, clipped at 255; at x=0, y=0 (b=30, g=70,
				// r=110) it is (3030+13790+5280)>>8 = 86.
				assertEquals(Math.min(255, (101 * b + 197 * g + 48 * r) >> 8), Get(sepia, x, y, 2));
				// Sepia's channels must run red ≥ green ≥ blue; the next line requires cyan's to
				// run the other way.
				assertTrue(Get(sepia, x, y, 2) >= Get(sepia, x, y, 1) && Get(sepia, x, y, 1) >= Get(sepia, x, y, 0));
				assertTrue(Get(cyan, x, y, 0) >= Get(cyan, x, y, 1) && Get(cyan, x, y, 1) >= Get(cyan, x, y, 2));
				assertEquals(b, Get(daltonic, x, y, 0));
				assertEquals(Get(daltonic, x, y, 1), Get(daltonic, x, y, 2));
				// Daltonic keeps blue and sets green and red alike, near the mean of the input's
				// green and red.
				AssertNear("daltonic", (g + r) / 2, Get(daltonic, x, y, 2));
			}
		}
		for (IplImage image : new IplImage[] { frame, sepia, cyan, daltonic }) {
			AssertPaddingKept(image);
		}
	}

	/**
	 * BlueSky, GreenField and RedLips: gain 1.5 and offset -76 (the defaults) on every channel,
	 * then once more on their colour only where it is the pixel's strongest.
	 */
	@Test
	public void colorBoostsOnlyWhereTheirColourIsStrongest() {
		// Colours strongest in blue, in green and in red, then an even gray with none strongest;
		// (x+y)%4 cycles them along rows and columns.
		final int[][] colours = { { 180, 100, 80 }, { 90, 170, 110 }, { 70, 120, 160 }, { 120, 120, 120 } };
		Pixels pixels = (x, y, c) -> colours[(x + y) % 4][c];
		Effect[] effects = { new BlueSkyEffectInfo().createEffect(mContext), new GreenFieldEffectInfo().createEffect(mContext),
				new RedLipsEffectInfo().createEffect(mContext) };
		for (int ch = 0; ch < 3; ch++) {
			// effects[ch] is paired with channel ch in BGR order: BlueSky with 0, GreenField with
			// 1, RedLips with 2.
			IplImage frame = effects[ch].processFrame(Frame(7, 5, 3, pixels));
			for (int y = 0; y < 5; y++) {
				for (int x = 0; x < 7; x++) {
					int[] in = colours[(x + y) % 4];
					for (int c = 0; c < 3; c++) {
						// For {180,100,80}, every channel first becomes 194, 74 and 44; BlueSky
						// then boosts blue again to 1.5*194-76 = 215.
						float v = Math.max(0, 1.5f * in[c] - 76);
						// The comparison is strict, so the gray's tied channels never get the
						// second pass.
						if (c == ch && in[c] > in[(c + 1) % 3] && in[c] > in[(c + 2) % 3]) {
							v = Math.min(255, 1.5f * v - 76);
						}
						AssertNear("effect " + ch + " pixel " + x + "," + y + " channel " + c, Math.round(v), Get(frame, x, y, c));
					}
				}
			}
			AssertPaddingKept(frame);
		}
	}

	/** Comic: below the dark level black, above the light level full, between them the dots. */
	@Test
	public void comicPrintsBlackFullAndDots() {
		// Blue 10, green 100 and red 240 sit below the dark level, between the levels and above
		// the light level, so one frame tests all three cases.
		IplImage frame = new ComicEffectInfo().createEffect(mContext).processFrame(Frame(161, 121, 3, (x, y, c) -> new int[] { 10, 100, 240 }[c]));
		int min = 255, max = 0;
		for (int y = 0; y < 121; y++) {
			for (int x = 0; x < 161; x++) {
				assertEquals(0, Get(frame, x, y, 0));
				assertEquals(255, Get(frame, x, y, 2));
				min = Math.min(min, Get(frame, x, y, 1));
				max = Math.max(max, Get(frame, x, y, 1));
			}
		}
		// Green must dip below 60 somewhere and rise above 160 elsewhere, which rules out one flat
		// value.
		assertTrue("dots " + min + ".." + max, min < 60 && max > 160);
		AssertPaddingKept(frame);
	}

	/**
	 * Flashback: the centre spot stays as it was; the corners fade to a blurred, toned gray (the
	 * input's neighbours there differ by 180 in blue).
	 */
	@Test
	public void flashbackKeepsCentreAndTonesCorners() {
		// Blue alternates between 220 and 40 in a checkerboard, while green stays 90 and red 120.
		Pixels pixels = (x, y, c) -> c == 0 ? ((x + y) % 2 == 0 ? 220 : 40) : 60 + 30 * c;
		IplImage frame = new FlashbackEffectInfo().createEffect(mContext).processFrame(Frame(101, 81, 3, pixels));
		for (int c = 0; c < 3; c++) {
			// (50, 40) is the centre of the 101x81 frame and must match the input in every
			// channel.
			assertEquals(pixels.At(50, 40, c), Get(frame, 50, 40, c));
		}
		for (int[] corner : new int[][] { { 5, 5 }, { 94, 5 }, { 5, 75 }, { 94, 75 } }) {
			int b = Get(frame, corner[0], corner[1], 0), g = Get(frame, corner[0], corner[1], 1), r = Get(frame, corner[0], corner[1], 2);
			assertTrue("toned " + b + "," + g + "," + r, r > g && g > b);
			// Input neighbours differ by 180 in blue, so a difference under 20 shows blurring.
			assertTrue("blurred " + b, Math.abs(b - Get(frame, corner[0] + 1, corner[1], 0)) < 20);
		}
		AssertPaddingKept(frame);

		// A larger frame next through the same effect comes out as through a new one.
		IplImage fresh = new FlashbackEffectInfo().createEffect(mContext).processFrame(Frame(301, 241, 3, pixels));
		Effect effect = new FlashbackEffectInfo().createEffect(mContext);
		effect.processFrame(Frame(101, 81, 3, pixels));
		// The comparison is exact, so anything this effect kept from the 101x81 frame must not
		// change the 301x241 result.
		IplImage larger = effect.processFrame(Frame(301, 241, 3, pixels));
		for (int y = 0; y < 241; y++) {
			for (int x = 0; x < 301; x++) {
				for (int c = 0; c < 3; c++) {
					assertEquals(Get(fresh, x, y, c), Get(larger, x, y, c));
				}
			}
		}
	}

	/** Retro20s..70s on an even gray frame: the vignette darkens the corners, not the centre. */
	@Test
	public void retroVignetteDarkensCornersNotCentre() {
		EffectInfo[] infos = { new Retro20sEffectInfo(), new Retro30sEffectInfo(), new Retro50sEffectInfo(),
				new Retro60sEffectInfo(), new Retro70sEffectInfo() };
		for (EffectInfo info : infos) {
			// Effects that take gray input get 1-channel frames; the rest get 3 channels.
			int channels = info.getImageMode() == com.melvebex.javacv.FrameGrabber.ImageMode.GRAY ? 1 : 3;
			IplImage frame = info.createEffect(mContext).processFrame(Frame(99, 75, channels, (x, y, c) -> 160));
			for (int c = 0; c < channels; c++) {
				int centre = Get(frame, 49, 37, c);
				int[] corners = { Get(frame, 0, 0, c), Get(frame, 98, 0, c), Get(frame, 0, 74, c), Get(frame, 98, 74, c) };
				for (int corner : corners) {
					// With the input at 160, a corner must come out below centre/2 of its own
					// output.
					assertTrue(info.type + " corner " + corner + " centre " + centre, corner < centre / 2);
				}
			}
			AssertPaddingKept(frame);
		}
	}

	/** Popster and its subclasses: a gray ramp takes the four colours, dark to light, in order. */
	@Test
	public void popsterMapsGrayRampToFourColours() {
		PopsterEffectInfo[] infos = { new CheEffectInfo(), new HopeEffectInfo(), new MarilynWarholEffectInfo(), new LennonWarholEffectInfo() };
		for (PopsterEffectInfo info : infos) {
			// A ramp of 0..254 across x in one channel, rebuilt for each effect.
			IplImage gray = Frame(255, 9, 1, (x, y, c) -> x);
			IplImage frame = info.createEffect(mContext).processFrame(gray);
			// A one-channel input must come out as three channels.
			assertEquals(3, frame.nChannels());
			List<Integer> bands = new ArrayList<Integer>();
			for (Color colour : new Color[] { info.darkColor, info.midDarkColor, info.midLightColor, info.lightColor }) {
				// The mask drops everything above the low 24 bits, so the values compare with the
				// 0xRRGGBB built from the frame's bytes.
				bands.add(colour.rgb() & 0xffffff);
			}
			Set<Integer> seen = new HashSet<Integer>();
			int band = 0;
			for (int x = 0; x < 255; x++) {
				// Builds row 4's pixel as 0xRRGGBB from its blue, green and red bytes.
				int rgb = Get(frame, x, 4, 2) << 16 | Get(frame, x, 4, 1) << 8 | Get(frame, x, 4, 0);
				assertTrue(info.type + " at " + x, bands.indexOf(rgb) >= 0);
				band = Math.max(band, bands.indexOf(rgb));
				// band is the highest index reached so far; a colour whose last index lies below
				// it means the ramp stepped back to a darker band, and lastIndexOf lets a colour
				// that repeats in the list still pass.
				assertTrue(info.type + " in order at " + x, bands.lastIndexOf(rgb) >= band);
				seen.add(rgb);
			}
			// Gray 0 at the left edge must take the dark colour.
			assertEquals(bands.get(0).intValue(), Get(frame, 0, 0, 2) << 16 | Get(frame, 0, 0, 1) << 8 | Get(frame, 0, 0, 0));
			// Every one of the four colours must appear somewhere along the ramp.
			assertEquals(info.type.name(), new HashSet<Integer>(bands), seen);
		}
	}
}
