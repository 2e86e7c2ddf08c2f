/*
 * Tests VideoMediaHelper on clips made by TestSupport.MakeClip in a TemporaryFolder. The size
 * rules are pure arithmetic on Pair sizes. IsVideo is checked by changing the file's extension and
 * its content. The metadata and frame probes run on a 160x120, 40-frame clip with audio.
 */
package com.melvebex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import com.melvebex.videomatic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoMediaHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Sizes scale to HD, LD and SD keeping the aspect, only past a 20% difference; IsHD counts pixels. */
	@Test
	public void sizeConversions() {
		// 640x480 doubles to 1280x960, which keeps 4:3.
		assertEquals(Size(1280, 960), VideoMediaHelper.Convert2HD(Size(640, 480)));
		assertEquals(Size(1920, 1080), VideoMediaHelper.Convert2HD(Size(1920, 1080)));
		// 1100x700 is not a standard size but is left as it is, since it lies within the
		// tolerance.
		assertEquals(Size(1100, 700), VideoMediaHelper.Convert2HD(Size(1100, 700)));
		assertEquals(Size(320, 180), VideoMediaHelper.Convert2LD(Size(1920, 1080)));
		assertEquals(Size(160, 120), VideoMediaHelper.Convert2LD(Size(160, 120)));
		assertEquals(Size(340, 250), VideoMediaHelper.Convert2LD(Size(340, 250)));
		assertEquals(Size(640, 360), VideoMediaHelper.Convert2SD(Size(1280, 720)));
		assertEquals(Size(640, 480), VideoMediaHelper.Convert2SD(Size(160, 120)));
		// Portrait stays portrait: 180x320 becomes 360x640, not 640x360.
		assertEquals(Size(360, 640), VideoMediaHelper.Convert2SD(Size(180, 320)));
		assertEquals(Size(600, 460), VideoMediaHelper.Convert2SD(Size(600, 460)));
		assertTrue(VideoMediaHelper.IsHD(Size(1280, 720)));
		assertTrue(VideoMediaHelper.IsHD(Size(720, 1280)));
		// 1024x768 is 786,432 pixels, below the 921,600 of 1280x720, so it is not HD.
		assertFalse(VideoMediaHelper.IsHD(Size(1024, 768)));
	}

	/** IsVideo needs a video mime type and a file FFmpeg can open. */
	@Test
	public void isVideo() throws Exception {
		File clip = TestSupport.MakeClip(folder.newFile("clip.mp4"), 64, 48, 3, false);
		File renamed = new File(folder.getRoot(), "clip.txt");
		assertTrue(VideoMediaHelper.IsVideo(clip.getPath()));
		assertTrue(clip.renameTo(renamed));
		// After the rename, the .txt name fails on its mime type and the old path fails because
		// the file is gone.
		assertFalse(VideoMediaHelper.IsVideo(renamed.getPath()));
		assertFalse(VideoMediaHelper.IsVideo(clip.getPath()));
		// Text written at the .mp4 path passes the mime check but cannot be opened.
		FileWriter writer = new FileWriter(clip);
		writer.write("not a video");
		writer.close();
		assertFalse(VideoMediaHelper.IsVideo(clip.getPath()));
	}

	/** Metadata, the frame at a relative position and the full screen thumbnail come from the clip. */
	@Test
	public void probes() throws Exception {
		String path = TestSupport.MakeClip(folder.newFile("clip.mp4"), 160, 120, 40, true).getPath();

		Map<Integer, String> metadata = VideoMediaHelper.GetMetadata(path);
		assertEquals("input", metadata.get(MediaMetadataRetriever.METADATA_KEY_TITLE));
		// The duration comes back as a string of milliseconds and is matched within 50 ms.
		assertEquals(4000, Integer.parseInt(metadata.get(MediaMetadataRetriever.METADATA_KEY_DURATION)), 50);
		assertEquals("160", metadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		assertEquals("120", metadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		assertEquals("yes", metadata.get(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
		assertFalse(metadata.containsKey(MediaMetadataRetriever.METADATA_KEY_ALBUM));
		// A quarter of 40 frames is frame 10, checked at the centre pixel (80, 60).
		Bitmap quarter = VideoMediaHelper.GetFrame(path, 0.25f);
		assertEquals(160, quarter.getWidth());
		TestSupport.AssertClipPixel(quarter, 160, 120, 10, 80, 60);
		// The full screen thumbnail is frame 20, the middle of the clip.
		TestSupport.AssertClipPixel(VideoMediaHelper.GetFullscreenThumbFromVideo(path), 160, 120, 20, 80, 60);
		assertNull(VideoMediaHelper.GetFullscreenThumbFromVideo(new File(folder.getRoot(), "missing.mp4").getPath()));
	}

	private static Pair<Integer, Integer> Size(int width, int height) {
		return new Pair<Integer, Integer>(width, height);
	}
}
