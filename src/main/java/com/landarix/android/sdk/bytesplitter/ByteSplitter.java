/*
 * Fans one input stream out to several consumers. start launches one thread per output, then a
 * reader thread at audio priority that reads up to 1024 bytes at a time and gives each output its
 * own pooled ByteBuffer copy of every chunk. When the input ends or the running flag is cleared,
 * the reader closes the input and queues a STOP marker for each output. Read failures go to the
 * optional error listener, and stopAll also interrupts the output threads.
 */
package com.landarix.android.sdk.bytesplitter;

import android.os.Process;

import com.landarix.android.sdk.util.ByteBufferPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a {@link java.io.InputStream} of bytes, distributes those bytes to an arbitrary set of
 * {@link com.landarix.android.sdk.bytesplitter.ByteOutput} implementations on dedicated threads.  All
 * ByteOutput implementations should not be blocking.
 */
public class ByteSplitter {

    /**
     * Filled once in the constructor with one thread per distinct ByteOutput from the builder's
     * set, so adding the same output twice yields one consumer.
     */
    private final Set<ByteOutputThread> outputs = new HashSet<>();
    private final ErrorListener errorListener;
    private final InputStream input;
    /**
     * Reused for every read. Only the reader thread touches it, and distributeBytes copies out of
     * it before the next read.
     */
    private byte[] readBuffer = new byte[1024];
    /**
     * Volatile because the stop methods clear it from other threads while the reader loop polls
     * it.
     */
    private volatile boolean running = false;

    private ByteSplitter(Builder builder) {
        this.errorListener = builder.errorListener;
        this.input = builder.input;
        for (ByteOutput output : builder.byteOutputs) {
            outputs.add(new ByteOutputThread(output));
        }
    }

    /**
     * Start the reading process.
     */
    public void start() {
        // Output threads start before the reader so they can take queued chunks as soon as they
        // arrive.
        running = true;
        for (ByteOutputThread bot : outputs) {
            bot.start();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                try {
                    pump();
                } catch (IOException e) {
                    if (errorListener != null) {
                        errorListener.onInputError(e);
                    }
                }
            }
        }).start();
    }

    public boolean isReading() {
        return running;
    }

    /**
     * Stops reading from the underlying input.  This should end the process of feeding the output
     * byte implementations.
     */
    public void stopReading() {
        // Takes effect only after the current blocking read returns. The reader then closes the
        // input and sends STOP to the outputs as usual.
        running = false;
    }

    public void stopAll() {
        running = false;
        stopOutputs();
    }

    private void pump() throws IOException {
        int readCount;
        while (running) {
            readCount = input.read(readBuffer);
            // Zero-byte reads are skipped and the loop simply reads again.
            if (readCount < 0) {
                // input has been exhausted
                break;
            } else if (readCount > 0) {
                distributeBytes(readBuffer, readCount);
            }
        }
        input.close();

        // Signal the outputs "we're done"
        for (ByteOutputThread bot : outputs) {
            bot.getInputQueue().offer(ByteOutputThread.STOP);
        }
    }

    private void distributeBytes(byte[] buffer, int readCount) {
        for (ByteOutputThread bot : outputs) {
            // Each output gets a separate copy so consumers can use and release buffers
            // independently. For a 700-byte read, put advances the position to 700, limit becomes
            // 700, and rewind sets the position back to 0, leaving exactly the read bytes visible.
            ByteBuffer copy = ByteBufferPool.getInstance().getBuffer(readCount);
            copy.put(buffer, 0, readCount);
            copy.limit(copy.position());
            copy.rewind();
            bot.getInputQueue().offer(copy);
        }
    }

    private void stopOutputs() {
        for (ByteOutputThread bot : outputs) {
            // Interrupting only signals the output threads; it does not clear queued chunks or
            // close the input.
            bot.interrupt();
        }
    }

    public static class Builder {
        private final InputStream input;
        private final Set<ByteOutput> byteOutputs = new HashSet<>();
        private ErrorListener errorListener;

        public Builder(InputStream input) {
            this.input = input;
        }

        public Builder output(ByteOutput byteOutput) {
            byteOutputs.add(byteOutput);
            return this;
        }

        public Builder errorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public ByteSplitter build() {
            return new ByteSplitter(this);
        }
    }

    public interface ErrorListener {

        void onInputError(Exception e);

    }
}
