// A stand-in for the host's media retriever: a Robolectric shadow of
// android.media.MediaMetadataRetriever, used because Robolectric's own decodes nothing and answers
// only what a test seeds. It hands the work on to org.bytedeco FFmpeg, so metadata and frames come
// from the file, as Android's retriever gives them on a device. It is registered for every run
// with shadows= in src/test/resources/robolectric.properties.
package com.melvebex.stubs;

import static org.bytedeco.ffmpeg.global.avformat.av_guess_format;
import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_BGR24;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.bytedeco.ffmpeg.avformat.AVOutputFormat;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a video file by path: its metadata, and its frames as ARGB_8888 bitmaps.
 */
@Implements(MediaMetadataRetriever.class)
public class MediaMetadataRetrieverShadow {
	// How far before the asked time decoding starts, so that the frame just before it is found.
	private static final long SEEK_BACK_US = 1000000;

	private String mPath;
	private final Map<Integer, String> mMetadata = new HashMap<Integer, String>();

	/**
	 * Probes the file; a path FFmpeg cannot open throws IllegalArgumentException.
	 */
	@Implementation
	protected void setDataSource(String path) {
		release();
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
		try {
			grabber.start();
			mMetadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(grabber.getLengthInTime() / 1000));
			if (grabber.hasVideo()) {
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(grabber.getImageWidth()));
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(grabber.getImageHeight()));
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
						String.valueOf(Math.round(360 - grabber.getDisplayRotation()) % 360));
			}
			if (grabber.hasAudio()) {
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
			}
			long bitrate = grabber.getFormatContext().bit_rate();
			if (bitrate > 0) {
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitrate));
			}
			AVOutputFormat format = av_guess_format(null, path, null);
			if (format != null && format.mime_type() != null) {
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, format.mime_type().getString());
			}
			if (grabber.getMetadata("title") != null) {
				mMetadata.put(MediaMetadataRetriever.METADATA_KEY_TITLE, grabber.getMetadata("title"));
			}
			grabber.release();
			mPath = path;
		} catch (FrameGrabber.Exception e) {
			mMetadata.clear();
			throw new IllegalArgumentException("setDataSource failed: " + path, e);
		}
	}

	/**
	 * The value the file holds for the key, else null.
	 */
	@Implementation
	protected String extractMetadata(int keyCode) {
		return mMetadata.get(keyCode);
	}

	/**
	 * What every getFrameAtTime and getScaledFrameAtTime form hands on to: the frame at or just
	 * before the time (the first frame for a negative one), scaled to fit dstWidth x dstHeight
	 * when those are positive; null when there is no such frame.
	 */
	@Implementation
	protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
		if (mPath == null || !mMetadata.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
			return null;
		}
		int width = Integer.parseInt(mMetadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		int height = Integer.parseInt(mMetadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		if (dstWidth > 0 && dstHeight > 0) {
			float scale = Math.min((float) dstWidth / width, (float) dstHeight / height);
			width = Math.max(1, Math.round(width * scale));
			height = Math.max(1, Math.round(height * scale));
		}

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(mPath);
		grabber.setImageWidth(width);
		grabber.setImageHeight(height);
		grabber.setPixelFormat(AV_PIX_FMT_BGR24);
		try {
			grabber.start();
			long time = Math.max(timeUs, 0);
			long from = Math.max(time - SEEK_BACK_US, 0);
			grabber.setTimestamp(from);
			Frame frame = grabber.grabImage();
			if (frame != null && frame.timestamp > time && from > 0) {
				grabber.setTimestamp(0);
				frame = grabber.grabImage();
			}
			int[] pixels = null;
			while (frame != null && (pixels == null || frame.timestamp <= time)) {
				pixels = Argb(frame);
				frame = grabber.grabImage();
			}
			grabber.release();
			return pixels == null ? null : Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (FrameGrabber.Exception e) {
			return null;
		}
	}

	/**
	 * The file's own picture: video files here hold none.
	 */
	@Implementation
	protected byte[] getEmbeddedPicture() {
		return null;
	}

	/**
	 * Closes the file: nothing more can be read until another setDataSource.
	 */
	@Implementation
	protected void release() {
		mPath = null;
		mMetadata.clear();
	}

	private static int[] Argb(Frame frame) {
		int[] pixels = new int[frame.imageWidth * frame.imageHeight];
		ByteBuffer data = (ByteBuffer) frame.image[0];
		for (int y = 0; y < frame.imageHeight; y++) {
			for (int x = 0; x < frame.imageWidth; x++) {
				int at = y * frame.imageStride + x * 3;
				pixels[y * frame.imageWidth + x] = 0xff000000 | (data.get(at + 2) & 0xff) << 16
						| (data.get(at + 1) & 0xff) << 8 | (data.get(at) & 0xff);
			}
		}
		return pixels;
	}
}
