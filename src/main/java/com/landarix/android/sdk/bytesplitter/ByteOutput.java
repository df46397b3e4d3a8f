package com.landarix.android.sdk.bytesplitter;

import java.nio.ByteBuffer;

/**
 * One consumer of the bytes a {@link ByteSplitter} reads. The calls come on the output's own
 * thread, in order: onStart, onBytes for each chunk, onStop.
 */
public interface ByteOutput {

    /**
     * Queued after the last chunk to say that the input has ended; compared by identity.
     */
    ByteBuffer STOP = ByteBuffer.allocate(0);

    void onStart();

    /**
     * @param buffer a chunk from {@link com.landarix.android.sdk.util.ByteBufferPool}, its bytes
     *               from position to limit; the output releases it to the pool when done
     */
    void onBytes(ByteBuffer buffer);

    void onStop();
}
