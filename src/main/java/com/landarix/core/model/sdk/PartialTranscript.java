package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A transcript of the audio heard so far, sent while a voice search records. DurationMS is the
 * length of audio it covers; the one marked Done is the last, and the response follows it.
 */
public class PartialTranscript {
    @JsonProperty("PartialTranscript")
    String partialTranscript;

    @JsonProperty("DurationMS")
    long durationMs;

    @JsonProperty("Done")
    boolean done;

    public String getPartialTranscript() {
        return partialTranscript;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public boolean isDone() {
        return done;
    }
}
