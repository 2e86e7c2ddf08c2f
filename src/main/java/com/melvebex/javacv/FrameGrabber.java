package com.melvebex.javacv;

/**
 * Base of the frame grabbers: the image modes they decode to and the exception they throw.
 */
public abstract class FrameGrabber {

	/**
	 * COLOR gives 3-channel BGR images, GRAY 1-channel ones.
	 */
	public enum ImageMode {
		COLOR, GRAY
	}

	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 1L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
