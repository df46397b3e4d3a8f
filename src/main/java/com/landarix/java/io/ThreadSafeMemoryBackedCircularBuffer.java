package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A Memory based thread-safe circular buffer (like a pipe).
 * <p>
 * The chief difference between this class and its cousin
 * {@link MemoryBackedCircularBuffer} is that the
 * {@link #getInputStream()} method's {@link InputStream#read()} variants
 * will block until there is data available on the buffer. This behavior allows
 * one to create a building block for any producer-consumer pattern based
 * solution by treating a single buffer as a shared resource accessible by
 * multiple threads and using the streams themselves to read and write.
 * <p>
 * Read and write methods will be thread-safe and honor happens-before: All
 * reads and writes on the buffer are synchronized via a private lock. Although
 * <i>size</i> is also modified within the synchronized methods, reads of
 * <i>size</i> outside of synchronized methods are allowed (for perf) which make
 * it necessary to treat that variable as volatile. It is the nature of the
 * modification of the variable - atomic test-and-decrements under synchronized
 * methods - that make it still thread-safe to allow just volatile unprotected
 * read access.
 * 
 * 
 */
public class ThreadSafeMemoryBackedCircularBuffer implements CircularBuffer {

    /**
     * Guards the array, both indices, and the wait/notify handshake between readers and writers.
     */
    private final Object lock = new Object(); // this is the monitor object. read and write methods are locked on it.
    private byte[] storedBuffer; // Internal store
    private CircularBufferInputStream is;
    private CircularBufferOutputStream os;
    private final int maxSize;
    private int currentReadIndex;
    private int currentWriteIndex;
    /**
     * Volatile because getSize and getTotal read these without the lock; a value may be stale by
     * the time the caller acts on it.
     */
    private volatile int size;
    private volatile long total;
    private volatile boolean closed = false; // true when writes are complete

    public ThreadSafeMemoryBackedCircularBuffer(int maxSize) {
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
        synchronized (lock) {
            this.os = null;
            this.is = null;
        }
    }

    @Override
    public OutputStream getOutputStream() {
        synchronized (lock) {
            if (os == null) {
                throw new IllegalStateException("Call create() before getOutputStream()");
            }
            return os;
        }
    }

    @Override
    public InputStream getInputStream() {
        synchronized (lock) {
            // Unlike the unsynchronized buffer, reading may start before the output stream is
            // closed, and all callers share one input stream.
            if (is == null) {
                this.is = new CircularBufferInputStream();
            }
            return is;
        }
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

    public void clear() {
        synchronized (lock) {
            // Drops unread data and resets both indices, while total keeps counting across a
            // clear.
            currentWriteIndex = currentReadIndex = 0;
            size = 0;
            Arrays.fill(storedBuffer, (byte) 0);
        }
    }

    private class CircularBufferInputStream extends InputStream {

        public CircularBufferInputStream() {
            super();
        }

        /**
         * see java.io.InputStream#read()
         */
        @Override
        public int read() throws IOException {
            synchronized (lock) {

                initIfNecessary();

                // Readers wait only on an empty buffer, which is why writers notify only when the
                // buffer goes from empty to non-empty.
                while (size == 0) {
                    if (closed) {
                        return -1;
                    }
                    try {
                        // Releases the lock while waiting so writers can add data. The reader is
                        // woken by the first write into an empty buffer or by close.
                        lock.wait();
                    } catch (InterruptedException e) {
                        throw new IOException("Read interrupted");
                    }

                    // signaled before we could read any data
                    // but we will also be woken up for close.
                    // if we're closed, size will never be >0
                    // and we can return -1
                    if (closed && size == 0) {
                        // If close wakes the reader while data remains, the read continues and
                        // drains it; -1 comes only when the buffer is both closed and empty.
                        return -1;
                    }
                }
                // Writes made while this reader waited may have overwritten its start.
                initIfNecessary();

                byte o = storedBuffer[currentReadIndex];

                currentReadIndex++;
                if (currentReadIndex == maxSize) {
                    currentReadIndex = 0;
                }

                // Unlike the unsynchronized buffer, reads consume data: size drops so the slot
                // counts as free again.
                size--;
                return o & 0xFF;
            }
        }

        /**
         * @see java.io.InputStream#read(byte[], int, int)
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {

            synchronized (lock) {

                initIfNecessary();

                while (size == 0) {
                    if (closed) {
                        return -1;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        throw new IOException("Read interrupted");
                    }

                    // signaled before we could read any data
                    // but we will also be woken up for close.
                    // if we're closed, size will never be >0
                    // and we can return -1
                    if (closed && size == 0) {
                        return -1;
                    }
                }
                initIfNecessary();

                // Returns whatever is available up to len, without waiting to fill the whole
                // request.
                int newUnreadLen = Math.min(len, size);

                // we have to wrap		
                int unreadUpToEndOfBuffer = maxSize - currentReadIndex;
                if (unreadUpToEndOfBuffer < newUnreadLen) {

                    // Copy from currentReadIndex to end of buffer
                    System.arraycopy(storedBuffer, currentReadIndex, b, off, unreadUpToEndOfBuffer);
                    // The we go to the beginning to get the rest of it
                    currentReadIndex = 0;
                    System.arraycopy(storedBuffer, currentReadIndex, b, off + unreadUpToEndOfBuffer, newUnreadLen - unreadUpToEndOfBuffer);

                    currentReadIndex += newUnreadLen - unreadUpToEndOfBuffer;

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

                size -= newUnreadLen;
                return newUnreadLen;
            }
        }

        private void initIfNecessary() {
            // Runs before every read, not just the first. A full buffer means writes have
            // overwritten unread bytes, and the oldest surviving byte sits at the write index.
            if (size >= maxSize) {
                // we've wrapped write index, lets set
                // read right after it
                currentReadIndex = currentWriteIndex;
            }
        }
    }

    private class CircularBufferOutputStream extends OutputStream {

        /**
         * @see java.io.OutputStream#write(int)
         */
        @Override
        public void write(int b) throws IOException {
            synchronized (lock) {
                // Captured before the write to detect whether the buffer was empty, the only state
                // in which readers wait.
                int oldSize = size;

                storedBuffer[currentWriteIndex] = (byte) b;
                currentWriteIndex++;

                // Wrap
                if (currentWriteIndex == maxSize) {
                    currentWriteIndex = 0;
                }

                if (size < maxSize) {
                    size++;
                }

                total++;

                // if data was previously not available, signal that data is now available.
                if (oldSize == 0 && size > 0) {
                    lock.notifyAll(); // up all the threads that are waiting to re-check status.
                }
            }
        }

        /**
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (lock) {

                int oldSize = size;

                // Of a chunk longer than the buffer only its last maxSize bytes survive
                if (len > maxSize) {
                    total += len - maxSize;
                    off += len - maxSize;
                    len = maxSize;
                }
                int newUnreadLen = len;

                // we have to wrap
                int emptyFromEndOfBuffer = maxSize - currentWriteIndex;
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
                size += newUnreadLen;
                // Writing never blocks. Once the buffer is full, new bytes overwrite the oldest
                // unread ones and size stays at maxSize.
                if (size > maxSize) {
                    size = maxSize;
                }

                total += newUnreadLen;

                // if data was previously not available, signal that data is now available.
                if (oldSize == 0 && size > 0) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void close() throws IOException {
            // Set before taking the lock. Being volatile, the flag is visible to readers woken by
            // the notifyAll below.
            closed = true;
            synchronized (lock) {
                // Unlock any reads that are waiting for data
                // The reads will check for size AND closed  so the logic
                // layer above the IO layers will be fine
                lock.notifyAll();
            }
        }
    }
}
