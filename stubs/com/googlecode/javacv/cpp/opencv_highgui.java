// A stand-in for opencv_highgui of the old com.googlecode.javacv OpenCV binding, used because no
// registry serves that binding: only the members the app calls, handing the work on to
// org.bytedeco's OpenCV image codecs.
package com.googlecode.javacv.cpp;

import static org.bytedeco.opencv.global.opencv_core.cvarrToMat;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imdecode;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imwrite;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.opencv.opencv_core.Mat;

/**
 * Image files: writing, and decoding from memory.
 */
public class opencv_highgui {

	public static final int CV_LOAD_IMAGE_GRAYSCALE = 0;
	public static final int CV_LOAD_IMAGE_COLOR = 1;

	/**
	 * Writes the image in the format the file name's extension names (e.g. .jpg).
	 */
	public static boolean cvSaveImage(String filename, IplImage image) {
		return imwrite(filename, cvarrToMat(image));
	}

	/**
	 * Decodes an encoded image (JPEG, PNG...): 1 channel for CV_LOAD_IMAGE_GRAYSCALE, 3 (BGR) for
	 * CV_LOAD_IMAGE_COLOR; null if it cannot be decoded.
	 */
	public static IplImage cvDecodeImage(byte[] data, int flags) {
		Mat decoded = imdecode(new Mat(data), flags);
		if (decoded.empty()) {
			return null;
		}
		IplImage image = IplImage.create(decoded.cols(), decoded.rows(), opencv_core.IPL_DEPTH_8U, decoded.channels());
		decoded.copyTo(cvarrToMat(image));
		return image;
	}
}
