/*
 * Exposes microphone audio as input streams. An inner byte provider, registered with the base
 * stream provider in the constructor, reads 1024-byte chunks from an AudioRecord obtained from
 * AudioRecordFactory and writes them to an output stream until it is stopped. Callers read those
 * bytes back through circular input streams of BUFFER_SIZE bytes, optionally wrapped so a fixed
 * number of leading bytes is dropped first. Read failures end the background loop with an
 * IOException, and the recorder is stopped and the factory released whether the loop ends normally
 * or not.
 */
package com.landarix.android.sdk.audio;

import android.media.AudioRecord;
import android.util.Log;

import com.landarix.android.sdk.util.Beta;
import com.landarix.java.io.ManagedStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Managed stream provider backed by AudioRecord.  Microphone bytes are recorded in the background
 * and handed out through circular buffer input streams.
 */
@Beta
public class ManagedAudioProvider extends ManagedStreamProvider {

    private static final String LOG_TAG = "ManagedAudioProvider";
    private static final boolean LOG_DEBUG = false;

    /**
     * Single provider instance, registered by the constructor and also used by getSampleRate.
     */
    private AudioByteProvider audioByteProvider = new AudioByteProvider();

    /**
     * Capacity passed to every circular input stream this class hands out.
     */
    public static final int BUFFER_SIZE = 160000;

    public ManagedAudioProvider() {
        super("ManagedAudioProvider");
        this.setProvider(audioByteProvider);
    }

    public int getSampleRate() {
        return audioByteProvider.getSampleRate();
    }

    /**
     * @param skipBytes how many bytes to drop from the start of the stream
     * @return a circular buffer input stream for the mic
     */
    public InputStream getAudioByteStreamSource(int skipBytes) {
        // A skip of zero or less returns the plain circular stream with no wrapper.
        if (skipBytes > 0) {
            return new SkippedInputStream(getCircularInputStream(BUFFER_SIZE), skipBytes);
        } else {
            return getCircularInputStream(BUFFER_SIZE);
        }
    }

    /**
     * Small wrapper that discards the first N bytes read from the underlying stream.
     */
    private static class SkippedInputStream extends InputStream {
        private final int bytesToSkip;
        /**
         * Set on the first bulk read, before skipping starts, so the skip is attempted only once
         * even if it ends early at end of stream.
         */
        private boolean bytesSkipped;
        private final InputStream inputStream;

        public SkippedInputStream(InputStream is, int offset) {
            this.inputStream = is;
            this.bytesToSkip = offset;
        }

        @Override
        public int read() throws IOException {
            // Only bulk reads are supported; any single-byte read throws.
            throw new UnsupportedOperationException("Not supported");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (bytesToSkip > 0 && !bytesSkipped) {
                // Skipped bytes land in this scratch array and are discarded. Each read asks for
                // at most 1024 bytes or whatever remains to skip, so with 3000 bytes to skip and
                // full reads the loop reads 1024, then 1024, then 952.
                byte[] skipBlackHole = new byte[1024];
                int chop = 0;
                bytesSkipped = true;
                while(chop < bytesToSkip) {
                    int eaten = inputStream.read(
                            skipBlackHole,
                            0,
                            Math.min(skipBlackHole.length, bytesToSkip-chop));
                    // End of stream during the skip is reported to the caller as end of stream,
                    // and none of the caller's buffer is filled.
                    if (eaten < 0) {
                        return -1;
                    }
                    chop += eaten;
                }
            }
            return inputStream.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            inputStream.close();
        }
    }

    /**
     * Provides AudioRecord bytes to a stream.  Looks at a quit flag, but otherwise will chug
     * away at reading chunks from AudioRecord.
     */
    private class AudioByteProvider extends ByteProvider {

        public AudioByteProvider() {

        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        public int getSampleRate() {
            return AudioRecordFactory.getBestAvailableSampleRate();
        }

        @Override
        public void doInBackground(OutputStream outputStream) throws IOException {
            AudioRecord ar;
            // Failures to obtain or start the recorder are rethrown as IOException, so whoever
            // runs the background task sees a single exception type.
            try {
                ar = AudioRecordFactory.getInstance();
            } catch (AudioRecordFactory.AudioRecordException are) {
                throw new IOException(are);
            }
            try {
                ar.startRecording(); // throws ISE if can't init it
            } catch (IllegalStateException ilse) {
                throw new IOException(ilse);
            }
            try {
                int readCount = 0;
                int errorCount = 0;
                byte[] audioBuffer = new byte[1024];
                while (!isStopped()) {
                    readCount = ar.read(audioBuffer /*byte[]*/, 0 /*offset*/, audioBuffer.length /*length*/);
                    // Negative read results are error codes and fail at once.
                    boolean badRead = readCount < 0;

                    // ten zero-byte reads in a row count as a failure
                    if (readCount == 0) {
                        // Zero-byte reads are tolerated until the tenth in a row, and any
                        // non-empty read resets the counter. So nine zero reads followed by 512
                        // bytes leave the count at 0, while a tenth consecutive zero read fails
                        // with code 0.
                        errorCount++;
                        if (errorCount == 10) {
                            Log.e(LOG_TAG, "Bad AudioRecord reads - getting 0 bytes reads");
                            badRead = true;
                        }
                    } else {
                        errorCount = 0;
                    }
                    if (badRead) {
                        Log.e(LOG_TAG, "Bad AudioRecord read!  Code " + readCount);
                        throw new IOException("Bad AudioRecord read!  Code " + readCount);
                    }
                    // Only the bytes actually read are forwarded, which may be fewer than the
                    // 1024-byte buffer.
                    outputStream.write(audioBuffer, 0, readCount);
                }
            } finally {
                // Stop errors are swallowed so the factory is still released however the loop
                // ended.
                try {
                    ar.stop();
                } catch (IllegalStateException ise) {
                }
                AudioRecordFactory.release();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // The factory is released on stop as well as at the end of the background loop.
            AudioRecordFactory.release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
