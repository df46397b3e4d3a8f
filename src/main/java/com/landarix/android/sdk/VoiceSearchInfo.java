/*
 * Records the timing, voice-activity detection, request and error details of one Hound request as
 * a value with final fields. A Builder collects the fields, possibly over the course of a request,
 * and build copies them into a VoiceSearchInfo. The getters return the stored values or durations
 * derived from the stored timestamps. The recording and receiving durations treat a negative
 * recording end time as not set.
 */
package com.landarix.android.sdk;

import com.landarix.android.sdk.util.Beta;
import com.landarix.core.HoundMapper;
import com.landarix.core.model.sdk.HoundRequestInfo;

import java.util.List;

/**
 * Stores the timing, request and response information for a request to Hound.
 */
@Beta
public class VoiceSearchInfo {

    public enum ErrorType {
        NETWORK, PROTOCOL, TIMEOUT, AUDIO, AUTHENTICATION, UNKNOWN
    }

    public enum VadSource {
        MANUAL, LOCAL, SERVER, TIMEOUT
    }

    private final String contentBody;
    private final String requestInfo;
    private final ErrorType errorType;
    private final Exception errorException;
    private final boolean vadEnabled;
    private final VadSource vadSource;
    private final long startTime;
    private final long recordingEndTime;
    private final long parseDuration;
    private final long endTime;
    /**
     * Both lists keep the reference passed to the Builder and are not copied, so later changes to
     * a passed list show through the getters.
     */
    private final List<Long> partialTranscriptFullLatencyAmounts;
    private final List<Long> partialTranscriptNetworkLatencyAmounts;

    /**
     * Takes a snapshot of the Builder's current values, so later Builder calls do not change this
     * instance, apart from the shared lists.
     */
    private VoiceSearchInfo(Builder builder){
        startTime = builder.startTime;
        recordingEndTime = builder.recordingEndTime;
        endTime = builder.endTime;
        parseDuration = builder.parseDuration;
        vadEnabled = builder.vadEnabled;
        vadSource = builder.vadSource;
        requestInfo = builder.requestInfo;
        contentBody = builder.contentBody;
        partialTranscriptFullLatencyAmounts = builder.partialTranscriptFullLatencyAmounts;
        partialTranscriptNetworkLatencyAmounts = builder.partialTranscriptNetworkLatencyAmounts;

        errorType = builder.errorType;
        errorException = builder.errorException;
    }

    /**
     * Subtracts startTime from endTime with no check, e.g. start 1000 and end 5500 give 4500; if
     * either timestamp is still the Builder default of -1, that -1 goes into the difference.
     */
    public long getTotalDuration(){
        return endTime - startTime;
    }

    /**
     * Returns -1 when recordingEndTime is negative, as it is by the Builder default; otherwise,
     * e.g. start 1000 and recording end 4000 give 3000.
     */
    public long getRecordingDuration(){
        if(recordingEndTime >= 0){
            return recordingEndTime - startTime;
        }
        return -1;
    }

    /**
     * Uses the same guard as the recording duration: recording end 4000 and end 5500 give 1500, so
     * recording plus receiving equals the total duration when all three timestamps are set.
     */
    public long getReceivingDuration(){
        if(recordingEndTime >= 0){
            return endTime - recordingEndTime;
        }
        return -1;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getRecordingEndTime() {
        return recordingEndTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getParseDuration() {
        return parseDuration;
    }

    public boolean isVadEnabled() {
        return vadEnabled;
    }

    public VadSource getVadSource() {
        return vadSource;
    }

    public String getRequestInfo() {
        return requestInfo;
    }

    public String getContentBody() {
        return contentBody;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public Exception getErrorException() {
        return errorException;
    }

    public List<Long> getPartialTranscriptFullLatencyAmounts() {
        return partialTranscriptFullLatencyAmounts;
    }

    public List<Long> getPartialTranscriptNetworkLatencyAmounts() {
        return partialTranscriptNetworkLatencyAmounts;
    }

    /**
     * Builder for {@link VoiceSearchInfo}
     */
    public static class Builder {

        /**
         * The fields are volatile so that values written by one thread are visible to the thread
         * that later calls build.
         */
        private volatile ErrorType errorType;
        private volatile Exception errorException;
        private volatile boolean vadEnabled;
        private volatile VadSource vadSource;
        private volatile long startTime;
        private volatile long recordingEndTime;
        private volatile long parseDuration;
        private volatile long endTime;
        private volatile String requestInfo;
        private volatile String contentBody;
        private volatile String audioFilePath;
        private volatile List<Long> partialTranscriptFullLatencyAmounts;
        private volatile List<Long> partialTranscriptNetworkLatencyAmounts;

        /**
         * The timestamps and the parse duration start at -1 as the not-set marker, while the other
         * fields keep Java defaults of null or false.
         */
        public Builder(){
            startTime = -1;
            recordingEndTime = -1;
            this.endTime = -1;
            parseDuration = -1;
        }

        public Builder withStartTime(long startTime){
            this.startTime = startTime;
            return this;
        }

        public Builder withRecordingEndTime(long recordingEndTime){
            this.recordingEndTime = recordingEndTime;
            return this;
        }

        public Builder withEndTime(long endTime){
            this.endTime = endTime;
            return this;
        }

        public Builder setVadEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return this;
        }

        public Builder setVadSource(VadSource vadSource) {
            this.vadSource = vadSource;
            return this;
        }

        public Builder withRequestInfo(String requestInfo){
            this.requestInfo = requestInfo;
            return this;
        }

        /**
         * Serializes the request info to a String through HoundMapper, so both overloads store the
         * same form.
         */
        public Builder withRequestInfo(HoundRequestInfo houndRequestInfo){
            this.requestInfo = HoundMapper.get().writeValueAsString(houndRequestInfo);
            return this;
        }

        public Builder withContentBody(String contentBody){
            this.contentBody = contentBody;
            return this;
        }

        /**
         * Sets the type and the exception together, so each call replaces any earlier error in
         * full.
         */
        public Builder withError(ErrorType errorType, Exception exception){
            this.errorType = errorType;
            this.errorException = exception;
            return this;
        }

        public Builder withParseDuration(long parseDuration) {
            this.parseDuration = parseDuration;
            return this;
        }

        public Builder setPartialTranscriptFullLatencyAmounts(List<Long> partialTranscriptFullLatencyAmounts) {
            this.partialTranscriptFullLatencyAmounts = partialTranscriptFullLatencyAmounts;
            return this;
        }

        public Builder setPartialTranscriptNetworkLatencyAmounts(List<Long> partialTranscriptNetworkLatencyAmounts) {
            this.partialTranscriptNetworkLatencyAmounts = partialTranscriptNetworkLatencyAmounts;
            return this;
        }

        /**
         * Each call creates a new snapshot, so the Builder can be built more than once as values
         * change.
         */
        public VoiceSearchInfo build(){
            return new VoiceSearchInfo(this);
        }
    }

}
