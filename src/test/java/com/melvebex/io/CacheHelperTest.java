package com.melvebex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melvebex.videomatic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * L2: video thumbnails are taken once from the clip, then read from the cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void thumbAndPreviewFrameAreCached() throws Exception {
		String clip = TestSupport.MakeClip(mFolder.newFile("clip.mp4"), 64, 48, 10, false).getAbsolutePath();
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// The host's part: the frame the platform's retriever gives for the clip, where
		// getFrameAtTime() (the host's time 1 us) and the mini thumbnail (mid-clip) look.
		ShadowMediaMetadataRetriever.addFrame(clip, 1, frame);
		ShadowMediaMetadataRetriever.addFrame(clip, 500000, frame);
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		String previews = mFolder.newFolder("previews").getAbsolutePath();
		String thumbs = mFolder.newFolder("thumbs").getAbsolutePath();

		Bitmap preview = CacheHelper.GetVideoPreviewFrame(previews, clip, 32, 24);
		assertEquals(32, preview.getWidth());
		int pixel = preview.getPixel(4, 4);
		assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);
		Bitmap thumb = CacheHelper.GetVideoMiniThumb(thumbs, clip, 16, 12);
		assertEquals(16, thumb.getWidth());
		assertEquals(1, new File(previews).list().length);
		assertEquals(1, new File(thumbs).list().length);

		ShadowMediaMetadataRetriever.reset();
		assertEquals(16, CacheHelper.GetVideoPreviewFrame(previews, clip, 16, 12).getWidth());
		assertNotNull(CacheHelper.GetVideoMiniThumb(thumbs, clip, 16, 12));
		assertNull(CacheHelper.GetVideoPreviewFrame(previews, clip + ".missing", 16, 12));
	}
}
