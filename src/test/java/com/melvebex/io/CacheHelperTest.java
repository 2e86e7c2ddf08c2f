package com.melvebex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.melvebex.videomatic.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Video thumbnails are taken once from the clip, then read from the cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void thumbAndPreviewFrameAreCached() throws Exception {
		File file = TestSupport.MakeClip(mFolder.newFile("clip.mp4"), 64, 48, 10, false);
		String clip = file.getAbsolutePath();
		String previews = mFolder.newFolder("previews").getAbsolutePath();
		String thumbs = mFolder.newFolder("thumbs").getAbsolutePath();

		// The preview is the first frame, the mini thumbnail the one in the middle.
		Bitmap preview = CacheHelper.GetVideoPreviewFrame(previews, clip, 64, 48);
		TestSupport.AssertClipPixel(preview, 64, 48, 0, 32, 24);
		TestSupport.AssertClipPixel(CacheHelper.GetVideoMiniThumb(thumbs, clip, 64, 48), 64, 48, 5, 32, 24);
		assertEquals(1, new File(previews).list().length);
		assertEquals(1, new File(thumbs).list().length);

		// Read from the cache once the clip is gone.
		assertTrue(file.delete());
		assertEquals(16, CacheHelper.GetVideoPreviewFrame(previews, clip, 16, 12).getWidth());
		assertNotNull(CacheHelper.GetVideoMiniThumb(thumbs, clip, 16, 12));
		assertNull(CacheHelper.GetVideoPreviewFrame(previews, clip + ".missing", 16, 12));
	}
}
