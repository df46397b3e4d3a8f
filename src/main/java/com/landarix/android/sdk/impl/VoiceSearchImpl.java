/*
 * Runs one voice search as a chain of Runnable events on the main looper. start() posts
 * StartSearchEvent, which opens the websocket voice connection and a ByteSplitter whose outputs
 * forward audio to the connection, measure volume and may write a file. Connection and splitter
 * callbacks arrive on other threads and only post events, so state changes and listener calls all
 * happen on one thread. A terminal event (response, error, timeout or abort) sets the final state,
 * stops splitter and connection through completeStop, hands the listener a VoiceSearchInfo, then
 * clears pending events and the listener.
 */
package com.landarix.android.sdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.landarix.android.sdk.VoiceSearch;
import com.landarix.android.sdk.VoiceSearchInfo;
import com.landarix.android.sdk.VoiceSearchListener;
import com.landarix.android.sdk.VoiceSearchState;
import com.landarix.android.sdk.bytesplitter.ByteOutput;
import com.landarix.android.sdk.bytesplitter.ByteSplitter;
import com.landarix.android.sdk.impl.connection.AuthenticationException;
import com.landarix.android.sdk.impl.connection.VoiceConnection;
import com.landarix.android.sdk.impl.connection.VoiceConnectionConfig;
import com.landarix.android.sdk.impl.connection.WebsocketVoiceConnection2;
import com.landarix.android.sdk.util.MonitoredPartialTranscript;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Conducts one voice search, built like {@link AsyncTextSearchImpl}: a ByteSplitter reads the
 * audio stream and hands it to the voice connection, the volume meter and, when asked, a WAV
 * file. All events and listener calls run on the main looper.
 */
public class VoiceSearchImpl extends VoiceSearch {

    public static final String LOG_TAG = "HOUNDIFY_DEBUG";

    /**
     * Bound to the main looper, so events run one at a time in posting order; this is why
     * byteSplitter, voiceConnection, listener and partialTranscriptLatencies are plain fields
     * without locking.
     */
    private final Handler searchEventHandler = new Handler(Looper.getMainLooper());

    private final VoiceConnectionConfig connectionConfig;
    private final InputStream audioInputStream;
    private final File outputFile;
    private final int searchingMaxDuration;
    private VoiceSearchListener listener;

    private ByteSplitter byteSplitter;
    private VoiceConnection voiceConnection;
    private final CalculateVolumeByteOutput volumeByteOutput = new CalculateVolumeByteOutput();

    private final VoiceSearchInfo.Builder searchInfoBuilder;
    /**
     * One entry per transcript update, in arrival order, with -1 where the latency was unknown;
     * handed to the search info when it is built.
     */
    private final List<Long> partialTranscriptLatencies = new ArrayList<>();

    /**
     * Written only by events on the main looper; volatile so that getState called from another
     * thread sees the latest value.
     */
    private volatile VoiceSearchState state = VoiceSearchState.STATE_INIT;
    /**
     * Once set, postSearchEvent drops new events.
     */
    private volatile boolean isFinished;

    /**
     * Runs on the connection's own threads, so each callback only posts an event to the main
     * looper.
     */
    private final VoiceConnection.Listener voiceConnectionListener = new VoiceConnection.Listener() {
        @Override
        public void onPartialTranscript(MonitoredPartialTranscript partialTranscript) {
            postSearchEvent(new TranscriptionUpdateEvent(partialTranscript));
        }

        @Override
        public void onResponse(HoundResponse houndResponse, String rawJson) {
            // With no results the saved conversation state stays as it was; otherwise the first
            // result's state is saved so that the next search built without one continues from it
            // (see the constructor).
            if (!houndResponse.getResults().isEmpty()) {
                CommandResult commandResult = houndResponse.getResults().get(0);
                VoiceSearch.setSavedConversationState(commandResult.getConversationState());
            }
            postSearchEvent(new SearchResponseEvent(houndResponse, rawJson));
            // Set after posting so this response still gets queued, while error or timeout
            // callbacks that come later are dropped.
            isFinished = true;
        }

        @Override
        public void onConnectionError(String message, Exception e) {
            // An AuthenticationException is reported with error type AUTHENTICATION; any other
            // connection failure as NETWORK.
            postSearchEvent(new SearchErrorEvent(e,
                    e instanceof AuthenticationException ?
                            VoiceSearchInfo.ErrorType.AUTHENTICATION : VoiceSearchInfo.ErrorType.NETWORK));
            isFinished = true;
        }

        @Override
        public void onConnectionTimeout() {
            postSearchEvent(new SearchErrorEvent(new TimeoutException(), VoiceSearchInfo.ErrorType.TIMEOUT));
            isFinished = true;
        }
    };

    /**
     * Hands the audio to the connection's queue; the connection releases each buffer once sent.
     * The end of the input ends the recording.
     */
    private final ByteOutput connectionByteOutput = new ByteOutput() {
        @Override
        public void onStart() {
        }

        @Override
        public void onBytes(ByteBuffer buffer) {
            // voiceConnection is assigned in StartSearchEvent before the splitter starts, so it is
            // set whenever chunks arrive here.
            voiceConnection.getAudioDataInputQueue().offer(buffer);
        }

        @Override
        public void onStop() {
            // STOP tells the connection the audio has ended; RecordingStoppedEvent then moves the
            // state to SEARCHING on the main looper.
            voiceConnection.getAudioDataInputQueue().offer(ByteOutput.STOP);
            postSearchEvent(new RecordingStoppedEvent());
        }
    };

    private final ByteSplitter.ErrorListener byteSplitterErrorListener = new ByteSplitter.ErrorListener() {
        @Override
        public void onInputError(Exception e) {
            // A failure reading the audio input ends the whole search, with error type AUDIO.
            postSearchEvent(new SearchErrorEvent(e, VoiceSearchInfo.ErrorType.AUDIO));
            isFinished = true;
        }
    };

    private final FileByteOutput.ErrorListener fileOutputErrorListener = new FileByteOutput.ErrorListener() {
        @Override
        public void onException(Exception e) {
            // A file write failure only deletes the file and does not end the search.
            outputFile.delete();
        }
    };

    private final Runnable searchTimeoutEvent = new Runnable() {
        @Override
        public void run() {
            // The flag goes up first so nothing is queued from now on; the error event is then run
            // directly rather than posted, because postSearchEvent would drop it, and this
            // runnable already runs on the main looper.
            isFinished = true;
            new SearchErrorEvent(new TimeoutException("Search took longer than " + searchingMaxDuration + " ms"),
                    VoiceSearchInfo.ErrorType.TIMEOUT).run();
        }
    };

    public VoiceSearchImpl(VoiceSearch.Builder builder) {
        // A request without conversation state takes the one saved from the last response;
        // connectionConfig holds this same request info object, so the value is sent.
        if (builder.requestInfo.getConversationState() == null) {
            builder.requestInfo.setConversationState(VoiceSearch.getSavedConversationState());
        }
        connectionConfig = VoiceConnectionConfig.fromVoiceSearchBuilder(builder);
        audioInputStream = builder.audioInputStream;
        outputFile = builder.outputFile;
        // In milliseconds; it bounds the whole search here and is also the connection's receiving
        // timeout.
        searchingMaxDuration = builder.searchingMaxDuration;
        listener = builder.listener;
        searchInfoBuilder = new VoiceSearchInfo.Builder().withRequestInfo(builder.requestInfo);
        debug = builder.debug;
    }

    /**
     * Callable from any thread; once isFinished is set the runnable is dropped without notice.
     */
    private void postSearchEvent(Runnable runner) {
        if (!isFinished) {
            searchEventHandler.post(runner);
        }
    }

    @Override
    public VoiceSearchState getState() {
        return state;
    }

    @Override
    public int getCurrentVolume() {
        return volumeByteOutput.getVolume();
    }

    @Override
    public void start() {
        // Posted rather than run, so start may be called from any thread while the setup still
        // happens on the main looper.
        postSearchEvent(new StartSearchEvent());
    }

    @Override
    public void stopRecording() {
        postSearchEvent(new Runnable() {
            @Override
            public void run() {
                // byteSplitter is null until StartSearchEvent has run, so a stop requested before
                // the start does nothing; since events run in order, a stop posted after start
                // finds it.
                if (byteSplitter != null) {
                    byteSplitter.stopReading();
                }
            }
        });
    }

    @Override
    public void abort() {
        postSearchEvent(new AbortSearchEvent());
        // Set after queuing the abort event so the abort event itself is not dropped.
        isFinished = true;
    }

    private void completeStop() {
        // Removes the pending timeout so it cannot fire after a response, error or abort has
        // already ended the search.
        searchEventHandler.removeCallbacks(searchTimeoutEvent);
        if (byteSplitter != null) {
            // Per ByteOutputThread, the output threads end without waiting for their queues to
            // drain.
            byteSplitter.stopAll();
        }
        // voiceConnection is still null when the search ends before StartSearchEvent ran, such as
        // an abort right after creation.
        if (voiceConnection != null && voiceConnection.isRunning()) {
            voiceConnection.stop();
        }
    }

    private void cleanUp() {
        // A null token removes every pending runnable on this handler, including transcript or
        // recording-stopped events queued before the terminal one, so none of them reaches the
        // nulled listener.
        searchEventHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void setState(VoiceSearchState state) {
        this.state = state;
        if (debug) {
            Log.d(LOG_TAG, "State is: " + state);
        }
    }

    private VoiceSearchInfo buildSearchInfo() {
        // The end time is stamped when the terminal event runs on the main looper, not when the
        // connection reported.
        searchInfoBuilder.withEndTime(SystemClock.elapsedRealtime());
        searchInfoBuilder.setPartialTranscriptFullLatencyAmounts(partialTranscriptLatencies);
        return searchInfoBuilder.build();
    }

    private class StartSearchEvent implements Runnable {
        @Override
        public void run() {
            setState(VoiceSearchState.STATE_STARTED);
            searchInfoBuilder.withStartTime(SystemClock.elapsedRealtime());
            // The connection must exist before the splitter starts, because
            // connectionByteOutput.onBytes offers each chunk to its queue.
            voiceConnection = new WebsocketVoiceConnection2(connectionConfig);
            voiceConnection.setListener(voiceConnectionListener);
            voiceConnection.start();

            ByteSplitter.Builder splitterBuilder = new ByteSplitter.Builder(audioInputStream)
                    .output(connectionByteOutput)
                    .output(volumeByteOutput)
                    .errorListener(byteSplitterErrorListener);
            if (outputFile != null) {
                // The file is written with SAMPLE_RATE as its rate; a write failure only deletes
                // it.
                splitterBuilder.output(new FileByteOutput(outputFile, SAMPLE_RATE, fileOutputErrorListener));
            }
            byteSplitter = splitterBuilder.build();
            byteSplitter.start();
            // Counted from the start of recording, so searchingMaxDuration covers recording and
            // waiting for the response together; completeStop cancels it.
            searchEventHandler.postDelayed(searchTimeoutEvent, searchingMaxDuration);
        }
    }

    private class TranscriptionUpdateEvent implements Runnable {
        private final MonitoredPartialTranscript partialTranscript;

        private TranscriptionUpdateEvent(MonitoredPartialTranscript partialTranscript) {
            this.partialTranscript = partialTranscript;
        }

        @Override
        public void run() {
            partialTranscriptLatencies.add(partialTranscript.getLatency());
            listener.onTranscriptionUpdate(partialTranscript.getPartialTranscript());
        }
    }

    private class RecordingStoppedEvent implements Runnable {
        @Override
        public void run() {
            // Acts only while STARTED, so a recording stop that arrives after the search has moved
            // on changes neither state nor listener.
            if (state == VoiceSearchState.STATE_STARTED) {
                setState(VoiceSearchState.STATE_SEARCHING);
                searchInfoBuilder.withRecordingEndTime(SystemClock.elapsedRealtime());
                listener.onRecordingStopped();
            }
        }
    }

    private class AbortSearchEvent implements Runnable {
        @Override
        public void run() {
            // Abort may run in any state, even INIT when start never ran; completeStop handles the
            // null splitter and connection that leaves.
            setState(VoiceSearchState.STATE_ABORTED);
            completeStop();
            listener.onAbort(buildSearchInfo());
            cleanUp();
        }
    }

    private class SearchErrorEvent implements Runnable {
        private final Exception ex;
        private final VoiceSearchInfo.ErrorType errorType;

        private SearchErrorEvent(Exception ex, VoiceSearchInfo.ErrorType errorType) {
            this.ex = ex;
            this.errorType = errorType;
        }

        @Override
        public void run() {
            setState(VoiceSearchState.STATE_ERROR);
            completeStop();
            // The error type and exception go into the builder before buildSearchInfo, so the
            // listener's info carries them.
            searchInfoBuilder.withError(errorType, ex);
            listener.onError(ex, buildSearchInfo());
            cleanUp();
        }
    }

    private class SearchResponseEvent implements Runnable {
        private final HoundResponse houndResponse;
        private final String rawJson;

        private SearchResponseEvent(HoundResponse houndResponse, String rawJson) {
            this.houndResponse = houndResponse;
            this.rawJson = rawJson;
        }

        @Override
        public void run() {
            setState(VoiceSearchState.STATE_FINISHED);
            completeStop();
            // The raw JSON is kept in the search info as the content body, next to the parsed
            // response.
            searchInfoBuilder.withContentBody(rawJson);
            listener.onResponse(houndResponse, buildSearchInfo());
            cleanUp();
        }
    }
}
