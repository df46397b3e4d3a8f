package com.landarix.android.sdk.bytesplitter;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Feeds one {@link ByteOutput} on a thread of its own from the queue that ByteSplitter fills,
 * until STOP comes or the thread is interrupted.
 */
class ByteOutputThread extends Thread {

    static final ByteBuffer STOP = ByteOutput.STOP;

    private final ByteOutput output;
    private final BlockingQueue<ByteBuffer> inputQueue = new LinkedBlockingQueue<>();

    ByteOutputThread(ByteOutput output) {
        super("ByteOutputThread");
        this.output = output;
    }

    BlockingQueue<ByteBuffer> getInputQueue() {
        return inputQueue;
    }

    @Override
    public void run() {
        output.onStart();
        try {
            ByteBuffer buffer;
            while ((buffer = inputQueue.take()) != STOP) {
                output.onBytes(buffer);
            }
        } catch (InterruptedException e) {
            // stopAll(): end without waiting for the rest of the queue
        } finally {
            output.onStop();
        }
    }
}
