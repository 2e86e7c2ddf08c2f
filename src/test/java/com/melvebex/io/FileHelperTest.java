package com.melvebex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvebex.videomatic.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

	/** A picked video's Uri gives its file: file:// directly, content://media/... through the media store's row. */
	@Test
	public void filePathFromFileAndMediaUris() {
		Context context = RuntimeEnvironment.getApplication();
		String path = new File(FileHelper.GetVideoStorageDirPath("Videomatic"), "my clip.mp4").getPath();
		assertEquals(path, FileHelper.FilePathFromUri(context, Uri.fromFile(new File(path))));

		TestSupport.SetupMediaStore();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, path);
		Uri row = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		assertEquals(path, FileHelper.FilePathFromUri(context, row));
		assertNull(FileHelper.FilePathFromUri(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row) + 1)));
		assertNull(FileHelper.FilePathFromUri(context, null));
	}
}
