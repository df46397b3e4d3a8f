/*
 * Keeps written bytes in a fixed array of maxSize and overwrites the oldest ones once it is full,
 * so only the last maxSize bytes written can be read back. create() must run first, because it
 * allocates the array and the output stream. The output stream advances currentWriteIndex, caps
 * size at maxSize and counts every byte in total. Once that stream is closed, getInputStream()
 * returns a reused input stream that replays the kept bytes oldest first. Both inner streams share
 * the outer fields without locking.
 */
package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Memory based not thread-safe circular buffer (like a pipe).
 * 
 */
public class MemoryBackedCircularBuffer implements CircularBuffer {

    private byte[] storedBuffer; // Internal store
    private CircularBufferInputStream is;
    private CircularBufferOutputStream os;
    private final int maxSize;
    /**
     * Used by the input stream and placed by initIfNecessary before its first byte is read.
     */
    private int currentReadIndex;
    private int currentWriteIndex;
    /**
     * Number of kept bytes, from 0 up to maxSize; the input stream ends after reading exactly this
     * many.
     */
    private int size;
    /**
     * Counts every byte written, including ones overwritten or skipped, so a value above maxSize
     * tells the reader the buffer has wrapped.
     */
    private long total;
    /**
     * Set only when the output stream is closed, and never cleared here.
     */
    private boolean writeComplete;

    public MemoryBackedCircularBuffer(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void create() throws CircularBufferException {
        storedBuffer = new byte[maxSize];
        currentReadIndex = currentWriteIndex = 0;
        this.os = new CircularBufferOutputStream();
    }

    @Override
    public void release() {
        this.os = null;
        this.is = null;
    }

    @Override
    public OutputStream getOutputStream() {
        if (os == null) {
            throw new IllegalStateException("Call create() before getOutputStream()");
        }
        return os;
    }

    @Override
    public InputStream getInputStream() {
        if (!writeComplete) {
            throw new IllegalStateException("Call close the OutputStream before getInputStream()");
        }
        if (is == null) {
            // Created lazily and then kept, so repeated calls share one read position until
            // release() drops it.
            this.is = new CircularBufferInputStream();
        }
        return is;
    }

    public byte[] getBuffer() {
        return storedBuffer;
    }

    @Override
    public long getMaxSize() {
        return this.maxSize;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getTotal() {
        return total;
    }

    public void incrementIndex(int i) {

        int newIndex = i + 1;

    }

    private class CircularBufferInputStream extends InputStream {

        private int bytesRead;
        private boolean init;

        public CircularBufferInputStream() {
            super();
        }

        @Override
        public int read() throws IOException {
            // End of data is judged by the bytes already read against size, not by the write
            // index.
            if (bytesRead >= size) {
                return -1;
            }

            initIfNecessary();

            bytesRead++;
            byte o = storedBuffer[currentReadIndex];

            currentReadIndex++;
            if (currentReadIndex == maxSize) {
                currentReadIndex = 0;
            }

            return o & 0xFF;
        }

        private void initIfNecessary() throws IOException {
            if (!init) {

                // If we haven't yet wrapped the buffer, we begin reading from 0
                if (total <= maxSize) {
                    currentReadIndex = 0;
                } // else we begin where we ended
                else {
                    currentReadIndex = currentWriteIndex;
                }

                init = true;
            }
        }

        /**
         * @see java.io.InputStream#read(byte[], int, int)
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {

            // We have no unread data
            if (bytesRead >= size) {
                return -1;
            }

            initIfNecessary();

            // Example with maxSize 8, currentReadIndex 6, size 5, bytesRead 0 and len 10:
            // newUnreadLen is 5 and only 2 bytes remain before the end, so 2 bytes are copied from
            // 6, then 3 from 0, leaving the index at 3.
            int newUnreadLen = Math.min(len, size - bytesRead);

            // we have to wrap		
            int unreadUpToEndOfBuffer = maxSize - currentReadIndex;
            if (unreadUpToEndOfBuffer < newUnreadLen) {

                // Copy from currentReadIndex to end of buffer
                System.arraycopy(storedBuffer, currentReadIndex, b, off, unreadUpToEndOfBuffer);
                // The we go to the beginning to get the rest of it
                currentReadIndex = 0;
                System.arraycopy(storedBuffer, currentReadIndex, b, off + unreadUpToEndOfBuffer, newUnreadLen - unreadUpToEndOfBuffer);

                currentReadIndex += newUnreadLen - unreadUpToEndOfBuffer;

                // When the second copy lands exactly on the array end, the index is reset so it
                // stays below maxSize.
                if (currentReadIndex == maxSize) {
                    currentReadIndex = 0;
                }
            } // we can read the rest.
            else {
                System.arraycopy(storedBuffer, currentReadIndex, b, off, newUnreadLen);
                currentReadIndex += newUnreadLen;

                if (currentReadIndex == maxSize) {
                    currentReadIndex = 0;
                }
            }
            bytesRead += newUnreadLen;

            return newUnreadLen;
        }
    }

    private class CircularBufferOutputStream extends OutputStream {

        /**
         * @see java.io.OutputStream#write(int)
         */
        @Override
        public void write(int b) throws IOException {
            storedBuffer[currentWriteIndex] = (byte) b;
            currentWriteIndex++;

            // Wrap
            if (currentWriteIndex == maxSize) {
                currentWriteIndex = 0;
            }

            // A full buffer overwrites its oldest byte, so size stays at maxSize while total still
            // grows.
            if (size < maxSize) {
                size++;
            }

            total++;
        }

        /**
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {

            // Of a chunk longer than the buffer only its last maxSize bytes survive
            if (len > maxSize) {
                // Example with maxSize 4 and len 6: total grows by the 2 skipped bytes, off moves
                // past them, and the last 4 bytes are written. The later total += newUnreadLen
                // adds the other 4.
                total += len - maxSize;
                off += len - maxSize;
                len = maxSize;
            }
            int newUnreadLen = len;

            // we have to wrap
            int emptyFromEndOfBuffer = maxSize - currentWriteIndex;
            // Example with maxSize 8, currentWriteIndex 6 and len 5: 2 bytes fill slots 6 and 7, 3
            // go to 0 through 2, and the index ends at 3.
            if (emptyFromEndOfBuffer < newUnreadLen) {

                // Copy up to the end of the buffer from currentWriteIndex
                System.arraycopy(b, off, storedBuffer, currentWriteIndex, emptyFromEndOfBuffer);
                // The we go to the beginning to put the rest of it
                currentWriteIndex = 0;
                System.arraycopy(b, off + emptyFromEndOfBuffer, storedBuffer, currentWriteIndex, newUnreadLen - emptyFromEndOfBuffer);

                currentWriteIndex += newUnreadLen - emptyFromEndOfBuffer;

                if (currentWriteIndex == maxSize) {
                    currentWriteIndex = 0;
                }
            } // we can write the rest.
            else {
                System.arraycopy(b, off, storedBuffer, currentWriteIndex, len);
                currentWriteIndex += len;

                if (currentWriteIndex == maxSize) {
                    currentWriteIndex = 0;
                }
            }
            // The cap models overwritten bytes: when old data is overwritten, only maxSize bytes
            // count as readable.
            size += newUnreadLen;
            if (size > maxSize) {
                size = maxSize;
            }

            total += newUnreadLen;
        }

        /**
         * @see java.io.OutputStream#close()
         */
        @Override
        public void close() throws IOException {
            // Only this flag changes on close. The written bytes stay, and getInputStream()
            // becomes callable.
            writeComplete = true;
        }
    }
}
