package com.landarix.java.io;

/**
 * Raised when a {@link CircularBuffer} cannot be set up.
 */
public class CircularBufferException extends Exception {
    private static final long serialVersionUID = 1L;
}
