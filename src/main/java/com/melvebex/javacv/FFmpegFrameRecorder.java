package com.melvebex.javacv;

import static org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_AAC;
import static org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_H264;
import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_BGR24;
import static org.bytedeco.ffmpeg.global.avutil.AV_PIX_FMT_GRAY8;

import com.googlecode.javacv.cpp.opencv_core;

/**
 * Encodes a video file with FFmpeg (org.bytedeco JavaCV's recorder): H.264 video (OpenH264) and
 * AAC audio. There is audio only when audio channels are set.
 */
public class FFmpegFrameRecorder extends FrameRecorder {

	private final org.bytedeco.javacv.FFmpegFrameRecorder mRecorder;

	public FFmpegFrameRecorder(String path, int width, int height) {
		mRecorder = new org.bytedeco.javacv.FFmpegFrameRecorder(path, width, height);
		mRecorder.setVideoCodec(AV_CODEC_ID_H264);
		mRecorder.setAudioCodec(AV_CODEC_ID_AAC);
	}

	public static FFmpegFrameRecorder createDefault(String path, int width, int height) {
		return new FFmpegFrameRecorder(path, width, height);
	}

	/**
	 * The clockwise rotation (degrees) players apply to show the frames, as the grabber's
	 * getRotation gives it.
	 */
	public void setRotation(int rotation) {
		mRecorder.setDisplayRotation(-rotation);
	}

	/**
	 * The container comes from the file name's extension, e.g. "mp4" for /x/clip.mp4.
	 */
	public void setFormat(String path) {
		mRecorder.setFormat(path.substring(path.lastIndexOf('.') + 1));
	}

	public void setFrameRate(double frameRate) {
		mRecorder.setFrameRate(frameRate);
	}

	public void setVideoBitrate(int bitrate) {
		mRecorder.setVideoBitrate(bitrate);
	}

	public void setAudioChannels(int channels) {
		mRecorder.setAudioChannels(channels);
	}

	public void setAudioBitrate(int bitrate) {
		mRecorder.setAudioBitrate(bitrate);
	}

	/**
	 * The encoder's sample format, an FFmpeg AV_SAMPLE_FMT_* value; AAC takes planar float only.
	 */
	public void setSampleFormat(int format) {
		mRecorder.setSampleFormat(format);
	}

	public void setSampleRate(int sampleRate) {
		mRecorder.setSampleRate(sampleRate);
	}

	public void setMetadata(String key, String value) {
		mRecorder.setMetadata(key, value);
	}

	public void start() throws FrameRecorder.Exception {
		try {
			mRecorder.start();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage(), e);
		}
	}

	/**
	 * Records the frame's image (1 or 3 channels: gray or BGR) and its samples.
	 */
	public void record(Frame frame) throws FrameRecorder.Exception {
		try {
			opencv_core.IplImage image = frame.image;
			if (image != null) {
				int channels = image.nChannels();
				int pixelFormat = channels == 1 ? AV_PIX_FMT_GRAY8 : AV_PIX_FMT_BGR24;
				mRecorder.recordImage(image.width(), image.height(), org.bytedeco.javacv.Frame.DEPTH_UBYTE, channels,
						image.widthStep(), pixelFormat, image.imageData().asBuffer());
			}
			if (frame.samples != null) {
				mRecorder.recordSamples(frame.samples);
			}
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage(), e);
		}
	}

	public void stop() throws FrameRecorder.Exception {
		try {
			mRecorder.stop();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage(), e);
		}
	}

	public void release() throws FrameRecorder.Exception {
		try {
			mRecorder.release();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage(), e);
		}
	}
}
