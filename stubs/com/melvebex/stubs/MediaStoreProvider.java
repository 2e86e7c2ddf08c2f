// A stand-in for Android's media store provider (the "media" authority), used because
// Robolectric, the host here, has only one that refuses the rows the app saves ("video/*", the
// _data path) and the capture's scan_file, so nothing saved to the gallery could be listed. It
// keeps the MediaStore.Video.Media rows the app inserts, and the (empty) Video.Thumbnails table
// the gallery queries, in an in-memory SQLite database. It is not in the app's manifest: tests
// register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.melvebex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Answers insert and query on content://media/&lt;volume&gt;/video/media[/id], and query on
 * content://media/&lt;volume&gt;/video/thumbnails, with the given projection, selection, arguments
 * and order. Volumes share one table each.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final String MEDIA = "video_media";
	private static final String THUMBNAILS = "video_thumbnails";

	private static final int VIDEO_MEDIA = 1;
	private static final int VIDEO_MEDIA_ID = 2;
	private static final int VIDEO_THUMBNAILS = 3;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI("media", "*/video/media", VIDEO_MEDIA);
		sMatcher.addURI("media", "*/video/media/#", VIDEO_MEDIA_ID);
		sMatcher.addURI("media", "*/video/thumbnails", VIDEO_THUMBNAILS);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory, for as long as the provider lives.
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + MEDIA + " ("
						+ Video.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Video.Media.DATA + " TEXT, "
						+ Video.Media.TITLE + " TEXT, "
						+ Video.Media.DISPLAY_NAME + " TEXT, "
						+ Video.Media.DESCRIPTION + " TEXT, "
						+ Video.Media.MIME_TYPE + " TEXT, "
						+ Video.Media.WIDTH + " INTEGER, "
						+ Video.Media.HEIGHT + " INTEGER, "
						+ Video.Media.BUCKET_ID + " TEXT, "
						+ Video.Media.BUCKET_DISPLAY_NAME + " TEXT, "
						+ Video.Media.DATE_TAKEN + " INTEGER)");
				db.execSQL("CREATE TABLE " + THUMBNAILS + " ("
						+ Video.Thumbnails._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Video.Thumbnails.DATA + " TEXT, "
						+ Video.Thumbnails.VIDEO_ID + " INTEGER, "
						+ Video.Thumbnails.KIND + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int match = sMatcher.match(uri);
		if (match != VIDEO_MEDIA) {
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		
		ContentValues row = new ContentValues(values);
		// As the system's provider does, the date taken defaults to the file's time.
		if (!row.containsKey(Video.Media.DATE_TAKEN) && row.getAsString(Video.Media.DATA) != null) {
			row.put(Video.Media.DATE_TAKEN, new File(row.getAsString(Video.Media.DATA)).lastModified());
		}
		
		long id = mHelper.getWritableDatabase().insert(MEDIA, null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int match = sMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		
		if (match == VIDEO_MEDIA_ID) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
		}
		return mHelper.getReadableDatabase().query(match == VIDEO_THUMBNAILS ? THUMBNAILS : MEDIA, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app deletes no media rows");
	}

	/**
	 * Answers MediaStore.scanFile ("scan_file", the file's path), which Intent calls to hand a
	 * capture app a content Uri for a file:// EXTRA_OUTPUT: the file's video row, added when
	 * missing, as EXTRA_STREAM.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		
		Uri media = Video.Media.getContentUri("external");
		Uri row = null;
		Cursor cursor = query(media, new String[] {Video.Media._ID}, Video.Media.DATA + "=?", new String[] {arg}, null);
		if (cursor.moveToFirst()) {
			row = ContentUris.withAppendedId(media, cursor.getLong(0));
		}
		cursor.close();
		if (row == null) {
			String name = new File(arg).getName();
			int point = name.lastIndexOf('.');
			ContentValues values = new ContentValues();
			values.put(Video.Media.DATA, arg);
			values.put(Video.Media.DISPLAY_NAME, name);
			values.put(Video.Media.TITLE, point > 0 ? name.substring(0, point) : name);
			values.put(Video.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(point + 1).toLowerCase()));
			row = insert(media, values);
		}
		
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, row);
		return out;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app updates no media rows");
	}
}
