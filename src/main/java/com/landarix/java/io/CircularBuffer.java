package com.landarix.java.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fixed-size byte store (like a pipe) written through an OutputStream and read back through an
 * InputStream. Once full, new bytes overwrite the oldest ones.
 */
public interface CircularBuffer {

    /**
     * Allocates the store; call it before getOutputStream().
     */
    void create() throws CircularBufferException;

    void release();

    OutputStream getOutputStream();

    InputStream getInputStream();

    /**
     * @return the capacity in bytes
     */
    long getMaxSize();

    /**
     * @return the bytes held now, at most getMaxSize()
     */
    long getSize();

    /**
     * @return every byte ever written, overwritten ones included
     */
    long getTotal();
}
