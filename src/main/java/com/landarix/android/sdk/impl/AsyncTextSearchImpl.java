/*
 * Runs one text search request and reports its outcome to a listener on the main thread. start
 * posts an event that creates and starts a text connection. Connection callbacks, splitter input
 * errors and abort each post one terminal event to the main-looper handler, which sets the state,
 * stops the connection and any splitter, fills in timing and result details on the search info
 * builder, calls the listener, then drops pending callbacks and the listener. The shared
 * isFinished flag ensures only the first terminal event is posted. Conversation state carries
 * between searches through the static saved state in AsyncTextSearch.
 */
package com.landarix.android.sdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.landarix.android.sdk.AsyncTextSearch;
import com.landarix.android.sdk.TextSearchListener;
import com.landarix.android.sdk.VoiceSearchInfo;
import com.landarix.android.sdk.VoiceSearchState;
import com.landarix.android.sdk.bytesplitter.ByteSplitter;
import com.landarix.android.sdk.impl.connection.AuthenticationException;
import com.landarix.android.sdk.impl.connection.TextConnection;
import com.landarix.android.sdk.impl.connection.TextConnectionFactory;
import com.landarix.android.sdk.impl.connection.VoiceConnectionConfig;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.util.Utils;

import java.io.File;
import java.util.concurrent.TimeoutException;

/**
 * Designed to encapsulate all the interaction with constructing and submitting a text search request.
 */
public class AsyncTextSearchImpl extends AsyncTextSearch {

    public static final String LOG_TAG = "HOUNDIFY_DEBUG";

    /**
     * All search events run on the main thread through this handler, which also lets cleanUp drop
     * any that are still pending.
     */
    private final Handler searchEventHandler = new Handler(Looper.getMainLooper());

    private final VoiceConnectionConfig connectionConfig;

    private ByteSplitter byteSplitter;
    private TextConnection textConnection;

    // input parameter
    private final File outputFile;
    private TextSearchListener listener;

    private VoiceSearchInfo.Builder searchInfoBuilder;

    private long startTime;
    /**
     * Volatile since getState may be called from any thread while events update the state on the
     * main thread.
     */
    private volatile VoiceSearchState state = VoiceSearchState.STATE_INIT;

    private volatile long lastPartialDuration = 0L;
    /**
     * Set after a terminal event is posted; once true, postSearchEvent drops every further event.
     */
    private volatile boolean isFinished;

    private final TextConnection.Listener textConnectionListener = new TextConnection.Listener() {
        @Override
        public void onResponse(HoundResponse houndResponse, String rawJson) {
            if (debug) {
                Log.d(LOG_TAG, "onResponse() called " + Utils.getStackTrace());
            }
            // The first result's conversation state is saved so later searches without their own
            // state continue the same conversation. A response with no results leaves the saved
            // state unchanged.
            if (!houndResponse.getResults().isEmpty()) {
                CommandResult commandResult = houndResponse.getResults().get(0);
                AsyncTextSearch.setSavedConversationState(commandResult.getConversationState());
            }
            // Posted before isFinished is set, so this event gets through while any later callback
            // is dropped.
            postSearchEvent(new SearchResponseEvent(houndResponse, rawJson));
            isFinished = true;
        }

        @Override
        public void onConnectionError(String message, Exception e) {
            if (debug) {
                Log.d(LOG_TAG, "onConnectionError() called " + Utils.getStackTrace());
            }
            // Authentication failures are told apart from other connection failures by the
            // exception's type.
            postSearchEvent(new SearchErrorEvent(e,
                    e instanceof AuthenticationException ?
                            VoiceSearchInfo.ErrorType.AUTHENTICATION : VoiceSearchInfo.ErrorType.NETWORK));
            isFinished = true;
        }

        @Override
        public void onConnectionTimeout() {
            if (debug) {
                Log.d(LOG_TAG, "onConnectionTimeout() called " + Utils.getStackTrace());
            }

            postSearchEvent(new SearchErrorEvent(new TimeoutException(), VoiceSearchInfo.ErrorType.TIMEOUT));
            isFinished = true;
        }
    };

    private final ByteSplitter.ErrorListener byteSplitterErrorListener = new ByteSplitter.ErrorListener() {
        @Override
        public void onInputError(Exception e) {
            // Input read failures from the splitter are reported as audio errors.
            postSearchEvent(new SearchErrorEvent(e, VoiceSearchInfo.ErrorType.AUDIO));
            isFinished = true;
        }
    };

    private final FileByteOutput.ErrorListener fileOutputErrorListener = new FileByteOutput.ErrorListener() {
        @Override
        public void onException(Exception e) {
            // A failed write to the output file deletes the partial file; the search itself
            // carries on.
            outputFile.delete();
        }
    };

    public AsyncTextSearchImpl(final AsyncTextSearch.Builder builder) {
        setState(VoiceSearchState.STATE_INIT);
        connectionConfig = VoiceConnectionConfig.fromTextSearchBuilder(builder);
        outputFile = builder.outputFile;
        listener = builder.listener;
        // The saved conversation state is filled in only when the request has none, so an explicit
        // state from the caller wins.
        if (builder.requestInfo.getConversationState() == null) {
            builder.requestInfo.setConversationState(AsyncTextSearch.getSavedConversationState());
        }
        searchInfoBuilder = new VoiceSearchInfo.Builder().withRequestInfo(builder.requestInfo);
        this.debug = builder.debug;
    }

    private void postSearchEvent(Runnable runner, long delayMillis) {
        // Events posted after a terminal event, including a late start, are silently discarded.
        if (!isFinished) {
            searchEventHandler.postDelayed(runner, delayMillis);
        }
    }

    private void postSearchEvent(Runnable runner) {
        postSearchEvent(runner, 0);
    }

    private void removeSearchEvent(Runnable runner) {
        searchEventHandler.removeCallbacks(runner);
    }

    @Override
    public void start() {
        if (debug) {
            Log.d(LOG_TAG, "start() called ");
        }
        postSearchEvent(new StartSearchEvent());
    }

    @Override
    public void abort() {
        if (debug) {
            Log.d(LOG_TAG, "abort() called " + Utils.getStackTrace());
        }
        removeSearchEvent(null);
        // The abort event is posted before isFinished is set, so it stays queued while any
        // callback arriving afterwards is dropped.
        postSearchEvent(new AbortSearchEvent());
        isFinished = true;
    }

    private void startConnection() {
        // A new connection is created on each start and wired to the shared listener before it
        // starts.
        textConnection = TextConnectionFactory.createConnectionForConfig(connectionConfig);
        textConnection.setListener(textConnectionListener);
        textConnection.start();
    }

    private void completeStop() {
        if (byteSplitter != null) {
            byteSplitter.stopAll();
        }
        // Only a connection that reports itself running is stopped, so terminal events after the
        // connection has ended do not stop it again.
        if (textConnection != null && textConnection.isRunning()) {
            textConnection.stop();
        }
    }

    private void cleanUp() {
        // Removes every pending event and message on the handler and drops the listener reference,
        // so nothing more reaches the caller for this search.
        searchEventHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    @Override
    public VoiceSearchState getState() {
        return state;
    }

    private final long getTimestamp() {
        return SystemClock.elapsedRealtime();
    }

    private class StartSearchEvent implements Runnable {

        @Override
        public void run() {
            if (debug) {
                Log.d(LOG_TAG, "Starting VoiceSearch with config: \n" +
                        getConfigAsString());
            }
            setState(VoiceSearchState.STATE_STARTED);
            startConnection();
            // The start time is taken after the connection starts and is recorded on the info
            // builder; each terminal event adds its own end time.
            startTime = getTimestamp();
            searchInfoBuilder.withStartTime(startTime);
        }
    }

    private class AbortSearchEvent implements Runnable {

        @Override
        public void run() {
            // Every terminal event runs in the same order: state, stop, end time, listener call,
            // cleanup. cleanUp must come last because it clears the listener used just before it.
            setState(VoiceSearchState.STATE_ABORTED);
            completeStop();
            searchInfoBuilder.withEndTime(getTimestamp());
            listener.onAbort(searchInfoBuilder.build());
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
            // The error type chosen by whoever posted the event is recorded with the exception on
            // the search info.
            searchInfoBuilder.withError(errorType, ex);
            searchInfoBuilder.withEndTime(getTimestamp());
            listener.onError(ex, searchInfoBuilder.build());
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
            // The raw JSON body goes into the search info alongside the parsed response passed to
            // the listener.
            searchInfoBuilder.withContentBody(rawJson);
            searchInfoBuilder.withEndTime(getTimestamp());
            listener.onResponse(houndResponse, searchInfoBuilder.build());
            cleanUp();
        }
    }

    private void setState(VoiceSearchState state) {
        this.state = state;
        if (debug) {
            Log.d(LOG_TAG, "State is: " + state.toString());
        }
    }

    /**
     * Builds a multi-line debug summary of the configuration. The client key is shown only as set
     * or not set, never its value, and missing values are marked as errors.
     */
    public String getConfigAsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("endPoint = ");
        if (connectionConfig.getEndpoint() != null) {
            sb.append(connectionConfig.getEndpoint().toString());
        } else {
            sb.append("not set");
        }
        sb.append("\n");
        sb.append("searchingMaxDuration = ");
        // Receiving timeout from the connection config, printed in milliseconds.
        sb.append(connectionConfig.getReceivingTimeout()).append(" ms\n");

        sb.append("outputFile = ");
        if (outputFile != null) {
            sb.append(outputFile);
        } else {
            sb.append("not set");
        }
        sb.append("\n");

        sb.append("clientId = ");
        if (connectionConfig.getClientId() != null) {
            sb.append(connectionConfig.getClientId());
        } else {
            sb.append(" error - not set");
        }
        sb.append("\n");
        sb.append("clientKey = ");
        if (connectionConfig.getClientKey() != null) {
            sb.append("set");
        } else {
            sb.append(" error - not set");
        }
        sb.append("\n");

        sb.append("listener = ");
        if (listener != null) {
            sb.append(listener.getClass().getName());
        } else {
            sb.append(" error - not set");
        }
        sb.append("\n");

        sb.append("debug = ").append(debug).append(" \n");
        return sb.toString();
    }
}
