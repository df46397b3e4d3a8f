/*
 * Wraps a WAV stream whose constructor consumes the 44-byte header through WavHeaderUtil.read, so
 * later reads return audio data only. In real-time mode each read sleeps until the wall-clock time
 * since pacing began is at least the playback duration of the bytes delivered so far, computed
 * from the header's byte rate. Pacing restarts whenever totalBytesRead is zero, because the next
 * successful read then resets startTime.
 */
package com.landarix.java.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * This InputStream does two things: it can pace (in time) the reading of an underlying InputStream
 * and it parses the header.
 */
public class WavAudioInputStream extends InputStream {

    private static final boolean LOG_DEBUG = false;

    /**
     * Caps each paced array read so that every sleep stays short; at 32000 bytes per second, 512
     * bytes spans 16 ms.
     */
    private static final int MAX_REALTIME_READ_SIZE = 512;

    private final WavHeader wavHeader;
    private final InputStream wavInputStream;
    private boolean realTime;
    private long startTime;
    private int totalBytesRead = 0;


    public WavAudioInputStream(InputStream wavInputStream) throws WavHeaderUtil.WavHeaderFactoryException {
        this(wavInputStream, true);
    }

    public WavAudioInputStream(InputStream wavInputStream, boolean real_time) throws WavHeaderUtil.WavHeaderFactoryException {
        wavHeader = WavHeaderUtil.read(wavInputStream);
        this.wavInputStream = wavInputStream;
        this.setRealTimeFlag(real_time);
    }

    public WavHeader getWavHeader() {
        return wavHeader;
    }

    public void setRealTimeFlag(boolean flag) {
        // restart pacing when switching into real time mode
        if (!this.realTime && flag) {
            // Without this reset, bytes counted before the switch would be measured against an old
            // startTime.
            this.totalBytesRead = 0;
        }
        this.realTime = flag;
    }

    public boolean isRealTime() {
        return this.realTime;
    }


    public void resetRealTime() {
        totalBytesRead = 0;
    }

    @Override
    public int read() throws IOException {
        int rtn = wavInputStream.read();

        if (realTime) {
            if (rtn >= 0) { // not EOF
                if (totalBytesRead == 0) {
                    startTime = System.currentTimeMillis();
                }

                totalBytesRead++;
                waitForNext();


            }
        }
        return rtn;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int read = realTime ? Math.min(MAX_REALTIME_READ_SIZE, b.length) : b.length;
        int rtn = wavInputStream.read(b, 0, read);
        if (realTime) {
            // A return of -1 leaves the pacing counters untouched, while a 0-byte read still
            // triggers a wait check.
            if (rtn >= 0) { // not EOF
                if (totalBytesRead == 0) {
                    startTime = System.currentTimeMillis();
                }

                totalBytesRead += rtn;
                waitForNext();
            }

        }
        return rtn;
    }

    private void waitForNext() {
        try {
            final long currentTime = System.currentTimeMillis();
            final long actualTimelapse = currentTime - startTime;
            // Example: a byte rate of 32000 with 16000 bytes read gives 0.5 s, so 500 ms is
            // expected; if 300 ms have passed, it sleeps 200 ms.
            final double second_duration = (double) totalBytesRead / wavHeader.getByteRate();
            final long expectedTimelapse = (long) (second_duration * 1000);
            if (actualTimelapse < expectedTimelapse) {
                Thread.sleep(expectedTimelapse - actualTimelapse);
            }
        } catch (InterruptedException ie) {
            // Keeps the interrupt for the reading thread's owner.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() throws IOException {
        wavInputStream.close();
    }
}
