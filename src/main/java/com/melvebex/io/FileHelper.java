package com.melvebex.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.melvebex.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Helper methods for files and folders.
 */
public class FileHelper {
	private static final String TAG = FileHelper.class.getSimpleName();

	/**
	 * @param context
	 * @return The app's cache folder.
	 */
	public static File GetCacheDir(Context context) {
		Log.v(TAG, "GetCacheDir()");
		
		return context.getCacheDir();
	}

	/**
	 * @param path
	 * @return False for a null path or a missing file.
	 */
	public static boolean Exists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * @param path
	 * @return True when the file was deleted.
	 */
	public static boolean Delete(String path) {
		Log.v(TAG, "Delete()");
		
		return path != null && new File(path).delete();
	}

	/**
	 * Resolves a file:// Uri to its path, and a content:// Uri to the _data column its provider
	 * (the media store) gives.
	 *
	 * @param context
	 * @param uri
	 * @return The path, or null for a null Uri or one that cannot be resolved.
	 */
	public static String FilePathFromUri(Context context, Uri uri) {
		Log.v(TAG, "FilePathFromUri()");
		
		String path = null;
		if (uri == null) {
			return null;
		}
		
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (column >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column);
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * @param path
	 * @return The mime type from the file's extension (e.g. video/mp4), or null when unknown.
	 */
	public static String GetMimeType(String path) {
		Log.v(TAG, "GetMimeType()");
		
		String name = new File(path).getName();
		int point = name.lastIndexOf('.');
		if (point < 0) {
			return null;
		}
		String extension = name.substring(point + 1).toLowerCase(Locale.ROOT);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	/**
	 * @param path
	 * @return The file's size in bytes, or null for a missing file.
	 */
	public static Long GetSize(String path) {
		return Exists(path) ? new File(path).length() : null;
	}

	/**
	 * @param path
	 * @param alternative Returned for a missing file.
	 * @return A short human size, such as "1.5 MB".
	 */
	public static String GetPrintableSize(String path, String alternative) {
		if (!Exists(path)) {
			return alternative;
		}
		
		final String[] units = {"B", "KB", "MB", "GB", "TB"};
		double size = new File(path).length();
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? String.format("%d %s", (long) size, units[0]) : String.format("%.1f %s", size, units[unit]);
	}

	/**
	 * The folder name inside the shared movies folder of external storage, created when missing.
	 *
	 * @param name
	 * @return The folder, or null when external storage or the folder cannot be had.
	 */
	public static File GetVideoStorageDir(String name) {
		Log.v(TAG, "GetVideoStorageDir()");
		
		File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		if (moviesDir == null) {
			return null;
		}
		
		File dir = new File(moviesDir, name);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "Cannot create " + dir);
			return null;
		}
		return dir;
	}

	/**
	 * @param name
	 * @return The absolute path of GetVideoStorageDir(name), or null.
	 */
	public static String GetVideoStorageDirPath(String name) {
		File dir = GetVideoStorageDir(name);
		return dir == null ? null : dir.getAbsolutePath();
	}
}
