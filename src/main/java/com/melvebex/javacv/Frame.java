package com.melvebex.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A <tt>Frame</tt> object carries the multimedia data between
 * the <tt>FrameGrabber</tt> and <tt>FrameRecorder</tt> subclasses
 * and their users.
 */
public class Frame {
	/** Whether this <tt>Frame</tt> is a key frame. */
	public boolean keyFrame;

    /** An <tt>opencv_core.IplImage</tt>. */
	public opencv_core.IplImage image;
	
	/** An array of <tt>Buffer</tt> objects, usually <tt>ShortBuffer</tt>,
	 * <tt>ByteBuffer</tt>, or <tt>FloatBuffer</tt>. */
	public Buffer[] samples;

	/**
	 * Copies the frame; only <tt>ByteBuffer</tt> samples are copied.
	 * 
	 * @param frame
	 * @return
	 */
	public static Frame clone(Frame frame) {
		// Samples that are not ByteBuffers stay null in the copy. The image becomes a separate
		// native copy.
		Frame clonedFrame = new Frame();
		clonedFrame.keyFrame = frame.keyFrame;
		if (frame.image != null) {
			clonedFrame.image = opencv_core.cvCloneImage(frame.image);
		}
		if (frame.samples != null) {
			clonedFrame.samples = new Buffer[frame.samples.length];
			for (int i = 0; i < frame.samples.length; i++) {
				if (frame.samples[i] != null && frame.samples[i] instanceof ByteBuffer) {
					clonedFrame.samples[i] = deepCopy((ByteBuffer)frame.samples[i]);
				}
			}
		}
		return clonedFrame;
	}
	

	/**
	 * @param orig
	 * @return
	 */
	public static ByteBuffer deepCopy(ByteBuffer orig) {
		// Copies the whole capacity, not just position to limit, and gives the copy orig's
		// position and limit. E.g. capacity 100, position 10, limit 50 gives a 100-byte copy set
		// to 10..50.
		int pos = orig.position(), lim = orig.limit();
		try {
			orig.position(0).limit(orig.capacity());
			ByteBuffer toReturn = deepCopyVisible(orig);
			toReturn.position(pos).limit(lim);
			return toReturn;
		} finally {
			orig.position(pos).limit(lim);
		}
	}

	/**
	 * @param orig
	 * @return
	 */
	public static ByteBuffer deepCopyVisible(ByteBuffer orig) {
		// Copies only position to limit into a buffer starting at 0, keeping direct-ness and byte
		// order. put advances orig, hence the restore.
		int pos = orig.position();
		try {
			ByteBuffer toReturn;
			// Create a new byte buffer.
			
			if (orig.isDirect()) {
				toReturn = ByteBuffer.allocateDirect(orig.remaining());
			} else {
				toReturn = ByteBuffer.allocate(orig.remaining());
			}
			toReturn.put(orig);
			toReturn.order(orig.order());
			return (ByteBuffer)toReturn.position(0);
		} finally {
			orig.position(pos);
		}
	}
	
}
