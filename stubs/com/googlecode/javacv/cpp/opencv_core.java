// A stand-in for opencv_core of the old com.googlecode.javacv OpenCV binding, used because no
// registry serves that binding: only the members the app calls, handing the work on to
// org.bytedeco's OpenCV on the same pixels.
package com.googlecode.javacv.cpp;

import org.bytedeco.javacpp.BytePointer;

/**
 * Images, colours, points and the drawing calls the effects use.
 */
public class opencv_core {

	public static final int IPL_DEPTH_8U = org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U;
	public static final int CV_FILLED = org.bytedeco.opencv.global.opencv_imgproc.CV_FILLED;

	/**
	 * An image; it is org.bytedeco's IplImage, so org.bytedeco's OpenCV works on its pixels.
	 * Rows are widthStep bytes apart (4-byte aligned).
	 */
	public static class IplImage extends org.bytedeco.opencv.opencv_core.IplImage {

		// Holds the image that frees the pixels, so they live as long as this one.
		private final org.bytedeco.opencv.opencv_core.IplImage mOwner;

		IplImage(org.bytedeco.opencv.opencv_core.IplImage owner) {
			super(owner);
			mOwner = owner;
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(org.bytedeco.opencv.opencv_core.IplImage.create(width, height, depth, channels));
		}

		/**
		 * The pixels; asBuffer() gives a direct buffer over all imageSize() bytes.
		 */
		@Override
		public BytePointer imageData() {
			return super.imageData().capacity(imageSize());
		}
	}

	/**
	 * A colour; every channel gets the same value.
	 */
	public static class CvScalar {
		public static final CvScalar BLACK = new CvScalar(0);
		public static final CvScalar GRAY = new CvScalar(128);
		public static final CvScalar WHITE = new CvScalar(255);

		final double mValue;

		CvScalar(double value) {
			mValue = value;
		}
	}

	public static class CvPoint {
		final int mX, mY;

		CvPoint(int x, int y) {
			mX = x;
			mY = y;
		}
	}

	public static CvPoint cvPoint(int x, int y) {
		return new CvPoint(x, y);
	}

	public static void cvSet(IplImage image, CvScalar value) {
		org.bytedeco.opencv.global.opencv_core.cvSet(image, org.bytedeco.opencv.global.opencv_core.cvScalarAll(value.mValue));
	}

	public static void cvCircle(IplImage image, CvPoint center, int radius, CvScalar color, int thickness, int lineType, int shift) {
		org.bytedeco.opencv.global.opencv_imgproc.cvCircle(image, new int[] {center.mX, center.mY}, radius,
				org.bytedeco.opencv.global.opencv_core.cvScalarAll(color.mValue), thickness, lineType, shift);
	}

	/**
	 * A separate copy of the image, pixels included.
	 */
	public static IplImage cvCloneImage(IplImage image) {
		return new IplImage(image.clone());
	}

	/**
	 * dst = src1 * alpha + src2 * beta + gamma; all three images of one size and channel count.
	 */
	public static void cvAddWeighted(IplImage src1, double alpha, IplImage src2, double beta, double gamma, IplImage dst) {
		org.bytedeco.opencv.global.opencv_core.cvAddWeighted(src1, alpha, src2, beta, gamma, dst);
	}
}
