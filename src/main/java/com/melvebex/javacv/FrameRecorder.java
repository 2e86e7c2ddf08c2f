package com.melvebex.javacv;

/**
 * Base of the frame recorders: the exception they throw.
 */
public abstract class FrameRecorder {

	public static class Exception extends java.lang.Exception {

		private static final long serialVersionUID = 1L;

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
