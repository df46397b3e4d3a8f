package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a {@link ByteProvider} on a background thread while anyone reads from it, and hands its
 * bytes to every reader through a circular buffer of its own. The provider starts with the first
 * stream asked for and is stopped when the last one is closed; the bytes of a reader that falls
 * behind overwrite its oldest unread ones instead of holding up the provider.
 */
public class ManagedStreamProvider {

    private final String name;
    private final List<ThreadSafeMemoryBackedCircularBuffer> buffers = new CopyOnWriteArrayList<>();
    private ByteProvider provider;
    private Thread thread;
    private boolean stopping;
    private volatile IOException error;

    public ManagedStreamProvider(String name) {
        this.name = name;
    }

    /**
     * Sets the source of the bytes, which is created here; a provider set before it is destroyed.
     */
    public synchronized void setProvider(ByteProvider provider) {
        if (this.provider != null) {
            this.provider.onDestroy();
        }
        this.provider = provider;
        provider.onCreate();
    }

    /**
     * @param bufferSize capacity in bytes of this reader's circular buffer
     * @return a stream of the provider's bytes from now on; close it when done
     */
    public synchronized InputStream getCircularInputStream(int bufferSize) {
        ThreadSafeMemoryBackedCircularBuffer buffer = new ThreadSafeMemoryBackedCircularBuffer(bufferSize);
        try {
            buffer.create();
        } catch (CircularBufferException e) {
            throw new IllegalStateException(e);
        }
        buffers.add(buffer);
        provider.stopped = false;
        if (thread == null) {
            startThread();
        }
        return new ManagedInputStream(buffer);
    }

    private void startThread() {
        error = null;
        stopping = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runProvider();
            }
        }, name);
        thread.start();
    }

    private void runProvider() {
        ByteProvider byteProvider = provider;
        try {
            byteProvider.onStart();
            byteProvider.doInBackground(new FanOutStream());
        } catch (IOException e) {
            error = e;
        } finally {
            byteProvider.onStop();
            synchronized (this) {
                if (stopping && error == null && !buffers.isEmpty()) {
                    // readers came while it was being stopped: run again for them
                    startThread();
                } else {
                    thread = null;
                    // the readers left get the end of the stream (or the error) once they drain
                    for (ThreadSafeMemoryBackedCircularBuffer buffer : buffers) {
                        closeQuietly(buffer.getOutputStream());
                    }
                    buffers.clear();
                }
            }
        }
    }

    private synchronized void removeBuffer(ThreadSafeMemoryBackedCircularBuffer buffer) {
        if (buffers.remove(buffer) && buffers.isEmpty()) {
            stopping = true;
            provider.stopped = true;
        }
    }

    private static void closeQuietly(OutputStream outputStream) {
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes each chunk into the buffer of every open reader.
     */
    private class FanOutStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            for (ThreadSafeMemoryBackedCircularBuffer buffer : buffers) {
                buffer.getOutputStream().write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (ThreadSafeMemoryBackedCircularBuffer buffer : buffers) {
                buffer.getOutputStream().write(b, off, len);
            }
        }
    }

    /**
     * One reader's end of its buffer. Reads block until bytes come; the end of the stream comes
     * when the provider ends, and a provider failure is thrown then.
     */
    private class ManagedInputStream extends InputStream {
        private final ThreadSafeMemoryBackedCircularBuffer buffer;
        private final InputStream in;

        ManagedInputStream(ThreadSafeMemoryBackedCircularBuffer buffer) {
            this.buffer = buffer;
            this.in = buffer.getInputStream();
        }

        @Override
        public int read() throws IOException {
            return checked(in.read());
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return checked(in.read(b, off, len));
        }

        private int checked(int result) throws IOException {
            if (result < 0 && error != null) {
                throw error;
            }
            return result;
        }

        @Override
        public void close() throws IOException {
            removeBuffer(buffer);
            closeQuietly(buffer.getOutputStream());
        }
    }

    /**
     * The source of the bytes. doInBackground runs on the provider's thread between onStart and
     * onStop and writes until isStopped() turns true or it fails.
     */
    public abstract static class ByteProvider {
        private volatile boolean stopped;

        public void onCreate() {
        }

        public void onStart() {
        }

        public abstract void doInBackground(OutputStream outputStream) throws IOException;

        /**
         * @return true once no reader is left
         */
        public boolean isStopped() {
            return stopped;
        }

        public void onStop() {
        }

        public void onDestroy() {
        }
    }
}
