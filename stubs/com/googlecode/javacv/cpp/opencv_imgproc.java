// A stand-in for opencv_imgproc of the old com.googlecode.javacv OpenCV binding, used because no
// registry serves that binding: only the members the app calls, handing the work on to
// org.bytedeco's OpenCV on the same pixels.
package com.googlecode.javacv.cpp;

import static org.bytedeco.opencv.global.opencv_core.cvarrToMat;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

/**
 * The blurs and resizes the effects use.
 */
public class opencv_imgproc {

	public static final int CV_GAUSSIAN = org.bytedeco.opencv.global.opencv_imgproc.CV_GAUSSIAN;
	public static final int CV_MEDIAN = org.bytedeco.opencv.global.opencv_imgproc.CV_MEDIAN;
	public static final int CV_INTER_NN = org.bytedeco.opencv.global.opencv_imgproc.CV_INTER_NN;

	/**
	 * Blurs src into dst with an odd size x size kernel (CV_GAUSSIAN or CV_MEDIAN).
	 */
	public static void cvSmooth(IplImage src, IplImage dst, int smoothType, int size) {
		org.bytedeco.opencv.global.opencv_imgproc.cvSmooth(src, dst, smoothType, size, 0, 0, 0);
	}

	/**
	 * Scales src to dst's size; both have the same channel count.
	 */
	public static void cvResize(IplImage src, IplImage dst) {
		org.bytedeco.opencv.global.opencv_imgproc.cvResize(src, dst);
	}

	public static void cvResize(IplImage src, IplImage dst, int interpolation) {
		org.bytedeco.opencv.global.opencv_imgproc.cvResize(src, dst, interpolation);
	}

	public static void medianBlur(IplImage src, IplImage dst, int size) {
		org.bytedeco.opencv.global.opencv_imgproc.medianBlur(cvarrToMat(src), cvarrToMat(dst), size);
	}

	/**
	 * Not in place: src and dst must be separate images.
	 */
	public static void bilateralFilter(IplImage src, IplImage dst, int diameter, double sigmaColor, double sigmaSpace, int borderType) {
		org.bytedeco.opencv.global.opencv_imgproc.bilateralFilter(cvarrToMat(src), cvarrToMat(dst), diameter, sigmaColor, sigmaSpace, borderType);
	}
}
