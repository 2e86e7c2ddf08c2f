/*
 * Checks that Frame.clone makes a copy that stays valid after the grabber moves on. The grabber
 * reuses one IplImage for every frame, so the test takes a byte snapshot of the first frame,
 * clones it, then grabs the second. The first frame is also given two samples, a direct
 * little-endian ByteBuffer and a ShortBuffer, to see which kinds the clone copies.
 */
package com.melvebex.javacv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvebex.videomatic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * A copy of a grabbed frame keeps its pixels and byte samples when the grabber reuses its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void cloneKeepsGrabbedFrame() throws Exception {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(
				TestSupport.MakeClip(mFolder.newFile("clip.mp4"), 32, 24, 5, false).getAbsolutePath());
		grabber.start();
		Frame first = grabber.grabFrame(true, false);
		// Snapshot taken now, because the next grabFrame writes into the same image memory.
		byte[] pixels = Pixels(first);
		ByteBuffer bytes = ByteBuffer.allocateDirect(100).order(ByteOrder.LITTLE_ENDIAN);
		bytes.put(20, (byte) 7);
		// The window from 10 to 50, with 7 at index 20, is what the copy must keep.
		bytes.position(10).limit(50);
		first.samples = new Buffer[] { bytes, ShortBuffer.allocate(4) };

		Frame copy = Frame.clone(first);
		Frame second = grabber.grabFrame(true, false);
		grabber.stop();
		grabber.release();
		// Changing the original after cloning: the copy still reads 7, so it holds its own bytes
		// and not a view.
		bytes.put(20, (byte) 8);

		// The second frame differs from the snapshot, so a copy that matches it did not just share
		// the grabber's image.
		assertFalse(Arrays.equals(pixels, Pixels(second)));
		assertArrayEquals(pixels, Pixels(copy));
		assertEquals(first.keyFrame, copy.keyFrame);
		ByteBuffer copied = (ByteBuffer) copy.samples[0];
		assertEquals(7, copied.get(20));
		assertEquals(100, copied.capacity());
		assertEquals(10, copied.position());
		assertEquals(50, copied.limit());
		assertTrue(copied.isDirect());
		assertEquals(ByteOrder.LITTLE_ENDIAN, copied.order());
		assertEquals(10, bytes.position());
		assertEquals(50, bytes.limit());
		// The ShortBuffer sample comes back null; only the byte buffer is copied.
		assertNull(copy.samples[1]);
	}

	/**
	 * Reads the whole image buffer, as far as its capacity, row padding included.
	 */
	private static byte[] Pixels(Frame frame) {
		ByteBuffer buffer = frame.image.imageData().asBuffer();
		byte[] pixels = new byte[buffer.capacity()];
		buffer.get(pixels);
		return pixels;
	}
}
