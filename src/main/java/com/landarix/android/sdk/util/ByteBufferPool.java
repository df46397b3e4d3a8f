package com.landarix.android.sdk.util;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reuses the heap buffers that carry audio chunks between threads, so a steady stream allocates
 * no new ones. A buffer taken with getBuffer goes back with releaseBuffer once it is used up.
 */
public class ByteBufferPool {

    private static final ByteBufferPool INSTANCE = new ByteBufferPool();

    private final ConcurrentLinkedQueue<ByteBuffer> free = new ConcurrentLinkedQueue<>();

    public static ByteBufferPool getInstance() {
        return INSTANCE;
    }

    /**
     * @return an empty buffer (position 0, limit at capacity) of at least size bytes, backed by
     * an array from index 0
     */
    public ByteBuffer getBuffer(int size) {
        ByteBuffer buffer = free.poll();
        if (buffer == null || buffer.capacity() < size) {
            buffer = ByteBuffer.allocate(size);
        }
        buffer.clear();
        return buffer;
    }

    public void releaseBuffer(ByteBuffer buffer) {
        free.offer(buffer);
    }
}
