package com.melvebex.javacv;

import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_BGR24;
import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_GRAY8;
import static org.bytedeco.opencv.global.opencv_core.CV_8UC;
import static org.bytedeco.opencv.global.opencv_core.cvarrToMat;

import com.googlecode.javacv.cpp.opencv_core;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.opencv.opencv_core.Mat;

import java.nio.ByteBuffer;

/**
 * Decodes a video file with FFmpeg (org.bytedeco JavaCV's grabber): video frames as IplImages at
 * the set size and mode, audio frames as the decoder's own samples.
 */
public class FFmpegFrameGrabber extends FrameGrabber {

	private final org.bytedeco.javacv.FFmpegFrameGrabber mGrabber;
	private ImageMode mImageMode = ImageMode.COLOR;
	// Reused for every video frame; a caller keeping one copies it (Frame.clone).
	private opencv_core.IplImage mImage;

	public FFmpegFrameGrabber(String path) {
		mGrabber = new org.bytedeco.javacv.FFmpegFrameGrabber(path);
		// The samples are handed on in the decoder's own format, the one getSampleFormat gives.
		mGrabber.setSampleMode(org.bytedeco.javacv.FrameGrabber.SampleMode.RAW);
	}

	public static FFmpegFrameGrabber createDefault(String path) {
		return new FFmpegFrameGrabber(path);
	}

	/**
	 * Before start: frames come scaled to this width (the clip's own by default).
	 */
	public void setImageWidth(int width) {
		mGrabber.setImageWidth(width);
	}

	public void setImageHeight(int height) {
		mGrabber.setImageHeight(height);
	}

	/**
	 * Before start: COLOR (the default) or GRAY frames.
	 */
	public void setImageMode(ImageMode mode) {
		mImageMode = mode;
	}

	public void start() throws FrameGrabber.Exception {
		mGrabber.setPixelFormat(mImageMode == ImageMode.GRAY ? AV_PIX_FMT_GRAY8 : AV_PIX_FMT_BGR24);
		try {
			mGrabber.start();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new FrameGrabber.Exception(e.getMessage(), e);
		}
	}

	public void stop() throws FrameGrabber.Exception {
		try {
			mGrabber.stop();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new FrameGrabber.Exception(e.getMessage(), e);
		}
	}

	public void release() throws FrameGrabber.Exception {
		try {
			mGrabber.release();
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new FrameGrabber.Exception(e.getMessage(), e);
		}
	}

	public int getImageWidth() {
		return mGrabber.getImageWidth();
	}

	public int getImageHeight() {
		return mGrabber.getImageHeight();
	}

	/**
	 * The clockwise rotation (0, 90, 180 or 270 degrees) the frames need to show the right way
	 * up. FFmpeg gives it counterclockwise, e.g. -90 for a clip shot in portrait, which gives 90.
	 */
	public int getRotation() {
		return (int) (Math.round(360 - mGrabber.getDisplayRotation()) % 360);
	}

	/**
	 * An estimate: duration times frame rate.
	 */
	public int getLengthInFrames() {
		return mGrabber.getLengthInFrames();
	}

	public double getFrameRate() {
		return mGrabber.getFrameRate();
	}

	public int getVideoBitrate() {
		return mGrabber.getVideoBitrate();
	}

	public int getAudioBitrate() {
		return mGrabber.getAudioBitrate();
	}

	public int getAudioChannels() {
		return mGrabber.getAudioChannels();
	}

	/**
	 * The samples' format, an FFmpeg AV_SAMPLE_FMT_* value.
	 */
	public int getSampleFormat() {
		return mGrabber.getSampleFormat();
	}

	public int getSampleRate() {
		return mGrabber.getSampleRate();
	}

	public String getAudioCodecName() {
		return mGrabber.getAudioCodecName();
	}

	/**
	 * The next video frame (if video) or audio frame (if audio), in file order; null at the end.
	 */
	public Frame grabFrame(boolean video, boolean audio) throws FrameGrabber.Exception {
		org.bytedeco.javacv.Frame grabbed;
		try {
			grabbed = mGrabber.grabFrame(audio, video, true, false);
		} catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
			throw new FrameGrabber.Exception(e.getMessage(), e);
		}
		if (grabbed == null) {
			return null;
		}
		Frame frame = new Frame();
		frame.keyFrame = grabbed.keyFrame;
		frame.samples = grabbed.samples;
		if (grabbed.image != null) {
			// The channels come from the mode: JavaCV's own count (row stride / width) is wrong
			// for padded rows.
			int channels = mImageMode == ImageMode.GRAY ? 1 : 3;
			if (mImage == null || mImage.width() != grabbed.imageWidth || mImage.height() != grabbed.imageHeight) {
				mImage = opencv_core.IplImage.create(grabbed.imageWidth, grabbed.imageHeight, opencv_core.IPL_DEPTH_8U, channels);
			}
			Mat pixels = new Mat(grabbed.imageHeight, grabbed.imageWidth, CV_8UC(channels),
					new BytePointer((ByteBuffer) grabbed.image[0]), grabbed.imageStride);
			pixels.copyTo(cvarrToMat(mImage));
			frame.image = mImage;
		}
		return frame;
	}
}
