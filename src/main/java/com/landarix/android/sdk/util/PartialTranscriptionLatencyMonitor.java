package com.landarix.android.sdk.util;

import android.os.SystemClock;

import com.landarix.android.sdk.VoiceSearch;
import com.landarix.core.model.sdk.PartialTranscript;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Measures how long a partial transcript took: from the moment the last byte of the audio it
 * covers was sent to the moment the transcript is read. The audio sent is counted with
 * {@link #audioDataSent(int)}; a transcript's DurationMS is turned into a byte count with the
 * audio's byte rate.
 */
public class PartialTranscriptionLatencyMonitor {

    private final int bytesPerSecond;
    /**
     * Per chunk sent: {total bytes sent so far, time sent}, oldest first.
     */
    private final Deque<long[]> sentChunks = new ArrayDeque<>();
    private long totalBytesSent;

    private PartialTranscriptionLatencyMonitor(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    /**
     * For the audio a voice connection sends: the stream as read, 16-bit mono samples at
     * {@link VoiceSearch#SAMPLE_RATE}.
     */
    public static PartialTranscriptionLatencyMonitor getForSpeexAudio() {
        return new PartialTranscriptionLatencyMonitor(VoiceSearch.SAMPLE_RATE * 2);
    }

    public synchronized void audioDataSent(int byteCount) {
        totalBytesSent += byteCount;
        sentChunks.addLast(new long[]{totalBytesSent, SystemClock.elapsedRealtime()});
    }

    /**
     * @return the latency in milliseconds, or -1 when the audio the transcript covers was not
     *         counted as sent
     */
    public synchronized long getLatency(PartialTranscript partialTranscript) {
        long coveredBytes = partialTranscript.getDurationMs() * bytesPerSecond / 1000;
        // Chunks before the one that completes the covered audio are not needed again, since
        // transcripts cover ever more audio.
        while (!sentChunks.isEmpty() && sentChunks.peekFirst()[0] < coveredBytes) {
            sentChunks.removeFirst();
        }
        if (sentChunks.isEmpty()) {
            return -1;
        }
        return SystemClock.elapsedRealtime() - sentChunks.peekFirst()[1];
    }
}
