package com.landarix.android.sdk.util;

import com.landarix.core.model.sdk.PartialTranscript;

/**
 * A partial transcript with the latency measured by {@link PartialTranscriptionLatencyMonitor}.
 */
public class MonitoredPartialTranscript {

    private final PartialTranscript partialTranscript;
    private final long latency;

    public MonitoredPartialTranscript(PartialTranscript partialTranscript, long latency) {
        this.partialTranscript = partialTranscript;
        this.latency = latency;
    }

    public PartialTranscript getPartialTranscript() {
        return partialTranscript;
    }

    /**
     * In milliseconds, -1 when unknown.
     */
    public long getLatency() {
        return latency;
    }
}
